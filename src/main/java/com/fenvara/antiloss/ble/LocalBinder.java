/*
 * A client in the same process casts the IBinder to this and calls BleService directly, as
 * MainActivity.onServiceConnected does.
 */
package com.fenvara.antiloss.ble;

import android.os.Binder;

/**
 * Hands the running service to the screen that binds it.
 */
public class LocalBinder extends Binder {

	private final BleService service;

	LocalBinder(BleService service) {
		this.service = service;
	}

	public BleService getService() {
		return service;
	}
}
