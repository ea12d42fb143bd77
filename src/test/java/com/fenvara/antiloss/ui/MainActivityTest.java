/*
 * Robolectric test of MainActivity bound to a real BleService, so the screen's actions reach the
 * same service instance the test inspects. bindRealService maps the service's component to its own
 * binder before the activity binds. The one test walks a scan into the device list, a tap that
 * opens device info and a connection, a long press that rings the tag, the rename and disconnect
 * results sent back from device info, and the two settings rows.
 */
package com.fenvara.antiloss.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.fenvara.antiloss.ble.BleService;
import com.fenvara.antiloss.ble.BleUuids;
import com.fenvara.antiloss.database.AntilossDao;
import com.zoqin.zfinder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String A = "00:11:22:33:44:55";

	private final Application app = RuntimeEnvironment.getApplication();
	private BleService service;

	@Before
	public void bindRealService() {
		service = Robolectric.setupService(BleService.class);
		// Maps BleService's component to its real binder so MainActivity's bind reaches this
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BleService.class), service.onBind(null));
	}

	@Test
	public void startScansListsTagsAndOpensEveryScreen() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The bound service is the instance created above.
		assertEquals(service, main.bleService);

		main.findViewById(R.id.scan_btn).performClick();
		BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter())
				.getSingleLeScanCallback();
		BluetoothDevice tagA = ShadowBluetoothDevice.newInstance(A);
		shadowOf(tagA).setName("Keys");
		scan.onLeScan(tagA, -50, new byte[0]);
		// A second hit from the same tag adds no row; the two distinct addresses give two rows.
		scan.onLeScan(tagA, -50, new byte[0]);
		scan.onLeScan(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"), -60, new byte[0]);
		// List updates run on the main looper, so it is idled before counting.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) main.findViewById(R.id.device_list);
		assertEquals(2, list.getCount());

		shadowOf(list).performItemClick(0);
		// Tapping a row opens DeviceInfoActivity with the tag's address and name.
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(A, info.getStringExtra("device_address"));
		assertEquals("Keys", info.getStringExtra("device_name"));

		// The tag answers the connection that the tap opened; a long press makes it ring.
		BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(A))
				.getBluetoothGatts().get(0);
		BluetoothGattService alert = new BluetoothGattService(BleUuids.immediateAlertService,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		alert.addCharacteristic(new BluetoothGattCharacteristic(BleUuids.alertLevelChar,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		// Only the immediate alert service is offered, which is enough for the ring write.
		shadowOf(gatt).addDiscoverableService(alert);
		shadowOf(gatt).notifyConnection(A);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// A long press writes alert level 2, the same value findDevice(2) writes in
		// BleServiceTest.
		assertArrayEquals(new byte[]{2}, shadowOf(gatt).getLatestWrittenBytes());

		AntilossDao.updateDevice(A, "Wallet", null);
		// Result code 2 makes the list reread the renamed tag, shown as name, newline, address.
		shadowOf(main).receiveResult(info, 2, new Intent().putExtra("device_address", A));
		assertEquals("Wallet\n" + A, list.getItemAtPosition(0));
		shadowOf(main).receiveResult(info, DisconnectedClickListener.RESULT_DISCONNECTED,
				new Intent().putExtra("device_address", A));
		// The disconnect result closes the tag's GATT.
		assertTrue(shadowOf(gatt).isClosed());

		main.findViewById(R.id.pwd_row).performClick();
		// The settings rows each open their screen.
		assertEquals(AppPwdActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.double_click_row).performClick();
		assertEquals(DoubleClickSettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
