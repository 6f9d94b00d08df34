// Stand-in for ArcGIS Runtime for Android 10.2 (not served by any registry): a plain map view with no tiles (linear WGS84
// transform, drag to pan, single tap, callout child); only the members this app calls.
package com.esri.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.esri.android.map.event.OnSingleTapListener;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int BACKGROUND = 0xFFEEEAE2;

	private final List<Layer> layers = new ArrayList<Layer>();
	private double centerX = 120.16;
	private double centerY = 30.27;
	private double resolution = resolutionForLevel(12);
	private OnSingleTapListener singleTapListener;
	private Callout callout;
	private int touchSlop;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundColor(BACKGROUND);
	}

	private static double resolutionForLevel(double level) {
		return 360.0 / (256 * Math.pow(2, level));
	}

	public int addLayer(Layer layer) {
		layers.add(layer);
		layer.setMap(this);
		invalidate();
		return layers.size() - 1;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		this.singleTapListener = listener;
	}

	public void centerAt(Point p, boolean animated) {
		if (p == null) {
			return;
		}
		// animated is ignored and the centre jumps at once; ArcGIS pans there smoothly when it is
		// true.
		centerX = p.getX();
		centerY = p.getY();
		viewChanged();
	}

	public void centerAndZoom(double lat, double lon, float level) {
		centerX = lon;
		centerY = lat;
		resolution = resolutionForLevel(level);
		viewChanged();
	}

	public Point getCenter() {
		return new Point(centerX, centerY);
	}

	public double getResolution() {
		return resolution;
	}

	public Point toMapPoint(float screenX, float screenY) {
		double x = centerX + (screenX - getWidth() / 2.0) * resolution;
		double y = centerY - (screenY - getHeight() / 2.0) * resolution;
		return new Point(x, y);
	}

	public Point toScreenPoint(Point mapPoint) {
		if (mapPoint == null) {
			return null;
		}
		double x = getWidth() / 2.0 + (mapPoint.getX() - centerX) / resolution;
		double y = getHeight() / 2.0 - (mapPoint.getY() - centerY) / resolution;
		return new Point(x, y);
	}

	public boolean isLoaded() {
		// Always true here; ArcGIS reports true only once the map has been initialised from its
		// first layer.
		return true;
	}

	public Callout getCallout() {
		if (callout == null) {
			callout = new Callout(this);
		}
		return callout;
	}

	private void viewChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			lastX = x;
			lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				centerX -= (x - lastX) * resolution;
				centerY += (y - lastY) * resolution;
				lastX = x;
				lastY = y;
				viewChanged();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTap(x, y);
				}
				performClick();
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		int maxWidth = callout != null ? callout.maxWidth : 0;
		int limit = maxWidth > 0 && w > 0 ? Math.min(maxWidth, w) : (maxWidth > 0 ? maxWidth : w);
		int childW = limit > 0 ? MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childH = h > 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, childW, childH);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (callout != null && child == callout.content && callout.anchor != null) {
				Point p = toScreenPoint(callout.anchor);
				int bottom = (int) Math.round(p.getY()) - callout.offsetY;
				int left = (int) Math.round(p.getX()) - callout.offsetX - cw / 2;
				child.layout(left, bottom - ch, left + cw, bottom);
			} else {
				child.layout(0, 0, cw, ch);
			}
		}
	}
}
