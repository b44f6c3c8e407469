/*
 * Shows the current city passed as the city extra and lists the cities array resource; tapping one
 * returns its name as the citys extra with RESULT_OK.
 */
package hk.m4s.pro.carman.plugin.differentstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

/**
 * 选择城市：选中的城市以"citys"交回
 */
public class SlectCityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slect_city);
		((TextView) findViewById(R.id.city)).setText("当前城市：" + getIntent().getStringExtra("city"));
		final String[] cities = getResources().getStringArray(R.array.cities);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes cities directly because the adapter was given the same array in
				// the same order.
				setResult(RESULT_OK, new Intent().putExtra("citys", cities[position]));
				finish();
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
		case R.id.back:
			finish();
			break;
		}
	}
}
