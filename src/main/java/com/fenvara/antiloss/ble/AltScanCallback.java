/*
 * Runs on each result of the alt scan. It reconnects a tag only when GattCallback queued the
 * address on a drop and canConnect allows it.
 */
package com.fenvara.antiloss.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Collections;

/**
 * Connects again the dropped tags that the alt scan sees.
 */
class AltScanCallback implements BluetoothAdapter.LeScanCallback {

	private final BleService service;

	AltScanCallback(BleService service) {
		this.service = service;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		String address = device.getAddress();
		if (service.pendingReconnects.contains(address) && service.canConnect(address)) {
			// removeAll with a singleton clears every occurrence of the address, not just one.
			service.pendingReconnects.removeAll(Collections.singleton(address));
			service.connect(address);
		}
	}
}
