/*
 * Binds stored-value card top-up records to recycled rows. Each row shows a
 * UserWalletValuecardRecharge's time and amount through a ViewHolder kept in the view's tag.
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
 * 储值卡充值记录list
 */
public class UserWalletValuecardRechargeAdapter extends BaseAdapter {
	private UserWalletValueCardActivity context;
	private ArrayList<UserWalletValuecardRecharge> items;

	public UserWalletValuecardRechargeAdapter(UserWalletValueCardActivity context,
			ArrayList<UserWalletValuecardRecharge> items) {
		this.context = context;
		this.items = items;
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

	/**
	 * Created only when a row is inflated; recycled rows reuse the holder from their tag.
	 */
	private class ViewHolder {
		TextView tvTime;
		TextView tvMoney;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, which is why InflateParams is suppressed.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_valuecard_recharge, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.user_wallet_valuecard_recharge_time);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.user_wallet_valuecard_recharge_money);
			convertView.setTag(holder);
		}
		// A position past the list leaves the row unbound; otherwise both values are shown with a
		// leading space.
		if (position < items.size()) {
			UserWalletValuecardRecharge item = items.get(position);
			((ViewHolder) convertView.getTag()).tvTime.setText(" " + item.time);
			((ViewHolder) convertView.getTag()).tvMoney.setText(" " + item.money);
		}
		return convertView;
	}

}
