package com.dortetia.hzparking.rpc.core;

/**
 * Both methods are called on the main thread.
 */
public interface RpcCallback<T> {
	public void onSuccess(T result);

	public void onError(Exception ex);
}
