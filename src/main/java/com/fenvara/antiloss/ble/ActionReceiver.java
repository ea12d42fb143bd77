/*
 * Dispatches broadcasts to BleService by comparing the intent's action with fixed strings, and
 * ignores actions it does not know. The recording toggle keeps the live MediaRecorder and its file
 * in the service's fields, so a null mediaRecorder means no recording runs.
 */
package com.fenvara.antiloss.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Handles the actions that the screens and the tag's button send to the service.
 */
class ActionReceiver extends BroadcastReceiver {

	private final BleService service;

	ActionReceiver(BleService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("con.calm.ble.action_alarm_dis_change".equals(action)) {
			service.loadAlarmDistance();
		} else if ("con.calm.ble.action_alarm_value_change".equals(action)) {
			service.sendRawData(intent.getByteArrayExtra("cmd"),
					intent.getStringExtra("device_address"));
		} else if ("com.fenvara.ble.action.audio_record".equals(action)) {
			// The same action starts a recording when none runs and stops it otherwise.
			if (service.mediaRecorder == null) {
				startRecording();
			} else {
				stopRecording();
			}
		} else if ("com.fenvara.ble.action.audio_record_change".equals(action)) {
			stopRecording();
		}
		// com.fenvara.ble.action.fragment_change has no effect.
	}

	private void startRecording() {
		// The current millisecond time makes each file name distinct, in the app's private files
		// directory.
		service.recordFile = new File(service.getFilesDir(),
				"record_" + System.currentTimeMillis() + ".amr");
		MediaRecorder recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(service.recordFile.getAbsolutePath());
		try {
			recorder.prepare();
		} catch (IOException e) {
			// After a failed prepare the recorder is released and mediaRecorder stays null, so the
			// next toggle tries to start again.
			Log.e("ActionReceiver", "recording failed", e);
			recorder.release();
			return;
		}
		recorder.start();
		// Stored only after start returns.
		service.mediaRecorder = recorder;
	}

	private void stopRecording() {
		// With no recording running, this does nothing, so audio_record_change then has no effect.
		if (service.mediaRecorder != null) {
			service.mediaRecorder.stop();
			service.mediaRecorder.release();
			service.mediaRecorder = null;
		}
	}
}
