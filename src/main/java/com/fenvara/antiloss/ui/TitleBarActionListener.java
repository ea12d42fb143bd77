/*
 * Click handler that closes its AppPwdActivity by calling finish, whichever view was clicked.
 */
package com.fenvara.antiloss.ui;

import android.view.View;

class TitleBarActionListener implements View.OnClickListener {

	private final AppPwdActivity activity;

	TitleBarActionListener(AppPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
