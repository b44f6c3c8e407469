/*
 * Checks StoresActivity end to end: the map is centred on the located user, and marker popups show
 * each store's distance and phone. The store's web page is opened in WebMapActivity with call and
 * navigation buttons, and the search screen's pick is handed back through receiveResult. The map's
 * markers, status and infoWindow are read directly.
 */
package hk.m4s.pro.carman.plugin.stores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.web.WebMapActivity;
import java.util.Arrays;
import org.junit.Test;

public class StoresActivityTest extends Harness {

	@Test
	public void storesMapPopupWebPageAndSearch() throws Exception {
		login();
		locate();
		StoresActivity a = start(StoresActivity.class, new Intent().putExtra("title", "联盟商家"));
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapsView)).getMap();
		waitFor(() -> map.markers.size() == 3);
		assertEquals("联盟商家", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// Starts centred on the user's longitude at zoom 15.
		assertEquals(114.057868, map.status.target.longitude, 1e-9);
		assertEquals(15f, map.status.zoom, 0);

		// the popup: distance from the stored position, a store without phone can't be dialled
		map.markerClickListener.onMarkerClick(map.markers.get(1));
		// 10.67Km is measured from the stored user position; the store has an empty phone, so its
		// line reads 电话: with nothing after it.
		assertEquals(Arrays.asList("车主之家南山店", "10.67Km", "地址:深圳市南山区科技园路2号", "电话:", "拨号", "拨打电话", "查看详情"),
				texts(map.infoWindow.view));
		map.infoWindow.view.findViewById(R.id.map_popup_dial).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		// Marker 0 is under a kilometre, so its distance shows in metres, and the map centres on
		// it.
		map.markerClickListener.onMarkerClick(map.markers.get(0));
		View popup = map.infoWindow.view;
		assertEquals("606.82m", texts(popup).get(1));
		assertEquals(22.547, map.status.target.latitude, 1e-9);
		popup.findViewById(R.id.map_popup_dial).performClick();
		assertEquals("tel:075583000001", shadowOf(a).getNextStartedActivity().getDataString());

		// the store's web page: call, and navigation from the user's position
		popup.findViewById(R.id.callGps).performClick();
		// The intent that callGps started is handed to a real WebMapActivity, so its title, page
		// and buttons can be checked.
		WebMapActivity web = start(WebMapActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("车主之家福田店", ((TextView) web.findViewById(R.id.web_title)).getText().toString());
		assertEquals("https://interface.example:20008/files/shop.html?id=1", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.web_call).performClick();
		assertEquals("tel:075583000001", shadowOf(web).getNextStartedActivity().getDataString());
		web.findViewById(R.id.web_nav).performClick();
		// Navigation uses a geo URI with the user's coordinates and the store's name as its query.
		assertEquals("geo:22.543099,114.057868?q=车主之家福田店", shadowOf(web).getNextStartedActivity().getData().toString());

		// search by name; the picked store alone stays, centred
		a.findViewById(R.id.stores_search).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		StoresSearchActivity search = start(StoresSearchActivity.class, request);
		ListView list = search.findViewById(R.id.listview);
		// All three stores are listed before any text is typed; searching 罗湖 narrows the list to
		// one.
		assertEquals(3, list.getAdapter().getCount());
		((TextView) search.findViewById(R.id.stores_search_content)).setText("罗湖");
		search.findViewById(R.id.stores_search_search).performClick();
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		// The picked store ends up as the only marker, with the map centred on its longitude.
		waitFor(() -> map.status.target.longitude == 114.131);
		assertEquals(1, map.markers.size());
		assertEquals("车主之家罗湖店", map.markers.get(0).getTitle());
	}
}
