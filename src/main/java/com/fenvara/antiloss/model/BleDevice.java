/*
 * Plain holder for a stored tag. MainActivity reads its name and icon path to start
 * DeviceInfoActivity, after looking the tag up by address.
 */
package com.fenvara.antiloss.model;

public class BleDevice {

	private int id;
	private String address;
	private String name;
	private String iconPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
}
