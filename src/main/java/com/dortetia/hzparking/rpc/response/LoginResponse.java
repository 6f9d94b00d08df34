package com.dortetia.hzparking.rpc.response;

import com.dortetia.hzparking.rpc.core.RpcResponse;

public class LoginResponse extends RpcResponse {
	public String token;
}
