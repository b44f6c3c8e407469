/*
 * Binds UserWalletCountCard records to rows of list_item_user_wallet_countcard, showing name,
 * remaining count and month-day validity. A year heading appears only on the first row of each run
 * of equal validYear values, so grouping relies on the list order from the response. Tapping a row
 * opens UserWalletCountCardDetailActivity with the card id.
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

/**
 * 计次卡list
 */
public class UserWalletCountCardAdapter extends BaseAdapter {

	private ArrayList<UserWalletCountCard> items;
	private UserWalletCountCardActivity context;

	public UserWalletCountCardAdapter(UserWalletCountCardActivity c,
			ArrayList<UserWalletCountCard> items) {
		context = c;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a newly built row view, not the card record.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Holder creation only happens on inflation; recycled rows reuse the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_user_wallet_countcard, null);
			ViewHolder holder = new ViewHolder();
			holder.tvYear = (TextView) convertView.findViewById(R.id.wallet_countcard_year );
			holder.tvName = (TextView) convertView.findViewById(R.id.wallet_countcard_name );
			holder.tvCount = (TextView) convertView.findViewById(R.id.wallet_countcard_leftcount);
			holder.tvValid = (TextView) convertView.findViewById(R.id.wallet_countcard_validtime);
			convertView.setTag(holder);
		}
		if (position < items.size()) {
			final UserWalletCountCard item = items.get(position);
			// 有效年份，与上一项相同时隐藏
			TextView tvYear = ((ViewHolder) convertView.getTag()).tvYear;
			// Compares with the previous item in list order; for years A, A, B the headings show,
			// hide, show. Visibility is set in both branches because recycled rows keep their old
			// state.
			if ( position != 0 && item.validYear.equals( items.get( position - 1 ).validYear ) )
			{
				tvYear.setVisibility( View.GONE );
			} else
			{
				tvYear.setText( item.validYear );
				tvYear.setVisibility( View.VISIBLE );
			}
			//卡的名称
			TextView tvName=((ViewHolder) convertView.getTag()).tvName;
			// Prefixing "" turns a null name into the text "null".
			tvName.setText( "" + item.name );
			//剩余次数
			TextView tvCount=((ViewHolder) convertView.getTag()).tvCount;
			tvCount.setText( item.count );
			//有效日期
			TextView tvValid=((ViewHolder) convertView.getTag()).tvValid;
			tvValid.setText( item.validMonthDay );
			// The listener is replaced on every bind and captures this position's item, so a
			// recycled row opens the card it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, UserWalletCountCardDetailActivity.class);
					intent.putExtra("id", item.id);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvYear,tvName, tvCount,tvValid;
	}

}
