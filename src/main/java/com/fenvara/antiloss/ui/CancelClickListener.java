/*
 * Closes the avatar picker popup without choosing an image source.
 */
package com.fenvara.antiloss.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	private final DeviceInfoActivity activity;

	CancelClickListener(DeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pickerPopup.dismiss();
	}
}
