/*
 * Robolectric tests that drive BleService through shadowed Bluetooth, looper and SoundPool objects
 * to check scanning, connecting, GATT writes, RSSI polling, alarms and the tag's button actions.
 * startService starts and initializes a service for each test, and connectTag gives a tag fake
 * services so the service's own discovery path runs. Broadcasts, clock advances through idle and
 * direct calls into the GATT callback stand in for the hardware and the other screens. The alarm
 * checks read AlarmPlayer's SoundPool record and stream map, reached by reflection and cleared
 * first because the player is shared.
 */
package com.fenvara.antiloss.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Looper;

import com.fenvara.antiloss.database.AntilossDao;
import com.fenvara.antiloss.settings.AppSettings;
import com.fenvara.antiloss.util.AlarmPlayer;
import com.zoqin.zfinder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

	/**
	 * TAG is the tag under test; OTHER is a second device used to check that actions stay per
	 * address.
	 */
	private static final String TAG = "00:11:22:33:44:55";
	private static final String OTHER = "00:11:22:33:44:66";

	private final Application app = RuntimeEnvironment.getApplication();
	private BleService service;
	private ShadowSoundPool sounds;
	/** AlarmPlayer's streams by address: a tag is there while its sound plays. */
	private Map<String, Integer> streams;
	/**
	 * Set by connectTag, so each call replaces them; press fires ffe1, and ffe7 and alertLevel
	 * hold what the service last wrote.
	 */
	private BluetoothGattCharacteristic ffe1;
	private BluetoothGattCharacteristic ffe7;
	private BluetoothGattCharacteristic alertLevel;

	@Before
	public void startService() {
		service = Robolectric.setupService(BleService.class);
		// initialize must succeed before any scan or connect in the tests.
		assertTrue(service.initialize());
		// The player is a singleton that outlives a test, so its records are wiped here.
		AlarmPlayer player = AlarmPlayer.getInstance(app);
		// Reflection reads the player's private fields, so renaming them in AlarmPlayer breaks
		// this setup.
		sounds = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
		sounds.clearPlayed();
		streams = ReflectionHelpers.getField(player, "streamIds");
		streams.clear();
	}

	@Test
	public void scanFindsTagsAndTheLinkCarriesCommandsAndRssi() {
		// -90 is the threshold before any alarm distance change.
		assertEquals(-90, service.rssiThreshold);

		// A scan announces each tag it sees and stops itself after 5 s.
		service.setScanning(true);
		ShadowBluetoothAdapter adapter = shadowOf(service.bluetoothAdapter);
		BluetoothDevice seen = ShadowBluetoothDevice.newInstance(TAG);
		shadowOf(seen).setName("Keys");
		// The only registered callback is the service's own, so calling it stands for a scan hit.
		adapter.getSingleLeScanCallback().onLeScan(seen, -50, new byte[0]);
		Intent found = lastBroadcast("com.fenvara.ble.action.device_found");
		assertEquals(TAG, found.getStringExtra("device_address"));
		assertEquals("Keys", found.getStringExtra("device_name"));
		// At 4.9 s the scan is still registered; the last 100 ms reach the 5 s stop.
		idle(4900);
		assertFalse(adapter.getLeScanCallbacks().isEmpty());
		idle(100);
		assertTrue(adapter.getLeScanCallbacks().isEmpty());

		// Once connected, the discovered services get ffe1 notifications on and the battery read.
		BluetoothGatt gatt = connectTag(TAG);
		ShadowBluetoothGatt tag = shadowOf(gatt);
		byte[] notifyOn = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
		// The newest GATT write is the notification enable on ffe1's client config descriptor.
		assertArrayEquals(notifyOn, tag.getLatestWrittenBytes());
		Intent battery = lastBroadcast("com.fenvara.ble.action.battery_level");
		// 80 is the value connectTag put on the battery characteristic.
		assertEquals(80, battery.getIntExtra("status", -1));

		// Find: only alert levels 0-2 are written.
		service.findDevice((byte) 5, TAG);
		// Level 5 writes nothing, so the newest write is still the notification enable.
		assertArrayEquals(notifyOn, tag.getLatestWrittenBytes());
		service.findDevice((byte) 2, TAG);
		assertArrayEquals(new byte[] {2}, tag.getLatestWrittenBytes());
		// The accepted level lands on the immediate alert characteristic.
		assertArrayEquals(new byte[] {2}, alertLevel.getValue());

		// The settings screens' toggles reach ffe7.
		byte[] cmd = {1, 0, 1, 1, 0, 5};
		app.sendBroadcast(new Intent("con.calm.ble.action_alarm_value_change")
				.putExtra("device_address", TAG).putExtra("cmd", cmd));
		// The service's receiver runs on the main looper, so it is idled before checking.
		ShadowLooper.idleMainLooper();
		assertArrayEquals(cmd, tag.getLatestWrittenBytes());
		assertArrayEquals(cmd, ffe7.getValue());

		// RSSI is polled only from tags the manager reports connected, on demand and every 2 s.
		tag.setRssi(-70);
		service.requestRssiForAll();
		// The manager lists no connected device yet, so nothing is read even though a GATT exists.
		assertTrue(service.getRssiMap().isEmpty());
		// An unknown address gives null, not a default reading.
		assertNull(service.getRssi(OTHER));
		BluetoothManager manager =
				(BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
		// Listing the device as connected with the manager is what lets the poll read it.
		shadowOf(manager).addDevice(BluetoothProfile.GATT_SERVER, BluetoothProfile.STATE_CONNECTED,
				gatt.getDevice());
		service.requestRssiForAll();
		assertEquals(Integer.valueOf(-70), service.getRssiMap().get(TAG));
		tag.setRssi(-75);
		// Two seconds of looper time run the periodic poll, which picks up the new -75.
		idle(2000);
		assertEquals(Integer.valueOf(-75), service.getRssiMap().get(TAG));

		// The alarm distance moves the threshold.
		AppSettings.getInstance(app).setAlarmDistance(5);
		app.sendBroadcast(new Intent("con.calm.ble.action_alarm_dis_change"));
		ShadowLooper.idleMainLooper();
		// Distance 5 raises the threshold to -78 and distance 11 lowers it to -102, so a larger
		// distance accepts weaker signals.
		assertEquals(-78, service.rssiThreshold);
		AppSettings.getInstance(app).setAlarmDistance(11);
		app.sendBroadcast(new Intent("con.calm.ble.action_alarm_dis_change"));
		ShadowLooper.idleMainLooper();
		assertEquals(-102, service.rssiThreshold);

		// Closing one connection leaves the others; closing all closes and forgets every one.
		service.connect(OTHER);
		BluetoothGatt other = service.gattConnections.get(OTHER);
		service.closeConnection(TAG);
		assertTrue(tag.isClosed());
		assertFalse(service.gattConnections.containsKey(TAG));
		assertFalse(shadowOf(other).isClosed());
		// TAG is connected again so closeAllConnections has two GATTs to close.
		service.connect(TAG);
		BluetoothGatt again = service.gattConnections.get(TAG);
		service.closeAllConnections();
		assertTrue(shadowOf(other).isClosed());
		assertTrue(shadowOf(again).isClosed());
		assertTrue(service.gattConnections.isEmpty());
	}

	@Test
	public void dropsAndDistanceSoundTheAlarmAndTheButtonRingsOrRecords() {
		// Anti-loss is on with light off, volume 7 and voice on, ring 3; find has light on, volume
		// 4, voice on, ring 8, which the test expects to play alarm_radar.
		AntilossDao.insertDevice(TAG, "Keys");
		AntilossDao.updateAntilossSettings(TAG, true, false, 7, true);
		AntilossDao.setAntilossRing(TAG, 3);
		AntilossDao.updateFindSettings(TAG, true, 4, true);
		AntilossDao.setFindRing(TAG, 8);
		BluetoothGatt gatt = connectTag(TAG);

		// A drop plays the tag's anti-loss ring, looped, and queues the tag for reconnection.
		shadowOf(gatt).notifyDisconnection(TAG);
		assertAlarmPlayedOnce();
		// The queue holds exactly this one address.
		assertEquals(Collections.singletonList(TAG), service.pendingReconnects);

		// The 10 s reconnect check starts the alt scan, which connects only the queued tag again.
		idle(10000);
		ShadowBluetoothAdapter adapter = shadowOf(service.bluetoothAdapter);
		// During the alt scan its callback is the only one registered.
		BluetoothAdapter.LeScanCallback altScan = adapter.getSingleLeScanCallback();
		altScan.onLeScan(ShadowBluetoothDevice.newInstance(OTHER), -60, new byte[0]);
		// A device that is not queued is not connected.
		assertFalse(service.gattConnections.containsKey(OTHER));
		altScan.onLeScan(ShadowBluetoothDevice.newInstance(TAG), -60, new byte[0]);
		assertTrue(service.pendingReconnects.isEmpty());
		// The old GATT is closed and a fresh one opened, so back is a new object.
		assertTrue(shadowOf(gatt).isClosed());
		BluetoothGatt back = service.gattConnections.get(TAG);
		assertNotSame(gatt, back);
		// Five more seconds end the alt scan.
		idle(5000);
		assertTrue(adapter.getLeScanCallbacks().isEmpty());

		// The reconnection stops the alarm.
		shadowOf(back).notifyConnection(TAG);
		assertFalse(streams.containsKey(TAG));

		// RSSI below the threshold (-90) sounds it once; at the threshold it stops.
		sounds.clearPlayed();
		rssi(back, -91);
		// A second reading below -90 does not start the sound again.
		rssi(back, -95);
		assertAlarmPlayedOnce();
		// -90 equals the threshold, which counts as near enough to stop the alarm.
		rssi(back, -90);
		assertFalse(streams.containsKey(TAG));

		// Double-click mode 0: presses 900 ms apart ring nothing, two quick ones ring the find
		// ring once.
		sounds.clearPlayed();
		press(back);
		idle(900);
		// Presses 900 ms apart count as two single presses.
		press(back);
		assertFalse(sounds.wasResourcePlayed(R.raw.alarm_radar));
		// A press 300 ms after the previous one completes a double click.
		idle(300);
		press(back);
		List<ShadowSoundPool.Playback> find = sounds.getResourcePlaybacks(R.raw.alarm_radar);
		assertEquals(1, find.size());
		// The find ring plays once (loop 0), unlike the looped anti-loss alarm.
		assertEquals(0, find.get(0).loop);
		// Find volume 4 is played at 0.4, as anti-loss volume 7 is at 0.7.
		assertEquals(0.4f, find.get(0).leftVolume, 0.001f);

		// Double-click mode 1: a double click starts a voice recording, the next one stops it.
		AppSettings.getInstance(app).setDoubleClickMode(1);
		press(back);
		press(back);
		// The recorder is checked only after the main looper runs its queued work.
		ShadowLooper.idleMainLooper();
		MediaRecorder recorder = service.mediaRecorder;
		assertNotNull(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		// The recorder writes to the service's recordFile.
		assertEquals(service.recordFile.getAbsolutePath(), shadowOf(recorder).getOutputPath());
		press(back);
		press(back);
		ShadowLooper.idleMainLooper();
		assertNull(service.mediaRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		// Mode 1 plays no find ring: the count stays at the earlier single playback.
		assertEquals(1, sounds.getResourcePlaybacks(R.raw.alarm_radar).size());

		// Closing a dropped tag on purpose silences it, and it is connected no more.
		shadowOf(back).notifyDisconnection(TAG);
		// The drop has started the looped alarm again.
		assertTrue(streams.containsKey(TAG));
		service.closeConnection(TAG);
		assertFalse(streams.containsKey(TAG));
		AlarmPlayer.getInstance(app).stop(TAG);
		// A closed tag is also kept out of the reconnect queue.
		assertTrue(service.pendingReconnects.isEmpty());

		// With anti-loss off (the default, ring 0), a drop sets nothing off.
		AntilossDao.insertDevice(OTHER, "Bag");
		service.connect(OTHER);
		ShadowBluetoothGatt other = shadowOf(service.gattConnections.get(OTHER));
		other.notifyConnection(OTHER);
		other.notifyDisconnection(OTHER);
		// alarm would be ring 0's sound, so its absence shows nothing played.
		assertFalse(sounds.wasResourcePlayed(R.raw.alarm));
		assertFalse(streams.containsKey(OTHER));
	}

	/** Connects the tag, which then offers its ffe0, immediate alert and battery services. */
	private BluetoothGatt connectTag(String address) {
		assertTrue(service.connect(address));
		BluetoothGatt gatt = service.gattConnections.get(address);
		ffe1 = characteristic(BleUuids.ffe1Char);
		// ffe1 needs the client config descriptor, since notifications are turned on by writing
		// it.
		ffe1.addDescriptor(new BluetoothGattDescriptor(BleUuids.clientConfigDescriptor,
				BluetoothGattDescriptor.PERMISSION_WRITE));
		ffe7 = characteristic(BleUuids.ffe7Char);
		alertLevel = characteristic(BleUuids.alertLevelChar);
		UUID batteryService = UUID.fromString(BleUuids.batteryServiceUuid);
		BluetoothGattCharacteristic battery =
				characteristic(UUID.fromString(BleUuids.batteryLevelCharUuid));
		battery.setValue(new byte[] {80});
		ShadowBluetoothGatt tag = shadowOf(gatt);
		tag.addDiscoverableService(gattService(BleUuids.ffe0Service, ffe1, ffe7));
		tag.addDiscoverableService(gattService(BleUuids.immediateAlertService, alertLevel));
		tag.addDiscoverableService(gattService(batteryService, battery));
		// The shadow lets notifications be enabled only on characteristics allowed here.
		tag.allowCharacteristicNotification(ffe1);
		// Reporting the connection sets off discovery and the descriptor write and battery read
		// that the first test checks.
		tag.notifyConnection(address);
		return gatt;
	}

	/**
	 * Every characteristic gets write, notify and read, so any operation the service tries on it
	 * is permitted.
	 */
	private static BluetoothGattCharacteristic characteristic(UUID uuid) {
		int properties = BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ;
		int permissions = BluetoothGattCharacteristic.PERMISSION_WRITE
				| BluetoothGattCharacteristic.PERMISSION_READ;
		return new BluetoothGattCharacteristic(uuid, properties, permissions);
	}

	/**
	 * Builds a primary service holding the given characteristics in order.
	 */
	private static BluetoothGattService gattService(UUID uuid,
			BluetoothGattCharacteristic... chars) {
		BluetoothGattService s =
				new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (BluetoothGattCharacteristic c : chars) {
			s.addCharacteristic(c);
		}
		return s;
	}

	/** The tag's anti-loss ring (3, alarm_cat) played once, looped, at volume 7, and sounds. */
	private void assertAlarmPlayedOnce() {
		List<ShadowSoundPool.Playback> alarms = sounds.getResourcePlaybacks(R.raw.alarm_cat);
		assertEquals(1, alarms.size());
		// -1 is SoundPool's endless loop.
		assertEquals(-1, alarms.get(0).loop);
		// Anti-loss volume 7 is played at 0.7.
		assertEquals(0.7f, alarms.get(0).leftVolume, 0.001f);
		assertTrue(streams.containsKey(TAG));
	}

	private void rssi(BluetoothGatt gatt, int value) {
		// Feeds an RSSI reading straight into the service's GATT callback as a successful read.
		shadowOf(gatt).getGattCallback().onReadRemoteRssi(gatt, value, BluetoothGatt.GATT_SUCCESS);
	}

	private void press(BluetoothGatt gatt) {
		// A change notification on ffe1 is one button press of the tag.
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ffe1);
	}

	private static void idle(long millis) {
		// Advances the main looper's clock, running delayed work such as scan stops, the reconnect
		// check and polls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private Intent lastBroadcast(String action) {
		// Returns the newest broadcast with the action, failing the test if there is none.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).reduce((first, second) -> second)
				.orElseThrow(() -> new AssertionError("No broadcast " + action));
	}
}
