/* Stand-in for the Baidu map SDK (not served by any registry), a map renderer: the map's controls, which it doesn't
 * draw. */
package com.baidu.mapapi.map;

public class UiSettings {
	public void setCompassEnabled(boolean enabled) {
	}
}
