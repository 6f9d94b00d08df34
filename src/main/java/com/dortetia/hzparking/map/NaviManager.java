/*
 * Holds the single NaviProvider given to init; getInstance returns null until init runs.
 */
package com.dortetia.hzparking.map;

public class NaviManager {
	private static NaviManager INSTANCE;
	private NaviProvider provider;

	public static NaviManager getInstance() {
		return INSTANCE;
	}

	public static void init(NaviProvider provider) {
		INSTANCE = new NaviManager(provider);
	}

	private NaviManager(NaviProvider provider) {
		this.provider = provider;
	}

	public NaviProvider getProvider() {
		return provider;
	}

	/**
	 * Passes destroy on to the provider and does nothing when it is null.
	 */
	public void destroy() {
		if (provider != null)
			provider.destroy();
	}
}
