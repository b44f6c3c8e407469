/*
 * Binds a list of InsuranceBeen to rows showing name, time and count. Recycled rows are reused,
 * and all three texts are set again on each bind.
 */
package hk.m4s.pro.carman.channel.insurance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

import java.util.List;

/**
 * The insurance products: title, time and count of each.
 */
public class InsuranceItemAdapter extends BaseAdapter {
	/**
	 * Public and read on every call, so changes to the list show once notifyDataSetChanged is
	 * called.
	 */
	public List<InsuranceBeen> list;
	private final LayoutInflater inflater;

	public InsuranceItemAdapter(Context context, List<InsuranceBeen> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// Ids are positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the row gets the parent's layout
			// params and is not added twice.
			convertView = inflater.inflate(R.layout.list_item_insurance, parent, false);
		}
		InsuranceBeen been = list.get(position);
		((TextView) convertView.findViewById(R.id.insurance_name)).setText(been.getNames());
		((TextView) convertView.findViewById(R.id.insurance_time)).setText(been.getTimes());
		((TextView) convertView.findViewById(R.id.insurance_count)).setText(been.getCounts());
		return convertView;
	}
}
