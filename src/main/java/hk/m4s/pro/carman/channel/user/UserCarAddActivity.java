/*
 * Collects a plate and a car type and posts them to the add-car API. The type is read from the
 * static carTypeName and carTypeId of UserCarType3Activity. Those fields are cleared on create and
 * read into the type field on every resume, so a type chosen in the picker screens shows up when
 * they close. On success the screen returns RESULT_OK.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.repair.RepairCordActivity;
import hk.m4s.pro.carman.main.Const;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加车辆：车牌号和车型（品牌→车系→车款），保存成功后返回RESULT_OK
 */
public class UserCarAddActivity extends Activity {
	private EditText etPlate;
	private TextView tvType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_car_add);
		etPlate = (EditText) findViewById(R.id.user_car_plate);
		tvType = (TextView) findViewById(R.id.user_car_type);
		// Clears any type left in the statics from an earlier visit, so the check in addCar starts
		// from empty.
		UserCarType3Activity.carTypeName = "";
		UserCarType3Activity.carTypeId = "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after each return from the type picker, as well as on first show.
		tvType.setText(UserCarType3Activity.carTypeName);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.user_car_type:
				startActivity(new Intent(this, UserCarType1Activity.class));
				break;
			case R.id.user_car_save:
				addCar();
				break;
		}
	}

	private void addCar() {
		// Trimmed, so a plate of only spaces counts as empty.
		String plate = etPlate.getText().toString().trim();
		if (plate.equals("")) {
			Const.showToast(this, "请输入车牌号");
			return;
		}
		// Only the name is checked; carTypeId is sent as it stands.
		if (UserCarType3Activity.carTypeName.equals("")) {
			Const.showToast(this, "请选择车型");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("car_plate", plate).put("car_type_id", UserCarType3Activity.carTypeId).put("car_type_name", UserCarType3Activity.carTypeName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RepairCordActivity.post(this, ProgressDialog.show(this, null, "正在提交，请稍候..."), Const.API_URL_ADD_CAR, json, new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) {
				Const.showToast(UserCarAddActivity.this, "添加成功");
				// RESULT_OK makes UserCarActivity reload its list for request 1000.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

}
