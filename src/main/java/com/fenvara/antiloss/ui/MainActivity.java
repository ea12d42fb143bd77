/*
 * The service binding starts in onCreate, and bleService is set while bound; the list and
 * scan-button handlers call through it. Found tags arrive as device_found broadcasts and are shown
 * as name over address. A tap connects the tag, stores it if unknown and opens its info screen for
 * a result, which either refreshes the row's name or closes the link. A long press calls
 * findDevice with 2 for that row's address.
 */
package com.fenvara.antiloss.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.ble.BleService;
import com.fenvara.antiloss.ble.LocalBinder;
import com.fenvara.antiloss.database.AntilossDao;
import com.fenvara.antiloss.model.BleDevice;
import com.fenvara.antiloss.view.TopTitleBar;
import com.zoqin.zfinder.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: binds BleService, lists the tags that a scan finds, and opens every screen.
 */
public class MainActivity extends BaseActivity implements ServiceConnection, View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Null before onServiceConnected and after onServiceDisconnected.
	 */
	BleService bleService;
	/**
	 * Same order as the adapter rows, so one list position indexes both.
	 */
	private final List<String> addresses = new ArrayList<String>();
	/**
	 * The latest name each address was announced with, used when a tapped tag is first stored.
	 */
	private final Map<String, String> names = new HashMap<String, String>();
	private ArrayAdapter<String> adapter;

	private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String address = intent.getStringExtra("device_address");
			// Repeated scan results never rename a row; renames come only through
			// onActivityResult.
			if (!addresses.contains(address)) {
				showDevice(address, intent.getStringExtra("device_name"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		((TopTitleBar) findViewById(R.id.top_title_bar)).setTitle(R.string.app_name);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.device_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		findViewById(R.id.scan_btn).setOnClickListener(this);
		findViewById(R.id.pwd_row).setOnClickListener(this);
		findViewById(R.id.double_click_row).setOnClickListener(this);
		// Registered until onDestroy, so results keep arriving while other screens are on top.
		registerReceiver(deviceFoundReceiver, new IntentFilter("com.fenvara.ble.action.device_found"));
		// BIND_AUTO_CREATE creates the service if needed; bleService stays null until
		// onServiceConnected runs.
		bindService(new Intent(this, BleService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(deviceFoundReceiver);
		unbindService(this);
	}

	/**
	 * Lists the tag by name and address, or renames it where it is listed.
	 */
	private void showDevice(String address, String name) {
		names.put(address, name);
		// Example: name Tag and address AA:BB give a two-line label, Tag on the first line and
		// AA:BB below.
		String label = name + "\n" + address;
		int index = addresses.indexOf(address);
		if (index < 0) {
			addresses.add(address);
			adapter.add(label);
		} else {
			// ArrayAdapter has no set method, so the old label is removed and the new one inserted
			// at the same index. This keeps the rows aligned with addresses.
			adapter.remove(adapter.getItem(index));
			adapter.insert(label, index);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		bleService = ((LocalBinder) service).getService();
		// initialize is called each time the binding connects.
		bleService.initialize();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		bleService = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.scan_btn:
				bleService.setScanning(true);
				break;
			case R.id.pwd_row:
				startActivity(new Intent(this, AppPwdActivity.class));
				break;
			case R.id.double_click_row:
				startActivity(new Intent(this, DoubleClickSettingActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String address = addresses.get(position);
		// The connection starts before the info screen opens.
		bleService.connect(address);
		// A tag is stored only on its first tap, with the scanned name. Later taps keep the stored
		// name, which a rename result may have changed.
		if (!AntilossDao.hasDevice(address)) {
			AntilossDao.insertDevice(address, names.get(address));
		}
		// Read back after the insert so the info screen gets the stored name and icon path.
		BleDevice device = AntilossDao.getDevice(address);
		Intent intent = new Intent(this, DeviceInfoActivity.class);
		intent.putExtra("device_address", address);
		intent.putExtra("device_name", device.getName());
		intent.putExtra("iconPath", device.getIconPath());
		// Request code 1 is what onActivityResult checks.
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so no item click follows.
		bleService.findDevice((byte) 2, addresses.get(position));
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from other requests, or without data as after a plain Back press, are ignored.
		if (requestCode != 1 || data == null) {
			return;
		}
		String address = data.getStringExtra("device_address");
		// 2 reloads the name from the DAO into the existing row, and 3 closes the link; other
		// codes do nothing.
		if (resultCode == 2) {
			showDevice(address, AntilossDao.getDeviceName(address));
		} else if (resultCode == DisconnectedClickListener.RESULT_DISCONNECTED) {
			bleService.closeConnection(address);
		}
	}
}
