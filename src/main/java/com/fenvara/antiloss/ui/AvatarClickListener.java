/*
 * showPickerPopup runs first, so the popup is ready before it is shown at the bottom of the
 * clicked view's window.
 */
package com.fenvara.antiloss.ui;

import android.view.Gravity;
import android.view.View;

class AvatarClickListener implements View.OnClickListener {

	private final DeviceInfoActivity activity;

	AvatarClickListener(DeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showPickerPopup();
		activity.pickerPopup.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
	}
}
