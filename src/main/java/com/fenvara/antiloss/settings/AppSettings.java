/*
 * Wraps the private app_settings preferences file behind a singleton tied to the application
 * context. Each setter writes one key with commit, which writes synchronously. Each getter has a
 * fallback: distance 8, password state 0, double-click mode 0.
 */
package com.fenvara.antiloss.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in SharedPreferences.
 */
public class AppSettings {

	private static AppSettings instance;

	private final Context context;

	private final SharedPreferences preferences;

	private AppSettings(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
	}

	public static AppSettings getInstance(Context c) {
		// Any screen's context maps to the application context, so all callers share one instance
		// and it holds no screen.
		Context context = c.getApplicationContext();
		if (instance == null || instance.context != context) {
			instance = new AppSettings(context);
		}
		return instance;
	}

	/**
	 * 5 near, 8 centre, 11 far.
	 */
	public int getAlarmDistance() {
		// The default 8 is the centre setting, used until setAlarmDistance is called.
		return preferences.getInt("alarm_distance", 8);
	}

	public void setAlarmDistance(int distance) {
		preferences.edit().putInt("alarm_distance", distance).commit();
	}

	/**
	 * 1 while the app password is on.
	 */
	public int getPasswordState() {
		return preferences.getInt("password_state", 0);
	}

	public void setPasswordState(int state) {
		preferences.edit().putInt("password_state", state).commit();
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	public void setPassword(String password) {
		preferences.edit().putString("password", password).commit();
	}

	/**
	 * 0 rings the phone on a double click of the tag, 1 starts or stops a voice recording.
	 */
	public int getDoubleClickMode() {
		return preferences.getInt("double_click_mode", 0);
	}

	public void setDoubleClickMode(int mode) {
		preferences.edit().putInt("double_click_mode", mode).commit();
	}
}
