// Stand-in for the AMap search SDK's search result (not served by any registry): the list of found places.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
	private final ArrayList<PoiItem> pois;

	public PoiResult(List<PoiItem> pois) {
		this.pois = new ArrayList<PoiItem>(pois);
	}

	public ArrayList<PoiItem> getPois() {
		return pois;
	}
}
