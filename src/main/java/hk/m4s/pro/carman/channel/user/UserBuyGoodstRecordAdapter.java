/*
 * Binds purchase records (UserGiftRecord) to rows with an image, name, purchase time, quantity and
 * a status icon. The image is loaded through the shared Volley ImageLoader from RequestManager.
 * Rows are recycled with a ViewHolder kept in the view's tag.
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

/**
 * 购买商品记录adapter
 */
public class UserBuyGoodstRecordAdapter extends BaseAdapter {

	private UserActivityBuyRecordActivity context;

	private ArrayList<UserGiftRecord> items;

	private ImageLoader imageLoader;

	public UserBuyGoodstRecordAdapter(UserActivityBuyRecordActivity context, ArrayList<UserGiftRecord> items) {
		this.context = context;
		this.items = items;
		// Fetched once and reused for every row's NetworkImageView.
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
		// A holder is created only when a row is inflated; recycled rows reuse the one stored in
		// their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_gift_record, null);
			ViewHolder holder = new ViewHolder();
			holder.ivImg = (NetworkImageView) convertView.findViewById(R.id.gift_record_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.gift_record_name);
			holder.tvTimeTitle = (TextView) convertView.findViewById(R.id.gift_record_time_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.gift_record_time);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.gift_record_number);
			holder.ivIsGet = (ImageView) convertView.findViewById(R.id.gift_record_isget);
			convertView.setTag(holder);
		}
		// A position past the list leaves the view unbound.
		if (position < items.size()) {
			UserGiftRecord item = items.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// A null or blank URL clears the image with setImageUrl(null), so a recycled row does
			// not keep the previous record's picture. Otherwise activity_default is shown while
			// loading and on failure.
			if (item.imgUrl != null && !item.imgUrl.trim().equals("")) {
				holder.ivImg.setDefaultImageResId(R.drawable.activity_default);
				holder.ivImg.setErrorImageResId(R.drawable.activity_default);
				holder.ivImg.setImageUrl(item.imgUrl, imageLoader);
			} else {
				holder.ivImg.setImageUrl(null, imageLoader);
			}
			holder.tvName.setText(item.name);
			holder.tvTimeTitle.setText("购买时间：");
			holder.tvTime.setText(item.time);
			holder.tvNumber.setText("数量：" + item.number);
			// isGet 1 shows buy_card1; any other value shows buy_card0.
			holder.ivIsGet.setImageResource(item.isGet == 1 ? R.drawable.buy_card1 : R.drawable.buy_card0);
		}
		return convertView;
	}

	/**
	 * Caches a row's six views so findViewById runs only on inflation.
	 */
	private class ViewHolder {
		NetworkImageView ivImg;
		TextView tvName;
		TextView tvTime;
		TextView tvTimeTitle;
		TextView tvNumber;
		ImageView ivIsGet;
	}

}
