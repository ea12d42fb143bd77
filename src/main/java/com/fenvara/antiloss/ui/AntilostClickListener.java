/*
 * Opens the anti-loss settings screen for the tag that the info screen shows, passing its address
 * as the device_address extra.
 */
package com.fenvara.antiloss.ui;

import android.content.Intent;
import android.view.View;

class AntilostClickListener implements View.OnClickListener {

	private final DeviceInfoActivity activity;

	AntilostClickListener(DeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, AntilostActivity.class);
		intent.putExtra("device_address", activity.deviceAddress);
		activity.startActivity(intent);
	}
}
