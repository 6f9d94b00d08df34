package com.dortetia.hzparking.map;

import com.dortetia.hzparking.utils.Geometers;

/**
 * 地图获取接口
 */
public interface MapViewProvider {
	/**
	 * 地图中心点
	 */
	public Geometers.Latlng getCenter();

	/**
	 * 地图移动到
	 * 
	 * @param x
	 * @param y
	 * @param zoom
	 */
	public void moveTo(double x, double y, int zoom);
}
