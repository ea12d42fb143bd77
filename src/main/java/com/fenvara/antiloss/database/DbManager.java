/*
 * Holds one writable SQLiteDatabase in a static singleton. getInstance returns null until init
 * runs, and each init call replaces the instance. insert, update and delete each execute one
 * statement with bound arguments.
 */
package com.fenvara.antiloss.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Runs the DAO's statements on the database that AntilossDbHelper opens. MyApplication calls init.
 */
public class DbManager {

	private static DbManager instance;

	private final SQLiteDatabase db;

	private DbManager(Context context) {
		db = new AntilossDbHelper(context).getWritableDatabase();
	}

	public static void init(Context context) {
		instance = new DbManager(context);
	}

	public static DbManager getInstance() {
		return instance;
	}

	public void insert(String sql, String[] args) {
		db.execSQL(sql, args);
	}

	public void update(String sql, String[] args) {
		db.execSQL(sql, args);
	}

	public void delete(String sql, String[] args) {
		db.execSQL(sql, args);
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor query(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}
}
