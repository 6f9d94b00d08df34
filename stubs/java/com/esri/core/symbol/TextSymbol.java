// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a text symbol; only the members this app calls.
package com.esri.core.symbol;

public class TextSymbol implements Symbol {

	private final int size;
	private final int color;
	private String text;
	private float offsetX;
	private float offsetY;

	public TextSymbol(int size, String text, int color) {
		this.size = size;
		this.text = text;
		this.color = color;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
}
