/*
 * Subclasses supply the tag address and the getter and setter for one of its rings. A click opens
 * a single-choice dialog with the stored ring checked, and choosing a row plays, saves and closes.
 */
package com.fenvara.antiloss.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;

import com.fenvara.antiloss.util.AlarmPlayer;
import com.zoqin.zfinder.R;

/**
 * Lets the user pick one of AlarmPlayer's 11 rings for a tag. The pick plays once at the volume
 * that the screen shows, and is stored.
 */
abstract class RingPickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	private final Activity activity;

	RingPickListener(Activity activity) {
		this.activity = activity;
	}

	abstract String getAddress();

	abstract int getRing();

	abstract void setRing(int ring);

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity)
				.setSingleChoiceItems(R.array.ring_names, getRing(), this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Each host screen must contain adjust_volume_seekBar, whose progress is used as the
		// volume.
		int volume = ((SeekBar) activity.findViewById(R.id.adjust_volume_seekBar)).getProgress();
		// which is the chosen row index, passed as the ring number; false plays once instead of
		// looping.
		AlarmPlayer.getInstance(activity).play(which, volume, false, getAddress());
		setRing(which);
		dialog.dismiss();
	}
}
