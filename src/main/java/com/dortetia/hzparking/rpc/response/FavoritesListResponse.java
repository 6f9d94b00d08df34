package com.dortetia.hzparking.rpc.response;

import com.dortetia.hzparking.model.Favorites;
import com.dortetia.hzparking.rpc.core.RpcResponse;

import java.util.List;

public class FavoritesListResponse extends RpcResponse {
	public List<Favorites> favorites;
}
