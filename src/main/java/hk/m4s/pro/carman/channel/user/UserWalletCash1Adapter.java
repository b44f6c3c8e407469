/*
 * Binds a list of UserWalletCash1 records to rows of list_item_user_wallet_cash1, one row per
 * record. Inflated rows keep their four TextViews in a ViewHolder tag so recycled rows skip
 * findViewById. The owning list is public and read by UserWalletCashActivity to decide whether to
 * show its empty tip.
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
 * 现金list
 */
public class UserWalletCash1Adapter extends BaseAdapter {
	
	private UserWalletCashActivity context;
	public ArrayList<UserWalletCash1> items;
	
	public UserWalletCash1Adapter(UserWalletCashActivity c, ArrayList<UserWalletCash1> items) {
		context = c;
		this.items=items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a newly built row view for the position, not the UserWalletCash1 record.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh inflation creates the holder; a recycled convertView already carries one as
		// its tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_cash1, null);
			ViewHolder holder=new ViewHolder();
			holder.tvTime=(TextView)convertView.findViewById(R.id.wallet_cash_time);
			holder.tvId=(TextView)convertView.findViewById(R.id.wallet_cash_id);
			holder.tvMoney=(TextView)convertView.findViewById(R.id.wallet_cash_money);
			holder.tvContent=(TextView)convertView.findViewById(R.id.wallet_cash_content);
			convertView.setTag(holder);
		}
		// Guards against positions past the list; such a row is returned unchanged.
		if(position<items.size()){
			final UserWalletCash1 item=items.get(position);
			//时间
			TextView tvTime=((ViewHolder) convertView.getTag()).tvTime;
			// Each value gets a leading space, and a null field shows as " null" through string
			// concatenation.
			tvTime.setText( " "+ item.time );
			//id
			TextView tvId=((ViewHolder) convertView.getTag()).tvId;
			tvId.setText( " "+item.id );
			//消费
			TextView tvMoney=((ViewHolder) convertView.getTag()).tvMoney;
			tvMoney.setText( " "+item.money );
			//内容
			TextView tvContent=((ViewHolder) convertView.getTag()).tvContent;
			tvContent.setText( " "+item.content );
			
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvTime,tvId,tvMoney,tvContent;
	}
	
}
