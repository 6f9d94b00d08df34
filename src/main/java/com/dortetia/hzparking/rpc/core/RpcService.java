package com.dortetia.hzparking.rpc.core;

import android.os.Handler;
import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

/**
 * Runs each request on its own thread and hands the parsed answer back on the main thread.
 */
public class RpcService {
	static final int TIMEOUT = 15000;
	static final Gson GSON = new Gson();

	protected HttpRequest configureNoToken(HttpRequest request) {
		return request.userAgent(UserAgentProvider.getUserAgent()).accept(HttpRequest.CONTENT_TYPE_JSON)
				.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
	}

	protected HttpRequest configure(HttpRequest request, String token) {
		configureNoToken(request);
		// Without a token the header is left out, and the server answers 401.
		return token == null ? request : request.header("token", token);
	}

	/**
	 * params, when not null, are sent as a form. An answer other than 2xx calls onError with an
	 * exception whose message holds the status code.
	 */
	protected <T> void executeRpc(final HttpRequest request, final Map<String, Object> params,
			final RpcCallback<T> callback, final Class<T> type) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (params != null) {
						request.form(params);
					}
					int status = request.code();
					String body = request.body();
					if (status < 200 || status >= 300) {
						throw new IOException("HTTP " + status + " " + request.url());
					}
					final T result = GSON.fromJson(body, type);
					if (result == null) {
						throw new IOException("Empty answer from " + request.url());
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(e);
						}
					});
				}
			}
		}).start();
	}
}
