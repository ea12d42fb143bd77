/*
 * Creates the SQLite file lz_antiloss.db at version 1 with four tables: location records, lost
 * records, known devices with their per-device alarm and find settings, and a device-count table.
 * The tables have no foreign keys, so none depends on another existing.
 */
package com.fenvara.antiloss.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AntilossDbHelper extends SQLiteOpenHelper {
	// ble device list 表
	private static String deviceTableSql = "create table ble_device_tb(id integer primary key autoincrement,address varchar unique,name varchar,iconPath varchar,isAntilossOn boolean default false,isAntilossLightOn boolean default false,antilossVolume integer default 5,antilossRing integer default 0,isFindLightOn boolean default true,findVolume integer default 5,findRing integer default 0,isAntilossVoiceOn boolean default false,isFindVoiceOn boolean default true)";

	/**
	 * Unlike ble_device_tb, address here is neither unique nor indexed.
	 */
	private static String deviceCountSql = "CREATE TABLE ble_device_count (id integer primary key autoincrement,address text,packageName text)";

	// 定位记录表
	private static String locationTableSql = "CREATE TABLE location_tb (id integer primary key autoincrement,latitude text,lontitude text,address text,time text,name text,deviceaddress text)";
	// 防丢器走失表
	private static String lostTableSql = "CREATE TABLE lost_tb (id integer primary key autoincrement,latitude text,lontitude text,address text,time text,name text,deviceaddress text)";

	public AntilossDbHelper(Context context) {
		// onUpgrade is empty, so raising this version number on its own changes no table.
		super(context, "lz_antiloss.db", null, 1);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; an existing file keeps its tables as
		// they are.
		db.execSQL(locationTableSql);
		db.execSQL(lostTableSql);
		db.execSQL(deviceTableSql);
		db.execSQL(deviceCountSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
