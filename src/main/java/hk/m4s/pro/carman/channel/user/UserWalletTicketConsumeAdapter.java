/*
 * Binds consumption records of a used ticket to recycled rows. Each UserWalletTicketConsume fills
 * three TextViews, looked up on every bind since no holder is kept.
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

/**
 * 已使用卡券的消费记录list，行与计次卡的消费明细相同
 */
public class UserWalletTicketConsumeAdapter extends BaseAdapter {

	private UserWalletTicketDetail2Activity context;
	private ArrayList<UserWalletTicketConsume> items;

	public UserWalletTicketConsumeAdapter(UserWalletTicketDetail2Activity context, ArrayList<UserWalletTicketConsume> items) {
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, which is why InflateParams is suppressed.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_countcard_consume, null);
		}
		// A position past the list leaves the row unbound.
		if (position < items.size()) {
			UserWalletTicketConsume item = items.get(position);
			((TextView) convertView.findViewById(R.id.user_wallet_countcard_consume_time)).setText(" " + item.time);
			((TextView) convertView.findViewById(R.id.user_wallet_countcard_consume_count)).setText(item.count);
			((TextView) convertView.findViewById(R.id.user_wallet_countcard_consume_com)).setText(" " + item.comName);
		}
		return convertView;
	}

}
