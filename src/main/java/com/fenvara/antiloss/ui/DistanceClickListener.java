/*
 * Maps the three distance views to selections 1, 2 and 3 by view id. Clicks on any other view are
 * ignored.
 */
package com.fenvara.antiloss.ui;

import android.view.View;

import com.zoqin.zfinder.R;

class DistanceClickListener implements View.OnClickListener {

	private final AntilostActivity activity;

	DistanceClickListener(AntilostActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dis_near:
				activity.selectDistance(1);
				break;
			case R.id.dis_centre:
				activity.selectDistance(2);
				break;
			case R.id.dis_far:
				activity.selectDistance(3);
				break;
			default:
				break;
		}
	}
}
