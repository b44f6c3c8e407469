/*
 * Binds a list of count-card consumption records to ListView rows, one record per row, showing its
 * time, count and shop name. A row view is inflated only when no recycled view is passed in. Its
 * three TextViews are then cached in a ViewHolder stored as the view's tag, so each later getView
 * call reads the holder back and only refills the texts. The record list is held by reference
 * exactly as the detail activity passes it in.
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

public class UserWalletCountCardConsumeAdapter extends BaseAdapter {
	
	private UserWalletCountCardDetailActivity context; // 运行上下文
	private ArrayList<UserWalletCountCardConsume> items;
	
	public UserWalletCountCardConsumeAdapter(UserWalletCountCardDetailActivity context, ArrayList<UserWalletCountCardConsume> items){
		this.context = context;

		this.items = items;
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

	private class ViewHolder {
		TextView tvTime;
		TextView tvCount;
		TextView tvCom;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is attached only when inflating; a recycled convertView already carries one
		// from its first bind, which the casts below depend on.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_countcard_consume, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.user_wallet_countcard_consume_time);
			holder.tvCount = (TextView) convertView.findViewById(R.id.user_wallet_countcard_consume_count);
			holder.tvCom = (TextView) convertView.findViewById(R.id.user_wallet_countcard_consume_com);
			convertView.setTag(holder);
		}
		// Positions past the end of the list return the view with whatever text it last held.
		if (position < items.size()) {
			final UserWalletCountCardConsume item = items.get(position);
			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			// Time and shop name get a leading space for layout spacing; the count is set as
			// received.
			tvTime.setText(" " + item.time);
			TextView tvCount = ((ViewHolder) convertView.getTag()).tvCount;
			tvCount.setText(item.count);
			TextView tvCom = ((ViewHolder) convertView.getTag()).tvCom;
			tvCom.setText(" " + item.comName);
		}
		return convertView;
	}

}
