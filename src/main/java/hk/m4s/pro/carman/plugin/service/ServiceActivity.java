/*
 * Shows a map of nearby places for one of four category tabs and lets the user inspect a place,
 * call it or navigate to it. onCreate builds the map and the search client through initBaiduMap,
 * then searches with the first tab's label. The result listener draws markers through
 * MyPoiOverlay; tapping a marker requests that place's details, and the detail callback builds a
 * popup with distance, address, call and navigation buttons. Coordinates read from app.sp drive
 * both the search and the distance, while the app's latitude, longitude, radius and direction
 * fields drive the my-location marker and the camera.
 */
package hk.m4s.pro.carman.plugin.service;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;

import java.io.File;

public class ServiceActivity extends Activity {
	/**
	 * Taken from MyApplication.getInstance(), or from getApplication() followed by init(this) when
	 * that returns null.
	 */
	private MyApplication app;
	private MapView mMapView;
	public BaiduMap mBaiduMap;
	public PoiSearch mPoiSearch;
	/**
	 * Index of the highlighted tab: 0 oil, 1 stop, 2 wash, 3 hospital. It starts at 0 to match
	 * tvSelected = tvOil.
	 */
	private int selectIndex;
	private TextView tvOil;
	private TextView tvStop;
	private TextView tvWash;
	private TextView tvHospital;
	/**
	 * The tab that currently carries the highlight background, so the next tab switch can clear
	 * it.
	 */
	private TextView tvSelected;
	/**
	 * Set true when a detail popup is shown, so the back button closes the popup before leaving
	 * the screen.
	 */
	private boolean isShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(this);
		}

		setContentView(R.layout.activity_service);
		// Must run before the first poiSearch call, because it creates mPoiSearch and registers
		// the listener that handles the results.
		initBaiduMap();
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));

		tvOil = (TextView) findViewById(R.id.service_oil);
		tvStop = (TextView) findViewById(R.id.service_stop);
		tvWash = (TextView) findViewById(R.id.service_wash);
		tvHospital = (TextView) findViewById(R.id.service_hospital);
		tvSelected = tvOil;
		// Starts with the oil tab's label as keyword. Tapping oil again does nothing until another
		// tab is chosen, because selectIndex is already 0.
		poiSearch(tvOil.getText().toString());
	}

	@Override
	public void onDestroy() {
		// Releases the search client first, then turns off the location layer, and tears down the
		// map view before super.onDestroy.
		mPoiSearch.destroy();
		mBaiduMap.setMyLocationEnabled(false);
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
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initBaiduMap() {
		// 初始化搜索模块，注册事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult result) {
				// A null result or RESULT_NOT_FOUND returns silently, and so does any error other
				// than NO_ERROR. The markers from the previous search stay on the map.
				if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Clears the old markers and popup. The new overlay is also made the marker
					// click listener, so taps reach MyPoiOverlay.onPoiClick.
					mBaiduMap.clear();
					MyPoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
					mBaiduMap.setOnMarkerClickListener(overlay);
					overlay.setData(result);
					overlay.addToMap();
				}
			}

			@Override
			public void onGetPoiDetailResult(final PoiDetailResult result) {
				if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					return;
				}
				// Null and RESULT_NOT_FOUND already returned above, so only other errors reach the
				// toast.
				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
					Const.showToast(ServiceActivity.this, "抱歉，未找到结果");
				} else {
					final double latitude, longitude;
					View view = LayoutInflater.from(ServiceActivity.this).inflate(R.layout.map_popup, null);
					TextView name = ((TextView) view.findViewById(R.id.map_popup_name));
					name.setText(result.getName());
					TextView km = ((TextView) view.findViewById(R.id.map_popup_km));
					// The stored values are raw long bits and are read with a default of 0L, which
					// decodes to 0.0. The distance is then measured from the stored point, not
					// from the app's live location fields.
					latitude = Double.longBitsToDouble(app.sp.getLong("latitude", 0L));
					longitude = Double.longBitsToDouble(app.sp.getLong("longitude", 0L));
					double d = DistanceUtil.getDistance(result.getLocation(), new LatLng(latitude, longitude));
					// Distances under 1000 are shown with two decimals and "m"; otherwise they are
					// divided by 1000 and shown with "Km". For example, 850.456 becomes 850.46m
					// and 12500 becomes 12.50Km.
					if (d < 1000.0) {
						km.setText(new StringBuilder().append(String.format("%.2f", d)).append("m").toString());
					} else {
						d = d / 1000.0;
						km.setText(new StringBuilder().append(String.format("%.2f", d)).append("Km").toString());
					}
					TextView addr = ((TextView) view.findViewById(R.id.map_popup_addr));
					addr.setText("地址:" + result.getAddress());
					final TextView phone = ((TextView) view.findViewById(R.id.map_popup_phone));
					// A null phone number becomes "", so the equals checks below can use tel
					// without a null test.
					final String tel = result.getTelephone() == null ? "" : result.getTelephone();
					phone.setText("电话:" + tel);
					TextView tv = ((TextView) view.findViewById(R.id.nextweb));
					tv.setVisibility(View.VISIBLE);
					tv.setText("拨打电话");
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// An empty number makes this button do nothing, while the dial button
							// below gets a disabled background and no listener.
							if (!tel.equals("")) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
								ServiceActivity.this.startActivity(intent);
							}
						}
					});
					tv = ((TextView) view.findViewById(R.id.callGps));
					tv.setText("开始导航");
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The geo intent is sent only if the directory of at least one of
								// these three map packages exists. Otherwise the tap does nothing.
								if (isInstallByread("com.baidu.BaiduMap")
										|| isInstallByread("com.autonavi.minimap")
										|| isInstallByread("com.tencent.tencentmap")) {
									Uri mUri = Uri.parse("geo:" + result.getLocation().latitude + "," + result.getLocation().longitude + "?q=" + result.getName());
									Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
									ServiceActivity.this.startActivity(mIntent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					TextView dial = ((TextView) view.findViewById(R.id.map_popup_dial));
					if (tel.equals("")) {
						dial.setBackgroundResource(R.drawable.btnbg_disable);
					} else {
						dial.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
								ServiceActivity.this.startActivity(intent);
							}
						});
					}
					// Anchors the popup at the place's location with a vertical offset of -60.
					InfoWindow mInfoWindow = new InfoWindow(view, result.getLocation(), -60);
					isShow = true;
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
			}

			@Override
			public void onGetPoiIndoorResult(PoiIndoorResult indoorResult) { }

		});

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.showZoomControls(true);
		mMapView.showScaleControl(true);
		mBaiduMap = mMapView.getMap();
		UiSettings uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setBuildingsEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mBaiduMap.setMyLocationEnabled(true);

		// Requests a location update, then builds the marker from the app's current radius,
		// direction, latitude and longitude fields.
		app.mLocationClient.requestLocation();
		MyLocationData locData = new MyLocationData.Builder()
		.accuracy(app.radius)
		.direction(app.direction)
		.latitude(app.latitude)
		.longitude(app.longitude).build();
		mBaiduMap.setMyLocationData(locData);
		// Centres the camera on the app's latitude and longitude at zoom level 15. The my-location
		// button in onClick repeats this.
		MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(new LatLng(app.latitude, app.longitude)).build());
        mBaiduMap.animateMapStatus(u);
	}

	private boolean isInstallByread(String packageName) {
		// Reports a package as installed when a directory with its name exists under /data/data.
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * Map overlay for search results. Its marker-tap handler turns a tapped marker into a detail
	 * request.
	 */
	private class MyPoiOverlay extends PoiOverlay {
		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// The index points into the list of the search result currently drawn. The detail
			// answer arrives later in onGetPoiDetailResult, which shows the popup.
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			mPoiSearch.searchPoiDetail(new PoiDetailSearchOption()
			.poiUid(poi.uid));
			// 地图移动到所选地点
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(poi.location).build());
            mBaiduMap.animateMapStatus(u);
			return true;
		}
	}

	private void poiSearch(String keyword) {
		// A blank keyword is ignored with no message.
		if (!keyword.trim().equals("")) {
			double latitude = Double.longBitsToDouble(app.sp.getLong("latitude", 0L));
			double longitude = Double.longBitsToDouble(app.sp.getLong("longitude", 0L));
			// Any latitude or longitude below 0.1 stops the search with a toast, including the 0.0
			// read when nothing has been stored.
			if (latitude < 0.1 || longitude < 0.1) {
				Const.showToast(this, "尚未获取当前位置，暂不能搜索");
				return;
			} else {
				// Always uses type 1, a nearby search, so the city argument is passed but not read
				// on this path.
				poiSearch(1, app.sp.getString("city", ""), keyword, latitude, longitude);
			}
		}
	}

	// type 0: search in city, type 1: search nearby
	private boolean poiSearch(int type, String city, String key, double latitude, double longitude) {
		// Returns false only for type 0 with an empty city. Type 1 searches within 5000 of the
		// point, any other type sends no request, and both of these return true.
		if (type == 0) {
			if (city.equals("")) {
				Const.showToast(this, "尚未获取当前位置，暂不能搜索");
				return false;
			}
			mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(key).pageNum(0));
		} else if (type == 1) {
			mPoiSearch.searchNearby(new PoiNearbySearchOption()
			.radius(5000)
			.location(new LatLng(latitude, longitude))
			.keyword(key)
			.pageNum(0));
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// The first back press only hides an open popup; a press with no popup open leaves the
		// screen.
		if (isShow) {
			mBaiduMap.hideInfoWindow();
			isShow = false;
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View v) {
		// Dispatches on the clicked view's id.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.map_mypos:
			// Rebuilds the location marker and camera from the app's live fields, the same way
			// initBaiduMap does.
			MyLocationData locData = new MyLocationData.Builder()
			.accuracy(app.radius)
			.direction(app.direction)
			.latitude(app.latitude)
			.longitude(app.longitude).build();
			mBaiduMap.setMyLocationData(locData);

			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(new LatLng(app.latitude, app.longitude)).build());
	        mBaiduMap.animateMapStatus(u);
			break;
		case R.id.service_oil:
			// Each tab case runs only when it is not already selected. It clears the previous
			// tab's background (resource 0), highlights the new tab, and searches with the new
			// tab's label text.
			if (selectIndex != 0) {
				selectIndex = 0;
				tvSelected.setBackgroundResource(0);
				tvOil.setBackgroundResource(R.drawable.btnbg_blue0);
				tvSelected = tvOil;
				poiSearch(tvSelected.getText().toString());
			}
			break;
		case R.id.service_stop:
			if (selectIndex != 1) {
				selectIndex = 1;
				tvSelected.setBackgroundResource(0);
				tvStop.setBackgroundResource(R.drawable.btnbg_blue0);
				tvSelected = tvStop;
				poiSearch(tvSelected.getText().toString());
			}
			break;
		case R.id.service_wash:
			if (selectIndex != 2) {
				selectIndex = 2;
				tvSelected.setBackgroundResource(0);
				tvWash.setBackgroundResource(R.drawable.btnbg_blue0);
				tvSelected = tvWash;
				poiSearch(tvSelected.getText().toString());
			}
			break;
		case R.id.service_hospital:
			if (selectIndex != 3) {
				selectIndex = 3;
				tvSelected.setBackgroundResource(0);
				tvHospital.setBackgroundResource(R.drawable.btnbg_blue0);
				tvSelected = tvHospital;
				poiSearch(tvSelected.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
