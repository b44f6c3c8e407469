/*
 * Binds gift records of a transferred ticket to recycled rows. Each UserWalletTicketPresent fills
 * the time, receiver phone and receiver name.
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
 * 已转赠卡券的转赠记录list
 */
public class UserWalletTicketPresentAdapter extends BaseAdapter {

	private UserWalletTicketDetail3Activity context;
	private ArrayList<UserWalletTicketPresent> items;

	public UserWalletTicketPresentAdapter(UserWalletTicketDetail3Activity context, ArrayList<UserWalletTicketPresent> items) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_ticket_present, null);
		}
		// A position past the list leaves the row unbound.
		if (position < items.size()) {
			UserWalletTicketPresent item = items.get(position);
			((TextView) convertView.findViewById(R.id.user_wallet_ticket_present_time)).setText(" " + item.time);
			((TextView) convertView.findViewById(R.id.user_wallet_ticket_present_tel)).setText(" " + item.getterTel);
			((TextView) convertView.findViewById(R.id.user_wallet_ticket_present_name)).setText(" " + item.getterName);
		}
		return convertView;
	}

}
