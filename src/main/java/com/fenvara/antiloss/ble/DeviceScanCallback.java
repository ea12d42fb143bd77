/*
 * Relays every discovery result as a device_found broadcast with no filtering; MainActivity drops
 * addresses it already lists.
 */
package com.fenvara.antiloss.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Announces each tag that the scan sees.
 */
class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {

	private final BleService service;

	DeviceScanCallback(BleService service) {
		this.service = service;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		service.broadcastDeviceName("com.fenvara.ble.action.device_found", device.getAddress(),
				device.getName());
	}
}
