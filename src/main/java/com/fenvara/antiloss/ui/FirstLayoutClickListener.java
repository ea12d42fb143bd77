/*
 * Handles the first row of the double-click settings screen by selecting mode 0. select is static
 * and takes the mode, so any row can call it.
 */
package com.fenvara.antiloss.ui;

import android.view.View;

class FirstLayoutClickListener implements View.OnClickListener {

	private final DoubleClickSettingActivity activity;

	FirstLayoutClickListener(DoubleClickSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		select(activity, 0);
	}

	/**
	 * Stores the double-click mode and moves the check mark to its row.
	 */
	static void select(DoubleClickSettingActivity activity, int mode) {
		// The setting is written first; any mode other than 0 shows the second row's mark.
		activity.settings.setDoubleClickMode(mode);
		activity.firstImage.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
		activity.secondImage.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
	}
}
