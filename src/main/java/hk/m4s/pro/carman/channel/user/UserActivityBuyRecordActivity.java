/*
 * Shows the goods the signed-in user has bought. On creation it shows a blocking progress dialog,
 * posts the stored token to the goods-list service, and fills the list from the reply. The
 * response listener is the only place that changes the list and the no-record text, so the layout
 * views must be found before the request is queued. A non-zero code or a network error shows a
 * toast and closes the screen.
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

public class UserActivityBuyRecordActivity extends Activity {
	private MyApplication app;
	private ProgressDialog progress;
	private TextView tvNorecord;
	/**
	 * Kept as a field because the response callback, which runs later, fills it.
	 */
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to the Application object and initialises it with this activity when the
		// shared instance is not yet set, since app.sp is read below for the token.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}

		// Shown before the layout is set; both listeners dismiss it, so every reply path ends the
		// wait.
		progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_buy_record);
		 listView = (ListView) findViewById(R.id.listview);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("我购买的过商品");
		tvNorecord = (TextView) findViewById(R.id.norecord);

		Map<String, String> params = new HashMap<String, String>();
		params.put("device_type", "20");
		// A missing token is sent as null, because null is the default passed here.
		params.put("token", app.sp.getString("token", null));
		// The service takes an empty JSON object, serialised as {}, as its jsonText field.
		JSONObject jsondata = new JSONObject();
		params.put("jsonText", jsondata.toString());
		CustomRequest jsonRequest = new CustomRequest(Request.Method.POST,
				"https://api.carservice.example:20008/server/B10001/shop/goodsList", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progress.dismiss();
						ArrayList<UserGiftRecord> activitys = new ArrayList<UserGiftRecord>();
						try {
							// Code "0" means success; any other code shows the server's info text
							// and finishes the screen.
							if (response.getString("code").equals("0")) {
								tvNorecord.setVisibility(View.GONE);
								// A success reply without goods_list hides the list and shows the
								// no-record text; with goods_list, the list is shown and the text
								// hidden even when the array is empty.
								if(response.getJSONObject("data").has("goods_list")){
									JSONArray activityList = response.getJSONObject("data")
											.getJSONArray("goods_list");
									listView.setVisibility(View.VISIBLE);
									for (int i = 0; i < activityList.length(); i++) {
										UserGiftRecord record = new UserGiftRecord();
										JSONObject recordObj = activityList.getJSONObject(i);
										record.id = recordObj.getString("good_id");
										record.imgUrl = recordObj.getString("image_url");
										record.name = recordObj.getString("good_name");
										record.time = recordObj.getString("get_time");
										record.number = recordObj.getString("good_number");
										// is_get arrives as a string and is trimmed before
										// parsing, so " 1 " becomes 1.
										record.isGet=Integer.parseInt(recordObj.getString("is_get").trim());
										activitys.add(record);
									}
									// 创建自定义Adapter
									UserBuyGoodstRecordAdapter adapter = new UserBuyGoodstRecordAdapter(
											UserActivityBuyRecordActivity.this, activitys);
									listView.setAdapter(adapter);
								}else{
									listView.setVisibility(View.GONE);
									tvNorecord.setVisibility(View.VISIBLE);
								}
							} else {
								Const.showToast(UserActivityBuyRecordActivity.this,
										"读取失败：" + response.getString("info"));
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
						Const.showToast(UserActivityBuyRecordActivity.this, "读取失败");
						error.printStackTrace();
						finish();
					}
				});
		// Sending starts only here, after both listeners are built; the record screen uses the
		// same getCode tag.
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

	/**
	 * Only the back view is handled, and it closes the screen; every other id is ignored.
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
}
