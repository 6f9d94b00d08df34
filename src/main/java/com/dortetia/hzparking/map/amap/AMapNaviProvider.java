/*
 * Plans walking or driving routes through the AMap navigation engine and, once a route is
 * computed, opens TdtRouteActivity with the requested endpoints. init builds the shared instance,
 * registers a speech controller and this object as engine listeners, and loads the error-message
 * array. getInstance returns null until init has run. naviByWalk or naviByCar records start and
 * end, then the engine answers later through onCalculateRouteSuccess or onCalculateRouteFailure,
 * which read that recorded state.
 */
package com.dortetia.hzparking.map.amap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.trinea.android.common.util.ToastUtils;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.map.NaviProvider;
import com.dortetia.hzparking.utils.Geometers;
import com.dortetia.hzparking.view.TdtRouteActivity;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviProvider implements NaviProvider, AMapNaviListener {

	ProgressDialog loadingDialog;

	private Context context;
	private String[] errors;

	private AMapNavi mapNavi;

	/**
	 * Replaced on every call to init, so getInstance returns whichever instance was built last.
	 */
	private static AMapNaviProvider INSTANCE;

	public static AMapNaviProvider getInstance() {
		return INSTANCE;
	}

	public static AMapNaviProvider init(Context context) {
		INSTANCE = new AMapNaviProvider(context);
		return INSTANCE;
	}

	private AMapNaviProvider(Context context) {
		this.context = context;

		// The speech controller is set up before it is handed to the engine as a listener.
		TTSController ttsController = TTSController.getInstance(context);
		ttsController.init();

		mapNavi = AMapNavi.getInstance(context);
		mapNavi.setAMapNaviListener(ttsController);
		mapNavi.setAMapNaviListener(this);
		// Entries are chosen by the failure code that the engine passes to
		// onCalculateRouteFailure.
		errors = context.getResources().getStringArray(R.array.amap_navi_errors);
	}

	@Override
	public void destroy() {
		AMapNavi.getInstance(context).destroy();
	}

	@Override
	public void naviByWalk(double startLat, double startLng, double endLat, double endLng) {
		ToastUtils.show(this.context, "正在计算路线");
		// Start and end are kept in fields because the success callback receives no coordinates; a
		// second request made before the first completes overwrites them.
		start = new Geometers.Latlng(startLat, startLng);
		end = new Geometers.Latlng(endLat, endLng);
		mapNavi.calculateWalkRoute(new NaviLatLng(startLat, startLng), new NaviLatLng(endLat, endLng));
	}

	@Override
	public void naviByCar(double startLat, double startLng, double endLat, double endLng) {
		ToastUtils.show(this.context, "正在计算路线");
		start = new Geometers.Latlng(startLat, startLng);
		end = new Geometers.Latlng(endLat, endLng);

		List<NaviLatLng> startList = new ArrayList<NaviLatLng>();
		startList.add(new NaviLatLng(startLat, startLng));

		List<NaviLatLng> endList = new ArrayList<NaviLatLng>();
		endList.add(new NaviLatLng(endLat, endLng));

		// One start point, one end point and an empty waypoint list, with the strategy that plans
		// for the fastest travel time.
		mapNavi.calculateDriveRoute(startList, endList, new ArrayList<NaviLatLng>(), AMapNavi.DrivingFastestTime);
	}

	@Override
	public void onArriveDestination() {

	}

	@Override
	public void onArrivedWayPoint(int wayPointIndex) {

	}

	@Override
	public void onCalculateRouteFailure(int code) {
		hideLoading();
		String message = "路线规划失败";
		// Only codes from 1 to errors.length - 1 select an entry: with a five-entry array, code 2
		// shows errors[2], while 0, negative codes or 5 keep the default message.
		if (code > 0 && code < errors.length) {
			message = errors[code];
		}
		ToastUtils.show(this.context, message);
	}

	Geometers.Latlng start, end;

	@Override
	public void onCalculateRouteSuccess() {
		hideLoading();

		Bundle bundle = new Bundle();
		bundle.putSerializable("start", start);
		bundle.putSerializable("end", end);
		Intent intent = new Intent(this.context, TdtRouteActivity.class);
		// Needed because context need not be an Activity, and Android refuses to start an activity
		// from a non-Activity context without this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		this.context.startActivity(intent);
	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	public void onGetNavigationText(int type, String text) {

	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {

	}

	@Override
	public void onInitNaviSuccess() {

	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {

	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
