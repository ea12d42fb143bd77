/*
 * Makes the back arrow behave exactly like the system Back key on the info screen.
 */
package com.fenvara.antiloss.ui;

import android.view.View;

class BackArrowListener implements View.OnClickListener {

	private final DeviceInfoActivity activity;

	BackArrowListener(DeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
