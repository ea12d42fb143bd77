/*
 * Mutable bean with no logic that keeps every value as a String, coordinates included. LostRecord
 * reuses all of its fields.
 */
package com.fenvara.antiloss.model;

/**
 * A row of location_tb. address is the place's name; deviceAddress names the tag.
 */
public class LocationRecord {

	private int id;
	/**
	 * Latitude and longitude are text, so parse them before comparing or sorting.
	 */
	private String latitude;
	private String longitude;
	private String address;
	private String time;
	/**
	 * Kept apart from address, which holds the place's name.
	 */
	private String name;
	private String deviceAddress;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}
}
