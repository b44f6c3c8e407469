/* Stand-in for the Baidu map SDK's overlay utilities (overlayutil, not served by any registry): a marker for each
 * place of a POI search result; a tap on one of them reaches onPoiClick with its index. */
package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay extends OverlayManager implements BaiduMap.OnMarkerClickListener {
	private PoiResult result;

	public PoiOverlay(BaiduMap map) {
		super(map);
	}

	public void setData(PoiResult result) {
		this.result = result;
	}

	public PoiResult getPoiResult() {
		return result;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		List<OverlayOptions> list = new ArrayList<OverlayOptions>();
		List<PoiInfo> pois = result.getAllPoi();
		for (int i = 0; i < pois.size(); i++) {
			Bundle index = new Bundle();
			index.putInt("index", i);
			list.add(new MarkerOptions().title(pois.get(i).name).position(pois.get(i).location).extraInfo(index));
		}
		return list;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return added.contains(marker) && onPoiClick(marker.getExtraInfo().getInt("index"));
	}

	public boolean onPoiClick(int index) {
		return false;
	}
}
