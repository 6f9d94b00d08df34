package com.dortetia.hzparking.model;

import java.io.Serializable;

public class Favorites implements Serializable {

	private String parkingId;

	/**
	 * The layer of the lot: road, solid or lots.
	 */
	private String parkingType;

	private String name;

	public String getParkingId() {
		return parkingId;
	}

	public String getParkingType() {
		return parkingType;
	}

	public String getName() {
		return name;
	}
}
