/*
 * Keeps saved login accounts in the SQLite table userlogin through UserLoginDbHelper, using one
 * instance for the whole process. Each public method opens the database, runs one query or
 * statement with bound arguments, and closes it again. Passwords go through encrypt() on insert
 * and decrypt() on read. Both use an AES key held in AndroidKeyStore under KEY_ALIAS, which is
 * created on first use. Both return an empty string on any failure, so callers get a blank
 * password instead of an exception.
 */
package com.valnonor.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.valnonor.sdk.domain.ValnonorUserInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class UserLoginDatabase {
	private UserLoginDbHelper helper = null;

	private static UserLoginDatabase instance = null;

	/** 密码用 AndroidKeyStore 中的这把 AES 密钥加密后保存 */
	private static final String KEY_ALIAS = "valnonor_userlogin";

	private UserLoginDatabase(Context context) {
		// 版本 3 起密码加密保存；升级时删除旧表中的明文密码
		helper = new UserLoginDbHelper(context, "userlogin.db", null, 3);
	}

	/**
	 * Created lazily without locking; once the instance exists, the Context passed on later calls
	 * is ignored.
	 */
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
			// There is no ORDER BY, so "last" is whichever row the query returns last; with no
			// rows, user is returned without its fields set here.
			if (cursor.moveToLast()) {
				username = cursor.getString(cursor.getColumnIndex("username"));
				password = decrypt(cursor.getString(cursor.getColumnIndex("password")));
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
			// If encrypt() fails, the row is still inserted, with an empty password.
			database.execSQL("insert into userlogin(username,password,logintime) values(?,?,?)",
					new Object[] { username, encrypt(password), logintime });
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
				// The first row is read inside a try whose exceptions are dropped. The other rows
				// are then walked backwards with moveToPrevious, giving last-to-first order. An
				// empty table gives an empty list; null comes back only when the database is not
				// open.
				if (cursor.moveToLast()) {
					ValnonorUserInfo user = new ValnonorUserInfo();
					String username = cursor.getString(cursor.getColumnIndex("username"));
					String password = decrypt(cursor.getString(cursor.getColumnIndex("password")));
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
				String password = decrypt(cursor.getString(cursor.getColumnIndex("password")));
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
			// On a fresh cursor, moveToNext is true exactly when at least one row matches.
			flag = cursor.moveToNext();
			cursor.close();
		}
		database.close();
		return flag;
	}

	private static SecretKey getKey() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		// load(null) is needed before the AndroidKeyStore can be queried.
		keyStore.load(null);
		if (keyStore.containsAlias(KEY_ALIAS)) {
			return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		// No IV is supplied at encryption time, so the keystore picks one for each call; this is
		// why encrypt() stores the IV alongside the ciphertext.
		generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
				.build());
		return generator.generateKey();
	}

	/** AES-GCM 加密，保存 Base64(IV + 密文)；密钥不可用时不保存密码 */
	private static String encrypt(String password) {
		try {
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey());
			byte[] iv = cipher.getIV();
			byte[] data = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
			// The stored layout is the IV followed by doFinal's output, which is the ciphertext
			// with the GCM tag appended. Example: a 12-byte IV, a 5-byte password and a 16-byte
			// tag make 33 bytes before Base64.
			byte[] stored = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, stored, 0, iv.length);
			System.arraycopy(data, 0, stored, iv.length, data.length);
			return Base64.encodeToString(stored, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/** 解不开（如密钥已不在）时返回空密码，由用户重新输入 */
	private static String decrypt(String stored) {
		try {
			byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// Bytes 0 to 11 are read as the IV with a 128-bit tag, and the rest is ciphertext plus
			// tag. Input that is empty or shorter than 12 bytes, or that fails the tag check under
			// a different key, ends in the catch.
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, bytes, 0, 12));
			return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

}
