/*
 * Counts the app's started screens in MyApplication, raising the count in onStart and lowering it
 * in onStop. Only a start that finds the count at zero can open PasswordActivity in MODE_CHECK.
 */
package com.fenvara.antiloss;

import android.app.Activity;
import android.content.Intent;

import com.fenvara.antiloss.settings.AppSettings;
import com.fenvara.antiloss.ui.PasswordActivity;

/**
 * Base of every screen. While the app password is on, the first screen that comes to the front
 * when the app starts or comes back asks for it, unless its passwordCheckEnabled is cleared.
 */
public class BaseActivity extends Activity {

	/**
	 * A subclass clears this in onCreate, which runs before onStart reads it.
	 */
	protected boolean passwordCheckEnabled = true;

	@Override
	protected void onStart() {
		super.onStart();
		// The post-increment in the condition runs first. So every start is counted even when the
		// check is off or the state is 0, and onStop always balances it.
		MyApplication app = (MyApplication) getApplication();
		// Another screen of the app is still started while the user moves between screens.
		if (app.startedScreens++ == 0 && passwordCheckEnabled
				&& AppSettings.getInstance(this).getPasswordState() == 1) {
			Intent intent = new Intent(this, PasswordActivity.class);
			intent.putExtra("mode", PasswordActivity.MODE_CHECK);
			startActivity(intent);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		((MyApplication) getApplication()).startedScreens--;
	}
}
