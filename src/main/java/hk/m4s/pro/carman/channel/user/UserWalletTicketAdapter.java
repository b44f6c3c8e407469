/*
 * Binds UserWalletTicket items to list rows showing a year header, the ticket name, its month-day
 * validity and a coloured state label. A tap opens a detail screen chosen by the ticket's state.
 * As in the other wallet adapters, row views are inflated once and their TextViews are cached in a
 * ViewHolder kept in the view's tag. The year header appears only at the start of each run of
 * equal validYear values, so tickets of one year are grouped only when the activity supplies them
 * adjacently.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

import java.util.ArrayList;

public class UserWalletTicketAdapter extends BaseAdapter {
	
	private UserWalletTicketActivity context; // 运行上下文
	private ArrayList<UserWalletTicket> items;
	
	public UserWalletTicketAdapter(UserWalletTicketActivity context, ArrayList<UserWalletTicket> items){
		this.context = context;

		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the ticket object itself, unlike the count-card adapter.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView tvYear;
		TextView tvName;
		TextView tvValid;
		TextView tvState;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_wallet_ticket, null);
			ViewHolder holder = new ViewHolder();
			holder.tvYear = (TextView) convertView.findViewById(R.id.wallet_ticket_year);
			holder.tvName = (TextView) convertView.findViewById(R.id.wallet_ticket_name);
			holder.tvValid = (TextView) convertView.findViewById(R.id.wallet_countcard_validtime);
			holder.tvState = (TextView) convertView.findViewById(R.id.wallet_ticket_state);
			convertView.setTag(holder);
		}
		// Positions past the end of the list return the recycled view unchanged.
		if (position < items.size()) {
			final UserWalletTicket item = items.get(position);
			// With years A, A, B, the header shows at positions 0 and 2 and is hidden at 1.
			TextView tvYear = ((ViewHolder) convertView.getTag()).tvYear;
			// 与上一项同一年份时不重复显示年份
			if(position!=0&&item.validYear.equals(items.get(position-1).validYear)){
				tvYear.setVisibility(View.GONE);
			}else{
				// Visibility is set again here because a recycled row may have had its header
				// hidden.
				tvYear.setText(item.validYear);
				tvYear.setVisibility(View.VISIBLE);
			}
			TextView tvName = ((ViewHolder) convertView.getTag()).tvName;
			tvName.setText(item.name);
			TextView tvValid = ((ViewHolder) convertView.getTag()).tvValid;
			tvValid.setText(item.validMonthDay);
			TextView tvState = ((ViewHolder) convertView.getTag()).tvState;
			// Colours are ARGB; 0x33ffffff is a faint white used for both used and expired. A
			// state outside "0" to "3" keeps the text and colour of the recycled row.
			if(item.state.equals("0")){
				tvState.setTextColor(0xff00ff00);
				tvState.setText("未使用");
			}else if(item.state.equals("1")){
				tvState.setTextColor(0x33ffffff);
				tvState.setText("已使用");
			}else if(item.state.equals("2")){
				tvState.setText("已转赠");
				tvState.setTextColor(0xffeb6100);
			}else if(item.state.equals("3")){
				tvState.setTextColor(0x33ffffff);
				tvState.setText("已过期");
			}
			// A new listener is set on every bind, replacing the one left by a recycled row and
			// capturing this position's item.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					// States "0" and "3" share the first detail screen; "3" adds the expired flag,
					// which hides its share button.
					if(item.state.equals("0")){
						intent = new Intent(UserWalletTicketAdapter.this.context, UserWalletTicketDetail1Activity.class);
					}else if(item.state.equals("1")){
						intent = new Intent(UserWalletTicketAdapter.this.context, UserWalletTicketDetail2Activity.class);
					}else if(item.state.equals("2")){
						intent = new Intent(UserWalletTicketAdapter.this.context, UserWalletTicketDetail3Activity.class);
					}else if(item.state.equals("3")){
						intent = new Intent(UserWalletTicketAdapter.this.context, UserWalletTicketDetail1Activity.class);
						intent.putExtra("expired", true);
					}
					// Every detail screen receives the ticket id under "id", which it posts to the
					// server.
					intent.putExtra("id", item.id);
					UserWalletTicketAdapter.this.context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

}
