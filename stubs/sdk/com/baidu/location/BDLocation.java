/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves.
 * Only what the app calls: the city and the coordinates of one fix.
 */
package com.baidu.location;

public class BDLocation {

	private String city;
	private double latitude;
	private double longitude;

	BDLocation(String city, double latitude, double longitude) {
		this.city = city;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
