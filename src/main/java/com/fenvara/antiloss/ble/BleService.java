/*
 * Runs as a bound Android service that scans for, connects to and talks with BLE tags, keeping one
 * BluetoothGatt per device address in gattConnections. initialize must succeed before any scan or
 * connection, since both use bluetoothAdapter; onCreate builds the map and starts the event and
 * reconnect handlers. RSSI and battery reads only issue GATT requests, whose results arrive later
 * through GattCallback, and getRssi reads RSSI values from rssiValues. Scans stop themselves after
 * five seconds through tasks on scanHandler, and onDestroy empties every handler queue before
 * closing all connections. State changes reach the app as broadcast intents carrying
 * device_address and, where given, status or device_name.
 */
package com.fenvara.antiloss.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.fenvara.antiloss.settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Needs the BLE calls of API level 18, such as startLeScan, connectGatt and
 * BluetoothManager.getConnectionState.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleService extends Service {

	/**
	 * Null until initialize fetches it from BluetoothManager; connect and disconnect return early
	 * while it is null, but the scan methods use it without a check.
	 */
	BluetoothAdapter bluetoothAdapter;

	private BluetoothManager bluetoothManager;

	// Key is the address of the ble device.
	Map<String, BluetoothGatt> gattConnections;

	MediaRecorder mediaRecorder;

	File recordFile;

	int count = 0;

	private final String logTag = "BleService";

	Map<String, Boolean> connectFlags = new HashMap<String, Boolean>();

	/**
	 * Addresses whose RSSI request found them not connected; requestRssi can add the same address
	 * more than once, which is why closeConnection removes every copy.
	 */
	List<String> pendingReconnects = new ArrayList<String>();

	Map<String, GattCallback> gattCallbacks = new HashMap<String, GattCallback>();

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears actions while the
	 * service exists.
	 */
	private BroadcastReceiver actionReceiver = new ActionReceiver(this);

	/**
	 * Issues a battery level read. The value arrives asynchronously in the GATT callback.
	 */
	final void readBatteryLevel(BluetoothGatt gatt) {
		// Uses the standard Battery service and Battery Level characteristic, parsing their UUID
		// strings on each call; nothing is read when the peer lacks either.
		BluetoothGattCharacteristic c = findCharacteristic(gatt,
				UUID.fromString(BleUuids.batteryServiceUuid), UUID
						.fromString(BleUuids.batteryLevelCharUuid));
		if (c != null) {
			gatt.readCharacteristic(c);
		}
	}


	/**
	 * Latest RSSI per address; requestRssiForAll empties it before issuing new reads, so getRssi
	 * gives null for an address until a fresh value is stored.
	 */
	Map<String, Integer> rssiValues = new HashMap<String, Integer>();

	Handler timerHandler = new Handler();

	Handler eventHandler = new EventHandler(this);

	int alarmDistance;


	/**
	 * The threshold is -(pathLossExponent × alarmDistance) - referenceRssi; while the field is
	 * first initialised alarmDistance is still 0, giving (int)(-58.8) = -58 until
	 * loadAlarmDistance runs.
	 */
	double pathLossExponent=3.95;
	double referenceRssi=58.8;
	/**
	 * Computed again by loadAlarmDistance once alarmDistance is loaded.
	 */
	int rssiThreshold=(int)(-pathLossExponent*alarmDistance-referenceRssi);

	/**
	 * Loads the alarm distance (5, 8 or 11), and the threshold that follows from it:
	 * near -78, centre -90, far -102.
	 */
	final void loadAlarmDistance() {
		alarmDistance = AppSettings.getInstance(this).getAlarmDistance();
		// The cast truncates toward zero: for distance 5, -3.95 × 5 - 58.8 = -78.55 becomes -78.
		rssiThreshold = (int) (-pathLossExponent * alarmDistance - referenceRssi);
	}


	final boolean canConnect(String address) {
		return true;
	}

	final void broadcastAction(String action) {
		Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	final void broadcastAddress(String action, String address) {
		Intent intent = new Intent(action);
		// device_address is the extra key every broadcast helper here uses for the tag address.
		intent.putExtra("device_address", address);
		sendBroadcast(intent);
	}

	final void broadcastStatus(String action, String address, int status) {
		Intent intent = new Intent(action);
		intent.putExtra("device_address", address);
		intent.putExtra("status", status);
		sendBroadcast(intent);
	}

	final void broadcastDeviceName(String action, String address, String name) {
		Intent intent = new Intent(action);
		intent.putExtra("device_address", address);
		intent.putExtra("device_name", name);
		sendBroadcast(intent);
	}

	private void setNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
								 boolean enabled) {
		Log.d("CALM", "enter setCharacteristicNotification ...");
		// This only turns on delivery on the phone side; the peer sends notifications once its
		// Client Characteristic Configuration descriptor (0x2902) has been written.
		if (!gatt.setCharacteristicNotification(characteristic, enabled)) {
			Log.e("CALM", "Seting proper notification status for characteristic failed!");
		}

		// Only the ffe1 characteristic gets the descriptor write, and the value written is always
		// ENABLE_NOTIFICATION_VALUE.
		if (BleUuids.ffe1Char.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(BleUuids.clientConfigDescriptor);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}
		Log.d("CALM", "exit setCharacteristicNotification ...");
	}

	public void findDevice(byte alertLevel,String address) {
		Log.i("CALM", "enter findPeerDevice-- value:" + alertLevel+",address:"+address);
		// Only the Alert Level values 0, 1 and 2 (no, mild and high alert) are sent; any other
		// byte is ignored without a write.
		if(alertLevel==2||alertLevel==1||alertLevel==0){
			BluetoothGattCharacteristic findCharacteristic = findCharacteristicByAddress(address,
					BleUuids.immediateAlertService, BleUuids.alertLevelChar);

			// The write goes out only when the characteristic allows writing with or without
			// response.
			if (findCharacteristic != null
					&& (findCharacteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
						| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) > 0) {
				final byte[] tx = new byte[] { alertLevel };
				findCharacteristic.setValue(tx);
				// A non-null characteristic can only come from a gatt present in the map for this
				// address, so this lookup finds it.
				gattConnections.get(address).writeCharacteristic(findCharacteristic);
			}

			Log.d("CALM", "exit findPeerDevice ...");
		}

	}

	private BluetoothGattCharacteristic findCharacteristicByAddress(String address,UUID serviceUuid,
																	UUID charactUuid) {
		BluetoothGatt gatt = gattConnections.get(address);
		return findCharacteristic(gatt,serviceUuid, charactUuid);
	}

	private BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID serviceUuid,
														   UUID charactUuid) {
		BluetoothGattCharacteristic c = null;
		// A missing gatt, service or characteristic all yield null, so callers need a single null
		// check.
		if (gatt != null) {
			Log.i("paramBluetoothGatt","enter");
			BluetoothGattService service = gatt.getService(serviceUuid);
			if (service != null) {
				c = service.getCharacteristic(charactUuid);
			}
		}
		return c;

	}

	private final LocalBinder binder = new LocalBinder(this);

	final void requestRssiForAll() {
		// Clearing first means rssiValues only ever holds values from this round of reads.
		rssiValues.clear();
		for (String address : gattConnections.keySet()) {
			final BluetoothGatt gatt = gattConnections.get(address);
			if(gatt!= null){
				BluetoothDevice device = gatt.getDevice();
				// Only devices the manager reports as connected are asked for RSSI; the others are
				// skipped and get no entry.
				int state = bluetoothManager.getConnectionState(device,
						BluetoothProfile.GATT_SERVER);
				if (state == BluetoothProfile.STATE_CONNECTED) {
					gatt.readRemoteRssi();
				}
			}
		}
	}

	final void requestRssi(String deviceAddress) {
		BluetoothGatt gatt = gattConnections.get(deviceAddress);
		if (gatt != null) {
			BluetoothDevice device = gatt.getDevice();
			int state = bluetoothManager.getConnectionState(device, BluetoothProfile.GATT_SERVER);
			if (state == BluetoothProfile.STATE_CONNECTED) {
				// Connected tags get their read 100 ms later through RssiRequestTask on
				// reconnectHandler; a tag that is not connected is queued in pendingReconnects
				// instead.
				reconnectHandler.postDelayed(new RssiRequestTask(this, gatt), 100L);
			} else {
				pendingReconnects.add(deviceAddress);
			}
		}
	}

	/**
	 * Returns the value already cached in rssiValues, or null when none is. The read issued here
	 * only completes later.
	 */
	public Integer getRssi(String deviceAddress) {
		BluetoothGatt gatt = gattConnections.get(deviceAddress);
		if (gatt != null) {
			gatt.readRemoteRssi();
		}
		// RssiResultTask is posted to run 500 ms later on scanHandler; onDestroy removes it if it
		// is still pending.
		scanHandler.postDelayed(new RssiResultTask(this),500L);
		return rssiValues.get(deviceAddress);
	}


	public Map<String, Integer> getRssiMap(){
		// Returns the field itself, so callers see later updates and a clear by requestRssiForAll.
		return rssiValues;
	}

	public void enablePeerNotify(BluetoothGatt gatt,boolean enable) {
		Log.d("CALM", "enter enablePeerDeviceNotifyMe," + enable);
		BluetoothGattCharacteristic c = findCharacteristic(gatt,
				BleUuids.ffe0Service, BleUuids.ffe1Char);
		// Notification is only set up when the ffe1 characteristic exists and supports notify.
		if (c != null && (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
			setNotification(gatt,c, enable);
		}
		Log.d("CALM", "exit enablePeerDeviceNotifyMe...");
	}

	Handler scanHandler = new Handler();

	public void setScanning(boolean enable) {
		if (enable) {
			bluetoothAdapter.startLeScan(scanCallback);
			broadcastAction("com.fenvara.ble.action.device_scanning");
			// StopScanTask ends the scan after 5 s; setScanning(false) stops it at once and
			// broadcasts device_stop_scan.
			scanHandler.postDelayed(new StopScanTask(this), 5000L);
		} else {
			bluetoothAdapter.stopLeScan(scanCallback);
			broadcastAction("com.fenvara.ble.action.device_stop_scan");
		}
	}

	BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);

	public void sendRawData(byte[] data,String address) {
		BluetoothGattCharacteristic audibleCharacteristic = findCharacteristicByAddress(address,
				BleUuids.ffe0Service, BleUuids.ffe7Char);
		// Unlike findDevice, no write-property check is made; nothing is sent when the ffe7
		// characteristic or the gatt is missing.
		if (audibleCharacteristic != null) {
			audibleCharacteristic.setValue(data);
			BluetoothGatt gatt = gattConnections.get(address);
			if(gatt!= null){
				gatt.writeCharacteristic(audibleCharacteristic);
			}
		}
	}

	public void closeAllConnections(){
		BluetoothGatt gatt = null;
		Iterator<String> iterator = gattConnections.keySet().iterator();
		while (iterator.hasNext()) {
			String address = iterator.next();
			gatt = gattConnections.get(address);
			if (gatt != null) {
				gatt.close();
			}
		}
		// The map is cleared only after the loop, so the key iterator is never used on a changed
		// map.
		gattConnections.clear();
	}



	public void closeConnection(String address){
		BluetoothGatt gatt = gattConnections.get(address);
		if(gatt!=null){
			gatt.close();
		}
		gattConnections.remove(address);
		// A tag closed on purpose is neither connected again nor left sounding.
		pendingReconnects.removeAll(Collections.singleton(address));
		GattCallback.stopAlarm(this, address);
	}

	BluetoothAdapter.LeScanCallback altScanCallback = new AltScanCallback(this);

	public void setAltScanning(boolean enable) {
		if (enable) {
			bluetoothAdapter.startLeScan(altScanCallback);
			// Same five-second limit as setScanning, but through altScanCallback and without any
			// broadcast.
			scanHandler.postDelayed(new StopAltScanTask(this),5000L);
		} else {
			bluetoothAdapter.stopLeScan(altScanCallback);
		}
	}

	Handler reconnectHandler = new ReconnectHandler(this);

	public void reconnectAll() {
		Iterator<String> iterator = gattConnections.keySet().iterator();
		while(iterator.hasNext()){
			String address = iterator.next();
			// connect replaces the value for a key already present, which is not a structural
			// change to a HashMap, so this iteration continues.
			connect(address);
		}
	}

	/**
	 * Closes any previous gatt for the address first, keeping at most one per device. autoConnect
	 * is false. The map holds null when connectGatt returns null.
	 */
	public boolean connect(String deviceAddress) {
		if ((bluetoothAdapter == null) || (deviceAddress == null)) {
			return false;
		}
		BluetoothGatt gatt = gattConnections.get(deviceAddress);
		if (gatt != null) {
			gatt.close();
		}
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
		if (device == null) {
			return false;
		}
		BluetoothGatt newGatt;
		try {
			// Each attempt gets its own GattCallback instance.
			newGatt = device.connectGatt(this, false,
					new GattCallback(this));
		} catch (RuntimeException ex) {
			Log.e(logTag, "connect device failed ...", ex);
			ex.printStackTrace();
			return false;
		}

		// A null from connectGatt replaces the gatt closed above.
		gattConnections.put(deviceAddress, newGatt);
		return newGatt != null;


	}

	public void disconnect(String address) {
		if ((bluetoothAdapter == null) || (address == null)) {
			return;
		}

		BluetoothGatt gatt = gattConnections.get(address);
		if (gatt != null) {
			// Only disconnects: the gatt stays in the map, so connect or reconnectAll can reopen
			// the address, whereas closeConnection removes it.
			gatt.disconnect();
		}
	}

	@SuppressLint("NewApi")
	public boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		Log.d("CALM", "enter initialize ...");
		// The manager is fetched once; later calls only read its adapter again.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		Log.d("CALM", "exit initialize ...");
		// Callers must check this result before scanning, since the scan methods use
		// bluetoothAdapter without a null check.
		return bluetoothAdapter != null;
	}

	public IBinder onBind(Intent intent) {
		return binder;
	}


	public void onCreate() {
		super.onCreate();
		// The saved alarm distance and its RSSI threshold are loaded before any handler work
		// starts.
		loadAlarmDistance();
		reconnectHandler.sendEmptyMessage(1);
		gattConnections = new HashMap<String, BluetoothGatt>();

		eventHandler.sendEmptyMessage(1);

		IntentFilter intentFilter = new IntentFilter(
				"com.fenvara.ble.action.audio_record");
		intentFilter.addAction("com.fenvara.ble.action.audio_record_change");
		intentFilter.addAction("con.calm.ble.action_alarm_dis_change");
		intentFilter.addAction("con.calm.ble.action_alarm_value_change");
		intentFilter.addAction("com.fenvara.ble.action.fragment_change");
		// The receiver hears these five actions until onDestroy unregisters it.
		registerReceiver(actionReceiver, intentFilter);

	}

	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionReceiver);
		// All four handler queues are emptied before the connections are closed, so no pending
		// scan-stop, RSSI or reconnect task runs against them afterwards.
		timerHandler.removeCallbacksAndMessages(null);
		scanHandler.removeCallbacksAndMessages(null);
		eventHandler.removeCallbacksAndMessages(null);
		reconnectHandler.removeCallbacksAndMessages(null);
		closeAllConnections();
	}
}
