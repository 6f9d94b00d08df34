package com.dortetia.hzparking.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dortetia.hzparking.R;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

/**
 * The user moves the map under a fixed pin; confirming returns the map centre as "x" (longitude)
 * and "y" (latitude).
 */
public class SelectCarLocationActivity extends SherlockActivity {
	static final int ZOOM = 17;
	MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_car_location);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("选择车位");
		mapView = new MapView(this);
		((ViewGroup) findViewById(R.id.mapContainer)).addView(mapView);
		mapView.centerAndZoom(getIntent().getDoubleExtra("y", 0), getIntent().getDoubleExtra("x", 0), ZOOM);
		findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Point center = mapView.getCenter();
				Intent data = new Intent();
				data.putExtra("x", center.getX());
				data.putExtra("y", center.getY());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return false;
	}
}
