/*
 * Sends account and favourites requests to the server through the inherited executeRpc. Login,
 * registration and token checks go out without a token and are wrapped in InnerLoginCallback,
 * which stores any returned token in TokenManager under the user name before the caller hears
 * back. The favourites calls read the current token from TokenManager when invoked and pass it to
 * configure, so they depend on an earlier successful login, register or checkToken.
 */
package com.dortetia.hzparking.rpc;

import com.github.kevinsawicki.http.HttpRequest;
import com.dortetia.hzparking.rpc.core.RpcCallback;
import com.dortetia.hzparking.rpc.core.RpcResponse;
import com.dortetia.hzparking.rpc.core.RpcService;
import com.dortetia.hzparking.rpc.core.TokenManager;
import com.dortetia.hzparking.rpc.response.FavoritesListResponse;
import com.dortetia.hzparking.rpc.response.IsInFavoritesResponse;
import com.dortetia.hzparking.rpc.response.LoginResponse;

import java.util.HashMap;
import java.util.Map;

public class UserService extends RpcService {

	/**
	 * Wraps a caller's callback so that a successful login-type response also updates the shared
	 * token store; errors pass straight through.
	 */
	public static class InnerLoginCallback implements RpcCallback<LoginResponse> {

		private RpcCallback<LoginResponse> out;
		private String user;

		public InnerLoginCallback(String user, RpcCallback<LoginResponse> callback) {
			this.out = callback;
			this.user = user;
		}

		@Override
		public void onSuccess(LoginResponse response) {
			// The token is stored only when the response reports success and carries a token;
			// otherwise the store is left unchanged, yet the caller's onSuccess still runs.
			if (response.isOk() && response.token != null) {
				TokenManager.getInstance().setToken(this.user, response.token);
			}
			// Runs after the token is saved, so the caller can rely on TokenManager already
			// holding it.
			this.out.onSuccess(response);
		}

		@Override
		public void onError(Exception e) {
			this.out.onError(e);
		}

	}

	public void login(String user, String password, RpcCallback<LoginResponse> callback) {

		Map<String, Object> params = new HashMap<>();
		params.put("username", user);
		params.put("password", password);

		executeRpc(configureNoToken(HttpRequest.post(Urls.URL_LOGIN)), params,
				new InnerLoginCallback(user, callback), LoginResponse.class);
	}

	public void register(String user, String password, String licensePlateNumber, String verification,
			RpcCallback<LoginResponse> callback) {

		Map<String, Object> params = new HashMap<>();
		params.put("username", user);
		params.put("password", password);
		params.put("license_plate_number", licensePlateNumber);
		params.put("verification", verification);

		executeRpc(configureNoToken(HttpRequest.post(Urls.URL_REGISTER)), params,
				new InnerLoginCallback(user, callback), LoginResponse.class);
	}

	/**
	 * Posts a user and token for validation; a successful reply that carries a token has it saved
	 * by InnerLoginCallback.
	 */
	public void checkToken(String user, String token, RpcCallback<LoginResponse> callback) {

		Map<String, Object> params = new HashMap<>();
		params.put("username", user);
		params.put("token", token);

		executeRpc(configureNoToken(HttpRequest.post(Urls.URL_CHECKTOKEN)), params,
				new InnerLoginCallback(user, callback), LoginResponse.class);
	}

	public void verification(String user, RpcCallback<RpcResponse> callback) {

		Map<String, Object> params = new HashMap<>();
		params.put("username", user);

		executeRpc(configureNoToken(HttpRequest.post(Urls.URL_VERIFICATION)), params,
				callback, RpcResponse.class);
	}

	public void resetPassword(String user, String verification, RpcCallback<RpcResponse> callback) {

		Map<String, Object> params = new HashMap<>();
		params.put("username", user);
		params.put("verification", verification);

		executeRpc(configureNoToken(HttpRequest.post(Urls.URL_RESETPASSWORD)), params,
				callback, RpcResponse.class);
	}

	public void collect(String parkingType, String parkingId, RpcCallback<RpcResponse> callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("parking_id", parkingId);
		params.put("parking_type", parkingType);

		// Unlike the account calls, collect, unCollect, isFavorites and favorites attach the token
		// that TokenManager holds at the moment of the call.
		executeRpc(configure(HttpRequest.post(Urls.URL_COLLECT), TokenManager.getInstance().getToken()), params,
				callback, RpcResponse.class);
	}

	public void unCollect(String parkingType, String parkingId, RpcCallback<RpcResponse> callback) {
		Map<String, Object> params = new HashMap<>();
		params.put("parking_id", parkingId);
		params.put("parking_type", parkingType);

		executeRpc(configure(HttpRequest.post(Urls.URL_UNCOLLECT), TokenManager.getInstance().getToken()), params,
				callback, RpcResponse.class);
	}

	public void isFavorites(String parkingType, String parkingId, RpcCallback<IsInFavoritesResponse> callback) {
		// Both identifiers are joined into the query string exactly as the caller passes them.
		String url = Urls.URL_ISFAVORITES + "?parking_id=" + parkingId + "&parking_type=" + parkingType;
		executeRpc(configure(HttpRequest.get(url), TokenManager.getInstance().getToken()), null,
				callback, IsInFavoritesResponse.class);
	}

	public void favorites(RpcCallback<FavoritesListResponse> callback) {
		executeRpc(configure(HttpRequest.get(Urls.URL_FAVORITES), TokenManager.getInstance().getToken()), null,
				callback, FavoritesListResponse.class);
	}
}
