/*
 * Builds request URLs for parking queries and sends them without a user token through the
 * inherited executeRpc, which hands the parsed response to the callback.
 */
package com.dortetia.hzparking.rpc;

import com.github.kevinsawicki.http.HttpRequest;
import com.dortetia.hzparking.rpc.core.RpcCallback;
import com.dortetia.hzparking.rpc.core.RpcService;
import com.dortetia.hzparking.rpc.response.ParkingListResponse;
import com.dortetia.hzparking.rpc.response.ParkingResponse;

public class ParkingService extends RpcService {

	/**
	 * Coordinates are multiplied by this and truncated to int, so four decimal places reach the
	 * URL path.
	 */
	static int LONLAT_FIX = 10000;

	public void nearByParking(double lat, double lon, int precision, RpcCallback<ParkingListResponse> callback) {
		// Example: lat 30.27415, lon 120.15515 and precision 3 give the path suffix
		// 302741/1201551/3.
		String url = String.format(Urls.URL_NEARBY_PARKING + "%d/%d/%d", (int) (LONLAT_FIX * lat),
				(int) (LONLAT_FIX * lon), precision);
		executeRpc(configureNoToken(HttpRequest.get(url)), null, callback, ParkingListResponse.class);
	}

	public void getParking(String parkingType, String parkingId, RpcCallback<ParkingResponse> callback) {
		String url = Urls.URL_PARKING_DETAIL + "?id=" + parkingId + "&type=" + parkingType;
		executeRpc(configureNoToken(HttpRequest.get(url)), null, callback, ParkingResponse.class);
	}
}
