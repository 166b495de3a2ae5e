package com.hg.i18n.core.util;

/**
 * Where the SDK serves: the location and area from the manifest, and the user API's address.
 */
public class Location {

	/**
	 * The user API's base URL. The real host is not known here: this is the stand-in server on
	 * this machine (see README).
	 */
	private static final String LOCATION_SERVICE = "http://localhost:8090";

	private static Location instance = new Location();

	private String location;
	private String area;

	private Location() {
	}

	public static Location getInstance() {
		return instance;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea() {
		return area;
	}

	public String getLocationService() {
		return LOCATION_SERVICE;
	}
}
