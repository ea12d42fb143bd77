/*
 * Drives the RSSI polling loop: each message 1 requests readings and reposts itself, so after one
 * send it repeats on its own.
 */
package com.fenvara.antiloss.ble;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 asks every connected tag for its RSSI, and again every 2 s.
 */
class EventHandler extends Handler {

	private final BleService service;

	EventHandler(BleService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			service.requestRssiForAll();
			sendEmptyMessageDelayed(1, 2000L);
		}
	}
}
