/*
 * Shows the user's points: the current balance plus two lists, one of points spent and one of
 * points earned. onCreate posts the score-info request and then, without waiting for its reply,
 * the earned-records request, both with the stored token. The info reply fills the balance and the
 * spent list, and hides the spent section when that list is empty. The records reply fills the
 * earned list. Only the records callbacks dismiss the progress dialog and close the screen on
 * failure; a failed info request just shows a toast.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.InnerListView;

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

public class UserScoreActivity extends Activity {

	private MyApplication app;

	private ProgressDialog progress;

	/**
	 * Container for the spent list, shown only when that list has entries.
	 */
	LinearLayout consume_layout;

	/**
	 * listView1 holds spent entries and listView2 holds earned entries.
	 */
	InnerListView listView1;
	InnerListView listView2;

	ScrollView myScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_score);
		((TextView) findViewById(R.id.title)).setText(getIntent()
				.getStringExtra("title"));

		consume_layout = (LinearLayout) findViewById(R.id.consume_layout);
		myScroll = (ScrollView) findViewById(R.id.myScroll);
		myScroll.smoothScrollTo(0, 20);
		listView1 = (InnerListView) findViewById(R.id.listview1);
		listView2 = (InnerListView) findViewById(R.id.listview2);

		listView1.setFocusable(false);
		listView2.setFocusable(false);

		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		map.put("jsonText", new JSONObject().toString());
		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
				"https://api.example:20008/server/B10001/score/getScoreInfo", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("code").equals("0")) {
								System.out.println(response);
								// A missing left_score leaves the balance view as laid out.
								if (response.getJSONObject("data").has("left_score")) {
									TextView tvScore = (TextView) findViewById(R.id.user_score_score);
									tvScore.setText(response.getJSONObject("data")
											.getString("left_score"));
								}
								if (response.getJSONObject("data").has(
										"consume_score_list")) {
									JSONArray consumeList = response.getJSONObject(
											"data").getJSONArray(
											"consume_score_list");
									ArrayList<UserScoreConsume> consumes = new ArrayList<>();
									for (int i = 0; i < consumeList.length(); i++) {
										UserScoreConsume consume = new UserScoreConsume();
										JSONObject recordObj = consumeList
												.getJSONObject(i);
										// The first space-separated part of consume_time becomes
										// day and the second becomes minute, so "d t" gives day
										// "d" and minute "t". A value with no space has no second
										// part, and indexing it throws
										// ArrayIndexOutOfBoundsException, which the JSONException
										// handler does not catch.
										String[] time = recordObj
												.getString("consume_time")
												.split(" ");
										consume.day = time[0];
										consume.minute = time[1];
										// Each entry must also carry consume_reason and
										// consume_score. A missing key throws JSONException and
										// leaves the section as it was.
										consume.content = recordObj
												.getString("consume_reason");
										consume.score = recordObj
												.getString("consume_score");
										consumes.add(consume);
									}

									// An empty consume_score_list hides the section, as does a
									// reply without that key.
									if (consumes.size() > 0) {
										consume_layout
												.setVisibility(View.VISIBLE);
									} else {
										consume_layout.setVisibility(View.GONE);
									}

									UserScoreConsumeAdapter adapter = new UserScoreConsumeAdapter(
											UserScoreActivity.this, consumes);
									listView1.setAdapter(adapter);
								} else {
									consume_layout.setVisibility(View.GONE);
								}
							} else {
								// A code other than "0" only shows the server's info text; unlike
								// the records request, this path keeps the screen open.
								Const.showToast(UserScoreActivity.this,
										response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("UserGiftRecordActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Does not dismiss the progress dialog; that is left to the records
						// request's callbacks.
						Const.showToast(UserScoreActivity.this, "读取失败");
						error.printStackTrace();
					}
				}), "getCode");

		getGainRecord();
	}

	/**
	 * Requests the earned-points records with last_id "0" and fills listView2. It also owns
	 * dismissing the progress dialog, so it must run for the dialog to go away.
	 */
	private void getGainRecord() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		try {
			map.put("jsonText", new JSONObject().put("last_id", "0").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
				"https://api.example:20008/server/B10001/score/getScoreRecord", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed here before parsing, whether or not the reply reports success.
						progress.dismiss();
						try {
							if (response.getString("code").equals("0")) {
								// With code "0" but no get_score_list key, the earned list stays
								// empty and no message is shown.
								if (response.getJSONObject("data").has(
										"get_score_list")) {
									JSONArray gainList = response.getJSONObject(
											"data")
											.getJSONArray("get_score_list");
									ArrayList<UserScoreGain> gains = new ArrayList<>();
									// Each entry needs get_time, get_reason and get_score. One
									// missing key throws JSONException, and no adapter is set.
									for (int i = 0; i < gainList.length(); i++) {
										UserScoreGain gain = new UserScoreGain();
										JSONObject recordObj = gainList
												.getJSONObject(i);
										gain.time = recordObj
												.getString("get_time");
										gain.reason = recordObj
												.getString("get_reason");
										gain.score = recordObj
												.getString("get_score");
										gains.add(gain);
									}

									UserScoreGainAdapter adapter = new UserScoreGainAdapter(
											UserScoreActivity.this, gains);
									listView2.setAdapter(adapter);
								}
							} else {
								// Shows the server's info with a failure prefix and closes the
								// screen. This also drops any balance the info reply has already
								// shown.
								Const.showToast(UserScoreActivity.this,
										"读取失败：" + response.getString("info"));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("UserGiftRecordActivity", response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(UserScoreActivity.this, "读取失败");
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
	 * Back closes the screen; the rule view opens UserScoreRuleActivity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.user_score_rule:
			Intent intent = new Intent(UserScoreActivity.this,
					UserScoreRuleActivity.class);
			startActivity(intent);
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
