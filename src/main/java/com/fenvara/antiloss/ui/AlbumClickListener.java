/*
 * Closes the avatar picker popup, then starts choosing an image from the gallery through the info
 * screen.
 */
package com.fenvara.antiloss.ui;

import android.view.View;

class AlbumClickListener implements View.OnClickListener {

	private final DeviceInfoActivity activity;

	AlbumClickListener(DeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pickerPopup.dismiss();
		activity.pickFromGallery();
	}
}
