/*
 * Lists second-level entries under company headers. On a tap, it either completes the selection at
 * this level or opens the third level. The name prefix comes from UserCarType2Activity.carTypeTmp,
 * read once in the constructor, so that field must be set before this adapter is built.
 * UserCarType1Adapter sets it on tap.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

import java.util.ArrayList;

public class UserCarType2Adapter extends BaseAdapter {
	private UserCarType2Activity context;
	private ArrayList<UserCarType2> items;
	/**
	 * A snapshot of the first-level name taken at construction. Later writes to carTypeTmp,
	 * including the reset below, do not change it.
	 */
	String name;

	public UserCarType2Adapter(UserCarType2Activity context, ArrayList<UserCarType2> items) {
		this.context = context;
		this.items = items;
		name = UserCarType2Activity.carTypeTmp;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_car_type2, null);
			ViewHolder holder = new ViewHolder();
			holder.tvCompany = (TextView)convertView.findViewById(R.id.user_car_type2_company);
			holder.tvName = (TextView)convertView.findViewById(R.id.user_car_type2_name);
			convertView.setTag(holder);
		}
		// A position past the list end gets the bare row, with no data and no listener.
		if(position < items.size()){
			final UserCarType2 item = items.get(position);
			TextView tvCompany = ((ViewHolder)convertView.getTag()).tvCompany;
			// Same grouping rule as the first level, keyed on company. A header shows at position
			// 0 and wherever company differs from the previous row, and is hidden otherwise, so
			// recycled rows do not keep a stale header.
			if(position == 0 || !items.get(position - 1).company.equals(item.company)) {
				tvCompany.setText(item.company);
				tvCompany.setVisibility(View.VISIBLE);
			} else
				tvCompany.setVisibility(View.GONE);
			TextView tvName = ((ViewHolder)convertView.getTag()).tvName;
			tvName.setText(item.name);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the exact value "1" ends the choice here. Null and every other value
					// take the same path to UserCarType3Activity.
					String selectCarType = context.getIntent().getStringExtra("selectCarType");
					if (selectCarType != null) {
						if (selectCarType.equals("1")) {
							// Builds the full name from three parts. For example, first-level "A",
							// company "B" and name "C" give "A/B/C". The temporary prefix is then
							// cleared.
							UserCarType2Activity.carName = name + "/" + item.company + "/" + item.name;
							UserCarType2Activity.carId = item.id;
							UserCarType2Activity.carTypeTmp = "";
							// Closes this screen, and the first-level screen if its instance is
							// still set, so both selection screens leave together.
							context.finish();
							if (UserCarType1Activity.instance != null) {
								UserCarType1Activity.instance.finish();
							}
						} else {
							// The third-level prefix leaves out the company, for example "A/C".
							// The entry id is sent as "pid" for the server query.
							UserCarType3Activity.carTypeNameTmp = name + "/" + item.name;
							Intent intent = new Intent(context, UserCarType3Activity.class);
							intent.putExtra("pid", item.id);
							context.startActivity(intent);
						}
					}else {
						UserCarType3Activity.carTypeNameTmp = name + "/" + item.name;
						Intent intent = new Intent(context, UserCarType3Activity.class);
						intent.putExtra("pid", item.id);
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder{
		TextView tvCompany;
		TextView tvName;
	}

}
