/*
 * First step of choosing a car type. It loads every brand with its series from the car type API
 * and shows them through UserCarType1Adapter. Each brand's series_list becomes UserCarType2
 * entries in its cb list. The static instance and carType2s are shared with the next step, which
 * lists carType2s for the chosen brand.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.repair.RepairCordActivity;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择车型第一步：品牌
 */
public class UserCarType1Activity extends Activity {
	/**
	 * Points at the live screen. onDestroy clears it only if it still points here, so a newer
	 * screen's reference is not wiped by an older one.
	 */
	public static UserCarType1Activity instance;
	public static ArrayList<UserCarType2> carType2s;	//选中品牌的车系
	public MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		app = MyApplication.getInstance();
		// If the shared application instance is not set, the Application object is cast and
		// initialised here before any request.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_car_type1);
		RepairCordActivity.post(this, ProgressDialog.show(this, null, "正在读取，请稍候..."), Const.API_URL_GET_CAR_TYPE, new JSONObject(), new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) throws JSONException {
				JSONArray brands = data.getJSONArray("brand_list");
				ArrayList<UserCarType1> carType1s = new ArrayList<UserCarType1>();
				// getString and getJSONArray throw JSONException on a missing key, which leaves
				// onReply before the adapter is set.
				for (int i = 0; i < brands.length(); i++) {
					JSONObject brandObj = brands.getJSONObject(i);
					UserCarType1 type1 = new UserCarType1();
					type1.abc = brandObj.getString("abc");
					type1.logo = brandObj.getString("logo");
					type1.name = brandObj.getString("name");
					type1.cb = new ArrayList<UserCarType2>();
					JSONArray series = brandObj.getJSONArray("series_list");
					for (int j = 0; j < series.length(); j++) {
						UserCarType2 type2 = new UserCarType2();
						type2.id = series.getJSONObject(j).getString("id");
						type2.name = series.getJSONObject(j).getString("name");
						type2.company = series.getJSONObject(j).getString("company");
						type1.cb.add(type2);
					}
					carType1s.add(type1);
				}
				((ListView) findViewById(R.id.listview)).setAdapter(new UserCarType1Adapter(UserCarType1Activity.this, carType1s));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only if no newer screen has replaced it.
		if (instance == this)
			instance = null;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.back)
			finish();
	}

}
