/*
 * Drives three settings screens under Robolectric and checks what each user action leaves behind:
 * the broadcast sent, the values in AntilossDao and AppSettings, which views are highlighted or
 * shown, and which sound AlarmPlayer plays. Every test starts from setUp, which stores device A
 * and empties the record of played sounds, then builds its screen with A as the device_address
 * extra. The flip, pickRing and sounds helpers read the application's broadcast list and the
 * AlarmPlayer sound pool, so each clears that record right before the single action it checks.
 */
package com.fenvara.antiloss.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.fenvara.antiloss.database.AntilossDao;
import com.fenvara.antiloss.settings.AppSettings;
import com.fenvara.antiloss.util.AlarmPlayer;
import com.zoqin.zfinder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static final String A = "00:11:22:33:44:55";

	private final Application app = RuntimeEnvironment.getApplication();
	private final Intent start = new Intent().putExtra("device_address", A);

	@Before
	public void setUp() throws ReflectiveOperationException {
		// Stores A under the name Keys before any screen is built, so the screens and the DAO
		// checks below work on a known device.
		AntilossDao.insertDevice(A, "Keys");
		// pickRing expects exactly one playback per resource, and clearing here keeps sounds
		// played before this test from counting.
		sounds().clearPlayed();
	}

	@Test
	public void antilossTogglesDistanceRingAndPauseSave() throws ReflectiveOperationException {
		ActivityController<AntilostActivity> controller =
				Robolectric.buildActivity(AntilostActivity.class, start).setup();
		AntilostActivity screen = controller.get();
		assertFalse(toggle(screen, R.id.select_antilost_state).isChecked());
		assertFalse(toggle(screen, R.id.open_ligth_state).isChecked());
		assertFalse(toggle(screen, R.id.device_alert_state).isChecked());

		// Each row flips one toggle; together they take every light and alert branch once.
		int light = R.id.open_ligth_state, alert = R.id.device_alert_state;
		// Both toggles start off, and byte 0 encodes the pair: both on gives 0, only alert 1, only
		// light 2, neither 3. Tracing the rows: light on gives 2, alert on gives 0, light off
		// gives 1, alert off gives 3.
		int[][] flips = {{light, 2}, {alert, 0}, {light, 1}, {alert, 3},
				{alert, 1}, {light, 0}, {alert, 2}, {light, 3}};
		for (int[] flip : flips) {
			assertArrayEquals(cmd(0, flip[1]), flip(screen, flip[0]));
		}

		// Each row pairs a distance button with the value AppSettings should hold after its click,
		// and the order near, far, centre moves the highlight on every click.
		int[][] distances = {{R.id.dis_near, 5}, {R.id.dis_far, 11}, {R.id.dis_centre, 8}};
		for (int[] distance : distances) {
			// Cleared so that get(0) below is the broadcast from this click and not from an
			// earlier one.
			shadowOf(app).clearBroadcastIntents();
			screen.findViewById(distance[0]).performClick();
			assertHighlighted(screen, distance[0]);
			assertEquals(distance[1], AppSettings.getInstance(app).getAlarmDistance());
			assertEquals("con.calm.ble.action_alarm_dis_change",
					shadowOf(app).getBroadcastIntents().get(0).getAction());
		}

		// Ring index 5 is expected to play alarm_dog and to be stored as 5 for A.
		pickRing(screen, 5, R.raw.alarm_dog);
		assertEquals(5, AntilossDao.getAntilossRing(A));

		toggle(screen, R.id.select_antilost_state).setChecked(true);
		toggle(screen, R.id.open_ligth_state).setChecked(true);
		toggle(screen, R.id.device_alert_state).setChecked(true);
		((SeekBar) screen.findViewById(R.id.adjust_volume_seekBar)).setProgress(7);
		// The DAO is read only after pause, so this checks that pausing the screen writes the
		// toggles and the volume.
		controller.pause();
		assertTrue(AntilossDao.isAntilossOn(A));
		assertTrue(AntilossDao.isAntilossLightOn(A));
		assertTrue(AntilossDao.isAntilossVoiceOn(A));
		assertEquals(7, AntilossDao.getAntilossVolume(A));
	}

	@Test
	public void findTogglesRingAndPauseSave() throws ReflectiveOperationException {
		ActivityController<FindActivity> controller =
				Robolectric.buildActivity(FindActivity.class, start).setup();
		FindActivity screen = controller.get();
		assertTrue(toggle(screen, R.id.select_light_state).isChecked());
		assertTrue(toggle(screen, R.id.device_alert_state).isChecked());

		int light = R.id.select_light_state, alert = R.id.device_alert_state;
		// Here both toggles start on, so the same encoding shows up in byte 1: light off gives 1,
		// alert off 3, light on 2, alert on 0.
		int[][] flips = {{light, 1}, {alert, 3}, {light, 2}, {alert, 0},
				{alert, 2}, {light, 3}, {alert, 1}, {light, 0}};
		for (int[] flip : flips) {
			assertArrayEquals(cmd(1, flip[1]), flip(screen, flip[0]));
		}

		pickRing(screen, 9, R.raw.alarm_trumpet);
		assertEquals(9, AntilossDao.getFindRing(A));

		// The flips left both toggles on, so turning them off gives pause a change to save.
		toggle(screen, R.id.select_light_state).setChecked(false);
		toggle(screen, R.id.device_alert_state).setChecked(false);
		((SeekBar) screen.findViewById(R.id.adjust_volume_seekBar)).setProgress(2);
		controller.pause();
		assertFalse(AntilossDao.isFindLightOn(A));
		assertFalse(AntilossDao.isFindVoiceOn(A));
		assertEquals(2, AntilossDao.getFindVolume(A));
	}

	@Test
	public void doubleClickRowsStoreModeAndMoveCheckMark() {
		DoubleClickSettingActivity screen = Robolectric.setupActivity(DoubleClickSettingActivity.class);
		// The second row selects mode 1 and moves the check mark to the second image; clicking the
		// first row then reverses both.
		screen.findViewById(R.id.layout2).performClick();
		assertEquals(1, AppSettings.getInstance(app).getDoubleClickMode());
		assertEquals(View.GONE, screen.findViewById(R.id.setting_img1).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_img2).getVisibility());
		screen.findViewById(R.id.layout1).performClick();
		assertEquals(0, AppSettings.getInstance(app).getDoubleClickMode());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_img1).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.setting_img2).getVisibility());
	}

	private static CompoundButton toggle(Activity screen, int id) {
		return (CompoundButton) screen.findViewById(id);
	}

	/** Flips a toggle and returns the cmd of the one alarm broadcast that it sends for A. */
	private byte[] flip(Activity screen, int id) {
		// Clearing first lets the size check prove that the toggle sent exactly one broadcast.
		shadowOf(app).clearBroadcastIntents();
		toggle(screen, id).toggle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("con.calm.ble.action_alarm_value_change", sent.get(0).getAction());
		assertEquals(A, sent.get(0).getStringExtra("device_address"));
		return sent.get(0).getByteArrayExtra("cmd");
	}

	/**
	 * Builds the expected six-byte command, zero except one slot; cmd(1, 3) gives {0, 3, 0, 0, 0,
	 * 0}. The antiloss screen writes slot 0 and the find screen slot 1.
	 */
	private static byte[] cmd(int index, int value) {
		byte[] cmd = new byte[6];
		cmd[index] = (byte) value;
		return cmd;
	}

	private static void assertHighlighted(Activity screen, int chosen) {
		for (int id : new int[]{R.id.dis_near, R.id.dis_centre, R.id.dis_far}) {
			// Compares the resource each background was created from: the chosen button must use
			// cell_back_yellow and the other two cell_back.
			int background = shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
			assertEquals(id == chosen ? R.mipmap.cell_back_yellow : R.mipmap.cell_back, background);
		}
	}

	/** Picks a ring from the dialog and checks that it played once, unlooped. */
	private void pickRing(Activity screen, int ring, int sound) throws ReflectiveOperationException {
		screen.findViewById(R.id.select_ring).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists 11 rings, so ring indexes passed here must run from 0 to 10.
		assertEquals(11, dialog.getListView().getCount());
		shadowOf(dialog.getListView()).performItemClick(ring);
		assertFalse(dialog.isShowing());
		List<ShadowSoundPool.Playback> played = sounds().getResourcePlaybacks(sound);
		assertEquals(1, played.size());
		// A loop count of 0 means the preview plays once without repeating.
		assertEquals(0, played.get(0).loop);
	}

	private ShadowSoundPool sounds() throws ReflectiveOperationException {
		// Reads the private soundPool field of the AlarmPlayer instance by reflection and wraps it
		// in its Robolectric shadow, which records each play; renaming that field makes setUp fail
		// for every test.
		Field field = AlarmPlayer.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(AlarmPlayer.getInstance(app)));
	}
}
