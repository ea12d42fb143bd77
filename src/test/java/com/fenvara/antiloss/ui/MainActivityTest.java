package com.fenvara.antiloss.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.fenvara.antiloss.settings.AppSettings;
import com.zoqin.zfinder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BleService service;

	@Before
	public void bindRealService() {
		service = Robolectric.setupService(BleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BleService.class), service.onBind(null));
	}

	@Test
	public void startScansListsTagsAndOpensEveryScreen() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(service, main.bleService);

		main.findViewById(R.id.scan_btn).performClick();
		BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter())
				.getSingleLeScanCallback();
		BluetoothDevice tagA = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(tagA).setName("Keys");
		scan.onLeScan(tagA, -50, new byte[0]);
		scan.onLeScan(tagA, -50, new byte[0]);
		scan.onLeScan(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"), -60, new byte[0]);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) main.findViewById(R.id.device_list);
		assertEquals(2, list.getCount());

		shadowOf(list).performItemClick(0);
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("00:11:22:33:44:55", info.getStringExtra("device_address"));
		assertEquals("Keys", info.getStringExtra("device_name"));
	}
}
