/*
 * Serializable record of one parking lot as received from the service, carrying identity, status,
 * position, fees and stall counts. Position is kept as a single "lat,lng" text field that getLat
 * and getLng parse on every call, while bMapX and bMapY hold separate numeric coordinates.
 * Equality depends only on parkingId.
 */
package com.dortetia.hzparking.model;

import java.io.Serializable;
import java.util.Date;

public class Parking implements Serializable {

	private String parkingId;

	private String name;

	private int state;

	/**
	 * Expected as latitude then longitude separated by a comma, e.g. "30.27,120.15"; getLat and
	 * getLng both rely on this layout.
	 */
	private String latlng;

	private Date updateTime;

	private String address;

	private String remark;

	private String openTime;

	private int partType;

	private String shortName;

	private double bMapY;

	private double bMapX;

	private String park;

	private int valid;

	private int parkCode;

	private String parkFee;

	private int totalStallCount;
	private int freeStallCount;

	@Override
	public boolean equals(Object o) {
		// Two parkings are equal when their parkingId strings match, whatever the other fields
		// hold; this instance's parkingId must be non-null or the call throws
		// NullPointerException.
		return (o != null && o instanceof Parking) ? this.parkingId.equals(((Parking) o).getParkingId()) : false;
	}

	public int getParkCode() {
		return parkCode;
	}

	public void setParkCode(int parkCode) {
		this.parkCode = parkCode;
	}

	public String getParkFee() {
		return parkFee;
	}

	public void setParkFee(String parkFee) {
		this.parkFee = parkFee;
	}

	public int getTotalStallCount() {
		return totalStallCount;
	}

	public void setTotalStallCount(int totalStallCount) {
		this.totalStallCount = totalStallCount;
	}

	public double getLat() {
		// Splits on every call, so "30.27,120.15" yields 30.27; a null latlng throws
		// NullPointerException and non-numeric text before the comma throws NumberFormatException.
		return Double.parseDouble(latlng.split(",")[0]);
	}

	public double getLng() {
		// Takes the second comma-separated part, 120.15 for "30.27,120.15"; a value with no comma
		// throws ArrayIndexOutOfBoundsException.
		return Double.parseDouble(latlng.split(",")[1]);
	}

	public String getParkingId() {
		return parkingId;
	}

	public void setParkingId(String parkingId) {
		this.parkingId = parkingId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLatlng() {
		return latlng;
	}

	public void setLatlng(String latlng) {
		this.latlng = latlng;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getAddress() {
		// Never returns null: a missing address is replaced by a fixed placeholder text.
		return this.address == null ? "未知位置" : this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public int getPartType() {
		return partType;
	}

	public void setPartType(int partType) {
		this.partType = partType;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public double getbMapY() {
		return bMapY;
	}

	public void setbMapY(double bMapY) {
		this.bMapY = bMapY;
	}

	public double getbMapX() {
		return bMapX;
	}

	public void setbMapX(double bMapX) {
		this.bMapX = bMapX;
	}

	public String getPark() {
		return park;
	}

	public void setPark(String park) {
		this.park = park;
	}

	public int getValid() {
		return valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public int getFreeStallCount() {
		return freeStallCount;
	}

	public void setFreeStallCount(int freeStallCount) {
		this.freeStallCount = freeStallCount;
	}
}
