package com.dortetia.hzparking.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.utils.Geometers;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;

import java.util.List;

/**
 * Shows the route last computed by AMapNavi between the "start" and "end" extras, with its length
 * and time.
 */
public class TdtRouteActivity extends SherlockActivity {
	static final int ZOOM = 15;
	MapView mapView;
	GraphicsLayer graphicsLayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tdt_route);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("路线");
		mapView = new MapView(this);
		graphicsLayer = new GraphicsLayer();
		mapView.addLayer(graphicsLayer);
		((ViewGroup) findViewById(R.id.mapContainer)).addView(mapView);

		Geometers.Latlng start = (Geometers.Latlng) getIntent().getSerializableExtra("start");
		Geometers.Latlng end = (Geometers.Latlng) getIntent().getSerializableExtra("end");
		AMapNaviPath path = AMapNavi.getInstance(this).getNaviPath();
		if (path != null) {
			Polyline line = new Polyline();
			List<NaviLatLng> coords = path.getCoordList();
			for (int i = 0; i < coords.size(); i++) {
				Point point = new Point(coords.get(i).getLongitude(), coords.get(i).getLatitude());
				if (i == 0) {
					line.startPath(point);
				} else {
					line.lineTo(point);
				}
			}
			graphicsLayer.addGraphic(new Graphic(line, new SimpleLineSymbol(Color.BLUE, 4)));
			((TextView) findViewById(R.id.textViewRoute)).setText(String.format("全程%.1f公里，约%d分钟",
					path.getAllLength() / 1000.0, (path.getAllTime() + 59) / 60));
		}
		addMarker(start, R.drawable.mylocation);
		addMarker(end, R.drawable.pin_offstreet_open);
		mapView.centerAndZoom((start.lat + end.lat) / 2, (start.lng + end.lng) / 2, ZOOM);
	}

	private void addMarker(Geometers.Latlng latlng, int resId) {
		graphicsLayer.addGraphic(new Graphic(new Point(latlng.lng, latlng.lat),
				new PictureMarkerSymbol(getResources().getDrawable(resId))));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return false;
	}
}
