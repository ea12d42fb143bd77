/*
 * Holds the tag's BluetoothGatt so the read can be posted to a handler and run later.
 */
package com.fenvara.antiloss.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Reads one tag's remote RSSI; the value arrives in GattCallback.onReadRemoteRssi.
 */
class RssiRequestTask implements Runnable {

	private final BluetoothGatt gatt;

	RssiRequestTask(BleService service, BluetoothGatt gatt) {
		this.gatt = gatt;
	}

	@Override
	public void run() {
		gatt.readRemoteRssi();
	}
}
