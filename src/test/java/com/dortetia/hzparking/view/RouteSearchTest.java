/*
 * Robolectric tests of two map flows in MainActivity. The first is walking from the GPS position
 * to the stored car location through the map callout's button, which opens TdtRouteActivity. The
 * second is searching a place in SearchPoiActivity and returning the chosen PoiItem, which moves
 * the map and shows a callout. Positions cross from WGS-84 to the map's coordinates through
 * Geometers.wgs2gcj, and the checks compare within 1e-9.
 */
package com.dortetia.hzparking.view;

import static com.dortetia.hzparking.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dortetia.hzparking.MainActivity;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.TestSupport;
import com.dortetia.hzparking.map.MarkerManager;
import com.dortetia.hzparking.map.NaviManager;
import com.dortetia.hzparking.utils.Geometers;
import com.dortetia.hzparking.utils.SharedDataHelper;
import com.esri.android.map.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

	@Before
	public void startServer() throws Exception {
		TestSupport.server();
	}

	@After
	public void destroyNavigator() {
		NaviManager.getInstance().destroy();
	}

	/**
	 * The map view is the first child of mapContainer. These tests depend on that layout order.
	 */
	static MapView map(Activity activity) {
		return (MapView) ((ViewGroup) activity.findViewById(R.id.mapContainer)).getChildAt(0);
	}

	@Test
	public void walkFromMyLocationToTheCar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SharedDataHelper.getInstance().setCarLocation(new Geometers.Latlng(30.2592, 120.1700));
		// Two MainActivity instances are set up. Only the second is kept and used.
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// moveTo takes longitude first, then latitude and zoom. This centres the map on the stored
		// car position.
		main.moveTo(120.1700, 30.2592, 17);
		TestSupport.tap(map(main));
		// Tapping the map centre, where the car is, opens the callout and starts nothing.
		assertTrue(map(main).getCallout().isShowing());
		TestSupport.settle();
		assertNull(shadowOf(main).getNextStartedActivity());
		map(main).findViewById(R.id.button).performClick();
		// The callout's button needs a GPS fix. Before one arrives it only shows the no-location
		// toast.
		assertEquals("尚未定位您的位置,请检查GPS设置", ShadowToast.getTextOfLatestToast());

		TestSupport.gpsFix(30.28, 120.12);
		map(main).findViewById(R.id.button).performClick();
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent route = shadowOf(app).getNextStartedActivity();
		assertEquals(TdtRouteActivity.class.getName(), route.getComponent().getClassName());
		Geometers.Latlng start = (Geometers.Latlng) route.getSerializableExtra("start");
		Geometers.Latlng end = (Geometers.Latlng) route.getSerializableExtra("end");
		// The start is the GPS fix and the end is the car, both converted with wgs2gcj.
		assertEquals(Geometers.wgs2gcj(30.28, 120.12).lng, start.lng, 1e-9);
		assertEquals(Geometers.wgs2gcj(30.2592, 120.1700).lat, end.lat, 1e-9);
		TestSupport.settle();
		// After settle, no second activity may have been started, so one click gives one route
		// screen.
		assertNull(shadowOf(app).getNextStartedActivity());

		TdtRouteActivity shown = Robolectric.buildActivity(TdtRouteActivity.class, route).setup().get();
		// The route screen draws three graphics. The two points are about 5.33 km apart in a
		// straight line (about 2.31 km north–south and 4.80 km east–west at latitude 30.27°),
		// which matches the leading "5.3".
		assertEquals(3, shown.graphicsLayer.getGraphicIDs().length);
		assertTrue(((TextView) shown.findViewById(R.id.textViewRoute)).getText().toString().startsWith("全程5.3公里"));
	}

	@Test
	public void searchAPlaceAndShowItOnTheMap() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_search);
		// Search is started for a result, so the request intent is kept for receiveResult later.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SearchPoiActivity.class.getName(), request.intent.getComponent().getClassName());

		SearchPoiActivity search = Robolectric.buildActivity(SearchPoiActivity.class, request.intent).setup().get();
		// Typing alone triggers the tip lookup. Choosing the first tip finishes the search with
		// RESULT_CODE and a PoiItem under "result".
		search.onQueryTextChange("西湖");
		ListView tips = (ListView) search.findViewById(R.id.listViewTips);
		await(() -> tips.getAdapter().getCount() > 0);
		shadowOf(tips).performItemClick(0);
		await(() -> search.isFinishing());
		assertEquals(SearchPoiActivity.RESULT_CODE, shadowOf(search).getResultCode());
		Intent result = shadowOf(search).getResultIntent();
		PoiItem poi = result.getParcelableExtra("result");
		assertTrue(poi.getTitle().contains("西湖"));

		// Feeding the result back stores the place in MarkerManager, centres the map on it and
		// opens its callout.
		shadowOf(main).receiveResult(request.intent, SearchPoiActivity.RESULT_CODE, result);
		assertEquals(poi.getLatLonPoint().getLatitude(), MarkerManager.getInstance().getPoiLocation().lat, 1e-9);
		assertEquals(poi.getLatLonPoint().getLongitude(), main.getCenter().lng, 1e-9);
		assertTrue(map(main).getCallout().isShowing());

		SearchPoiActivity nothing = Robolectric.buildActivity(SearchPoiActivity.class).setup().get();
		// A query with no match shows the not-found toast and leaves the search screen open.
		nothing.onQueryTextSubmit("火星基地");
		await(() -> "没有找到地点".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!nothing.isFinishing());
	}
}
