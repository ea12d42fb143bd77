/*
 * Turns one tag's link events into service broadcasts, the reconnect queue and alarm sound. A
 * connection stops any alarm and starts service discovery, which then enables notifications and
 * reads the battery. A drop queues the address for the alt scan and starts the alarm. RSSI
 * readings are compared with rssiThreshold, and button presses are paired using the service's
 * count and timerHandler.
 */
package com.fenvara.antiloss.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.fenvara.antiloss.database.AntilossDao;
import com.fenvara.antiloss.settings.AppSettings;
import com.fenvara.antiloss.util.AlarmPlayer;

import java.util.UUID;

/**
 * Follows one tag's link: connection, services, battery, RSSI and the presses of its button.
 * connectFlags holds false for a tag whose anti-loss alarm sounds.
 */
class GattCallback extends BluetoothGattCallback {

	private final BleService service;

	GattCallback(BleService service) {
		this.service = service;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		String address = gatt.getDevice().getAddress();
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			service.broadcastAddress("com.fenvara.ble.action.device_connected", address);
			stopAlarm(service, address);
			// onServicesDiscovered does the notify and battery steps once this finishes.
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			service.broadcastAddress("com.fenvara.ble.action.device_disconnected", address);
			service.pendingReconnects.add(address);
			startAlarm(address);
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// On a failed discovery neither step runs.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			service.enablePeerNotify(gatt, true);
			service.readBatteryLevel(gatt);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS
				&& UUID.fromString(BleUuids.batteryLevelCharUuid).equals(c.getUuid())) {
			// The first byte is read as an unsigned 8-bit value, 0 to 255.
			service.broadcastStatus("com.fenvara.ble.action.battery_level",
					gatt.getDevice().getAddress(),
					c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
		}
	}

	/**
	 * Each ffe1 notification is a press of the tag's button; a second one within 800 ms makes a
	 * double click.
	 */
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
		if (!BleUuids.ffe1Char.equals(c.getUuid())) {
			return;
		}
		// removeCallbacksAndMessages with null clears every pending task on timerHandler,
		// including the reset posted by the last press.
		service.timerHandler.removeCallbacksAndMessages(null);
		// Example: a press at 0 ms sets count to 1 and schedules a reset for 800 ms. A press at
		// 500 ms cancels that reset, makes count 2 and acts; a press at 900 ms would find count 0
		// and start over.
		if (++service.count < 2) {
			service.timerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					service.count = 0;
				}
			}, 800L);
			return;
		}
		// Reset before acting, so a third press begins a new pair.
		service.count = 0;
		String address = gatt.getDevice().getAddress();
		if (AppSettings.getInstance(service).getDoubleClickMode() == 0) {
			AlarmPlayer.getInstance(service).play(AntilossDao.getFindRing(address),
					AntilossDao.getFindVolume(address), false, address);
		} else {
			service.sendBroadcast(new Intent("com.fenvara.ble.action.audio_record"));
		}
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		String address = gatt.getDevice().getAddress();
		// Stored before the threshold test, so the map keeps every reading, whether it alarms or
		// not.
		service.rssiValues.put(address, rssi);
		// Example: with a threshold of -80, a reading of -90 starts the alarm and -70 stops it.
		if (rssi < service.rssiThreshold) {
			startAlarm(address);
		} else {
			stopAlarm(service, address);
		}
	}

	/**
	 * Plays the tag's anti-loss ring, looped, when its anti-loss is on and it isn't sounding yet.
	 */
	private void startAlarm(String address) {
		// put returns the old flag, so the ring starts only when that flag was true or absent. A
		// second call while sounding sees false and does nothing. When anti-loss is off, the flag
		// is not touched.
		if (AntilossDao.isAntilossOn(address)
				&& !Boolean.FALSE.equals(service.connectFlags.put(address, false))) {
			AlarmPlayer.getInstance(service).play(AntilossDao.getAntilossRing(address),
					AntilossDao.getAntilossVolume(address), true, address);
		}
	}

	static void stopAlarm(BleService service, String address) {
		// The flag always becomes true, but the player stops only when the old value was false.
		if (Boolean.FALSE.equals(service.connectFlags.put(address, true))) {
			AlarmPlayer.getInstance(service).stop(address);
		}
	}
}
