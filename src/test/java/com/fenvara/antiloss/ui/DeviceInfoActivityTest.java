/*
 * Robolectric tests of DeviceInfoActivity opened for one stored tag: renaming and returning,
 * picking and cropping an avatar, the password lock around pickers, and the setting and disconnect
 * rows. openScreen stores the tag and builds the screen with its address and name extras. The
 * helpers tap the avatar popup, answer the started camera, gallery and crop requests with results,
 * and cycle the activity through pause, stop, restart and resume to see whether the lock screen
 * starts.
 */
package com.fenvara.antiloss.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvara.antiloss.database.AntilossDao;
import com.fenvara.antiloss.settings.AppSettings;
import com.zoqin.zfinder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

	private static final String A = "00:11:22:33:44:55";

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<DeviceInfoActivity> controller;
	private DeviceInfoActivity screen;

	@Before
	public void openScreen() {
		// Stored first so the screen's database reads find the tag.
		AntilossDao.insertDevice(A, "Keys");
		controller = Robolectric.buildActivity(DeviceInfoActivity.class, new Intent()
				.putExtra("device_address", A).putExtra("device_name", "Keys")).setup();
		screen = controller.get();
	}

	@Test
	public void renameSavesEverywhereAndReturnsOnBack() {
		AntilossDao.insertLocation(1, 2, "Street", "Keys", A);
		AntilossDao.insertLost(1, 2, "Street", "Keys", A);
		EditText name = (EditText) screen.findViewById(R.id.name_edit);
		name.setText("");
		// An empty name is refused on back with a toast, and the screen stays open.
		screen.onBackPressed();
		assertEquals(screen.getString(R.string.name_not_enpty), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		name.setText("Wallet");
		// The title follows the edit text as it changes, before anything is saved.
		assertEquals("Wallet", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
		screen.findViewById(R.id.left_btn).performClick();
		assertTrue(screen.isFinishing());
		// Result code 2 with the address reports the rename to the caller; MainActivityTest sends
		// the same pair back.
		assertEquals(2, shadowOf(screen).getResultCode());
		assertEquals(A, shadowOf(screen).getResultIntent().getStringExtra("device_address"));
		// The new name reaches the device row and both record tables.
		assertEquals("Wallet", AntilossDao.getDevice(A).getName());
		assertEquals("Wallet", AntilossDao.getLocations().get(0).getName());
		assertEquals("Wallet", AntilossDao.getLostRecords().get(0).getName());
	}

	@Test
	public void avatarFromCameraOrGalleryIsCroppedAndSaved() throws IOException {
		// Below target 30 Android hands a capture's file output to the media provider, which
		// Robolectric lacks; from 30 on the file Uri goes to the camera unchanged.
		app.getApplicationInfo().targetSdkVersion = 30;
		IntentForResult camera = choose(R.id.camera_tv);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Request codes: 2 camera, 4 gallery, 5 crop.
		assertEquals(2, camera.requestCode);
		// A cancelled capture shows the failure toast and starts no crop.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(screen.getString(R.string.select_photo_photograph_failed),
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		camera = choose(R.id.camera_tv);
		// A successful capture crops the file the camera was told to write.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		IntentForResult gallery = choose(R.id.album_tv);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(4, gallery.requestCode);
		// A real file is created so the gallery result points at something that exists.
		File picked = new File(app.getFilesDir(), "picked.jpg");
		assertTrue(picked.createNewFile());
		Intent data = new Intent().setData(Uri.fromFile(picked));
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, data);
		crop(data.getData());

		screen.onBackPressed();
		// Going back saves the cropped image's path as the device icon.
		assertEquals(screen.iconPath, AntilossDao.getDevice(A).getIconPath());
	}

	@Test
	public void lockStaysOffOnlyWhileAPickerIsInFront() {
		app.getApplicationInfo().targetSdkVersion = 30;
		// The lock is on, so an ordinary return to the app would start PasswordActivity.
		AppSettings.getInstance(app).setPassword("1234");
		AppSettings.getInstance(app).setPasswordState(1);
		IntentForResult camera = choose(R.id.camera_tv);
		assertFalse(locksOnReturn(camera, Activity.RESULT_OK));
		// The OK capture started the crop, another picker, which is answered cancelled here.
		assertFalse(locksOnReturn(shadowOf(screen).getNextStartedActivityForResult(),
				Activity.RESULT_CANCELED));
		assertFalse(locksOnReturn(choose(R.id.album_tv), Activity.RESULT_CANCELED));
		// The failed picks put the lock back on.
		assertTrue(locksOnReturn(null, 0));
	}

	@Test
	public void rowsOpenSettingsAndDisconnect() {
		screen.findViewById(R.id.antilost_rl).performClick();
		assertOpened(AntilostActivity.class);
		screen.findViewById(R.id.find_rl).performClick();
		assertOpened(FindActivity.class);

		screen.findViewById(R.id.disconnected_rl).performClick();
		assertTrue(screen.isFinishing());
		// The disconnect row finishes with its own result code and the tag's address.
		assertEquals(DisconnectedClickListener.RESULT_DISCONNECTED, shadowOf(screen).getResultCode());
		assertEquals(A, shadowOf(screen).getResultIntent().getStringExtra("device_address"));
	}

	/** Opens the avatar popup, taps one of its choices and returns the request that it starts. */
	private IntentForResult choose(int choice) {
		screen.findViewById(R.id.imageView).performClick();
		// The avatar tap has just shown this popup, so it is the latest one.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(choice).performClick();
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	/** Checks the crop request for source, has it write its output and checks the new iconPath. */
	private void crop(Uri source) throws IOException {
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(5, crop.requestCode);
		assertNotNull(source);
		// The crop reads from the exact Uri captured or picked.
		assertEquals(source, crop.intent.getData());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Output goes to a different Uri from the source.
		assertNotEquals(source, output);
		// Creating the output file stands in for the crop app's work.
		assertTrue(new File(output.getPath()).createNewFile());
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals(output.getPath(), screen.iconPath);
	}

	/** Leaves the app for request's picker, comes back with its result and tells if it locks. */
	private boolean locksOnReturn(IntentForResult request, int resultCode) {
		// Each call removes one entry, so looping to null empties the queue.
		while (shadowOf(screen).getNextStartedActivity() != null) {
			// Forgets what was started before leaving.
		}
		// Pause, stop and restart stand for leaving the app for a picker and coming back.
		controller.pause().stop().restart();
		if (request != null) {
			// The result arrives before resume, as on a real return.
			shadowOf(screen).receiveResult(request.intent, resultCode, null);
		}
		controller.resume();
		Intent started = shadowOf(screen).getNextStartedActivity();
		// Only a start of PasswordActivity counts as locking.
		return started != null
				&& new ComponentName(app, PasswordActivity.class).equals(started.getComponent());
	}

	private void assertOpened(Class<? extends Activity> target) {
		// Each row starts its screen with the tag's address as the only checked extra.
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(target.getName(), opened.getComponent().getClassName());
		assertEquals(A, opened.getStringExtra("device_address"));
	}
}
