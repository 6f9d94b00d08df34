package com.dortetia.hzparking.rpc.core;

/**
 * Every answer of the server carries a code, 0 when the request was done, and may carry a message
 * for the user.
 */
public class RpcResponse {
	public int code;
	public String msg;

	public boolean isOk() {
		return code == 0;
	}
}
