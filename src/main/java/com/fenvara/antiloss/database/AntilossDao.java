/*
 * Wraps every SQL statement the app runs against its four tables as static methods on the
 * DbManager singleton, binding all parameters as strings. Each reader opens a cursor, takes the
 * first row if there is one, closes the cursor and falls back to a fixed default when the cursor
 * is null or empty. Device rows are keyed by address; location and lost rows by id, and listed
 * newest first. Booleans are written as text through boolToText and read back through textToBool.
 */
package com.fenvara.antiloss.database;

import android.database.Cursor;

import com.fenvara.antiloss.model.BleDevice;
import com.fenvara.antiloss.model.LocationRecord;
import com.fenvara.antiloss.model.LostRecord;
import com.fenvara.antiloss.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AntilossDao {

	/**
	 * device count operation
	 */
	public static void insertDeviceCount(String address, String packageName) {
		// ble_device_count has no unique constraint on address, so calling this twice stores two
		// rows; hasDeviceCount only tests whether one exists.
		String sql = "insert into ble_device_count(address,packageName) values(?,?)";
		DbManager.getInstance().insert(sql, new String[]{address, packageName});
	}

	public static boolean hasDeviceCount(String address) {
		String sql = "select id from ble_device_count where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		// Starts true and becomes false when the cursor is null or has no row; the cursor is
		// closed on both paths.
		boolean result = true;
		if (cursor != null && cursor.moveToNext()) {
			cursor.close();
		} else {
			result = false;
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * ble device oper
	 */
	public static void updateAntilossSettings(String address, boolean isAntilossOn, boolean isAntilossLightOn, int antilossVolume, boolean isAntilossVoiceOn) {
		// The array follows the column order in this SQL: light, volume, voice, on switch, then
		// address.
		String sql = "update ble_device_tb set isAntilossLightOn=?,antilossVolume=? ,isAntilossVoiceOn=? ,isAntilossOn=? where address=?";
		// Booleans are stored as the text "true"/"false", which textToBool reads back.
		DbManager.getInstance().update(sql, new String[]{boolToText(isAntilossLightOn), String.valueOf(antilossVolume), boolToText(isAntilossVoiceOn), boolToText(isAntilossOn), address});
	}

	public static void updateFindSettings(String address, boolean isFindLightOn, int findVolume, boolean isFindVoiceOn) {
		String sql = "update ble_device_tb set isFindLightOn=?,findVolume=? ,isFindVoiceOn=? where address=?";
		DbManager.getInstance().update(sql, new String[]{boolToText(isFindLightOn), String.valueOf(findVolume), boolToText(isFindVoiceOn), address});
	}

	public static void setAntilossRing(String address, int antilossRing) {
		String sql = "update ble_device_tb set antilossRing=?  where address=?";
		DbManager.getInstance().update(sql, new String[]{String.valueOf(antilossRing), address});
	}

	public static int getAntilossVolume(String address) {
		String sql = "select antilossVolume from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		// 5 is returned only when there is no row for the address or no cursor.
		int result = 5;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("antilossVolume"));
			}
			cursor.close();
		}
		return result;
	}

	public static boolean isAntilossOn(String address) {
		String sql = "select isAntilossOn from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		boolean result = false;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				// Column defaults hold 1 and 0, rows written here hold "true" and "false".
				result = textToBool(cursor.getString(cursor.getColumnIndex("isAntilossOn")));
			}
			cursor.close();
		}
		return result;
	}

	public static boolean isFindLightOn(String address) {
		String sql = "select isFindLightOn from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		boolean result = false;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = textToBool(cursor.getString(cursor.getColumnIndex("isFindLightOn")));
			}
			cursor.close();
		}
		return result;
	}

	public static boolean isFindVoiceOn(String address) {
		String sql = "select isFindVoiceOn from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		boolean result = false;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = textToBool(cursor.getString(cursor.getColumnIndex("isFindVoiceOn")));
			}
			cursor.close();
		}
		return result;
	}

	public static int getFindVolume(String address) {
		String sql = "select findVolume from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		int result = 5;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("findVolume"));
			}
			cursor.close();
		}
		return result;
	}

	public static boolean isAntilossLightOn(String address) {
		String sql = "select isAntilossLightOn from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		boolean result = false;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = textToBool(cursor.getString(cursor.getColumnIndex("isAntilossLightOn")));
			}
			cursor.close();
		}
		return result;
	}

	public static boolean isAntilossVoiceOn(String address) {
		String sql = "select isAntilossVoiceOn from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		boolean result = false;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = textToBool(cursor.getString(cursor.getColumnIndex("isAntilossVoiceOn")));
			}
			cursor.close();
		}
		return result;
	}

	public static int getDeviceId(String address) {
		String sql = "select id from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		// 0 means no row, since autoincrement ids start at 1.
		int result = 0;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
		}
		return result;
	}

	public static String getDeviceName(String address) {
		String sql = "select name from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		// Empty string when no row; a row whose name is NULL gives null instead.
		String result = "";
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("name"));
			}
			cursor.close();
		}
		return result;
	}

	public static void insertDevice(String address, String name) {
		String sql = "insert into ble_device_tb(address,name) values(?,?)";
		// Every other column takes its table default, and the unique address column rejects a
		// second row for the same address.
		DbManager.getInstance().insert(sql, new String[]{address, name});
	}

	public static void updateDevice(String address, String name, String iconPath) {
		String sql = "update ble_device_tb set name=?,iconPath=? where address=?";
		DbManager.getInstance().update(sql, new String[]{name, iconPath, address});
	}

	/**
	 * Only id, address, name and iconPath are filled; the alarm and find settings come from their
	 * own getters. Returns null when no row matches.
	 */
	public static BleDevice getDevice(String address) {
		String sql = "select * from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		BleDevice device = null;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				device = new BleDevice();
				device.setId(cursor.getInt(cursor.getColumnIndex("id")));
				device.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				device.setName(cursor.getString(cursor.getColumnIndex("name")));
				device.setIconPath(cursor.getString(cursor.getColumnIndex("iconPath")));
			}
			cursor.close();
		}
		return device;
	}

	public static int getFindRing(String address) {
		String sql = "select findRing from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		// 5 applies only when no row exists; a row made by insertDevice holds the column default
		// 0.
		int result = 5;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("findRing"));
			}
			cursor.close();
		}
		return result;
	}

	public static void setFindRing(String address, int findRing) {
		String sql = "update ble_device_tb set findRing=?  where address=?";
		DbManager.getInstance().update(sql, new String[]{String.valueOf(findRing), address});
	}

	public static int getAntilossRing(String address) {
		String sql = "select antilossRing from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		int result = 5;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("antilossRing"));
			}
			cursor.close();
		}
		return result;
	}

	public static boolean hasDevice(String address) {
		// Same test as hasDeviceCount, but on the device table.
		String sql = "select id from ble_device_tb where address=?";
		Cursor cursor = DbManager.getInstance().query(sql, new String[]{address});
		boolean result = true;
		if (cursor != null && cursor.moveToNext()) {
			cursor.close();
		} else {
			result = false;
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}


	/**
	 *
	 * location oper
	 */
	public static void insertLocation(double lat, double lon, String place, String name, String deviceaddress) {
		// "lontitude" is spelled as in the table. lon goes into it, and place goes into the
		// address column. time is the current local time in yyyy-MM-dd HH:mm:ss, which sorts
		// correctly as text.
		String sql = "INSERT INTO location_tb (latitude,lontitude,address,time,name,deviceaddress) VALUES (?,?,?,?,?,?)";
		DbManager.getInstance().insert(sql, new String[]{String.valueOf(lat), String.valueOf(lon), place, DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"), name, deviceaddress});
	}


	public static void updateLocationName(String address, String name) {
		// Renames every location row of that device, not only the latest.
		String sql = "update location_tb set name=? where deviceaddress=?";
		DbManager.getInstance().update(sql, new String[]{name, address});
	}

	public static final List<LocationRecord> getLocations() {

		Cursor cursor = DbManager.getInstance().query("select * from location_tb order by id DESC", null);
		// Null when the query gives no cursor and an empty list when there are no rows;
		// coordinates come back as the text they were stored as.
		List<LocationRecord> list = null;
		if (cursor != null) {
			list = new ArrayList<LocationRecord>();
			while (cursor.moveToNext()) {
				LocationRecord data = new LocationRecord();
				data.setId(cursor.getInt(cursor.getColumnIndex("id")));
				data.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
				data.setLongitude(cursor.getString(cursor.getColumnIndex("lontitude")));
				data.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				data.setTime(cursor.getString(cursor.getColumnIndex("time")));
				data.setName(cursor.getString(cursor.getColumnIndex("name")));
				data.setDeviceAddress(cursor.getString(cursor.getColumnIndex("deviceaddress")));
				list.add(data);
			}
			cursor.close();
		}
		return list;
	}

	public static void deleteLocation(int id) {
		String sql = "delete from location_tb where id=?";
		// Removes one row by id; no error for an id that does not exist.
		DbManager.getInstance().delete(sql, new String[]{String.valueOf(id)});
	}

	/**
	 * lost
	 */
	public static void insertLost(double lat, double lon, String place, String name, String deviceaddress) {
		// Same columns and time format as insertLocation, written into lost_tb.
		String sql = "INSERT INTO lost_tb (latitude,lontitude,address,time,name,deviceaddress) VALUES (?,?,?,?,?,?)";
		DbManager.getInstance().insert(sql, new String[]{String.valueOf(lat), String.valueOf(lon), place, DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss"), name, deviceaddress});
	}

	public static void updateLostName(String address, String name) {
		String sql = "update lost_tb set name=? where deviceaddress=?";
		DbManager.getInstance().update(sql, new String[]{name, address});
	}

	public static List<LostRecord> getLostRecords() {
		// Maps rows the same way as getLocations, null on no cursor and newest id first.
		Cursor cursor = DbManager.getInstance().query("select * from lost_tb order by id DESC", null);
		List<LostRecord> list = null;
		if (cursor != null) {
			list = new ArrayList<LostRecord>();
			while (cursor.moveToNext()) {
				LostRecord data = new LostRecord();
				data.setId(cursor.getInt(cursor.getColumnIndex("id")));
				data.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
				data.setLongitude(cursor.getString(cursor.getColumnIndex("lontitude")));
				data.setAddress(cursor.getString(cursor.getColumnIndex("address")));
				data.setTime(cursor.getString(cursor.getColumnIndex("time")));
				data.setName(cursor.getString(cursor.getColumnIndex("name")));
				data.setDeviceAddress(cursor.getString(cursor.getColumnIndex("deviceaddress")));
				list.add(data);
			}
			cursor.close();
		}
		return list;
	}

	public static void deleteLost(int id) {
		String sql = "delete from lost_tb where id=?";
		DbManager.getInstance().delete(sql, new String[]{String.valueOf(id)});
	}


	/**
	 * Produces exactly the text that textToBool reads back as true or false.
	 */
	private static String boolToText(boolean toConvert) {
		return toConvert ? "true" : "false";
	}

	/**
	 * Reads both the 1 and 0 of the schema's boolean defaults and the text of boolToText.
	 */
	private static boolean textToBool(String text) {
		// "1" and any casing of "true" give true; "0", "false", null and any other text give
		// false, since Boolean.valueOf(null) is false.
		return "1".equals(text) || Boolean.valueOf(text);
	}
}
