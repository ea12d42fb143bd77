/*
 * Robolectric tests of AntilossDao's static database calls. The first covers a device row: absence
 * before insert, the schema's defaults, updated anti-loss and find settings, rings, and a rename
 * with an icon. The second covers location and lost records: newest first, renamed by device
 * address, deleted by id, and the separate per-address device count rows. Both rely on no rows
 * existing for A or B when they start.
 */
package com.fenvara.antiloss.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvara.antiloss.model.BleDevice;
import com.fenvara.antiloss.model.LocationRecord;
import com.fenvara.antiloss.model.LostRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntilossDaoTest {

	private static final String A = "00:11:22:33:44:55";
	private static final String B = "00:11:22:33:44:66";

	@Test
	public void devicesKeepTheirDefaultsSettingsAndRings() {
		// An unknown address is absent and getDevice gives null, not an empty device.
		assertFalse(AntilossDao.hasDevice(A));
		assertNull(AntilossDao.getDevice(A));
		AntilossDao.insertDevice(A, "Keys");
		assertTrue(AntilossDao.hasDevice(A));
		assertEquals("Keys", AntilossDao.getDeviceName(A));

		// The schema's defaults: anti-loss off, find light and alarm on, volumes 5, ring 0.
		assertFalse(AntilossDao.isAntilossOn(A));
		assertFalse(AntilossDao.isAntilossLightOn(A));
		assertFalse(AntilossDao.isAntilossVoiceOn(A));
		assertTrue(AntilossDao.isFindLightOn(A));
		assertTrue(AntilossDao.isFindVoiceOn(A));
		assertEquals(5, AntilossDao.getAntilossVolume(A));
		assertEquals(5, AntilossDao.getFindVolume(A));
		assertEquals(0, AntilossDao.getAntilossRing(A));

		// Arguments read anti-loss on, light off, volume 7, voice on; then find light off, volume
		// 3, voice off.
		AntilossDao.updateAntilossSettings(A, true, false, 7, true);
		AntilossDao.updateFindSettings(A, false, 3, false);
		AntilossDao.setAntilossRing(A, 4);
		AntilossDao.setFindRing(A, 9);
		assertTrue(AntilossDao.isAntilossOn(A));
		assertFalse(AntilossDao.isAntilossLightOn(A));
		assertTrue(AntilossDao.isAntilossVoiceOn(A));
		assertEquals(7, AntilossDao.getAntilossVolume(A));
		assertFalse(AntilossDao.isFindLightOn(A));
		assertFalse(AntilossDao.isFindVoiceOn(A));
		assertEquals(3, AntilossDao.getFindVolume(A));
		assertEquals(4, AntilossDao.getAntilossRing(A));
		assertEquals(9, AntilossDao.getFindRing(A));

		// The name and icon path change; the id stays the one getDeviceId returns.
		AntilossDao.updateDevice(A, "Bag", "/pics/bag.jpg");
		BleDevice device = AntilossDao.getDevice(A);
		assertEquals(AntilossDao.getDeviceId(A), device.getId());
		assertEquals(A, device.getAddress());
		assertEquals("Bag", device.getName());
		assertEquals("/pics/bag.jpg", device.getIconPath());
	}

	@Test
	public void recordsListNewestFirstAndFollowRenames() {
		// Each record takes latitude, longitude, place text, device name and device address, in
		// that order.
		AntilossDao.insertLocation(1.5, 2.5, "Home", "Keys", A);
		AntilossDao.insertLocation(3.5, 4.5, "Work", "Bag", B);
		AntilossDao.insertLost(5.5, 6.5, "Park", "Keys", A);
		// Renames go by device address, so only A's records become Wallet.
		AntilossDao.updateLocationName(A, "Wallet");
		AntilossDao.updateLostName(A, "Wallet");

		List<LocationRecord> locations = AntilossDao.getLocations();
		assertEquals(2, locations.size());
		// B's Work row was inserted last so it comes first; getAddress is the place text, not the
		// device address.
		assertEquals("Work", locations.get(0).getAddress());
		assertEquals("Bag", locations.get(0).getName());
		LocationRecord home = locations.get(1);
		// Coordinates come back as strings, 1.5 as "1.5".
		assertEquals("1.5", home.getLatitude());
		assertEquals("2.5", home.getLongitude());
		assertEquals("Wallet", home.getName());
		assertEquals(A, home.getDeviceAddress());
		// The insert time is kept as year-month-day hours:minutes:seconds.
		assertTrue(home.getTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		List<LostRecord> lost = AntilossDao.getLostRecords();
		assertEquals(1, lost.size());
		assertEquals("Wallet", lost.get(0).getName());
		assertEquals("Park", lost.get(0).getAddress());

		// Deletes go by record id, leaving only B's location.
		AntilossDao.deleteLocation(home.getId());
		AntilossDao.deleteLost(lost.get(0).getId());
		assertEquals(1, AntilossDao.getLocations().size());
		assertTrue(AntilossDao.getLostRecords().isEmpty());

		// Counts are kept per address: adding A's leaves B without one.
		assertFalse(AntilossDao.hasDeviceCount(A));
		AntilossDao.insertDeviceCount(A, "com.zoqin.zfinder");
		assertTrue(AntilossDao.hasDeviceCount(A));
		assertFalse(AntilossDao.hasDeviceCount(B));
	}
}
