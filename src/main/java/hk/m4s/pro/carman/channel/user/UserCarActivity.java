/*
 * Lists the user's cars from the car API and opens UserCarAddActivity to add one. When that screen
 * finishes with RESULT_OK the list is fetched again. A "title" extra, when present, replaces the
 * layout's title.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.repair.RepairCordActivity;
import hk.m4s.pro.carman.main.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车辆：车牌号和车型，可添加车辆
 */
public class UserCarActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_car);
		if (getIntent().getStringExtra("title") != null)
			((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		getCarList();
	}

	private void getCarList() {
		// The request carries an empty JSON body and a progress dialog shown for its duration.
		RepairCordActivity.post(this, ProgressDialog.show(this, null, "正在读取，请稍候..."), Const.API_URL_GET_CAR, new JSONObject(), new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) throws JSONException {
				JSONArray cars = data.getJSONArray("car_list");
				((ListView) findViewById(R.id.listview)).setAdapter(RepairCordActivity.adapter(UserCarActivity.this, cars, "car_plate", "car_type_name"));
				// The no-record hint is shown only when car_list is empty.
				findViewById(R.id.norecord).setVisibility(cars.length() > 0 ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 matches the request code used to start UserCarAddActivity below. Backing out
		// without saving triggers no reload.
		if (requestCode == 1000 && resultCode == RESULT_OK)
			getCarList();
	}

	/**
	 * Click handler for the back and add buttons; other ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.user_car_add:
				startActivityForResult(new Intent(this, UserCarAddActivity.class), 1000);
				break;
		}
	}

}
