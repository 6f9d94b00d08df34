// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a geometry with a symbol, attributes and draw order; only the members this app calls.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

public class Graphic {

	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;
	private final int drawOrder;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null, 0);
	}

	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, int drawOrder) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
		this.drawOrder = drawOrder;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public Object getAttributeValue(String key) {
		return attributes.get(key);
	}

	public int getDrawOrder() {
		return drawOrder;
	}
}
