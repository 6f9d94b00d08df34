// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): layer base class; MapView.addLayer attaches the map.
package com.esri.android.map;

public abstract class Layer {

	MapView map;

	void setMap(MapView map) {
		this.map = map;
	}
}
