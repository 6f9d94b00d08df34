// Stand-in for the AMap navigation SDK's location update (not served by any registry): empty, the app only names it.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
