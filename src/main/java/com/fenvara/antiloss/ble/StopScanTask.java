/*
 * Runnable that switches the discovery scan off, for posting with a delay.
 */
package com.fenvara.antiloss.ble;

class StopScanTask implements Runnable {

	private final BleService service;

	StopScanTask(BleService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.setScanning(false);
	}
}
