package com.dortetia.hzparking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortetia.hzparking.map.MarkerManager;
import com.dortetia.hzparking.utils.Geometers;
import com.dortetia.hzparking.utils.SharedDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherShowsMapAndMenuAndRestoresTheCar() throws Exception {
		TestSupport.server();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ParkingApplication);
		SharedDataHelper.getInstance().setCarLocation(new Geometers.Latlng(30.26, 120.17));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(30.26, MarkerManager.getInstance().getCarLocation().lat, 1e-9);
		assertEquals("  回到车位", ((Button) activity.findViewById(R.id.markLocationBtn)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.markDetailView).getVisibility());
		assertEquals("未知距离", ((TextView) activity.findViewById(R.id.textViewMarkDistance)).getText().toString());
		assertEquals("登录账号", ((Button) activity.findViewById(R.id.buttonAccount)).getText().toString());
		assertTrue(activity.mapView.isShown());
	}
}
