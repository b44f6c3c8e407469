/*
 * Shows partner shops for a city on a map and lets the user filter them by menu category.
 * getStores posts the city to the server and fills stores and the menu list from the reply.
 * setType then draws the matching shops as red markers and copies them into the static
 * storesSelected list. StoresSearchActivity reads that list and searches it by name. A city picked
 * in SlectCityActivity and a shop picked in the search screen come back through onActivityResult:
 * the city triggers a reload, and the shop recentres the map and redraws the markers.
 */
package hk.m4s.pro.carman.plugin.differentstore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.web.WebMapActivity;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DifferentStoreActivity extends Activity {

	/**
	 * Map centre used when shops are redrawn for the saved city. It starts at the device position
	 * and is replaced by the server's location when another city is selected.
	 */
	private Double lon;
	private Double lat;

	private TextView cityText;
	private BaiduMap mBaiduMap;
	private MapView mMapView;

	/**
	 * Every shop from the last successful reply, of any type. It is cleared at the start of each
	 * response.
	 */
	private ArrayList<Store> stores = new ArrayList<Store>();
	/**
	 * Shops currently drawn as markers. It is static so StoresSearchActivity can read it, and
	 * setType rebuilds it on each call.
	 */
	public static ArrayList<Store> storesSelected = new ArrayList<Store>();
	/**
	 * Only appended to, in the branch of setType where no menu id is given.
	 */
	protected static ArrayList<Store> storesSelect = new ArrayList<Store>();
	private BitmapDescriptor mapIconBlue = BitmapDescriptorFactory.fromResource(R.drawable.map_poi_icon_blue);
	private BitmapDescriptor mapIconRed = BitmapDescriptorFactory.fromResource(R.drawable.map_poi_icon_red);

	private TextView tvLianmeng;
	private TextView tvLiansuo;
	private TextView tvSelected;

	private Handler handler;
	/**
	 * Never read in this class.
	 */
	boolean isFirstLoc = true;
	private LatLng startLng, finishLng;

	private MyApplication app;
	/**
	 * True while a marker's info window is open, so the first back press closes the window instead
	 * of leaving the screen.
	 */
	private boolean isShow;
	/**
	 * Menu id of the category being shown. setType filters on it when a search result is applied.
	 */
	private String menu_id = "";
	private List<StoreMenu> menuList;
	/**
	 * Selected city name. Comparing it with the "city" preference tells whether the user is
	 * viewing another city or their own.
	 */
	private String city = "";
	private MenuItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application instance is initialised here when it has not been created yet, because
		// later code reads its preferences, location and location client.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		handler = new Handler();
		this.setContentView(R.layout.activity_differentstores);
		// initBaiduMap must run before getStores, because the response handler and setType both
		// use mBaiduMap.
		initBaiduMap();
		((TextView) findViewById(R.id.title)).setText("异业联盟");
		cityText = (TextView) findViewById(R.id.cityText);
		menu_list = (ListView) findViewById(R.id.menu_list);

		tvSelected = tvLiansuo;
		city = app.sp.getString("city", null);
		if (city != null) {
			cityText.setText(city);
		}
		// The first draw centres on the device position until a reply says otherwise.
		lat = app.latitude;
		lon = app.longitude;
		menu_list.setOnItemClickListener(clickItem);
		getStores(0);

	}

	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mBaiduMap.setMyLocationEnabled(false);
		// The MapView's lifecycle calls are forwarded from the activity. After onDestroy the view
		// is no longer used, so the reference is dropped.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();

	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 初始化百度地图
	 */
	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(true);
		mMapView.showScaleControl(true);
		mBaiduMap = mMapView.getMap();
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(true);

		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setBuildingsEnabled(true);

		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mBaiduMap.setMyLocationEnabled(true);

		// Asks the shared location client for a fresh fix. The app's latitude and longitude fields
		// are what the rest of this class reads.
		app.mLocationClient.requestLocation();

	}

	private ListView menu_list;

	/**
	 * search is passed straight to setType: 0 redraws and recentres the map, while any other value
	 * only filters by menu_id.
	 */
	private void getStores(final int search) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		try {
			// The request body is a JSON string with type "1" and the current city. If city is
			// null the key is omitted.
			map.put("jsonText", new JSONObject().put("type", "1").put("city", city).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CustomRequest request = new CustomRequest(Request.Method.POST,
				"https://interface.example:20008/server/B10001/alliance/getAllianceList", map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Shops are cleared even on a failed code, so a failed reply leaves
							// the map with no markers.
							stores.clear();
							if (response.getString("code").equals("0")) {
								if (response.getJSONObject("data").has("location")) {
									// Resets the highlighted menu row with -1, because the menu
									// list is about to be replaced.
									if (adapter != null)
										adapter.setSeclection(-1);
									JSONObject job = response.getJSONObject("data").getJSONObject("location");
									// If the city differs from the saved one, the server's city
									// location becomes the centre. For example, saved "A" and
									// selected "B" give the server coordinates, while "A" and "A"
									// keep the device fix.
									if (!TextUtils.equals(app.sp.getString("city", null), city)) {
										lat = Double.parseDouble(job.getString("lat"));
										lon = Double.parseDouble(job.getString("lng"));
									} else {
										lat = app.latitude;
										lon = app.longitude;
									}

									// The blue location dot always shows the device position,
									// whatever city is shown.
									MyLocationData locData = new MyLocationData.Builder()
											.accuracy(app.radius)
											// 此处设置开发者获取到的方向信息，顺时针0-360
											.direction(app.direction)
											.latitude(app.latitude)
											.longitude(app.longitude).build();
									mBaiduMap.setMyLocationData(locData);
									// Temporarily frames the city at zoom 13. setType later moves
									// the map again.
									MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
											.zoom(13)
											.target(new LatLng(Double.parseDouble(job.getString("lat")), Double
													.parseDouble(job.getString("lng")))
									).build());
									mBaiduMap.animateMapStatus(u);

								}

								menuList = new ArrayList<StoreMenu>();
								if (response.getJSONObject("data").has("shop_list")) {
									JSONArray list = response.getJSONObject("data").getJSONArray("shop_list");
									// getString throws JSONException when a key is missing. That
									// stops parsing and also skips setType, but shops already
									// added stay in the list.
									for (int i = 0; i < list.length(); i++) {
										JSONObject obj = list.getJSONObject(i);
										Store store = new Store();
										store.id = obj.getString("shop_id");
										store.type = Integer.parseInt(obj.getString("type"));
										store.longitude = Double.parseDouble(obj.getString("longitude"));
										store.latitude = Double.parseDouble(obj.getString("latitude"));
										store.name = obj.getString("title");
										if (obj.has("menu_id")) {
											store.menu_id = obj.getString("menu_id");
										}
										if (store.name == null) {
											store.name = "";
										}
										store.addr = obj.getString("address");
										if (store.addr == null) {
											store.addr = "";
										}
										store.url = obj.getString("url");
										store.tel = obj.getString("tel");
										if (store.tel == null) {
											store.tel = "";
										}
										stores.add(store);
									}
								}

								if (response.getJSONObject("data").has("menu_list")) {
									JSONArray lists = response.getJSONObject("data").getJSONArray("menu_list");
									for (int i = 0; i < lists.length(); i++) {
										JSONObject obj = lists.getJSONObject(i);
										StoreMenu store = new StoreMenu();
										store.menu_id = obj.getString("menu_id");
										store.menu_img = obj.getString("menu_img");
										menuList.add(store);
									}
									// The adapter is created once and then reused by swapping its
									// list, so the ListView keeps the same adapter.
									if (adapter == null) {
										adapter = new MenuItemAdapter(app, menuList);
										menu_list.setAdapter(adapter);
									} else {
										adapter.list = menuList;
										adapter.notifyDataSetChanged();
									}

								}

							}
							// Defaults to the first menu entry, or to "0" when there are no menus.
							// With "0", only shops whose menu_id is "0" are drawn.
							String ids = "0";
							if (menuList != null && menuList.size() > 0) {
								menu_id = menuList.get(0).menu_id;
								ids = menuList.get(0).menu_id;
							}
							setType(1, ids, search);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("StoresActivity", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		RequestManager.addRequest(request, "getCode");
	}

	/**
	 * Tapping a menu row highlights it, makes its id the current menu_id and redraws only that
	 * category's shops with search 0.
	 */
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (adapter != null) {
				StoreMenu menus = adapter.list.get(arg2);
				adapter.setSeclection(arg2);
				if (menus.menu_id != null) {
					menu_id = menus.menu_id;
					setType(1, menus.menu_id, 0);
				}
			}

		}

	};

	/**
	 * Only stores of type 1 are drawn, and only when type is 1. With search 0, a non-null id keeps
	 * shops whose menu_id equals it, and a null id keeps every type-1 shop. With any other search
	 * value the id argument is ignored and the menu_id field is used instead. Each kept shop gets
	 * a red marker whose extra bundle carries its address, phone and url for the popup.
	 */
	private void setType(int type, String id, final int search) {
		// Removes old markers and any open info window before the new set is drawn.
		mBaiduMap.clear();
		List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
		storesSelected.clear();
		for (Store store : stores) {
			if (store.type == type && type == 1) {
				if (search == 0) {
					if (id != null) {
						if (store.menu_id != null && store.menu_id.equals(id)) {
							LatLng point = new LatLng(store.latitude, store.longitude);
							Bundle bundle = new Bundle();
							bundle.putString("addr", store.addr);
							bundle.putString("tel", store.tel);
							bundle.putString("url", store.url);
							OverlayOptions option = new MarkerOptions().title(store.name).position(point)
									.icon(mapIconRed).extraInfo(bundle);
							overlayOptions.add(option);
							storesSelected.add(store);
						}
					} else {
						LatLng point = new LatLng(store.latitude, store.longitude);
						Bundle bundle = new Bundle();
						bundle.putString("addr", store.addr);
						bundle.putString("tel", store.tel);
						bundle.putString("url", store.url);
						OverlayOptions option = new MarkerOptions().title(store.name).position(point).icon(mapIconRed)
								.extraInfo(bundle);
						overlayOptions.add(option);
						storesSelected.add(store);
						storesSelect.add(store);
					}
				} else {
					if (menu_id != null && store.menu_id != null) {
						if (store.menu_id.equals(menu_id)) {
							LatLng point = new LatLng(store.latitude, store.longitude);
							Bundle bundle = new Bundle();
							bundle.putString("addr", store.addr);
							bundle.putString("tel", store.tel);
							bundle.putString("url", store.url);
							OverlayOptions option = new MarkerOptions().title(store.name).position(point)
									.icon(mapIconRed).extraInfo(bundle);
							overlayOptions.add(option);
							storesSelected.add(store);
						}
					}
				}

			}
		}
		// Framing only happens for search 0. For another city the map zooms to fit every marker,
		// and for the saved city it centres on lat/lon at zoom 15.
		final MyOverlayManager overlays = new MyOverlayManager(mBaiduMap, overlayOptions);
		overlays.addToMap();
		if (search == 0) {
			if (!TextUtils.equals(app.sp.getString("city", null), city)) {
				// zoomToSpan is posted to the handler so it runs after the current call returns.
				handler.post(new Runnable() {

					@Override
					public void run() {
						overlays.zoomToSpan();
					}
				});
			} else {
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15)
						.target(new LatLng(lat, lon)).build());
				mBaiduMap.animateMapStatus(u);
			}
		}

		// The listener is replaced on every call. It reads each shop's details from the marker's
		// bundle rather than from the stores list.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {

				View view = LayoutInflater.from(DifferentStoreActivity.this).inflate(R.layout.map_popup, null);
				TextView tvName = (TextView)view.findViewById(R.id. map_popup_name);
				tvName.setText(marker.getTitle());
				TextView tvKm = (TextView)view.findViewById(R.id. map_popup_km);
				// The saved coordinates are stored as the raw long bits of a double. A missing key
				// gives 0 bits, which decode to 0.0.
				final double latitude = Double.longBitsToDouble(app.sp.getLong("latitude", 0));
				final double longitude = Double.longBitsToDouble(app.sp.getLong("longitude", 0));
				double distance = DistanceUtil.getDistance(marker.getPosition(), new LatLng(latitude, longitude));
				// Distances under 1000 m are shown in metres, and longer ones in kilometres to two
				// decimals. For example, 850.5 shows "850.50m" and 2345 shows "2.35Km".
				if (distance < 1000) {
					tvKm.setText(String.format("%.2f", distance) + "m");
					} else {
					tvKm.setText(String.format("%.2f", distance / 1000) + "Km");
				}
				final Bundle bundle = marker.getExtraInfo();
				TextView tvAddr = (TextView)view.findViewById(R.id. map_popup_addr);
				tvAddr.setText("地址:" + bundle.getString("addr"));
				TextView tvPhone = (TextView)view.findViewById(R.id. map_popup_phone);
				final String tel = bundle.getString("tel");
				tvPhone.setText("电话:" + tel);
				 TextView view1 = (TextView)view.findViewById(R.id. map_popup_dial);
				// The nextweb view is labelled "dial phone" and the callGps view "view details".
				// Their click handlers below match those labels, not the view names.
				final TextView nextweb = (TextView)view.findViewById(R.id. nextweb);
				nextweb.setText("拨打电话");
				final  TextView	callGps = (TextView)view.findViewById(R.id. callGps);
				callGps.setText("查看详情");
				callGps.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The details page receives the shop url, its phone, the saved user
						// coordinates and the marker title.
						Intent intent = new Intent(DifferentStoreActivity.this,WebMapActivity.class);
						intent.putExtra("web_url", bundle.getString("url"));
						intent.putExtra("web_tel", tel);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.putExtra("name", marker.getTitle());
						startActivity(intent);

					}
				});

				nextweb.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// No call is placed for an empty number. ACTION_CALL dials directly and
						// needs the CALL_PHONE permission.
						if (!tel.equals("")) {
							Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel));
							startActivity(intent);
						}

					}
				});
				
				
				// The popup is anchored at the marker with a y offset of -60. isShow is set so
				// back can close it, and the map is recentred on the marker without changing zoom.
				InfoWindow mInfoWindow = new InfoWindow(view, marker.getPosition(), -60);

				mBaiduMap.showInfoWindow(mInfoWindow);
				isShow = true;
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder().target(marker.getPosition()).build());
				mBaiduMap.setMapStatus(u);

				return false;
			}
		});

	}

	/**
	 * 判断某应用是否已安装
	 * 
	 * @param packgename
	 *            包名
	 */
	private boolean isInstallByread(String packgename) {
		String installedPackages = "/data/data/" + packgename;
		return new File(installedPackages).exists();
	}

	@Override
	public void onBackPressed() {
		if (isShow) {
			mBaiduMap.hideInfoWindow();
			isShow = false;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Handles taps for views by id. Request code 2 asks for a city, pre-filled with the shown one,
	 * and request code 1 opens the shop search.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.cityText:
			Intent intents = new Intent(this, SlectCityActivity.class);
			intents.putExtra("city", cityText.getText().toString());
			startActivityForResult(intents, 2);
			break;

		case R.id.stores_search:
			Intent intent = new Intent(this, StoresSearchActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.map_mypos:

			// Jumps back to the device position and the saved city, then reloads that city's
			// shops.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(app.radius)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(app.direction).latitude(app.latitude).longitude(app.longitude).build();
			mBaiduMap.setMyLocationData(locData);

			MapStatusUpdate u = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(15).target(new LatLng(app.latitude, app.longitude))
							.build());
			mBaiduMap.animateMapStatus(u);
			city = app.sp.getString("city", null);
			cityText.setText(city);
			getStores(0);

			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is acted on. A cancelled child leaves the map unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				// A missing coordinate defaults to 0.
				Double latitude = data.getDoubleExtra("latitude", 0);
				Double longitude = data.getDoubleExtra("longitude", 0);

				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15)
						.target(new LatLng(latitude, longitude)).build());

				mBaiduMap.animateMapStatus(u);
				// search 1 skips recentring, so the view set above is kept. The id extra is
				// ignored there, and the markers are filtered by the current menu_id.
				setType(1, data.getStringExtra("id"), 1);
				break;
			case 2:
				// The city picker returns its choice under the "citys" extra.
				city = data.getStringExtra("citys");
				cityText.setText(city);
				getStores(0);
				break;

			}
			break;
		case RESULT_CANCELED:
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
