/* Stand-in for the Baidu map SDK (not served by any registry), a map renderer: makes camera changes. */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
