/*
 * Second step of choosing a car type. It lists UserCarType1Activity.carType2s through
 * UserCarType2Adapter under the title carTypeTmp, reusing the first step's layout.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

/**
 * 选择车型第二步：所选品牌的车系
 */
public class UserCarType2Activity extends Activity {
	public static String carName = "";	//只选车系时的结果
	public static String carId = "";
	public static String carTypeTmp = "";	//所选品牌
	/**
	 * Cleared in onDestroy only while it still points at this screen.
	 */
	public static UserCarType2Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_user_car_type1);
		((TextView) findViewById(R.id.title)).setText(carTypeTmp);
		((ListView) findViewById(R.id.listview)).setAdapter(new UserCarType2Adapter(this, UserCarType1Activity.carType2s));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this)
			instance = null;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.back)
			finish();
	}

}
