/*
 * Lists third-level models grouped under year headers, each row with a selection icon. Tapping a
 * row appends its name to the prefix captured at construction and records its id. The selected
 * icon then moves from the row held in the static UserCarType3Activity.ivIcon to this one.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

import java.util.ArrayList;

public class UserCarType3Adapter extends BaseAdapter {
	private UserCarType3Activity context;
	private ArrayList<UserCarType3> items;
	/**
	 * The captured prefix, for example "A/C". Every tap rebuilds the name from it, so repeated
	 * taps replace the last part instead of stacking: tapping "X" then "Y" leaves "A/C/Y".
	 */
	private String name;

	public UserCarType3Adapter(UserCarType3Activity context, ArrayList<UserCarType3> items) {
		this.context = context;
		this.items = items;
		name = UserCarType3Activity.carTypeNameTmp;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_car_type3, null);
			ViewHolder holder = new ViewHolder();
			holder.tvYear = (TextView)convertView.findViewById(R.id.user_car_type3_year);
			holder.tvName = (TextView)convertView.findViewById(R.id.user_car_type3_name);
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.user_car_type3_icon);
			convertView.setTag(holder);
		}
		// A position past the list end gets the bare row, with no data or listener.
		if(position < items.size()){
			final UserCarType3 item = items.get(position);
			TextView tvYear = ((ViewHolder)convertView.getTag()).tvYear;
			// A header shows at each change of year, with the year text followed by a suffix. For
			// years 2015, 2015, 2016 it shows at positions 0 and 2.
			if(position == 0 || !items.get(position - 1).year.equals(item.year)) {
				tvYear.setText(item.year + "款");
				tvYear.setVisibility(View.VISIBLE);
			} else
				tvYear.setVisibility(View.GONE);
			TextView tvName = ((ViewHolder)convertView.getTag()).tvName;
			tvName.setText(item.name);
			// Final so the listener can capture this row's icon view.
			final ImageView ivIcon = ((ViewHolder)convertView.getTag()).ivIcon;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserCarType3Activity.carTypeNameTmp = name + "/" + item.name;
					UserCarType3Activity.carTypeId = item.id;
					// Restores the previous selection's unselected image before marking this row.
					// It is null on the first tap after onCreate.
					if(UserCarType3Activity.ivIcon != null)
						UserCarType3Activity.ivIcon.setImageResource(R.drawable.user_car_select);
					ivIcon.setImageResource(R.drawable.user_car_select1);
					UserCarType3Activity.ivIcon = ivIcon;
				}
			});
		}
		return convertView;
	}

	private class ViewHolder{
		TextView tvYear;
		TextView tvName;
		ImageView ivIcon;
	}

}
