// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): keeps graphics by stable id and hit-tests them in screen pixels; draws nothing.
package com.esri.android.map;

import android.graphics.drawable.Drawable;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {

	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;

	public GraphicsLayer() {
	}

	public int addGraphic(Graphic graphic) {
		int id = nextId++;
		graphics.put(id, graphic);
		changed();
		return id;
	}

	public void updateGraphic(int id, Graphic graphic) {
		if (graphics.containsKey(id)) {
			graphics.put(id, graphic);
			changed();
		}
	}

	public void removeGraphic(int id) {
		if (graphics.remove(id) != null) {
			changed();
		}
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public int[] getGraphicIDs() {
		return toArray(new ArrayList<Integer>(graphics.keySet()), Integer.MAX_VALUE);
	}

	public int[] getGraphicIDs(float x, float y, int tolerance, int numberOfResults) {
		if (map == null || numberOfResults <= 0) {
			return new int[0];
		}
		float density = map.getResources().getDisplayMetrics().density;
		List<Integer> hits = new ArrayList<Integer>();
		for (Map.Entry<Integer, Graphic> e : graphics.entrySet()) {
			Graphic g = e.getValue();
			// Only Point graphics can be hit here; ArcGIS also hit-tests lines and polygons, which
			// never come back from this layer.
			if (g != null && g.getGeometry() instanceof Point && isHit(g, x, y, tolerance, density)) {
				hits.add(e.getKey());
			}
		}
		Collections.sort(hits, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int oa = graphics.get(a).getDrawOrder();
				int ob = graphics.get(b).getDrawOrder();
				if (oa != ob) {
					return oa > ob ? -1 : 1;
				}
				return b.compareTo(a);
			}
		});
		return toArray(hits, numberOfResults);
	}

	private boolean isHit(Graphic g, float x, float y, int tolerance, float density) {
		Point screen = map.toScreenPoint((Point) g.getGeometry());
		if (screen == null) {
			return false;
		}
		double cx = screen.getX();
		double cy = screen.getY();
		float w = 1;
		float h = 1;
		Symbol symbol = g.getSymbol();
		if (symbol instanceof PictureMarkerSymbol) {
			PictureMarkerSymbol pms = (PictureMarkerSymbol) symbol;
			Drawable d = pms.getDrawable();
			if (d != null) {
				w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : d.getMinimumWidth();
				h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : d.getMinimumHeight();
			}
			cx += pms.getOffsetX() * density;
			cy -= pms.getOffsetY() * density;
		}
		return Math.abs(x - cx) <= w / 2f + tolerance && Math.abs(y - cy) <= h / 2f + tolerance;
	}

	private static int[] toArray(List<Integer> ids, int max) {
		int n = Math.min(ids.size(), max);
		int[] out = new int[n];
		for (int i = 0; i < n; i++) {
			out[i] = ids.get(i);
		}
		return out;
	}

	private void changed() {
		if (map != null) {
			map.invalidate();
		}
	}
}
