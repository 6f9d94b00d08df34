package com.dortetia.hzparking.rpc.response;

import com.dortetia.hzparking.model.Parking;
import com.dortetia.hzparking.rpc.core.RpcResponse;

import java.util.List;
import java.util.Map;

public class ParkingListResponse extends RpcResponse {
	/**
	 * Keys are the layers road, solid and lots.
	 */
	public Map<String, List<Parking>> parkings;
}
