/*
 * Binds UserActivityRecord rows to list items that show an image, a title, a join time and a
 * category label. A row view is inflated only when no recycled view is offered, and its child
 * views are cached in a ViewHolder tag, so reuse only rebinds data. Images load through the shared
 * Volley ImageLoader taken from RequestManager.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;

public class UserActivityRecordAdapter extends BaseAdapter {
	private UserActivityRecordActivity context;
	private ArrayList<UserActivityRecord> items;
	private ImageLoader imageLoader;

	public UserActivityRecordAdapter(UserActivityRecordActivity context, ArrayList<UserActivityRecord> items) {
		this.context = context;
		this.items = items;
		// Fetched once in the constructor, so every row shares one image loader.
		this.imageLoader = RequestManager.getImageLoader();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getView(position,null,null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row gets a new holder; a recycled convertView already carries one in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_activity_record, null);
			ViewHolder holder = new ViewHolder();
			holder.ivImg = (NetworkImageView) convertView.findViewById(R.id.activity_record_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.activity_record_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.activity_record_time);
			holder.tvType = (TextView) convertView.findViewById(R.id.activity_record_type);
			convertView.setTag(holder);
		}
		// A position at or past the list size returns the row without binding data.
		if (position < items.size()) {
			final UserActivityRecord item = items.get(position);
			NetworkImageView ivImg=((ViewHolder)convertView.getTag()).ivImg;
			// Blank or whitespace-only URLs skip loading, and passing null clears any URL a
			// recycled row still had.
			if (item.imgUrl != null && !item.imgUrl.trim().equals("")) {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				ivImg.setErrorImageResId(R.drawable.activity_default);
				ivImg.setImageUrl(item.imgUrl, imageLoader);
			} else {
				ivImg.setImageUrl(null, imageLoader);
			}
			TextView tvName =((ViewHolder)convertView.getTag()).tvName;
			// Concatenating with an empty string shows a null name as the text null.
			tvName.setText(item.name+"");
			TextView tvTime =((ViewHolder)convertView.getTag()).tvTime;
			tvTime.setText(item.time+"");
			// Codes 1 to 4 map to four category labels; any other code, including the default "0",
			// leaves the label empty.
			String type = "";
			if (item.type.equals("1")) {
				type = "领取类";
			} else if (item.type.equals("2")) {
				type = "支付类";
			} else if (item.type.equals("3")) {
				type = "报名类";
			} else if (item.type.equals("4")) {
				type = "关爱类";
			}
			TextView tvType =((ViewHolder)convertView.getTag()).tvType;
			tvType.setText(type);
			
		}
		return convertView;
	}

	private class ViewHolder {
		NetworkImageView ivImg;
		TextView tvName;
		TextView tvTime;
		TextView tvType;
	}
}
