/*
 * Sends one rssi_values broadcast with no extras; receivers fetch the values from the service.
 */
package com.fenvara.antiloss.ble;

/**
 * Announces that new values are in getRssiMap.
 */
class RssiResultTask implements Runnable {

	private final BleService service;

	RssiResultTask(BleService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.broadcastAction("com.fenvara.ble.action.rssi_values");
	}
}
