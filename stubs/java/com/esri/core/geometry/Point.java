// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a point, x = longitude, y = latitude (WGS84 degrees); only the members this app calls.
package com.esri.core.geometry;

public class Point extends Geometry {

	private double x;
	private double y;

	/**
	 * Here this is the point (0, 0); ArcGIS makes an empty point instead.
	 */
	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
