/*
 * Opens DifferentStoreActivity against the stub server and reads its results from the BaiduMap
 * inside its MapView, inspecting the markers, status and locationData fields directly. The first
 * test locates the user and walks through the category's stores in the user's city, the store
 * search, an empty category and a change of city. The second test skips locate and expects the
 * category's stores from every city.
 */
package hk.m4s.pro.carman.plugin.differentstore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;

public class DifferentStoreActivityTest extends Harness {

	/**
	 * Set by open and read by titles and the assertions, so open must run first in each test.
	 */
	private DifferentStoreActivity activity;
	private BaiduMap map;

	private List<String> open() {
		activity = start(DifferentStoreActivity.class, new Intent());
		map = ((MapView) activity.findViewById(R.id.bmapsView)).getMap();
		return titles();
	}

	private List<String> titles() {
		// Marker titles in the map's list order, which the assertions compare as an ordered list.
		return map.markers.stream().map(Marker::getTitle).collect(Collectors.toList());
	}

	/**
	 * Types the query, presses search and returns the no-record view's visibility: VISIBLE means
	 * nothing matched, GONE means at least one store did.
	 */
	private static int search(StoresSearchActivity s, String text) {
		((TextView) s.findViewById(R.id.stores_search_content)).setText(text);
		s.findViewById(R.id.stores_search_search).performClick();
		return s.findViewById(R.id.norecord).getVisibility();
	}

	@Test
	public void categoryStoresSearchAndCity() throws Exception {
		login();
		locate();
		open();
		waitFor(() -> map.markers.size() == 2);
		assertEquals(Arrays.asList("福田川菜馆", "南山粤菜馆"), titles());
		assertEquals("深圳市", ((TextView) activity.findViewById(R.id.cityText)).getText().toString());
		assertEquals(2, ((ListView) activity.findViewById(R.id.menu_list)).getAdapter().getCount());
		// Once located, the map shows zoom 15 centred on the user's latitude.
		assertEquals(15f, map.status.zoom, 0);
		assertEquals(22.543099, map.status.target.latitude, 1e-9);

		// search the category's stores: no match, then a pick, which the map centres among its category
		activity.findViewById(R.id.stores_search).performClick();
		// The search screen is started from the very intent the activity asked a result for, so
		// the reply can be matched to the request.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		StoresSearchActivity s = start(StoresSearchActivity.class, request);
		assertEquals(View.VISIBLE, search(s, "火锅"));
		assertEquals(View.GONE, search(s, "南山"));
		ListView list = s.findViewById(R.id.listview);
		list.getAdapter().getView(0, null, list).performClick();
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		waitFor(() -> true);
		// The map centres on the picked store's longitude but keeps both markers of the category.
		assertEquals(113.930, map.status.target.longitude, 1e-9);
		assertEquals(2, map.markers.size());

		// an empty category
		((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
		assertEquals(0, map.markers.size());

		// another city: its stores of the first category; the user's dot stays where the user is
		activity.findViewById(R.id.cityText).performClick();
		request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The city picker is given the current city as its city extra.
		assertEquals("深圳市", request.getStringExtra("city"));
		SlectCityActivity c = start(SlectCityActivity.class, request);
		((ListView) c.findViewById(R.id.listview)).performItemClick(null, 2, 2);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		waitFor(() -> map.markers.size() == 1);
		assertEquals(Arrays.asList("越秀茶餐厅"), titles());
		assertEquals("广州市", ((TextView) activity.findViewById(R.id.cityText)).getText().toString());
		// The map target moves to the new city, while locationData keeps the user's own latitude
		// in Shenzhen.
		assertEquals(23.125, map.status.target.latitude, 1e-9);
		assertEquals(22.543099, map.locationData.latitude, 1e-9);
	}

	@Test
	public void noStoredCityShowsTheCategoryEverywhere() throws Exception {
		login();
		open();
		waitFor(() -> map.markers.size() == 3);
		assertEquals(Arrays.asList("福田川菜馆", "南山粤菜馆", "越秀茶餐厅"), titles());
	}
}
