package com.dortetia.hzparking.rpc.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in user name and token in the app's preferences. init must run before
 * getInstance.
 */
public class TokenManager {
	static final String SHARED_TOKEN = "token";
	static final String KEY_USER = "user";
	static final String KEY_TOKEN = "token";
	private static TokenManager INSTANCE;
	private SharedPreferences preferences;

	public static void init(Context context) {
		INSTANCE = new TokenManager(context);
	}

	public static TokenManager getInstance() {
		return INSTANCE;
	}

	private TokenManager(Context context) {
		preferences = context.getSharedPreferences(SHARED_TOKEN, Context.MODE_PRIVATE);
	}

	public boolean hasLocalInfo() {
		return getUserName() != null && getToken() != null;
	}

	public String getUserName() {
		return preferences.getString(KEY_USER, null);
	}

	public String getToken() {
		return preferences.getString(KEY_TOKEN, null);
	}

	public void setToken(String user, String token) {
		preferences.edit().putString(KEY_USER, user).putString(KEY_TOKEN, token).commit();
	}

	public void clearLocalInfo() {
		preferences.edit().clear().commit();
	}
}
