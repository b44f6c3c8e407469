/*
 * Binds a list of Gift records to reusable item views and loads each gift's image through the
 * shared Volley image loader. Tapping an item opens GiftDetailActivity with that gift's id, score,
 * stock and detail URL as extras. The owner can replace the public items list and then call
 * notifyDataSetChanged, and getCount and getView read the new list.
 */
package hk.m4s.pro.carman.channel.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.gift.Gift;
import hk.m4s.pro.carman.channel.gift.GiftDetailActivity;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.List;

public class GiftsAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoader;
	/**
	 * NoticeDetaileActivity reassigns this list directly when a later info response arrives, so
	 * getCount and getView always read whichever list was assigned last.
	 */
	public List<Gift> items;

	public GiftsAdapter(Context context, List<Gift> items) {
		this.context = context;
		this.items = items;
		// One image loader is fetched at construction and shared by every row this adapter binds.
		imageLoader = RequestManager.getImageLoader();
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
		// Only a fresh view gets inflated and a ViewHolder tag; recycled views keep theirs, so the
		// tag casts below expect every convertView to come from this adapter.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_buy_score, null);
			ViewHolder holder = new ViewHolder();
			holder.ivImg = (NetworkImageView) convertView.findViewById(R.id.home_gift_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.home_gift_name);
			holder.tvScore = (TextView) convertView.findViewById(R.id.home_gift_score);
			holder.tvLeft = (TextView) convertView.findViewById(R.id.home_gift_yue);
			convertView.setTag(holder);
		}
		// If the position lies past the end of the current list, the view is returned without
		// being bound.
		if (position < items.size()) {
			final Gift item = items.get(position);
			NetworkImageView ivImg = ((ViewHolder) convertView.getTag()).ivImg;
			// A blank or whitespace-only URL goes to the else branch, where setImageUrl(null)
			// clears any image a recycled view still shows; otherwise the default drawable is
			// shown while loading and on error.
			if (item.imgUrl != null && !item.imgUrl.trim().equals("")) {
				ivImg.setDefaultImageResId(R.drawable.activity_default);
				ivImg.setErrorImageResId(R.drawable.activity_default);
				ivImg.setImageUrl(item.imgUrl, imageLoader);
			} else {
				ivImg.setImageUrl(null, imageLoader);
			}
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);
			TextView tvScore = ((ViewHolder) convertView.getTag()).tvScore;
			tvScore.setText(item.score);
			TextView tvLeft = ((ViewHolder) convertView.getTag()).tvLeft;
			tvLeft.setText("库存量："+item.left);
			
			// The listener is set again on every bind, so a recycled view opens the gift now shown
			// in it, captured through the final item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, GiftDetailActivity.class);
					intent.putExtra("id", item.id);
					intent.putExtra("score", item.score);
					intent.putExtra("left", item.left);
					intent.putExtra("url", item.detailUrl);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		NetworkImageView ivImg;
		TextView tvName;
		TextView tvScore;
		TextView tvLeft;
	}

}
