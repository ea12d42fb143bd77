/*
 * Hides the soft keyboard through the activity's shared input method manager once the watched view
 * loses focus.
 */
package com.fenvara.antiloss.ui;

import android.view.View;

class NameFocusListener implements View.OnFocusChangeListener {

	private final DeviceInfoActivity activity;

	NameFocusListener(DeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
