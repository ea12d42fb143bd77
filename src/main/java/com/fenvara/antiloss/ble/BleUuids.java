/*
 * Gathers the UUIDs the BLE service uses to find GATT services, characteristics and a descriptor,
 * first as strings and then parsed once into static final UUID constants. All share the Bluetooth
 * base UUID; 1802, 1803, 180f, 2a06, 2a19 and 2902 are the standard Immediate Alert, Link Loss,
 * Battery, Alert Level, Battery Level and Client Characteristic Configuration values.
 */
package com.fenvara.antiloss.ble;

import java.util.HashMap;
import java.util.UUID;

public class BleUuids {
	
	/**
	 * These strings are public and not final, but each UUID constant is parsed from its string
	 * once at class load, so changing a string later leaves the constant as it was.
	 */
	public static String ffe0ServiceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb";
	public static String ffe1CharUuid = "0000ffe1-0000-1000-8000-00805f9b34fb";
	public static String linkLossServiceUuid = "00001803-0000-1000-8000-00805f9b34fb";
	public static String clientConfigDescriptorUuid="00002902-0000-1000-8000-00805f9b34fb";
	public static String immediateAlertServiceUuid = "00001802-0000-1000-8000-00805f9b34fb";
	public static String alertLevelCharUuid = "00002a06-0000-1000-8000-00805f9b34fb";
	
	public static String batteryServiceUuid = "0000180f-0000-1000-8000-00805f9b34fb";
	public static String batteryLevelCharUuid = "00002a19-0000-1000-8000-00805f9b34fb";
	public static String ffe7CharUuid = "0000ffe7-0000-1000-8000-00805f9b34fb";

	/**
	 * Holds the same text as ffe0ServiceUuid, so ffe0Service2 equals ffe0Service.
	 */
	public static String ffe0ServiceUuid2 = "0000ffe0-0000-1000-8000-00805f9b34fb";
	
	/**
	 * Static fields initialise in text order, so each string must stay above the constant parsed
	 * from it.
	 */
	public static final UUID immediateAlertService = UUID.fromString(immediateAlertServiceUuid);
	public static final UUID ffe0Service = UUID.fromString(ffe0ServiceUuid);
	public static final UUID linkLossService= UUID.fromString(linkLossServiceUuid);
	//0x2902
	public static final UUID clientConfigDescriptor = UUID.fromString(clientConfigDescriptorUuid);
	public static final UUID alertLevelChar = UUID.fromString(alertLevelCharUuid);
	public static final UUID ffe1Char = UUID.fromString(ffe1CharUuid);
	public static final UUID ffe0Service2 = UUID.fromString(ffe0ServiceUuid2);
	public static final UUID ffe7Char = UUID.fromString(ffe7CharUuid);

	private static HashMap<String, String> serviceNames = new HashMap<String, String>();
	static {
		serviceNames.put("IMMIDIATE_ALERT_SERVICE", "Immidiate Alert Service");
		serviceNames.put("FINDME_SERVICE", "Find Me Service");
		serviceNames.put("LINK_LOSS_ERVICE", "Link Loss Service");
		serviceNames.put(alertLevelCharUuid, "Alert Level");
		serviceNames.put(ffe1CharUuid, "Find Me");
	}

}
