// Stand-in for the AMap navigation SDK (not served by any registry): routes are straight lines through the points; only the members this app calls.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingFastestTime = 4;

	// Failure codes for onCalculateRouteFailure; the app's R.array.amap_navi_errors is indexed by them (index 0 unused).
	public static final int ERROR_START_POINT = 1;
	public static final int ERROR_END_POINT = 2;
	public static final int ERROR_DISTANCE_TOO_LONG = 3;

	static final double EARTH_RADIUS_M = 6371000;
	static final double WALK_SPEED_MPS = 1.2;
	static final double DRIVE_SPEED_MPS = 30 / 3.6;
	static final double MAX_WALK_M = 100000;

	private static AMapNavi instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private AMapNaviPath path;
	private boolean destroyed;

	private AMapNavi() {
	}

	/**
	 * The context argument is not used here, whereas the AMap SDK uses it to set up its navigation
	 * engine. The single instance lasts until destroy.
	 */
	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	/** Adds a listener; every listener hears every callback. */
	public synchronized void setAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		List<NaviLatLng> pts = new ArrayList<NaviLatLng>();
		pts.add(from);
		pts.add(to);
		int code = !valid(from) ? ERROR_START_POINT : !valid(to) ? ERROR_END_POINT : 0;
		calculate(pts, code, WALK_SPEED_MPS, MAX_WALK_M);
		return true;
	}

	/**
	 * The strategy argument is ignored here, whereas the AMap SDK uses it to choose the kind of
	 * route. Every drive is timed at a fixed 30 km/h.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		NaviLatLng start = from == null || from.isEmpty() ? null : from.get(0);
		NaviLatLng end = to == null || to.isEmpty() ? null : to.get(0);
		List<NaviLatLng> pts = new ArrayList<NaviLatLng>();
		pts.add(start);
		boolean waysValid = true;
		if (wayPoints != null) {
			for (NaviLatLng p : wayPoints) {
				waysValid &= valid(p);
				pts.add(p);
			}
		}
		pts.add(end);
		int code = !valid(start) ? ERROR_START_POINT : !valid(end) || !waysValid ? ERROR_END_POINT : 0;
		calculate(pts, code, DRIVE_SPEED_MPS, Double.POSITIVE_INFINITY);
		return true;
	}

	public synchronized AMapNaviPath getNaviPath() {
		return path;
	}

	/** Drops listeners and the path; the next getInstance makes a new navigator. */
	public void destroy() {
		synchronized (AMapNavi.class) {
			if (instance == this) {
				instance = null;
			}
		}
		synchronized (this) {
			destroyed = true;
			listeners.clear();
			path = null;
		}
	}

	private void calculate(List<NaviLatLng> pts, int code, double speed, double maxLength) {
		AMapNaviPath result = null;
		if (code == 0) {
			double length = 0;
			for (int i = 1; i < pts.size(); i++) {
				length += distance(pts.get(i - 1), pts.get(i));
			}
			if (length > maxLength) {
				code = ERROR_DISTANCE_TOO_LONG;
			} else {
				result = new AMapNaviPath(pts, (int) Math.round(length), (int) Math.round(length / speed));
			}
		}
		final AMapNaviPath newPath = result;
		final int errorCode = code;
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(newPath, errorCode);
			}
		});
	}

	private void deliver(AMapNaviPath newPath, int errorCode) {
		List<AMapNaviListener> targets;
		synchronized (this) {
			if (destroyed) {
				return;
			}
			path = newPath;
			targets = new ArrayList<AMapNaviListener>(listeners);
		}
		for (AMapNaviListener l : targets) {
			if (newPath != null) {
				l.onCalculateRouteSuccess();
			} else {
				l.onCalculateRouteFailure(errorCode);
			}
		}
	}

	private static boolean valid(NaviLatLng p) {
		if (p == null) {
			return false;
		}
		double lat = p.getLatitude(), lng = p.getLongitude();
		return !Double.isNaN(lat) && !Double.isNaN(lng) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(NaviLatLng a, NaviLatLng b) {
		double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
