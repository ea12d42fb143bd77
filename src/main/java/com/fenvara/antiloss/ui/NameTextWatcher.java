/*
 * Copies the whole edited text into the activity's title bar after each change, ignoring the two
 * earlier callbacks.
 */
package com.fenvara.antiloss.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The title follows the name as it is typed.
 */
class NameTextWatcher implements TextWatcher {

	private final DeviceInfoActivity activity;

	NameTextWatcher(DeviceInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Using the full text means deletions and pastes update the title as well.
		activity.titleBar.setTitle(s.toString());
	}
}
