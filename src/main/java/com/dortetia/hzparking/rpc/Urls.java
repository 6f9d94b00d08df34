/*
 * Holds the server endpoints as constants, all derived from one base address.
 */
package com.dortetia.hzparking.rpc;

public class Urls {

	public final static String APPVERSION = "1.0";
	/**
	 * The base comes from the system property hzparking.server when it is set, else from the
	 * built-in default. Every URL below is concatenated when the class loads, so the property must
	 * be set before Urls is first used, and later changes have no effect.
	 */
	public final static String URL_BASE = System.getProperty("hzparking.server", "http://203.0.113.10:8000");

	/**
	 * Endpoints ending in a slash take path segments appended by callers; the others take a query
	 * string or a posted body.
	 */
	public final static String URL_TILED_IMAGE = URL_BASE + "/api/parking/tile_image/";
	public final static String URL_TILED_PARKING = URL_BASE + "/api/parking/tile/";
	public final static String URL_NEARBY_PARKING = URL_BASE + "/api/parking/nearby/";
	public final static String URL_PARKING_DETAIL = URL_BASE + "/api/parking/detail";
	public final static String URL_LOGIN = URL_BASE + "/api/login";
	public final static String URL_REGISTER = URL_BASE + "/api/register";
	public final static String URL_VERIFICATION = URL_BASE + "/api/verification";
	public final static String URL_RESETPASSWORD = URL_BASE + "/api/resetpassword";
	public final static String URL_COLLECT = URL_BASE + "/api/collect";
	public final static String URL_UNCOLLECT = URL_BASE + "/api/uncollect";
	public final static String URL_ISFAVORITES = URL_BASE + "/api/isfavorites";
	public final static String URL_FAVORITES = URL_BASE + "/api/favorites";
	public final static String URL_CHECKTOKEN = URL_BASE + "/api/check_token";

}
