/*
 * Shows the user's push settings. On creation it posts to the list endpoint with the stored token,
 * builds UserPush items from the reply's push_list and hands them to a UserPushAdapter, which then
 * handles toggling. A progress dialog covers the wait, and both callbacks dismiss it. A reply
 * whose code is not "0", or a failed request, closes the screen after a toast.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPushSetActivity extends Activity {

	/**
	 * Public because UserPushAdapter reads the token from its preferences.
	 */
	public MyApplication app;
	private UserPushAdapter adapter;

	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// Falls back to the application object and initialises it when the singleton is not yet
		// set.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// Shown before the layout is set; both request callbacks dismiss it.
		progress = ProgressDialog
				.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_activity_record);
		
		// The title comes from the launching intent when present, otherwise a default is used.
		if (getIntent().getStringExtra("title") != null)
			((TextView) findViewById(R.id.title)).setText(getIntent()
					.getStringExtra("title"));
		else
			((TextView) findViewById(R.id.title)).setText("推送设置");
		

		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type",
				"20");
		map.put("token",
				app.sp.getString("token", null));
		map.put("jsonText", new JSONObject().toString());
		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
				"https://api.example:20008/server/B10001/push/list", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progress.dismiss();
						System.out.println(response);
						try {
							if (response.getString("code").equals("0")) {
								// With code "0" but no push_list key, the list is left untouched
								// and no message is shown.
								if (response.getJSONObject("data")
										.has("push_list")) {
									JSONArray activityList = response
											.getJSONObject("data")
											.getJSONArray("push_list");
									ListView listView = (ListView) findViewById(R.id.listview);
									ArrayList<UserPush> activitys = new ArrayList<>();
									// Each entry must carry push_id, name and val, where name is
									// stored as the push name. A single missing key throws
									// JSONException, and the whole list is skipped.
									for (int i = 0; i < activityList.length(); i++) {
										UserPush record = new UserPush();
										JSONObject recordObj = activityList
												.getJSONObject(i);
										record.setPush_id(recordObj
												.getString("push_id"));
										record.setPush_name(recordObj
												.getString("name"));
										record.setPush_val((recordObj
												.getString("val")));
										
										activitys.add(record);
									}
									// The first successful reply creates the adapter; a later one
									// swaps its items and asks for a redraw.
									if (adapter == null) {
										adapter = new UserPushAdapter(
												UserPushSetActivity.this,
												activitys);
										listView.setAdapter(adapter);
									} else {
										adapter.items = activitys;
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								// Shows the server's info text and closes the screen. If the info
								// key is missing, getString throws first and the screen stays
								// open.
								Const.showToast(UserPushSetActivity.this,
										response.getString("info"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("UserActivityRecordActivity", response.toString());
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(
								UserPushSetActivity.this,
								"");
						error.printStackTrace();
						finish();
					}
				}), "getCode");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Handles clicks by view id; only back does anything, and it closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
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
