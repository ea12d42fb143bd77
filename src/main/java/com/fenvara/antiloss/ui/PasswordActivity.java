/*
 * Reads the mode from the starting intent, defaulting to the lock check, and shows the second
 * field only for a change. On OK it checks for empty fields first, then the current password,
 * before writing to AppSettings and closing. A failed check shows a toast and keeps the screen
 * open.
 */
package com.fenvara.antiloss.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvara.antiloss.BaseActivity;
import com.fenvara.antiloss.settings.AppSettings;
import com.zoqin.zfinder.R;

/**
 * The password entry, by its mode extra: the app lock, or turning the password on, off, or
 * changing it. An empty entry or a wrong current password changes nothing.
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Public because BaseActivity, in another package, uses it; the other modes are
	 * package-private.
	 */
	public static final int MODE_CHECK = 0;
	static final int MODE_SET = 1;
	static final int MODE_CLEAR = 2;
	static final int MODE_CHANGE = 3;

	private int mode;
	private EditText pwdEdit;
	private EditText newPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The password screen never asks for itself.
		passwordCheckEnabled = false;
		// The flag is cleared before super.onCreate and well before onStart reads it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_layout);
		mode = getIntent().getIntExtra("mode", MODE_CHECK);
		pwdEdit = (EditText) findViewById(R.id.pwd_edit);
		newPwdEdit = (EditText) findViewById(R.id.new_pwd_edit);
		if (mode != MODE_CHANGE) {
			newPwdEdit.setVisibility(View.GONE);
		}
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		AppSettings settings = AppSettings.getInstance(this);
		String pwd = pwdEdit.getText().toString();
		String newPwd = newPwdEdit.getText().toString();
		// Only the change mode needs the second field; in other modes its content is ignored.
		if (TextUtils.isEmpty(pwd) || (mode == MODE_CHANGE && TextUtils.isEmpty(newPwd))) {
			Toast.makeText(this, R.string.pwd_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Every mode but MODE_SET asks for the current password.
		if (mode != MODE_SET && !pwd.equals(settings.getPassword())) {
			Toast.makeText(this, R.string.pwd_wrong, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mode == MODE_SET) {
			settings.setPassword(pwd);
			settings.setPasswordState(1);
		} else if (mode == MODE_CLEAR) {
			// Clearing only sets the state to 0 and keeps the stored password.
			settings.setPasswordState(0);
		} else if (mode == MODE_CHANGE) {
			// Changing replaces only the password and leaves the state as it is.
			settings.setPassword(newPwd);
		}
		// In MODE_CHECK a correct entry changes nothing and just finishes, revealing the screen
		// below.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Backing out of the lock leaves the app.
		if (mode == MODE_CHECK) {
			// finishAffinity also closes the app's other screens in this task.
			finishAffinity();
		} else {
			super.onBackPressed();
		}
	}
}
