/*
 * Robolectric tests of ParkingDetailActivity. They cover how the layer, state and fee code are
 * shown, adding and removing favourites on the server, the login that favourites need, sharing,
 * and the navigate button. Activities are opened with a Parking and a layer name as intent extras,
 * built by the static helpers below. Navigation results are seen as TdtRouteActivity intents
 * started from the application context.
 */
package com.dortetia.hzparking.view;

import static com.dortetia.hzparking.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortetia.hzparking.MainActivity;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.TestSupport;
import com.dortetia.hzparking.map.NaviManager;
import com.dortetia.hzparking.model.Parking;
import com.dortetia.hzparking.rpc.core.TokenManager;
import com.dortetia.hzparking.utils.Geometers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ParkingDetailTest {

	@Before
	public void startServer() throws Exception {
		TestSupport.server();
	}

	/**
	 * NaviManager is reached through getInstance and so outlives a single test. It is destroyed
	 * after each test.
	 */
	@After
	public void destroyNavigator() {
		NaviManager.getInstance().destroy();
	}

	/**
	 * latlng is one "lat,lng" string. Every lot shares the same name, so tests tell lots apart
	 * only by id.
	 */
	static Parking parking(String id, String latlng, int state, String fee) {
		Parking parking = new Parking();
		parking.setParkingId(id);
		parking.setName("湖滨路路边停车泊位");
		parking.setLatlng(latlng);
		parking.setState(state);
		parking.setParkFee(fee);
		return parking;
	}

	/**
	 * The Parking goes in as an extra and comes back through getSerializableExtra, so it must stay
	 * Serializable.
	 */
	static ParkingDetailActivity open(Parking parking, String layer) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingDetailActivity.class);
		intent.putExtra("parking", parking).putExtra("layer", layer);
		return Robolectric.buildActivity(ParkingDetailActivity.class, intent).setup().get();
	}

	/**
	 * getCreatedFromResId gives the drawable resource the image was loaded from, so it can be
	 * compared with R.drawable constants.
	 */
	static int image(ParkingDetailActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String text(ParkingDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsLayerStateAndFee() {
		// The layer "solid" sets the action-bar title and background, and state 4 chooses the low
		// pin. The fee code "01" is turned into a formatted price.
		ParkingDetailActivity known = open(parking("S001", "30.2565,120.1672", 4, "01"), "solid");
		assertEquals("立体车库", known.getSupportActionBar().getTitle());
		assertEquals("湖滨路路边停车泊位", text(known, R.id.textViewName));
		assertEquals("未知位置", text(known, R.id.textViewAddress));
		assertEquals(R.drawable.parking_background_solid, image(known, R.id.imageViewParkingLayer));
		assertEquals(R.drawable.pin_offstreet_low, image(known, R.id.imageViewParkingStatus));
		assertEquals("￥6元", text(known, R.id.textViewHour));

		// State 7 chooses the no-rate pin. A fee that is not a code is shown as it is, and a null
		// fee gives a fixed fallback text.
		ParkingDetailActivity raw = open(parking("R009", "30.25,120.16", 7, "按次10元"), "road");
		assertEquals(R.drawable.pin_offstreet_no_rate, image(raw, R.id.imageViewParkingStatus));
		assertEquals("按次10元", text(raw, R.id.textViewHour));
		assertEquals("未知", text(open(parking("L001", "30.25,120.16", 2, null), "lots"), R.id.textViewHour));
	}

	@Test
	public void favouritesAddListOpenAndRemove() throws Exception {
		TestSupport.register("13900000011", "secret11");
		// R999 is unknown to the server, so adding it fails with the server's toast and the flag
		// stays false.
		ParkingDetailActivity unknown = open(parking("R999", "30.2592,120.1700", 1, "01"), "road");
		shadowOf(unknown).clickMenuItem(R.id.faviMenu);
		await(() -> "停车场不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unknown.isInFavorites);
		ParkingDetailActivity detail = open(parking("R001", "30.2592,120.1700", 1, "01"), "road");
		TestSupport.settle();
		assertFalse(detail.isInFavorites);
		shadowOf(detail).clickMenuItem(R.id.faviMenu);
		await(() -> detail.isInFavorites);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		ParkingDetailActivity again = open(parking("R001", "30.2592,120.1700", 1, "01"), "road");
		await(() -> again.isInFavorites);

		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		ListView list = (ListView) favorites.findViewById(R.id.listView);
		// Exactly one favourite is expected, because this test's user saved only R001.
		await(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		await(() -> shadowOf(favorites).peekNextStartedActivity() != null);
		Intent next = shadowOf(favorites).getNextStartedActivity();
		assertEquals("road", next.getStringExtra("layer"));
		// The list passes along the layer, a true isInFavorites flag and the Parking, so the
		// detail opens already marked as a favourite.
		assertTrue(next.getBooleanExtra("isInFavorites", false));
		assertEquals("湖滨路路边停车泊位", ((Parking) next.getSerializableExtra("parking")).getName());

		ParkingDetailActivity fromList = Robolectric.buildActivity(ParkingDetailActivity.class, next).setup().get();
		shadowOf(fromList).clickMenuItem(R.id.faviMenu);
		// The same menu item toggles, so on a favourite it removes the lot.
		await(() -> !fromList.isInFavorites);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouritesNeedALogin() throws Exception {
		// This test never registers, so no login is stored. tap sends real touch events to the
		// menu view rather than calling performClick.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.tap(main.findViewById(R.id.favoMenu));
		assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
		ParkingDetailActivity detail = open(parking("R001", "30.2592,120.1700", 1, "01"), "road");
		shadowOf(detail).clickMenuItem(R.id.faviMenu);
		// The detail screen gets its own login toast only after an asynchronous step, so that
		// toast is awaited.
		await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(TokenManager.getInstance().hasLocalInfo());
	}

	@Test
	public void shareSendsText() {
		ParkingDetailActivity detail = open(parking("R001", "30.2592,120.1700", 1, "01"), "road");
		// Sharing starts a plain-text ACTION_SEND whose text contains the app's name string.
		shadowOf(detail).clickMenuItem(R.id.shareMenu);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("好停车"));
	}

	@Test
	public void navigateDrivesToTheLot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A MainActivity is set up and left running before the detail opens. Until a GPS fix
		// arrives, the navigate button only shows the no-location toast.
		Robolectric.buildActivity(MainActivity.class).setup();
		ParkingDetailActivity detail = open(parking("R001", "30.2592,120.1700", 1, "01"), "road");
		detail.findViewById(R.id.imageButtonNavi).performClick();
		assertEquals("尚未定位您的位置,请检查GPS设置", ShadowToast.getTextOfLatestToast());

		TestSupport.gpsFix(30.2741, 120.1551);
		detail.findViewById(R.id.imageButtonNavi).performClick();
		// The route screen is started from the application context, so the next started activity
		// is read from the application's shadow.
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent route = shadowOf(app).getNextStartedActivity();
		assertEquals(TdtRouteActivity.class.getName(), route.getComponent().getClassName());
		Geometers.Latlng end = (Geometers.Latlng) route.getSerializableExtra("end");
		// The route end is the lot's position after wgs2gcj, compared to within 1e-9 degrees.
		assertEquals(Geometers.wgs2gcj(30.2592, 120.1700).lat, end.lat, 1e-9);
		TdtRouteActivity shown = Robolectric.buildActivity(TdtRouteActivity.class, route).setup().get();
		assertTrue(((TextView) shown.findViewById(R.id.textViewRoute)).getText().toString().startsWith("全程"));

		// Latitude 95 is outside ±90, so route planning rejects the end point and the
		// invalid-destination toast appears.
		open(parking("X001", "95.0,120.0", 1, "01"), "road").findViewById(R.id.imageButtonNavi).performClick();
		await(() -> "终点位置无效".equals(ShadowToast.getTextOfLatestToast()));
	}
}
