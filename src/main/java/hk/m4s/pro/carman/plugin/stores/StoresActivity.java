/*
 * Shows merchants on a Baidu map, centred on the location cached in the application object.
 * onCreate sets up the map, then getStores sends one request; its response is parsed into Store
 * objects in stores, and setType(0, null) draws every type-0 store as a blue marker and refills
 * the static storesSelect list that the search screen reads. A RESULT_OK return from the search
 * screen goes through onActivityResult, which redraws only the store with the returned id and
 * zooms to it. Tapping a marker opens an info window with distance, address, phone and actions,
 * and back closes that window before leaving the screen.
 */
package hk.m4s.pro.carman.plugin.stores;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * <p>Title: 商户列表</p>
 */
public class StoresActivity extends Activity {

	// 数据列表
	private ArrayList<Store> stores = new ArrayList<Store>();
	/**
	 * Rebuilt on every setType call so it holds exactly the stores whose markers were drawn by
	 * that call.
	 */
	private ArrayList<Store> storesSelected = new ArrayList<Store>();

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	/**
	 * Blue markers are used for type 0 stores and red ones for type 1, both created once per
	 * activity and shared by every marker.
	 */
	private BitmapDescriptor mapIconBlue = BitmapDescriptorFactory.fromResource(R.drawable.map_poi_icon_blue);
	private BitmapDescriptor mapIconRed = BitmapDescriptorFactory.fromResource(R.drawable.map_poi_icon_red);
	boolean isFirstLoc = true;// 是否首次定位

	private MyApplication app;

	// 底部栏
	private TextView tvLianmeng, tvLiansuo;
	// 当前按钮
	private TextView tvSelected;

	private int selectIndex;
	/**
	 * Created in onCreate on the main thread; setType posts zoomToSpan through it, so it must
	 * exist before the first setType call.
	 */
	private Handler handler;
	/**
	 * True while a marker's info window is open; onBackPressed uses it to close the window instead
	 * of leaving the activity.
	 */
	private boolean isShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If no instance is available yet, the Application from this context is used and
		// initialised with this activity before any app field is read.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		handler = new Handler();
		setContentView(R.layout.activity_stores);
		// 初始化地图
		initBaiduMap();
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		tvSelected = tvLiansuo;
		// Must come after initBaiduMap, because the response handler calls setType, which needs
		// mBaiduMap and the handler.
		getStores();
	}
	
	// 供搜索页使用的商户列表
	protected static ArrayList<Store> storesSelect = new ArrayList<Store>();

	/**
	 * The location layer is switched off before the map view is destroyed, and the view reference
	 * is dropped afterwards.
	 */
	@Override
	public void onDestroy() {
		// 退出时销毁定位
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Binds the map view, enables zoom, scale and compass controls, and turns on the location
	 * layer. The location dot and the camera (zoom 15) use the radius, direction, latitude and
	 * longitude currently held in app, while requestLocation only asks the location client for a
	 * new fix.
	 */
	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(true);
		mMapView.showScaleControl(true);
		
		mBaiduMap = mMapView.getMap();
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		// 设置地图为普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 开启楼块
		mBaiduMap.setBuildingsEnabled(true);
		// 自定义定位模式
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		// 开启定位
		mBaiduMap.setMyLocationEnabled(true);
		app.mLocationClient.requestLocation();
		MyLocationData locData = new MyLocationData.Builder().accuracy(app.radius).direction(app.direction)
				.latitude(app.latitude).longitude(app.longitude).build();
		mBaiduMap.setMyLocationData(locData);
		MapStatusUpdate u = MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(15f).target(new LatLng(app.latitude, app.longitude)).build());
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Posts the merchant-list request with device_type 20, the saved token and a jsonText body of
	 * {"type":"0"}. Entries are appended to stores, not replacing it; on a network error the stack
	 * trace is printed and the map stays empty.
	 */
	private void getStores() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_type", "20");
		params.put("token", app.sp.getString("token", null));
		try {
			// If building the JSON fails, jsonText is left out and the request is still sent.
			params.put("jsonText",
					new JSONObject().put("type", "0").toString());
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		RequestManager.addRequest(
				new CustomRequest(Request.Method.POST,
						"https://api.stores.example:20008/server/B10001/alliance/getAllianceList", params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// Any code other than "0", or a data object without shop_list,
									// leaves stores and the map unchanged; the raw response is
									// logged in every case.
									if (response.getString("code").equals("0")) {
										if (response.getJSONObject("data").has("shop_list")) {
											JSONArray list = response
													.getJSONObject("data")
													.getJSONArray("shop_list");
											for (int i = 0; i < list.length(); i++) {
												JSONObject obj = list.getJSONObject(i);
												Store store = new Store();
												store.id = obj.getString("shop_id");
												// type, longitude and latitude arrive as strings and
												// are parsed here.
												store.type = Integer.parseInt(obj
														.getString("type"));
												store.longitude = Double
														.parseDouble(obj
																.getString("longitude"));
												store.latitude = Double
														.parseDouble(obj
																.getString("latitude"));
												store.name = obj.getString("title");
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
											// Only type 0 stores are drawn after loading; this
											// also fills storesSelect for the search screen.
											setType(0, null);
										}
									}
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
						}), "getCode");
	}

	/**
	 * Draws markers for stores whose type matches: all of them when id is null, otherwise only the
	 * one with that id. Example: stores of types 0, 0, 1 with setType(0, null) gives two blue
	 * markers and a storesSelect of size 2; a later setType(0, "x") draws one marker but leaves
	 * storesSelect at 2, because it is cleared only when type is 0 and id is null.
	 */
	private void setType(int type, String id) {
		// Removes the previous overlays so markers from earlier calls do not pile up.
		mBaiduMap.clear();
		List<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();
		MyOverlayManager overlays;
		storesSelected.clear();
		// 重新填充搜索列表，避免重复
		if (type == 0 && id == null) {
			storesSelect.clear();
		}
		// Stores with a type other than 0 or 1 never get a marker.
		for (Store store : stores) {
			if (store.type != type) {
				continue;
			}
			if (type == 0) {
				if (id == null) {
					// 获取经纬度
					LatLng p = new LatLng(store.latitude, store.longitude);
					Bundle bundle = new Bundle();
					bundle.putString("addr", store.addr);
					bundle.putString("tel", store.tel);
					bundle.putString("url", store.url);
					// 创建地理标识
					OverlayOptions overlayOptions1 = new MarkerOptions().title(store.name).position(p)
							.icon(mapIconBlue).extraInfo(bundle);
					// 添加到列表
					overlayOptions.add(overlayOptions1);
					storesSelected.add(store);
					storesSelect.add(store);
				} else {
					if (store.id.equals(id)) {
						// 获取经纬度
						LatLng p = new LatLng(store.latitude, store.longitude);
						Bundle bundle = new Bundle();
						bundle.putString("addr", store.addr);
						bundle.putString("tel", store.tel);
						bundle.putString("url", store.url);
						// 创建地理标识
						OverlayOptions overlayOptions1 = new MarkerOptions().title(store.name).position(p)
								.icon(mapIconBlue).extraInfo(bundle);
						// 添加到列表
						overlayOptions.add(overlayOptions1);
						storesSelected.add(store);
						// For type 0, only the first store with the matching id is drawn.
						break;
					}
				}
			} else if (type == 1) {
				if (id == null) {
					// 获取经纬度
					LatLng p = new LatLng(store.latitude, store.longitude);
					Bundle bundle = new Bundle();
					bundle.putString("addr", store.addr);
					bundle.putString("tel", store.tel);
					bundle.putString("url", store.url);
					// 创建地理标识
					OverlayOptions overlayOptions1 = new MarkerOptions().title(store.name).position(p)
							.icon(mapIconRed).extraInfo(bundle);
					// 添加到列表
					overlayOptions.add(overlayOptions1);
					storesSelected.add(store);
				} else {
					if (store.id.equals(id)) {
						// 获取经纬度
						LatLng p = new LatLng(store.latitude, store.longitude);
						Bundle bundle = new Bundle();
						bundle.putString("addr", store.addr);
						bundle.putString("tel", store.tel);
						bundle.putString("url", store.url);
						// 创建地理标识
						OverlayOptions overlayOptions1 = new MarkerOptions().title(store.name).position(p)
								.icon(mapIconRed).extraInfo(bundle);
						// 添加到列表
						overlayOptions.add(overlayOptions1);
						// No break here, so for type 1 every store carrying that id is drawn.
						storesSelected.add(store);
					}
				}
			}
		}
		overlays = new MyOverlayManager(mBaiduMap, overlayOptions);
		overlays.addToMap();
		// With no id the camera returns to the user's cached position; with an id it is fitted to
		// the drawn markers, deferred to a later main-thread message rather than run inline.
		if (id == null) {
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15f)
					.target(new LatLng(app.latitude, app.longitude)).build());
			mBaiduMap.animateMapStatus(u);
		} else {
			final MyOverlayManager overlays2 = overlays;
			// 延时
			handler.post(new Runnable() {

				@Override
				public void run() {
					overlays2.zoomToSpan();
				}
			});
		}
		// Replaced on each setType call; every marker's popup is built from the Bundle stored in
		// its extraInfo.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				// 加载弹窗布局
				View view = LayoutInflater.from(StoresActivity.this).inflate(R.layout.map_popup, null);
				// 设置名称
				TextView tvName = (TextView) view.findViewById(R.id.map_popup_name);
				tvName.setText(marker.getTitle());
				TextView tvKm = (TextView) view.findViewById(R.id.map_popup_km);
				// 获取当前位置
				double latitude = Double.longBitsToDouble(app.sp
						.getLong("latitude", 0));
				double longitude = Double.longBitsToDouble(app.sp
						.getLong("longitude", 0));
				double distance = DistanceUtil.getDistance(marker.getPosition(), new LatLng(latitude, longitude));
				// Example: 850.5 m shows "850.50m", while 2345 m shows "2.35Km".
				if (distance < 1000) {
					tvKm.setText(String.format("%.2f", distance) + "m");
				} else {
					tvKm.setText(String.format("%.2f", distance / 1000) + "Km");
				}
				// 获取信息
				final Bundle bundle = marker.getExtraInfo();
				// 设置地址
				TextView tvAddr = (TextView) view.findViewById(R.id.map_popup_addr);
				tvAddr.setText("地址:" + bundle.getString("addr"));
				// 设置电话
				TextView tvPhone = (TextView) view.findViewById(R.id.map_popup_phone);
				String tel = bundle.getString("tel");
				tvPhone.setText("电话:" + tel);
				// 拨打电话
				TextView tvDial = (TextView) view.findViewById(R.id.map_popup_dial);
				// 拨打电话按钮
				TextView nextweb = (TextView) view.findViewById(R.id.nextweb);
				// The nextweb view is reused as a visible dial button, and it only dials when the
				// phone number is not empty.
				nextweb.setVisibility(View.VISIBLE);
				nextweb.setText("拨打电话");
				// 查看详情按钮
				TextView callGps = (TextView) view.findViewById(R.id.callGps);
				callGps.setText("查看详情");
				final String finalTel = tel;
				final double finalLat = latitude;
				final double finalLon = longitude;
				// The details screen receives the store url, phone, the user's coordinates from
				// preferences and the marker title.
				callGps.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StoresActivity.this, WebMapActivity.class);
						intent.putExtra("web_url", bundle.getString("url"));
						intent.putExtra("web_tel", finalTel);
						intent.putExtra("latitude", finalLat);
						intent.putExtra("longitude", finalLon);
						intent.putExtra("name", marker.getTitle());
						startActivity(intent);
					}
				});
				nextweb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!finalTel.equals("")) {
							Intent intent = new Intent(
									Intent.ACTION_CALL, Uri
											.parse("tel:" + finalTel));
							startActivity(intent);
						}
					}
				});
				// With no phone number tvDial gets the disabled background and no click listener.
				if (tel.equals("")) {
					tvDial.setBackgroundResource(R.drawable.btnbg_disable);
				} else {
					tvDial.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									Intent.ACTION_CALL, Uri
											.parse("tel:" + finalTel));
							startActivity(intent);
						}
					});
				}
				// 创建信息窗口
				InfoWindow mInfoWindow = new InfoWindow(view, marker.getPosition(), -60);
				// 显示信息窗口
				mBaiduMap.showInfoWindow(mInfoWindow);
				isShow = true;
				// 将标识移动至屏幕中央
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(
						new MapStatus.Builder().target(marker.getPosition()).build());
				mBaiduMap.setMapStatus(u);
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open info window; only the next one leaves the activity.
		if (isShow) {
			mBaiduMap.hideInfoWindow();
			isShow = false;
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		// Opens the search screen with request code 1; its result is handled in onActivityResult.
		case R.id.stores_search:
			Intent intent = new Intent(StoresActivity.this, StoresSearchActivity.class);
			startActivityForResult(intent, 1);
			break;
		// Re-centres on the location cached in app at zoom 15, the same as the initial view.
		case R.id.map_mypos:
			MyLocationData locData = new MyLocationData.Builder().accuracy(app.radius).direction(app.direction)
					.latitude(app.latitude).longitude(app.longitude).build();
			mBaiduMap.setMyLocationData(locData);
			MapStatusUpdate u = MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().zoom(15f).target(new LatLng(app.latitude, app.longitude)).build());
			mBaiduMap.animateMapStatus(u);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setType(0, data.getStringExtra("id"));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reports whether the directory /data/data/ followed by packageName exists.
	 */
	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}
}
