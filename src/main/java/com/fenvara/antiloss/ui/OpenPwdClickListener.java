/*
 * Opens the password screen on click, passing a mode chosen from the activity's current password
 * state.
 */
package com.fenvara.antiloss.ui;

import android.content.Intent;
import android.view.View;

class OpenPwdClickListener implements View.OnClickListener {

	private final AppPwdActivity activity;

	OpenPwdClickListener(AppPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PasswordActivity.class);
		// A pwdState of 1 requests clearing; any other value requests setting a password.
		intent.putExtra("mode", activity.pwdState == 1 ? PasswordActivity.MODE_CLEAR
				: PasswordActivity.MODE_SET);
		activity.startActivity(intent);
	}
}
