/*
 * Alt scanning is only switched on here, never off. The 10 s repost runs whether or not a tag is
 * pending, so the loop never stops itself.
 */
package com.fenvara.antiloss.ble;

import android.os.Handler;
import android.os.Message;

/**
 * Message 1 looks for the dropped tags with the alt scan while any is pending, and again every
 * 10 s.
 */
class ReconnectHandler extends Handler {

	private final BleService service;

	ReconnectHandler(BleService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			if (!service.pendingReconnects.isEmpty()) {
				service.setAltScanning(true);
			}
			sendEmptyMessageDelayed(1, 10000L);
		}
	}
}
