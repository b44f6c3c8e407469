/*
 * Binds UserScoreConsume entries to rows that show the reason, day, time and points. Views are
 * looked up once per inflated row and kept in a ViewHolder tag, which later binds read back.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

import java.util.ArrayList;

public class UserScoreConsumeAdapter extends BaseAdapter {

	private UserScoreActivity context;

	/**
	 * The list passed in by UserScoreActivity; getCount and every bind read it directly.
	 */
	private ArrayList<UserScoreConsume> items;

	public UserScoreConsumeAdapter(UserScoreActivity context,
			ArrayList<UserScoreConsume> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Only a freshly inflated row gets a holder; a recycled row already carries the one from
		// its earlier inflation.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_user_score_consume, null);
			ViewHolder holder = new ViewHolder();
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.score_consume_content);
			holder.tvDay = (TextView) convertView
					.findViewById(R.id.score_consume_day);
			holder.tvMinute = (TextView) convertView
					.findViewById(R.id.score_consume_minute);
			holder.tvScore = (TextView) convertView
					.findViewById(R.id.score_consume_score);
			convertView.setTag(holder);
		}

		// A position past the end leaves the row's previous text in place instead of throwing.
		if (position < items.size()) {
			final UserScoreConsume item = items.get(position);

			TextView tvContent = ((ViewHolder) convertView.getTag()).tvContent;
			tvContent.setText(item.content);
			TextView tvDay = ((ViewHolder) convertView.getTag()).tvDay;
			tvDay.setText(item.day);
			TextView tvScore = ((ViewHolder) convertView.getTag()).tvScore;
			// A unit suffix is appended to the points, so "10" shows as "10分".
			tvScore.setText(item.score + "分");
			TextView tvMinute = ((ViewHolder) convertView.getTag()).tvMinute;
			tvMinute.setText(item.minute);
		}
		return convertView;
	}

	/**
	 * Caches the four text views of one row.
	 */
	private class ViewHolder {
		TextView tvContent;
		TextView tvDay;
		TextView tvMinute;
		TextView tvScore;
	}

}
