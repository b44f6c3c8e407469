/*
 * Binds a list of value-card consume records to a ListView, one row per record. A row is inflated
 * only when convertView is null. Its four TextViews are cached in a ViewHolder kept as the row
 * tag, and later calls read them back from the tag. Each field is shown with a leading space.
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

public class UserWalletValuecardConsumeAdapter extends BaseAdapter {
	/**
	 * Used only as the context for LayoutInflater.from.
	 */
	private UserWalletValueCardActivity context;
	/**
	 * The same list the activity built; the adapter reads it and never changes it.
	 */
	private ArrayList<UserWalletValuecardConsume> items;

	public UserWalletValuecardConsumeAdapter(UserWalletValueCardActivity context,
			ArrayList<UserWalletValuecardConsume> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	private class ViewHolder {
		TextView tvTime;
		TextView tvContent;
		TextView tvMoney;
		TextView tvCom;
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, which is why InflateParams is suppressed.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_valuecard_consume, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.user_wallet_valuecard_consume_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.user_wallet_valuecard_consume_content);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.user_wallet_valuecard_consume_money);
			holder.tvCom = (TextView) convertView.findViewById(R.id.user_wallet_valuecard_consume_com);
			convertView.setTag(holder);
		}
		// Guards the items.get below; a position outside the list returns the row with its old
		// texts.
		if (position < items.size()) {

			UserWalletValuecardConsume item = items.get(position);
			TextView tvTime = ((ViewHolder) convertView.getTag()).tvTime;
			tvTime.setText(" " + item.time);
			TextView tvContent = ((ViewHolder) convertView.getTag()).tvContent;
			// A null content, from an entry without consume_content, shows a single space instead
			// of " null".
			if(item.content!=null){
				tvContent.setText(" " + item.content);
			}else{
				tvContent.setText(" " );
			}
			TextView tvMoney = ((ViewHolder) convertView.getTag()).tvMoney;
			tvMoney.setText(" " + item.money);
			TextView tvCom = ((ViewHolder) convertView.getTag()).tvCom;
			// comName is never null when it comes from the activity, so a missing shop shows as a
			// single space.
			tvCom.setText(" " + item.comName);

		}
		return convertView;
	}

}
