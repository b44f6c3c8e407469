/*
 * Shows third-level models for the parent id passed in the "pid" extra, fetched by a POST through
 * RequestManager while a progress dialog is up. A reply with code "0" is parsed into UserCarType3
 * items and given to UserCarType3Adapter. Any other code, or a network error, shows a toast and
 * closes the screen. Selection state lives in static fields: the adapter writes carTypeNameTmp,
 * carTypeId and ivIcon on each tap. The ok button copies the temporary name into carTypeName and
 * closes every selection screen still open.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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

public class UserCarType3Activity extends Activity {
	public static String carTypeNameTmp = "";	//选择过程中的名称记录
	/**
	 * The confirmed full name. It is set only when ok is pressed after a row was tapped, and
	 * UserCarType1Adapter resets it at the start of a new choice.
	 */
	public static String carTypeName = "";
	/**
	 * Icon of the currently selected row. Null means nothing is selected yet, which the ok handler
	 * checks. Being static, it outlives the activity until onCreate resets it.
	 */
	public static ImageView ivIcon;
	/**
	 * Asset file name of the chosen first-level logo, written by UserCarType1Adapter.
	 */
	public static String logo;
	public static String carTypeId = "";
	public MyApplication app;
	public ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the Application object and initialises it when the singleton is not
		// available.
		app = MyApplication.getInstance();
		if(app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// Drops any selection left from an earlier visit, so ok cannot pass until a row of this
		// list is tapped.
		ivIcon = null;
		// Both reply callbacks dismiss this dialog, whichever way the request ends.
		progress = ProgressDialog.show(this, null, "正在读取，请稍候...");
		setContentView(R.layout.activity_user_car_type3);
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		try {
			// The body goes as a JSON string holding pid. If building it throws, the request is
			// sent without jsonText.
			map.put("jsonText", new JSONObject().put("pid", getIntent().getStringExtra("pid")).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Volley delivers both callbacks on the main thread, so they may touch views and finish
		// the activity directly.
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, "https://interface.example:20008/server/B10001/car/getCarStyle", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				progress.dismiss();
				try {
					if(response.getString("code").equals("0")) {
						// Expects data.carstyle_list. A missing key throws JSONException, which is
						// caught below and leaves the list empty while the screen stays open.
						JSONArray arrTypes = response.getJSONObject("data").getJSONArray("carstyle_list");
						ListView listView = (ListView) findViewById(R.id.listview);
						ArrayList<UserCarType3> carType3s = new ArrayList<UserCarType3>();
						for(int i = 0; i < arrTypes.length(); i++){
							UserCarType3 type3 = new UserCarType3();
							JSONObject type3Obj = arrTypes.getJSONObject(i);
							type3.id = type3Obj.getString("id");
							type3.name = type3Obj.getString("carstype_name");
							type3.year = type3Obj.getString("carstype_year");
							carType3s.add(type3);
						}
						// The adapter reads carTypeNameTmp now, so the prefix written by
						// UserCarType2Adapter before starting this screen is what it captures.
						UserCarType3Adapter adapter = new UserCarType3Adapter(UserCarType3Activity.this, carType3s);
						listView.setAdapter(adapter);
					}else {
						Const.showToast(UserCarType3Activity.this, "读取失败：" + response.getString("info"));
						// A non-zero code closes the screen after the toast, returning to the
						// second-level list.
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("UserCarType3Activity", response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				// Network failures show a generic message and close the screen just like a bad
				// code.
				Const.showToast(UserCarType3Activity.this, "读取失败");
				error.printStackTrace();
				finish();
			}
		}), "getCode");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Handles the back and ok views; any other id falls through the switch and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.ok:
				// A null ivIcon means no row was tapped since onCreate, so the name is not
				// committed.
				if(ivIcon == null)
					Const.showToast(this, "请选择车款");
				else{
					// Commits the name built by the adapter and clears the temporary copy so the
					// next choice starts empty.
					carTypeName = carTypeNameTmp;
					carTypeNameTmp = "";
					finish();
					// Closes the earlier selection screens when their instances are still set.
					if(UserCarType2Activity.instance != null)
						UserCarType2Activity.instance.finish();
					if(UserCarType1Activity.instance != null)
						UserCarType1Activity.instance.finish();
				}
				break;
		}
	}

}
