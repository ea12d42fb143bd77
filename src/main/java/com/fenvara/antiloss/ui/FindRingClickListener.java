/*
 * Points the shared ring picker at the tag's find ring, read and saved through the DAO by the find
 * screen's address. The anti-loss ring is left unchanged.
 */
package com.fenvara.antiloss.ui;

import com.fenvara.antiloss.database.AntilossDao;

class FindRingClickListener extends RingPickListener {

	private final FindActivity activity;

	FindRingClickListener(FindActivity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	String getAddress() {
		return activity.deviceAddress;
	}

	@Override
	int getRing() {
		return AntilossDao.getFindRing(activity.deviceAddress);
	}

	@Override
	void setRing(int ring) {
		AntilossDao.setFindRing(activity.deviceAddress, ring);
	}
}
