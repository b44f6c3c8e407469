/* Stand-in for the Baidu POI search (not served by any registry): the details of one place. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	String name;
	LatLng location;
	String address;
	String telephone;

	public String getName() {
		return name;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	/** null when the place has no phone. */
	public String getTelephone() {
		return telephone;
	}
}
