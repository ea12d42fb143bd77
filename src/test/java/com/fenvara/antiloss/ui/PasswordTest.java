/*
 * Robolectric tests of the app lock. AppPwdActivity's rows open PasswordActivity to turn the
 * password on, change it or turn it off; PasswordActivity in check mode guards the app only when
 * it starts. The shared AppSettings singleton holds the password and its state, 0 for off and 1
 * for on, across screens. submit fills both fields and presses OK, and assertRefused checks the
 * toast that follows and that the entry screen stays open.
 */
package com.fenvara.antiloss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenvara.antiloss.settings.AppSettings;
import com.zoqin.zfinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	private final AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());

	@Test
	public void appPasswordTurnsOnChangesAndTurnsOff() {
		ActivityController<AppPwdActivity> controller =
				Robolectric.buildActivity(AppPwdActivity.class).setup();
		AppPwdActivity screen = controller.get();
		// With no password, the open row reads open_psw and the change row is not clickable.
		assertLabels(screen, R.string.open_psw, false);

		PasswordActivity entry = open(screen, R.id.open_pwd_tv);
		assertRefused(entry, "", "", R.string.pwd_empty);
		// A refused entry leaves the state at 0.
		assertEquals(0, settings.getPasswordState());
		// Turning on needs only the first field; the new-password field stays empty.
		submit(entry, "1234", "");
		assertTrue(entry.isFinishing());
		assertEquals(1, settings.getPasswordState());
		assertEquals("1234", settings.getPassword());
		// Pause and resume make the screen refresh its labels from settings.
		controller.pause().resume();
		assertLabels(screen, R.string.close_psw, true);

		entry = open(screen, R.id.change_pwd_tv);
		// Changing needs the current password and a non-empty new one; a wrong current one is
		// refused and leaves it unchanged.
		assertRefused(entry, "1234", "", R.string.pwd_empty);
		assertRefused(entry, "0000", "5678", R.string.pwd_wrong);
		assertEquals("1234", settings.getPassword());
		submit(entry, "1234", "5678");
		assertTrue(entry.isFinishing());
		assertEquals("5678", settings.getPassword());

		// The same row now turns the password off, given the current one.
		entry = open(screen, R.id.open_pwd_tv);
		submit(entry, "5678", "");
		assertTrue(entry.isFinishing());
		assertEquals(0, settings.getPasswordState());
		controller.pause().resume();
		assertLabels(screen, R.string.open_psw, false);
	}

	@Test
	public void lockAsksOnlyWhenTheAppStarts() {
		settings.setPassword("1234");
		settings.setPasswordState(1);
		Intent check = new Intent().putExtra("mode", PasswordActivity.MODE_CHECK);
		// A check screen opened directly starts nothing more, then leaves the foreground.
		ActivityController<PasswordActivity> coldLock =
				Robolectric.buildActivity(PasswordActivity.class, check).setup();
		assertNull(shadowOf(coldLock.get()).getNextStartedActivity());
		coldLock.pause().stop();

		ActivityController<DoubleClickSettingActivity> first =
				Robolectric.buildActivity(DoubleClickSettingActivity.class).setup();
		// After the lock screen has stopped, the next screen to start asks for the check.
		Intent asked = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(PasswordActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals(PasswordActivity.MODE_CHECK, asked.getIntExtra("mode", -1));
		AppPwdActivity second = Robolectric.setupActivity(AppPwdActivity.class);
		first.pause().stop();
		// A second screen started while the first is still in front does not ask again.
		assertNull(shadowOf(second).getNextStartedActivity());

		PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class, asked).setup().get();
		// The right password closes the check.
		submit(lock, "1234", "");
		assertTrue(lock.isFinishing());
		lock = Robolectric.buildActivity(PasswordActivity.class, asked).setup().get();
		// Back also closes the check screen; the test asserts only that it finishes.
		lock.onBackPressed();
		assertTrue(lock.isFinishing());
	}

	/** Taps a row of the app password screen and starts the entry screen that it asks for. */
	private static PasswordActivity open(Activity screen, int row) {
		screen.findViewById(row).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		// The started intent carries the mode the tapped row asked for.
		return Robolectric.buildActivity(PasswordActivity.class, started).setup().get();
	}

	private static void submit(PasswordActivity entry, String password, String newPassword) {
		// Clears earlier toasts so the latest one belongs to this submit.
		ShadowToast.reset();
		((TextView) entry.findViewById(R.id.pwd_edit)).setText(password);
		((TextView) entry.findViewById(R.id.new_pwd_edit)).setText(newPassword);
		entry.findViewById(R.id.ok_btn).performClick();
	}

	private static void assertRefused(PasswordActivity entry, String password, String newPassword,
			int message) {
		submit(entry, password, newPassword);
		assertEquals(entry.getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(entry.isFinishing());
	}

	private static void assertLabels(AppPwdActivity screen, int openLabel, boolean canChange) {
		// Checks the open row's label and whether the change row is clickable.
		assertEquals(screen.getString(openLabel),
				((TextView) screen.findViewById(R.id.open_pwd_tv)).getText().toString());
		assertEquals(canChange, screen.findViewById(R.id.change_pwd_tv).isClickable());
	}
}
