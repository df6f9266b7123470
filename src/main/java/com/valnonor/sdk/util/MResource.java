/*
 * Resolves ids at run time with getIdentifier in the context's package; an unknown name returns 0
 * instead of throwing.
 */
package com.valnonor.sdk.util;

import android.content.Context;

/**
 * 按名称查找资源id，资源在宿主应用的包里
 */
public class MResource {

	public static int getIdByName(Context context, String className, String name) {
		return context.getResources().getIdentifier(name, className, context.getPackageName());
	}

}
