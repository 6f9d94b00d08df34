// Stand-in for the AMap navigation SDK's listener (not served by any registry): only the callbacks this app overrides.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviLocation;

public interface AMapNaviListener {
	void onArriveDestination();

	void onArrivedWayPoint(int wayPointIndex);

	void onCalculateRouteFailure(int errorCode);

	void onCalculateRouteSuccess();

	void onEndEmulatorNavi();

	void onGetNavigationText(int type, String text);

	void onGpsOpenStatus(boolean enabled);

	void onInitNaviFailure();

	void onInitNaviSuccess();

	void onLocationChange(AMapNaviLocation location);

	void onReCalculateRouteForTrafficJam();

	void onReCalculateRouteForYaw();

	void onStartNavi(int type);

	void onTrafficStatusUpdate();
}
