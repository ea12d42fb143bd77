/*
 * Serves the info screen's disconnect control. setResult comes before finish so the result reaches
 * MainActivity.onActivityResult.
 */
package com.fenvara.antiloss.ui;

import android.content.Intent;
import android.view.View;

/**
 * Hands the tag's address back with RESULT_DISCONNECTED; the caller closes the connection.
 */
class DisconnectedClickListener implements View.OnClickListener {

	/**
	 * 3 differs from RESULT_CANCELED, RESULT_OK and the rename code 2.
	 */
	static final int RESULT_DISCONNECTED = 3;

	private final DeviceInfoActivity activity;

	DisconnectedClickListener(DeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("device_address", activity.deviceAddress);
		activity.setResult(RESULT_DISCONNECTED, intent);
		activity.finish();
	}
}
