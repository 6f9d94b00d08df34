package com.dortetia.hzparking.rpc.response;

import com.dortetia.hzparking.rpc.core.RpcResponse;

public class IsInFavoritesResponse extends RpcResponse {
	public boolean isInFavorites;
}
