/*
 * Binds UserGiftRecord items to list rows. Each new row is inflated once, with a ViewHolder cached
 * in its tag. Reused rows are refilled with the item's image, name and time, plus a status icon
 * and time title chosen from isGet. Images load through the shared Volley ImageLoader from
 * RequestManager.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;

public class UserGiftRecordAdapter extends BaseAdapter {

	private UserGiftRecordActivity context;

	/**
	 * The list passed in by the activity; count and rows are read from it on every call.
	 */
	private ArrayList<UserGiftRecord> items;

	private ImageLoader imageLoader;

	public UserGiftRecordAdapter(UserGiftRecordActivity context, ArrayList<UserGiftRecord> items) {
		this.context = context;
		this.items = items;
		imageLoader = RequestManager.getImageLoader();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return getView(position, null, null);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh view is inflated and given a holder. A recycled convertView already carries
		// one in its tag, so the code below casts getTag() directly.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_gift_record, null);
			ViewHolder holder = new ViewHolder();
			holder.ivImg = (NetworkImageView) convertView.findViewById(R.id.gift_record_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.gift_record_name);
			holder.tvTimeTitle = (TextView) convertView.findViewById(R.id.gift_record_time_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.gift_record_time);
			holder.ivIsGet = (ImageView) convertView.findViewById(R.id.gift_record_isget);
			convertView.setTag(holder);
		}
		// A position past the end of the list gets the view back without being filled.
		if (position < items.size()) {
			UserGiftRecord item = items.get(position);

			NetworkImageView ivImg = ((ViewHolder) convertView.getTag()).ivImg;
			// The default image shows while loading and on error. A null or blank URL instead
			// clears the image, so a recycled row does not keep the previous item's picture.
			if (item.imgUrl != null && !item.imgUrl.trim().equals("")) {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				ivImg.setErrorImageResId(R.drawable.activity_default);
				ivImg.setImageUrl(item.imgUrl, imageLoader);
			} else {
				ivImg.setImageUrl(null, imageLoader);
			}
			
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);
			
			TextView tvTimeTitle = ((ViewHolder) convertView.getTag()).tvTimeTitle;
			
			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			tvTime.setText(item.time);
			
			ImageView ivIsGet = ((ViewHolder) convertView.getTag()).ivIsGet;
			// Values 0 and 2 share the same time title, each with its own icon, and 1 uses its own
			// icon and title. Any other value leaves the recycled row's icon and title as they
			// were.
			switch(item.isGet){
			case 0:
				ivIsGet.setImageResource(R.drawable.gift_card0);
				tvTimeTitle.setText("兑换时间：");
				break;
			case 1:
				ivIsGet.setImageResource(R.drawable.gift_card1);
				tvTimeTitle.setText("领取时间：");
				break;
			case 2:
				ivIsGet.setImageResource(R.drawable.gift_card2);
				tvTimeTitle.setText("兑换时间：");
				break;
			}
		}
		return convertView;
	}

	private class ViewHolder {
		NetworkImageView ivImg;
		TextView tvName;
		TextView tvTime;
		TextView tvTimeTitle;
		ImageView ivIsGet;
	}

}
