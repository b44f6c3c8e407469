/*
 * Shows the user's notices in a paged XListView. Each resume and each pull-to-refresh fetches the
 * first page with last_id "0", and load-more sends the id of the last notice received so far. A
 * refresh replaces the list and its adapter, while load-more appends to the same list. After a
 * successful "0" code, onLoad stores the current time in shared preferences and stops both list
 * spinners.
 */
package hk.m4s.pro.carman.channel.notice;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.XListView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.user.UserNotice;
import hk.m4s.pro.carman.channel.user.UserNoticeAdapters;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNoticesActivity extends Activity implements XListView.IXListViewListener {
	private XListView xListView;
	private ArrayList<UserNotice> arrayList = new ArrayList<UserNotice>();
	private UserNoticeAdapters adapter;
	private Handler handler;
	/**
	 * Paging cursor: "0" asks for the first page, and after each page it holds the notice_id of
	 * that page's last entry.
	 */
	private String lastId = "0";
	public MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_notice);
		xListView = (XListView) findViewById(R.id.listview);
		// Load-more stays off until a page comes back with at least one notice.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		xListView.setRefreshTime(app.sp.getString("refresh_time_notice_activity", ""));
	}

	// 网络获取通知列表
	private void getNoticeList(final boolean isLoad) {
		// A refresh resets the cursor so the server returns the newest page again.
		if (!isLoad)
			lastId = "0";
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		try {
			map.put("jsonText", new JSONObject().put("last_id", lastId).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		CustomRequest request = new CustomRequest(Request.Method.POST,
				"https://api.service.example:20008/server/B10001/remind/list", map,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							if (response.getString("code").equals("0")) {
								if (response.getJSONObject("data").has("notice_list")) {
									JSONArray list = response.getJSONObject("data").getJSONArray("notice_list");
									ArrayList<UserNotice> arr = new ArrayList<UserNotice>();
									for (int i = 0; i < list.length(); i++) {
										UserNotice item = new UserNotice();
										JSONObject recordObj = list.getJSONObject(i);
										// Stored as is: content goes into day and notice_time into
										// minute, and is_read counts as read only when it equals
										// the string "1".
										item.day = recordObj.getString("content");
										item.minute = recordObj.getString("notice_time");
										item.title = recordObj.getString("title");
										item.isRead = recordObj.getString("is_read").equals("1");
										item.userType = recordObj.getString("notice_type");
										item.id = recordObj.getString("notice_id");
										// For example, a page whose last entry has notice_id "57"
										// makes the next load-more send {"last_id":"57"}.
										if (i == list.length() - 1)
											lastId = item.id;
										arr.add(item);
									}
									// An empty page turns load-more off and leaves the current
									// list and adapter unchanged.
									xListView.setPullLoadEnable(arr.size() > 0);
									if (arr.size() > 0) {
										// An adapter always exists by the time load-more runs,
										// because load-more is only enabled after a non-empty
										// page, and the first such page comes from a refresh that
										// creates the adapter.
										if (!isLoad) {
											arrayList.clear();
											arrayList.addAll(arr);
											adapter = new UserNoticeAdapters(UserNoticesActivity.this, arrayList);
											xListView.setAdapter(adapter);
										} else {
											arrayList.addAll(arr);
											adapter.notifyDataSetChanged();
										}
									}

								}
								// onLoad is reached only for a "0" code and is posted to the
								// handler created in onCreate, so the list calls run on that
								// thread.
								handler.post(new Runnable() {
									@Override
									public void run() {
										onLoad();
									}
								});
							} else {
								Const.showToast(UserNoticesActivity.this,
										"读取失败：" + response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Log.e("UserNoticeActivity", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Const.showToast(UserNoticesActivity.this, "读取失败");
						error.printStackTrace();
					}
				});

		RequestManager.addRequest(request, "getCode");
	}

	private void onLoad() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA);
		// The two-digit-year timestamp is saved before it is read back, so the list header and the
		// next onCreate show the same refresh time.
		app.sp.edit().putString("refresh_time_notice_activity", dateFormat.format(new Date())).apply();
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(app.sp.getString("refresh_time_notice_activity", ""));
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// The worker thread only builds the request and passes it to RequestManager; the results
		// arrive through the Volley listeners above.
		new Thread(new Runnable() {
			@Override
			public void run() {

				getNoticeList(false);
			}
		}).start();
	}

	// 当listview向上滑动.让它加载更多
	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				getNoticeList(true);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate does not fetch anything, so this call loads the first page each time the
		// activity comes to the foreground, including the first time.
		getNoticeList(false);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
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
