/*
 * Feeds nearby places from stubs/poi.json through the poi system property, locates the user and
 * checks ServiceActivity's markers, popup, dialling and navigation. noPlaces clears the property
 * after every test, so tests that run later search without it.
 */
package hk.m4s.pro.carman.plugin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Test;

public class ServiceActivityTest extends Harness {

	@After
	public void noPlaces() {
		System.clearProperty("poi");
	}

	@Test
	public void nearbyPlacesAndDetails() throws Exception {
		System.setProperty("poi", "stubs/poi.json");
		locate();
		ServiceActivity a = start(ServiceActivity.class, new Intent().putExtra("title", "周边服务"));
		BaiduMap map = a.mBaiduMap;
		// the third station is farther than 5 km
		waitFor(() -> map.markers.size() == 2);
		assertEquals(Arrays.asList("中国石化福华加油站", "中国石油益田加油站"),
				map.markers.stream().map(Marker::getTitle).collect(Collectors.toList()));
		// Clicking goes through the map's own marker listener; it opens that place's popup and
		// centres the map on it.
		map.markerClickListener.onMarkerClick(map.markers.get(1));
		waitFor(() -> map.infoWindow != null);
		View popup = map.infoWindow.view;
		// Distances of one kilometre or more show as Km with two decimals; shorter ones show in
		// metres, for example 546.65m further down.
		assertEquals(Arrays.asList("中国石油益田加油站", "1.22Km", "地址:深圳市福田区益田路2号", "电话:075582000002", "拨号", "拨打电话", "开始导航"),
				texts(popup));
		assertEquals(22.552, map.status.target.latitude, 1e-9);
		popup.findViewById(R.id.nextweb).performClick();
		assertEquals("tel:075582000002", shadowOf(a).getNextStartedActivity().getDataString());

		// another category; a place without phone; no map app to navigate with
		a.findViewById(R.id.service_wash).performClick();
		waitFor(() -> map.markers.size() == 1);
		map.markerClickListener.onMarkerClick(map.markers.get(0));
		waitFor(() -> map.infoWindow != null);
		popup = map.infoWindow.view;
		assertEquals(Arrays.asList("福田自助洗车", "546.65m", "地址:深圳市福田区金田路6号", "电话:"), texts(popup).subList(0, 4));
		// A place without a phone, and navigation with no map app installed, must both start
		// nothing.
		popup.findViewById(R.id.map_popup_dial).performClick();
		popup.findViewById(R.id.callGps).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void noPositionNoSearch() {
		start(ServiceActivity.class, new Intent());
		// Without a located position the screen only shows the cannot-search toast.
		assertEquals("尚未获取当前位置，暂不能搜索", toast());
	}
}
