/*
 * Shows each WorkBean's name in the platform's simple_list_item_1 row. getItem returns the
 * WorkBean itself, so a click handler can read its keycode by position.
 */
package hk.m4s.pro.carman.channel.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The security questions to pick from, one text a row.
 */
public class WorkAdapter extends BaseAdapter {
	private Context context;
	public List<WorkBean> list;

	public WorkAdapter(Context context, List<WorkBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row keeps the list's layout
			// params.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getName());
		return convertView;
	}
}
