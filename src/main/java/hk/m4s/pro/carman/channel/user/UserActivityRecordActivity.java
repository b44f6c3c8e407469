/*
 * Lists the activities the signed-in user has joined. It posts the stored token with an empty JSON
 * body to the activity-record service and builds UserActivityRecord rows for
 * UserActivityRecordAdapter. A blocking progress dialog covers the request, and both listeners
 * dismiss it. A non-zero reply code shows the server's info text in a toast and closes the screen;
 * a network error closes it without a message.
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

public class UserActivityRecordActivity extends Activity {
	private MyApplication app;
	private ProgressDialog progress;
	private TextView tvNorecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to the Application object and initialises it with this activity when no
		// shared instance exists, because app.sp supplies the token below.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}

		progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_activity_record);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("我参加过的活动");
		tvNorecord = (TextView) findViewById(R.id.norecord);

		Map<String, String> params = new HashMap<String, String>();
		params.put("device_type", "20");
		// If no token is stored, null is sent, since null is the default given here.
		params.put("token", app.sp.getString("token", null));
		JSONObject jsondata = new JSONObject();
		params.put("jsonText", jsondata.toString());
		CustomRequest jsonRequest = new CustomRequest(Request.Method.POST,
				"https://api.carservice.example:20008/server/B10001/activity/getActivityRecord", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progress.dismiss();
						try {
							// Code "0" is the only success value; any other code toasts the info
							// field and finishes.
							if (response.getString("code").equals("0")) {
								// When activity_list is absent, the only change is that the
								// no-record text is made visible.
								if(response.getJSONObject("data").has("activity_list")){
									JSONArray activityList = response.getJSONObject("data")
											.getJSONArray("activity_list");
									// Looked up inside the callback because the list is not kept
									// as a field; setContentView has already run by the time the
									// reply arrives.
									ListView listView = (ListView) findViewById(R.id.listview);
									ArrayList<UserActivityRecord> activitys = new ArrayList<UserActivityRecord>();
									for (int i = 0; i < activityList.length(); i++) {
										UserActivityRecord record = new UserActivityRecord();
										JSONObject recordObj = activityList.getJSONObject(i);
										record.id = recordObj.getString("activity_id");
										record.imgUrl = recordObj.getString("image_url");
										record.name = recordObj.getString("title");
										record.time = recordObj.getString("join_time");
										// A row without type gets "0", which the adapter shows as
										// an empty category label, and this keeps its equals
										// checks off null.
										if (recordObj.has("type")){
											record.type = recordObj.getString("type");
										} else {
											record.type = "0";
										}
										activitys.add(record);
									}
									// 创建自定义Adapter
									UserActivityRecordAdapter adapter = new UserActivityRecordAdapter(
											UserActivityRecordActivity.this, activitys);
									listView.setAdapter(adapter);
									
									// Visibility follows the parsed count: 0 rows show the
									// no-record text, and 3 rows hide it.
									if (activitys.size() > 0) {
										tvNorecord.setVisibility(View.GONE);
									} else {
										tvNorecord.setVisibility(View.VISIBLE);
									}
								}else{
									tvNorecord.setVisibility(View.VISIBLE);
								}
							} else {
								Const.showToast(UserActivityRecordActivity.this,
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
						// Unlike a non-zero reply code, a transport failure closes the screen with
						// no toast.
						error.printStackTrace();
						finish();
					}
				});
		RequestManager.addRequest(jsonRequest, "getCode");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
