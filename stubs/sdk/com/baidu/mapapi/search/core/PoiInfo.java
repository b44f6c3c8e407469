/* Stand-in for the Baidu POI search (not served by any registry): a place found. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String uid;
	public String name;
	public LatLng location;
}
