// Stand-in for the AMap search SDK's exception (not served by any registry): only the members this app calls.
package com.amap.api.services.core;

public class AMapException extends Exception {
	/** Result code passed to listeners when a request has an invalid parameter (e.g. a blank query). */
	public static final int CODE_INVALID_PARAMETER = 27;

	private final String errorMessage;

	public AMapException(String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
