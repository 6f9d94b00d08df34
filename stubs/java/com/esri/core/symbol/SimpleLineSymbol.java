// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a plain line symbol; only the members this app calls.
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {

	private final int color;
	private final float width;

	public SimpleLineSymbol(int color, float width) {
		this.color = color;
		this.width = width;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
