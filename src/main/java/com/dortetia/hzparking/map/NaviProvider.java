/*
 * Navigation backend that routes from the first coordinate pair to the second, by car or on foot.
 */
package com.dortetia.hzparking.map;

public interface NaviProvider {
	public void naviByCar(double x1, double y1, double x2,
            double y2);
	public void naviByWalk(double x1, double y1, double x2,
            double y2);
	public void destroy();
}
