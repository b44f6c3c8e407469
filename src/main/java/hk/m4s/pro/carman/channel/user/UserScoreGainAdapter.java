/*
 * Binds UserScoreGain entries to rows that show the time, reason and points. It uses the same
 * holder pattern as the spent-points adapter: views are found once per inflated row and kept in
 * the row's tag.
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

public class UserScoreGainAdapter extends BaseAdapter {

	private UserScoreActivity context;

	private ArrayList<UserScoreGain> items;

	public UserScoreGainAdapter(UserScoreActivity context,
			ArrayList<UserScoreGain> items) {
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

		// Only new rows get a holder; recycled rows keep the one set when they were inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_user_score_gain, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.score_gain_time);
			holder.tvScore = (TextView) convertView
					.findViewById(R.id.score_gain_score);
			holder.tvReason = (TextView) convertView
					.findViewById(R.id.score_gain_reason);
			convertView.setTag(holder);
		}

		// A position beyond the list leaves the row's old text in place rather than throwing.
		if (position < items.size()) {
			final UserScoreGain item = items.get(position);

			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			tvTime.setText(item.time);
			TextView tvScore = ((ViewHolder) convertView.getTag()).tvScore;
			// A unit suffix is appended to the points string, so "5" shows as "5分".
			tvScore.setText(item.score + "分");
			TextView tvReason = ((ViewHolder) convertView.getTag()).tvReason;
			tvReason.setText(item.reason);

		}
		return convertView;
	}

	/**
	 * Caches the three text views of one row.
	 */
	private class ViewHolder {
		TextView tvTime;
		TextView tvScore;
		TextView tvReason;
	}

}
