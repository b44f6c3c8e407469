/*
 * Lets the user filter by name the type-0 stores that StoresActivity last listed in its static
 * storesSelect. onCreate copies that list into items, which backs the StoresSearchAdapter shown in
 * the list view. The search button rebuilds items from the same static list and notifies the
 * adapter.
 */
package hk.m4s.pro.carman.plugin.stores;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.MyApplication;

import java.util.ArrayList;

public class StoresSearchActivity extends Activity {

	// 数据列表
	private ArrayList<Store> items;

	private ListView listView;
	private StoresSearchAdapter adapter;
	private EditText etSearch;
	private InputMethodManager imm;
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_stores_search);
		listView = (ListView) findViewById(R.id.listview);
		items = new ArrayList<Store>();
		for (Store store : StoresActivity.storesSelect) {
			items.add(store);
		}
		adapter = new StoresSearchAdapter(this, items);
		listView.setAdapter(adapter);
		etSearch = (EditText) findViewById(R.id.stores_search_content);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.stores_search_search:
			// The keyboard is hidden before the list is rebuilt.
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			items.clear();
			// Blank or whitespace-only text restores the full list. Otherwise the match is a
			// case-sensitive substring test on the trimmed text: with names "A店" and "B店", the
			// text " A " keeps one item.
			if (etSearch.getText().toString().trim().equals("")) {
				for (Store store : StoresActivity.storesSelect) {
					items.add(store);
				}
			} else {
				for (Store store : StoresActivity.storesSelect) {
					if (store.name.contains(etSearch.getText().toString().trim())) {
						items.add(store);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
