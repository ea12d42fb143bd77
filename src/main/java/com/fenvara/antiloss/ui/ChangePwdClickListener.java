/*
 * Opens the password screen in MODE_CHANGE, where the current password is entered along with the
 * new one.
 */
package com.fenvara.antiloss.ui;

import android.content.Intent;
import android.view.View;

class ChangePwdClickListener implements View.OnClickListener {

	private final AppPwdActivity activity;

	ChangePwdClickListener(AppPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PasswordActivity.class);
		intent.putExtra("mode", PasswordActivity.MODE_CHANGE);
		activity.startActivity(intent);
	}
}
