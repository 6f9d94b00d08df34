// Stand-in for the AMap navigation SDK's computed route (not served by any registry): points, length and time.
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMapNaviPath {
	private final List<NaviLatLng> coords;
	private final int allLength;
	private final int allTime;

	public AMapNaviPath(List<NaviLatLng> coords, int allLength, int allTime) {
		this.coords = Collections.unmodifiableList(new ArrayList<NaviLatLng>(coords));
		this.allLength = allLength;
		this.allTime = allTime;
	}

	/** The route's points, in order. */
	public List<NaviLatLng> getCoordList() {
		return coords;
	}

	/** Length in metres. */
	public int getAllLength() {
		return allLength;
	}

	/** Time in seconds. */
	public int getAllTime() {
		return allTime;
	}
}
