/*
 * Draws and tracks map markers for my position, the parked car and a searched point on one
 * GraphicsLayer, and shows callout popups when they are tapped. Each marker string id maps to the
 * graphic id the layer returned, so redrawing an id updates its graphic in place instead of adding
 * a duplicate. Positions are kept as Latlng with x as longitude and y as latitude. save and
 * restore persist them through SharedDataHelper, and changes are pushed to registered
 * LocationHandlers. getInstance returns null until init runs.
 */
package com.dortetia.hzparking.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.trinea.android.common.util.ImageUtils;
import cn.trinea.android.common.util.ScreenUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.TextSymbol;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.utils.Geometers;
import com.dortetia.hzparking.utils.SharedDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarkerManager {
	private static MarkerManager INSTANCE;
	GraphicsLayer graphicsLayer;
	MapView mapView;
	Context context;
	/**
	 * Marker string id to the number from addGraphic, which updateGraphic and removeGraphic need.
	 */
	Map<String, Integer> graphicMap;
	/**
	 * Scaled images for the three built-in ids. For those ids addMarker uses the cached image and
	 * ignores the resId it is given.
	 */
	Map<String, Drawable> drawableCache;
	/**
	 * Half the scaled car pin height, converted from px to dp and used as the car symbol's
	 * vertical offset.
	 */
	int carMarkerOffsetY;
	int poiMarkerOffsetY;
	private Geometers.Latlng myLocation;
	private Geometers.Latlng carLocation;
	private Geometers.Latlng poiLocation;
	private List<LocationHandler> handlers;
	private View carPopupView;
	private View poiPopupView;
	Callout callout;
	static final String MYLOCATION_ID = "_mylocation";
	static final String CARLOCATION_ID = "_carlocation";
	static final String POI_ID = "_poi";
	static final String POI_TEXT_ID = "_poi_text";

	public static MarkerManager getInstance() {
		return INSTANCE;
	}

	public static void init(GraphicsLayer graphicsLayer, MapView mapView,
			Context context) {
		INSTANCE = new MarkerManager(graphicsLayer, mapView, context);
	}

	private MarkerManager(GraphicsLayer graphicsLayer, MapView mapView,
			Context context) {
		this.graphicsLayer = graphicsLayer;
		this.context = context;
		this.mapView = mapView;
		graphicMap = new HashMap<String, Integer>();
		// Drawables, offsets and the handler list must exist before restore, because restore may
		// call updateCarLocation, which draws through addMarker and loops over handlers. No
		// handler is registered yet, so none is told.
		initDrawable();
		handlers = new ArrayList<LocationHandler>();
		restore();
	}

	private void initDrawable() {
		drawableCache = new HashMap<String, Drawable>();
		// Each image is scaled to 90% in both directions; for example, a 100 by 100 pixel pin
		// becomes 90 by 90.
		drawableCache.put(MYLOCATION_ID, ImageUtils.bitmapToDrawable(ImageUtils
				.scaleImage(
						ImageUtils.drawableToBitmap(context.getResources()
								.getDrawable(R.drawable.mylocation)), 0.9f,
						0.9f)));
		drawableCache.put(CARLOCATION_ID, ImageUtils
				.bitmapToDrawable(ImageUtils
						.scaleImage(
								ImageUtils.drawableToBitmap(context
										.getResources().getDrawable(
												R.drawable.pin_car_location)),
								0.9f, 0.9f)));
		// Uses the scaled height: a 90 pixel tall pin gives 45 px before the dp conversion.
		carMarkerOffsetY = (int) ScreenUtils.pxToDp(context, drawableCache.get(
				CARLOCATION_ID).getMinimumHeight() / 2.0f);

		drawableCache.put(POI_ID, ImageUtils.bitmapToDrawable(ImageUtils
				.scaleImage(
						ImageUtils.drawableToBitmap(context.getResources()
								.getDrawable(R.drawable.pin_poi_search)), 0.9f,
						0.9f)));
		poiMarkerOffsetY = (int) ScreenUtils.pxToDp(context, drawableCache.get(
				POI_ID).getMinimumHeight() / 2.0f);
	}

	public Geometers.Latlng getPoiLocation() {
		return poiLocation;
	}

	/**
	 * Stores Latlng(lat = y, lng = x), draws the pin above other graphics with Integer.MAX_VALUE
	 * order and opens its callout at once. Because POI_ID is cached, the cached search pin is
	 * drawn, not pin_offstreet_open.
	 */
	public void updatePoiLocation(double x, double y, String name) {
		// 更新poi位置
		poiLocation = new Geometers.Latlng(y, x);
		addMarker(POI_ID, name, x, y, R.drawable.pin_offstreet_open,
				Integer.MAX_VALUE, 0, poiMarkerOffsetY);
		showPoiCallout(new Point(x, y), name, poiMarkerOffsetY);
	}

	/**
	 * Handlers hear about my position only while a car location is set. An angle of 0 leaves the
	 * marker unrotated.
	 */
	public void updateMyLocation(double x, double y, float angle) {
		myLocation = new Geometers.Latlng(y, x);
		addMarker(MarkerManager.MYLOCATION_ID, x, y, R.drawable.mylocation,
				Integer.MAX_VALUE, angle);
		if (carLocation != null)
			for (LocationHandler handler : handlers)
				handler.onMyLocationChanged(x, y);
	}

	/**
	 * Redraws the car pin with its vertical offset, then tells every registered handler about the
	 * new position.
	 */
	public void updateCarLocation(double x, double y) {
		carLocation = new Geometers.Latlng(y, x);
		addMarker(MarkerManager.CARLOCATION_ID, null, x, y,
				R.drawable.pin_car_location, Integer.MAX_VALUE, 0,
				carMarkerOffsetY);
		for (LocationHandler handler : handlers)
			handler.onCarLocationChanged(x, y);
	}

	public void registerHandler(LocationHandler handler) {
		handlers.add(handler);
	}

	public void unregisterHandler(LocationHandler handler) {
		handlers.remove(handler);
	}

	public void removeCarLocation() {
		carLocation = null;
		// Dropping the id from graphicMap makes the next updateCarLocation add a fresh graphic
		// instead of updating a removed one.
		Integer gid = graphicMap.remove(MarkerManager.CARLOCATION_ID);
		if (gid != null)
			graphicsLayer.removeGraphic(gid);
		for (LocationHandler handler : handlers)
			handler.onRemoveCarLocation();
		// Hides whatever callout is open, which may be the POI callout.
		if (mapView.getCallout() != null)
			mapView.getCallout().hide();
	}

	public Geometers.Latlng getMyLocation() {
		return myLocation;
	}

	public Geometers.Latlng getCarLocation() {
		return carLocation;
	}

	public void save() {
		// A null car location clears the stored one. A null my location leaves the last stored
		// value untouched.
		if (carLocation == null)
			SharedDataHelper.getInstance().clearCarLocation();
		else
			SharedDataHelper.getInstance().setCarLocation(carLocation);
		if (myLocation != null)
			SharedDataHelper.getInstance().setMyLocation(myLocation);
	}

	public void restore() {
		Geometers.Latlng tempMyLocation = SharedDataHelper.getInstance().getMyLocation();
		if (tempMyLocation != null)
			myLocation = tempMyLocation;

		// Stored fields go back as x = lng and y = lat, so the restored pin lands where it was
		// saved.
		carLocation = SharedDataHelper.getInstance().getCarLocation();
		if (carLocation != null)
			updateCarLocation(carLocation.lng, carLocation.lat);
	}

	public void addMarker(String id, double x, double y, int resId,
			int drawOrder, float angle) {
		Drawable d;
		// Cached scaled images are used for the built-in ids. Any other id loads resId unscaled.
		if (drawableCache.containsKey(id))
			d = drawableCache.get(id);
		else
			d = context.getResources().getDrawable(resId);
		PictureMarkerSymbol symbol = new PictureMarkerSymbol(d);
		// Only positive angles rotate the symbol; 0 or a negative angle keeps it upright.
		if (angle > 0f)
			symbol.setAngle(angle);
		Map<String, Object> map = new HashMap<String, Object>();
		// onMapTap reads this "id" attribute to tell which marker was tapped.
		map.put("id", id);
		// 初始化地图标注的一个Point Graphic对象
		Graphic point = new Graphic(new Point(x, y), symbol, map, drawOrder);
		// 更新系统绘图板显示的图形对象
		if (graphicMap.containsKey(id))
			graphicsLayer.updateGraphic(graphicMap.get(id), point);
		else {
			int gid = graphicsLayer.addGraphic(point);
			graphicMap.put(id, gid);
		}
	}

	public void addMarker(String id, String title, double x, double y,
			int resId, int drawOrder, int offsetX, int offsetY) {
		Drawable d;
		if (drawableCache.containsKey(id))
			d = drawableCache.get(id);
		else
			d = context.getResources().getDrawable(resId);
		PictureMarkerSymbol symbol = new PictureMarkerSymbol(d);
		// The offsets shift the image on screen without moving the graphic's map point.
		symbol.setOffsetX(offsetX);
		symbol.setOffsetY(offsetY);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("title", title);
		// 初始化地图标注的一个Point Graphic对象
		Graphic point = new Graphic(new Point(x, y), symbol, map, drawOrder);

		// 更新系统绘图板显示的图形对象
		if (graphicMap.containsKey(id))
			graphicsLayer.updateGraphic(graphicMap.get(id), point);
		else {
			int gid = graphicsLayer.addGraphic(point);
			graphicMap.put(id, gid);
		}
	}

	private void addTextSymbol(String id, String title, double x, double y,
			int offsetX, int offsetY) {
		// Size 12 red text, drawn under its own id like the markers but with no "id" attribute.
		TextSymbol textSymbol = new TextSymbol(12, title, Color.RED);
		textSymbol.setOffsetX(offsetX);
		textSymbol.setOffsetY(offsetY);
		textSymbol.setText(title);
		Graphic point = new Graphic(new Point(x, y), textSymbol);
		// 更新系统绘图板显示的图形对象
		if (graphicMap.containsKey(id))
			graphicsLayer.updateGraphic(graphicMap.get(id), point);
		else {
			int gid = graphicsLayer.addGraphic(point);
			graphicMap.put(id, gid);
		}
	}

	private void showPoiCallout(Point point, String title, int offsetY) {
		callout = mapView.getCallout();
		// The callout width is capped at 20 px less than the map width.
		callout.setMaxWidth(mapView.getWidth() - 20);
		callout.setOffset(0, offsetY);
		callout.getStyle().setFrameColor(
				context.getResources().getColor(R.color.popup_frame_color));
		callout.show(point, inflatePoiPopupView(title));
	}

	public void onMapTap(float x, float y) {
		// Taps are ignored until the map has loaded.
		if (mapView.isLoaded()) {
			// Hit test with a 1 pixel tolerance that returns at most two graphics. If both the car
			// and POI pins match, the later one's callout replaces the earlier.
			int[] ids = graphicsLayer.getGraphicIDs(x, y, 1, 2);
			if (ids != null && ids.length > 0)
				for (int id : ids) {
					Graphic g = graphicsLayer.getGraphic(id);
					String markerId = (String) g.getAttributeValue("id");
					if (CARLOCATION_ID.equals(markerId)) {
						Point p = (Point) g.getGeometry();
						callout = mapView.getCallout();
						callout.setMaxWidth(mapView.getWidth() - 20);
						callout.getStyle().setFrameColor(
								context.getResources().getColor(
										R.color.popup_frame_color));
						callout.show(p, inflateCarPopupView());
					} else if (POI_ID.equals(markerId)) {
						Point p = (Point) g.getGeometry();
						String title = (String) g.getAttributeValue("title");
						// Uses half the POI offset, while updatePoiLocation uses the full offset.
						showPoiCallout(p, title, poiMarkerOffsetY / 2);
					}

				}
		}
	}

	private View inflateCarPopupView() {
		// Inflated once and then reused. The click listener reads myLocation and carLocation when
		// clicked, not when inflated.
		if (carPopupView == null) {
			carPopupView = LayoutInflater.from(context).inflate(
					R.layout.popup_window_mycar, null);
			Button button = (Button) carPopupView.findViewById(R.id.button);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without my position only a toast is shown, since a walking route needs both
					// ends.
					if (myLocation == null) {
						ToastUtils.show(context, "尚未定位您的位置,请检查GPS设置");
					} else {
						// 步行导航：从我的位置到车辆位置（坐标转换为GCJ-02）
						Geometers.Latlng mygcj02 = Geometers.wgs2gcj(myLocation.lat,
								myLocation.lng);
						Geometers.Latlng cargcj02 = Geometers.wgs2gcj(
								carLocation.lat, carLocation.lng);
						// For each end, latitude is passed before longitude, with my position
						// first and the car second.
						NaviManager.getInstance().getProvider()
								.naviByWalk(mygcj02.lat, mygcj02.lng, cargcj02.lat, cargcj02.lng);
					}
				}
			});
		}
		return carPopupView;
	}

	private View inflatePoiPopupView(String title) {
		// The view is reused across calls, and only the button text is reset to the new title.
		if (poiPopupView == null)
			poiPopupView = LayoutInflater.from(context).inflate(
					R.layout.popup_window_poi, null);
		Button button = (Button) poiPopupView.findViewById(R.id.button);
		button.setText(title);
		return poiPopupView;
	}

}
