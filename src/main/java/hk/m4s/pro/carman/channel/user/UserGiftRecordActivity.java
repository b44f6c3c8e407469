/*
 * Shows the user's gift redemption list. onCreate shows a progress dialog and posts a request
 * carrying the stored token. On a success code it builds one UserGiftRecord per entry of
 * data.gift_list and hands the list to a UserGiftRecordAdapter bound to the list view. When
 * gift_list is absent, the no-record text is shown instead. A failure code or a transport error
 * shows a toast and closes the screen.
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

public class UserGiftRecordActivity extends Activity {

	private MyApplication app;
	private TextView tvNorecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// Shown before the layout is set; either the success listener or the error listener
		// dismisses it.
		progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_gift_record);

		((TextView) findViewById(R.id.title)).setText("我兑换过的礼品");
		
		tvNorecord = (TextView) findViewById(R.id.norecord);

		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		JSONObject json = new JSONObject();
		// The body is an empty JSON object; only device_type and token accompany it.
		map.put("jsonText", json.toString());

		RequestManager.addRequest(new CustomRequest(Request.Method.POST,
				"https://api.carapp.example:20008/server/B10001/gift/getConvertList", map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject resp) {
						progress.dismiss();
						try {
							if (resp.getString("code").equals("0")) {
								JSONObject dataObj = resp.getJSONObject("data");
								if(dataObj.has("gift_list")){
									JSONArray jsonArr = dataObj.getJSONArray("gift_list");
									ListView listView = (ListView) findViewById(R.id.listview);
									ArrayList<UserGiftRecord> myList = new ArrayList<UserGiftRecord>();
									// Each entry must carry gift_id, image_url, gift_name,
									// get_time and is_get. A missing key throws JSONException,
									// which abandons the whole list so no adapter is set. The
									// number field is not filled here.
									for (int i = 0; i < jsonArr.length(); i++) {
										UserGiftRecord item = new UserGiftRecord();
										JSONObject job = jsonArr.getJSONObject(i);
										item.id = job.getString("gift_id");
										item.imgUrl = job.getString("image_url");
										item.name = job.getString("gift_name");
										item.time = job.getString("get_time");
										// 领取状态，决定列表中的图标与时间标题
										item.isGet = Integer.parseInt(job.getString("is_get").trim());
										myList.add(item);
									}
									
									UserGiftRecordAdapter adapter = new UserGiftRecordAdapter(
											UserGiftRecordActivity.this, myList);
									listView.setAdapter(adapter);
									
									// An empty gift_list array still hides the no-record text and
									// binds an empty adapter.
									tvNorecord.setVisibility(View.GONE);
								} else {
									tvNorecord.setVisibility(View.VISIBLE);
								}
							} else {
								Const.showToast(UserGiftRecordActivity.this,
										"读取失败：" + resp.getString("info"));
								finish();
							}
						} catch (JSONException e) {
							// After a parse failure the dialog is already dismissed and the screen
							// stays open, with neither the list nor the no-record text updated.
							e.printStackTrace();
						}
						Log.e("UserGiftRecordActivity", resp.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Const.showToast(UserGiftRecordActivity.this, "读取失败");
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
	 * Only the back view is handled, and it closes the screen.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	private ProgressDialog progress;

}
