/* Stand-in for the Baidu map SDK (not served by any registry), a map renderer: how the my-location dot would be
 * drawn. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
	}
}
