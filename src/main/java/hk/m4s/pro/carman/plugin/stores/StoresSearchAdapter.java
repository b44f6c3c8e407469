/*
 * Lists stores found by a search with name and address; tapping one ends the hosting activity with
 * RESULT_OK and only the store's id as extra.
 */
package hk.m4s.pro.carman.plugin.stores;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

import java.util.ArrayList;

/**
 * 商户搜索结果：点选的商户交回地图
 */
public class StoresSearchAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<Store> items;

	public StoresSearchAdapter(Activity context, ArrayList<Store> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_stores_search, null);
		}
		// Final so the click listener below captures this row's store.
		final Store store = items.get(position);
		((TextView) convertView.findViewById(R.id.store_name)).setText(store.name);
		((TextView) convertView.findViewById(R.id.store_addr)).setText(store.addr);
		// Set again on every call; a recycled row would otherwise keep the listener of the store
		// it showed earlier.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the id is sent back, with no coordinates.
				context.setResult(Activity.RESULT_OK, new Intent().putExtra("id", store.id));
				context.finish();
			}
		});
		return convertView;
	}
}
