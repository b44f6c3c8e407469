/*
 * Adapts a list of RepairCar to checked rows, showing each car's name with a tick on any car whose
 * checked flag is set.
 */
package hk.m4s.pro.carman.channel.repair;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * The user's cars for the workshop video: the plate, checked on the chosen car.
 */
public class RepariCarVideoAdapters extends BaseAdapter {
	/**
	 * getCount and getView read this list directly, so edits to it show after
	 * notifyDataSetChanged.
	 */
	public ArrayList<RepairCar> items;
	private Context context;

	public RepariCarVideoAdapters(Context context, ArrayList<RepairCar> items) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform layout's root is a CheckedTextView, which makes the casts below valid;
			// recycled rows skip the inflate.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_checked, parent, false);
		}
		RepairCar car = items.get(position);
		((CheckedTextView) convertView).setText(car.name);
		((CheckedTextView) convertView).setChecked(car.checked);
		return convertView;
	}
}
