/*
 * Runnable that switches the alt scan off, for posting with a delay.
 */
package com.fenvara.antiloss.ble;

class StopAltScanTask implements Runnable {

	private final BleService service;

	StopAltScanTask(BleService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.setAltScanning(false);
	}
}
