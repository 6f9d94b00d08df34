package com.dortetia.hzparking.rpc.response;

import com.dortetia.hzparking.rpc.core.RpcResponse;
import com.dortetia.hzparking.model.Parking;

public class ParkingResponse extends RpcResponse {
	public Parking parking;
}
