/*
 * Gives the Baidu overlay manager a fixed list of marker options for one map.
 */
package hk.m4s.pro.carman.plugin.differentstore;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.overlayutil.OverlayManager;

import java.util.List;

/**
 * 商户标识图层：一次加入地图的标识
 */
public class MyOverlayManager extends OverlayManager {
	private List<OverlayOptions> options;

	public MyOverlayManager(BaiduMap baiduMap, List<OverlayOptions> options) {
		super(baiduMap);
		// Kept by reference, so changes the caller makes to the list show in getOverlayOptions.
		this.options = options;
	}

	@Override
	public List<OverlayOptions> getOverlayOptions() {
		return options;
	}
}
