/*
 * Points the shared ring picker at the tag's anti-loss ring, which GattCallback plays looped when
 * the tag drops or its RSSI falls below the threshold.
 */
package com.fenvara.antiloss.ui;

import com.fenvara.antiloss.database.AntilossDao;

class RingClickListener extends RingPickListener {

	private final AntilostActivity activity;

	RingClickListener(AntilostActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	String getAddress() {
		return activity.deviceAddress;
	}

	@Override
	int getRing() {
		return AntilossDao.getAntilossRing(activity.deviceAddress);
	}

	@Override
	void setRing(int ring) {
		AntilossDao.setAntilossRing(activity.deviceAddress, ring);
	}
}
