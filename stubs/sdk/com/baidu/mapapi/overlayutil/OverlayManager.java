/* Stand-in for the Baidu map SDK's overlay utilities (overlayutil, not served by any registry): a group of overlays
 * that is added to the map together, and the camera brought to them. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager {
	private final BaiduMap map;
	final List<Marker> added = new ArrayList<Marker>();

	public OverlayManager(BaiduMap map) {
		this.map = map;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		for (OverlayOptions options : getOverlayOptions()) {
			added.add(map.addOverlay(options));
		}
	}

	/** Centres the camera on the span of the added markers; fitting the zoom to the screen is the renderer's part. */
	public void zoomToSpan() {
		if (added.isEmpty()) {
			return;
		}
		double south = 90, north = -90, west = 180, east = -180;
		for (Marker marker : added) {
			LatLng p = marker.getPosition();
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		LatLng centre = new LatLng((south + north) / 2, (west + east) / 2);
		map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(centre).build()));
	}
}
