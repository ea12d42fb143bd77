/*
 * Click handler that selects index 1 on a DoubleClickSettingActivity through
 * FirstLayoutClickListener's shared static select, ignoring the clicked view.
 */
package com.fenvara.antiloss.ui;

import android.view.View;

class SecondLayoutClickListener implements View.OnClickListener {

	private final DoubleClickSettingActivity activity;

	SecondLayoutClickListener(DoubleClickSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FirstLayoutClickListener.select(activity, 1);
	}
}
