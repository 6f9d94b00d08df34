/*
 * Listener MarkerManager notifies when my or the car position changes.
 */
package com.dortetia.hzparking.map;

public interface LocationHandler {
	public void onMyLocationChanged(double x, double y);
	public void onCarLocationChanged(double x, double y);
	public void onRemoveCarLocation();
}
