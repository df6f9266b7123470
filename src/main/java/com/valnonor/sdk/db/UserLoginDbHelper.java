/*
 * Creates the SQLite schema for saved logins: a single userlogin table with username, password and
 * logintime as text columns. An upgrade drops the table and recreates it empty, so every saved
 * account is lost.
 */
package com.valnonor.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 保存登录过的账号
 */
public class UserLoginDbHelper extends SQLiteOpenHelper {

	public UserLoginDbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table userlogin(username text, password text, logintime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists userlogin");
		onCreate(db);
	}

}
