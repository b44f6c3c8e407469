/*
 * Lets the user search, by name, the shops currently drawn on the map in DifferentStoreActivity.
 * The static storesSelected list is copied into items when the screen opens. Each search rebuilds
 * items from that list. The shared list is only read here, never changed.
 */
package hk.m4s.pro.carman.plugin.differentstore;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.MyApplication;

import java.util.ArrayList;

public class StoresSearchActivity extends Activity {

	private EditText etSearch;
	private ListView listView;
	private ArrayList<Store> items;
	private StoresSearchAdapters adapter;
	private TextView norecord;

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
		this.setContentView(R.layout.activity_stores_search);
		listView = (ListView) findViewById(R.id.listview);
		norecord = (TextView) findViewById(R.id.norecord);

		// items is a copy, so filtering never alters the shops DifferentStoreActivity is showing.
		items = new ArrayList<Store>();
		items.clear();
		for (Store store : DifferentStoreActivity.storesSelected) {
			items.add(store);
		}
		adapter = new StoresSearchAdapters(this, items);
		listView.setAdapter(adapter);

		etSearch = (EditText) findViewById(R.id.stores_search_content);
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Handles taps by view id. The search button hides the keyboard and rebuilds items, and the
	 * back button closes the screen.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.stores_search_search:
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			items.clear();

			// Blank or whitespace-only text restores every shown shop. Otherwise a shop matches
			// when its name contains the trimmed text, case-sensitive; for example, "Car" matches
			// "Car Wash" but not "car wash".
			if (etSearch.getText().toString().trim().equals("")) {
				for (Store store : DifferentStoreActivity.storesSelected) {
					items.add(store);
				}
			} else {
				for (Store store : DifferentStoreActivity.storesSelected) {
					if (store.name.contains(etSearch.getText().toString().trim())) {
						items.add(store);
					}
				}
			}
			adapter.notifyDataSetChanged();
			// The empty-result label is shown only after a search that finds nothing.
			if (items.size() > 0) {
				norecord.setVisibility(View.GONE);
			} else {
				norecord.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
