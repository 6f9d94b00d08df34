// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): single-tap callback of MapView.
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnSingleTapListener extends Serializable {

	void onSingleTap(float x, float y);
}
