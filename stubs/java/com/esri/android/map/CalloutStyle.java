// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): callout style; only the members this app calls.
package com.esri.android.map;

import android.graphics.Color;

public class CalloutStyle {

	private int frameColor = Color.WHITE;

	public void setFrameColor(int frameColor) {
		// The colour is only stored and never drawn, whereas ArcGIS paints the callout frame in
		// it.
		this.frameColor = frameColor;
	}

	public int getFrameColor() {
		return frameColor;
	}
}
