/* Stand-in for the Baidu POI search (not served by any registry), an outside place service that can't be had: it
 * searches the places of the data file that the setting "poi" names (system property; a JSON array of
 * {uid, name, tag, city, address, telephone, latitude, longitude}), by keyword in name or tag, ten a page, and
 * answers on the main thread. With no such file every search answers "not found". */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiSearch {
	private static final int PAGE = 10;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (JSONObject place : places(option.keyword)) {
			PoiInfo poi = info(place);
			if (DistanceUtil.getDistance(option.location, poi.location) <= option.radius) {
				found.add(poi);
			}
		}
		return answer(page(found, option.pageNum), null);
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (JSONObject place : places(option.keyword)) {
			if (place.optString("city").equals(option.city)) {
				found.add(info(place));
			}
		}
		return answer(page(found, option.pageNum), null);
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		PoiDetailResult detail = new PoiDetailResult();
		detail.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (JSONObject place : places("")) {
			if (place.optString("uid").equals(option.uid)) {
				detail.error = SearchResult.ERRORNO.NO_ERROR;
				detail.name = place.optString("name");
				detail.location = info(place).location;
				detail.address = place.optString("address");
				detail.telephone = place.optString("telephone", null);
			}
		}
		return answer(null, detail);
	}

	public void destroy() {
		listener = null;
	}

	private boolean answer(final PoiResult result, final PoiDetailResult detail) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && result != null) {
					listener.onGetPoiResult(result);
				} else if (listener != null) {
					listener.onGetPoiDetailResult(detail);
				}
			}
		});
		return true;
	}

	private static PoiResult page(List<PoiInfo> found, int pageNum) {
		int from = Math.min(found.size(), pageNum * PAGE);
		return new PoiResult(new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + PAGE))));
	}

	private static PoiInfo info(JSONObject place) {
		PoiInfo poi = new PoiInfo();
		poi.uid = place.optString("uid");
		poi.name = place.optString("name");
		poi.location = new LatLng(place.optDouble("latitude"), place.optDouble("longitude"));
		return poi;
	}

	/** The places whose name or tag holds the keyword. */
	private static List<JSONObject> places(String keyword) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		String path = System.getProperty("poi");
		try {
			if (path == null || !new File(path).isFile()) {
				return out;
			}
			JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			for (int i = 0; i < all.length(); i++) {
				JSONObject place = all.getJSONObject(i);
				if (place.optString("name").contains(keyword) || place.optString("tag").contains(keyword)) {
					out.add(place);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}
}
