// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a polyline as a flat list of vertices; only the members this app calls.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public class Polyline extends Geometry {

	private final List<Point> points = new ArrayList<Point>();

	public Polyline() {
	}

	public void startPath(Point p) {
		// A second path here joins the first; ArcGIS keeps separate paths.
		points.add(new Point(p.getX(), p.getY()));
	}

	public void lineTo(Point p) {
		points.add(new Point(p.getX(), p.getY()));
	}

	public int getPointCount() {
		return points.size();
	}

	public Point getPoint(int index) {
		Point p = points.get(index);
		return new Point(p.getX(), p.getY());
	}
}
