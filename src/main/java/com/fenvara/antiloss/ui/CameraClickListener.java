/*
 * Closes the avatar picker popup, then starts taking a photo through the info screen.
 */
package com.fenvara.antiloss.ui;

import android.view.View;

class CameraClickListener implements View.OnClickListener {

	private final DeviceInfoActivity activity;

	CameraClickListener(DeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pickerPopup.dismiss();
		activity.takePhoto();
	}
}
