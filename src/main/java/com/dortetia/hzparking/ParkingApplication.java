/*
 * Sets up the app-wide singletons from the application context when the process starts, before any
 * activity is created.
 */
package com.dortetia.hzparking;

import android.app.Application;

import com.dortetia.hzparking.alarm.ParkingAlarmManager;
import com.dortetia.hzparking.map.NaviManager;
import com.dortetia.hzparking.map.amap.AMapNaviProvider;
import com.dortetia.hzparking.rpc.core.TokenManager;
import com.dortetia.hzparking.rpc.core.UserAgentProvider;
import com.dortetia.hzparking.utils.SharedDataHelper;

public class ParkingApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		TokenManager.init(getApplicationContext());
		SharedDataHelper.init(getApplicationContext());
		ParkingAlarmManager.init(getApplicationContext());
		// startTask runs on the instance that init has just set up.
		ParkingAlarmManager.getInstance().startTask();
		UserAgentProvider.init(getApplicationContext());
		// NaviManager receives the AMap-backed provider that AMapNaviProvider.init returns.
		NaviManager.init(AMapNaviProvider.init(getApplicationContext()));
	}

	@Override
	public void onTerminate() {
	}
}
