package com.valnonor.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valnonor.sdk.domain.ValnonorUserInfo;

import java.util.ArrayList;
import java.util.List;

public class UserLoginDatabase {
	private UserLoginDbHelper helper = null;

	private static UserLoginDatabase instance = null;

	private UserLoginDatabase(Context context) {
		helper = new UserLoginDbHelper(context, "userlogin.db", null, 2);
	}

	public static UserLoginDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new UserLoginDatabase(context);
		}
		return instance;
	}

	public ValnonorUserInfo getLastUser() {
		ValnonorUserInfo user = new ValnonorUserInfo();
		String password = "";
		String username = "";
		SQLiteDatabase database = helper.getReadableDatabase();// 获取数据库支持类
		if (database.isOpen()) {
			// 查询存取的账户信息
			Cursor cursor = database.rawQuery("select * from  userlogin", null);// 创建游标，查询表里面的所有数据。
			if (cursor.moveToLast()) {
				username = cursor.getString(cursor.getColumnIndex("username"));
				password = cursor.getString(cursor.getColumnIndex("password"));
				user.username = username;
				user.password = password;
			}
			cursor.close();
		}
		database.close();
		return user;
	}

	public void deleteUser(String username) {
		SQLiteDatabase database = helper.getWritableDatabase();
		if (database.isOpen()) {
			database.execSQL("delete from userlogin where username=?", new String[] { username });
		}
		database.close();
	}

	public void insertUser(String username, String password, String logintime) {
		SQLiteDatabase database = helper.getWritableDatabase();// 创建可读写的数据库
		if (database.isOpen()) {
			database.execSQL("insert into userlogin(username,password,logintime) values(?,?,?)",
					new Object[] { username, password, logintime });
		}
		database.close();
	}

	/**
	 * 返回 ValnonorUserInfo 列表，存储 username, password, logintime，按照插入顺序倒序排列
	 *
	 * @return 用户列表
	 */
	public List<ValnonorUserInfo> getAllUsers() {
		List<ValnonorUserInfo> list = null;
		SQLiteDatabase database = helper.getReadableDatabase();// 获取数据库支持类
		if (database.isOpen()) {
			// 查询存取的账户信息
			Cursor cursor = database.rawQuery("select * from userlogin", null);// 创建游标，查询表里面的所有数据。
			list = new ArrayList<ValnonorUserInfo>();
			try {
				if (cursor.moveToLast()) {
					ValnonorUserInfo user = new ValnonorUserInfo();
					String username = cursor.getString(cursor.getColumnIndex("username"));
					String password = cursor.getString(cursor.getColumnIndex("password"));
					String logintime = cursor.getString(cursor.getColumnIndex("logintime"));
					user.username = username;
					user.password = password;
					user.logintime = logintime;
					list.add(user);
				}
			} catch (Exception e) {

			}

			while (cursor.moveToPrevious()) {
				ValnonorUserInfo user = new ValnonorUserInfo();
				String username = cursor.getString(cursor.getColumnIndex("username"));
				String password = cursor.getString(cursor.getColumnIndex("password"));
				String logintime = cursor.getString(cursor.getColumnIndex("logintime"));
				user.username = username;
				user.password = password;
				user.logintime = logintime;
				list.add(user);
			}
			cursor.close();
		}
		database.close();
		return list;
	}

	/**
	 * 判断数据中是否包含该帐号的数据
	 */
	public boolean hasUser(String username) {
		SQLiteDatabase database = helper.getReadableDatabase();// 获取数据库支持类
		boolean flag = false;
		if (database.isOpen()) {
			// 查询存取的账户信息
			Cursor cursor = database.rawQuery("select * from userlogin where username=?", new String[] { username });
			flag = cursor.moveToNext();
			cursor.close();
		}
		database.close();
		return flag;
	}

}
