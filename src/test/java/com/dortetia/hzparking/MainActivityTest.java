package com.dortetia.hzparking;

import static com.dortetia.hzparking.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortetia.hzparking.map.MarkerManager;
import com.dortetia.hzparking.model.Parking;
import com.dortetia.hzparking.utils.Geometers;
import com.dortetia.hzparking.utils.SharedDataHelper;
import com.dortetia.hzparking.view.AboutActivity;
import com.dortetia.hzparking.view.ParkingDetailActivity;
import com.dortetia.hzparking.view.SelectCarLocationActivity;
import com.esri.android.map.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startServer() throws Exception {
		TestSupport.server();
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherShowsMapAndMenuAndRestoresTheCar() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ParkingApplication);
		SharedDataHelper.getInstance().setCarLocation(new Geometers.Latlng(30.26, 120.17));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(30.26, MarkerManager.getInstance().getCarLocation().lat, 1e-9);
		assertEquals("  回到车位", text(activity, R.id.markLocationBtn));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.markDetailView).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.countdownTimeView).getVisibility());
		assertEquals("登录账号", text(activity, R.id.buttonAccount));
		assertTrue(activity.mapView.isShown());

		MenuFragment added = new MenuFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, added).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(added.getView().findViewById(R.id.buttonAccount).isShown());
	}

	@Test
	public void tapOnTheMapOpensTheNearestLot() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MapView map = activity.mapView;
		activity.moveTo(120.30, 30.40, 17);
		tap(map);
		TestSupport.settle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.moveTo(120.1701, 30.2591, 17);
		tap(map);
		TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ParkingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("R001", ((Parking) detail.getSerializableExtra("parking")).getParkingId());
		assertEquals("road", detail.getStringExtra("layer"));
		assertTrue(!detail.hasExtra("isInFavorites"));
	}

	@Test
	public void gpsFixesShowTheDistanceToTheCar() {
		SharedDataHelper.getInstance().setCarLocation(new Geometers.Latlng(30.2592, 120.1700));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("未知距离", text(activity, R.id.textViewMarkDistance));
		TestSupport.gpsFix(30.2700, 120.1700);
		assertEquals(120.17, MarkerManager.getInstance().getMyLocation().lng, 1e-9);
		assertEquals("1.2公里", text(activity, R.id.textViewMarkDistance));
	}

	@Test
	public void markTheCarBothWaysReturnToItAndCancel() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		View markMenu = activity.findViewById(R.id.markLocationMenu);
		tap(markMenu);
		ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		sheet.getChildAt(0).performClick();
		assertEquals("正在努力定位中", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TestSupport.gpsFix(30.27, 120.16);
		sheet.getChildAt(0).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(30.27, MarkerManager.getInstance().getCarLocation().lat, 1e-9);
		assertEquals("  回到车位", text(activity, R.id.markLocationBtn));

		activity.moveTo(120.0, 30.0, 10);
		tap(markMenu);
		assertEquals(120.16, activity.getCenter().lng, 1e-9);
		MapView level17 = new MapView(activity);
		level17.centerAndZoom(0, 0, 17);
		assertEquals(level17.getResolution(), activity.mapView.getResolution(), 1e-12);

		activity.findViewById(R.id.cancelMarkBtn).performClick();
		assertNull(MarkerManager.getInstance().getCarLocation());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.markDetailView).getVisibility());
		assertEquals("  标记车位", text(activity, R.id.markLocationBtn));

		tap(markMenu);
		Dialog second = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) second.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SelectCarLocationActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(120.16, pick.getDoubleExtra("x", 0), 1e-9);
		SelectCarLocationActivity select = Robolectric.buildActivity(SelectCarLocationActivity.class, pick).setup().get();
		select.findViewById(R.id.buttonConfirm).performClick();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(select).getResultCode());
		shadowOf(activity).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(30.27, MarkerManager.getInstance().getCarLocation().lat, 1e-9);

		controller.pause().stop().destroy();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(120.16, MarkerManager.getInstance().getCarLocation().lng, 1e-9);
	}

	@Test
	public void aboutShowsNameAndVersion() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(activity.findViewById(R.id.settingMenu));
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity shown = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("版本 1.0", ((TextView) shown.findViewById(R.id.textViewVersion)).getText().toString());
	}
}
