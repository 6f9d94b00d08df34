// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): shows a content view inside the MapView, bottom centre at the anchor minus the offset.
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.esri.core.geometry.Point;

public class Callout {

	private final MapView map;
	private final CalloutStyle style = new CalloutStyle();
	int maxWidth;
	int offsetX;
	int offsetY;
	Point anchor;
	View content;

	Callout(MapView map) {
		this.map = map;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		map.requestLayout();
	}

	public void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
		map.requestLayout();
	}

	public CalloutStyle getStyle() {
		return style;
	}

	public void show(Point anchor, View content) {
		if (this.content != null && this.content != content) {
			map.removeView(this.content);
		}
		ViewParent parent = content.getParent();
		if (parent != null && parent != map) {
			((ViewGroup) parent).removeView(content);
		}
		this.anchor = new Point(anchor.getX(), anchor.getY());
		this.content = content;
		if (content.getParent() == null) {
			// Adds the content view bare, with no frame or leader, unlike ArcGIS, which draws a
			// styled frame around it.
			map.addView(content);
		}
		map.requestLayout();
		map.invalidate();
	}

	public void hide() {
		if (content != null) {
			map.removeView(content);
		}
		content = null;
		anchor = null;
		map.invalidate();
	}

	public boolean isShowing() {
		return content != null;
	}
}
