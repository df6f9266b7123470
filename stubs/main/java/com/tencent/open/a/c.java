package com.tencent.open.a;

import android.util.Log;

/**
 * Stand-in for com.tencent.open.a.c, the log levels of an outside file-logging library that no
 * registry serves. Only the level a_2 uses: b, every entry from verbose up.
 */
public final class c {
    public static final int b = Log.VERBOSE;

    private c() {
    }
}
