// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a picture marker; offsets in dp, offsetY positive = drawn higher; only the members this app calls.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {

	private final Drawable drawable;
	private float angle;
	private float offsetX;
	private float offsetY;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getAngle() {
		return angle;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	public float getOffsetY() {
		return offsetY;
	}
}
