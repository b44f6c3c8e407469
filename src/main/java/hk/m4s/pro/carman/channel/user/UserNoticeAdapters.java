/*
 * Binds notices for UserNoticesActivity, where item.day carries HTML content rather than a date
 * and is shown rendered in a content line. Read notices are grey and unread ones white and orange,
 * as in the other notice adapter. A tap opens NoticeDetaileActivity with the raw content, title,
 * id and userType; no read request is sent, so isRead only changes if the list is rebuilt.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.notice.NoticeDetaileActivity;
import hk.m4s.pro.carman.channel.notice.UserNoticesActivity;

import java.util.ArrayList;

/**
 * 用户公告adapter
 */
public class UserNoticeAdapters extends BaseAdapter {
	/**
	 * Activity that owns the list and starts the detail screen.
	 */
	private UserNoticesActivity context;
	private ArrayList<UserNotice> items;
	
	public UserNoticeAdapters(UserNoticesActivity context, ArrayList<UserNotice> items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns a newly bound row view for the position, not the UserNotice.
		return getView(position, null, null);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is given and caches the TextViews in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_user_notices, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.notice_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.notice_content);
			holder.tvMinute = (TextView) convertView.findViewById(R.id.notice_minute);
			convertView.setTag(holder);
		}
		// Positions past the end leave the recycled view unbound.
		if (position < items.size()) {
			final UserNotice item = items.get(position);
			TextView tvTitle = ((ViewHolder) convertView.getTag()).tvTitle;
			tvTitle.setText(item.title);
			TextView tvContent = ((ViewHolder) convertView.getTag()).tvContent;
			// day holds HTML here, so it is converted to styled text before display.
			tvContent.setText(Html.fromHtml(item.day));
			TextView tvMinute = ((ViewHolder) convertView.getTag()).tvMinute;
			tvMinute.setText(item.minute);
			// Every colour is set in both branches so recycled rows do not carry over a previous
			// state.
			if (item.isRead) {
				tvTitle.setTextColor(context.getResources().getColor(R.color.gray4));
				tvContent.setTextColor(context.getResources().getColor(R.color.gray4));
				tvMinute.setTextColor(context.getResources().getColor(R.color.gray4));
			} else {
				tvTitle.setTextColor(context.getResources().getColor(R.color.textcolor_white));
				tvContent.setTextColor(context.getResources().getColor(R.color.orange));
				tvMinute.setTextColor(context.getResources().getColor(R.color.orange));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, NoticeDetaileActivity.class);
					// Passes the unconverted HTML string, leaving rendering to the detail screen.
					intent.putExtra("contents", item.day);
					intent.putExtra("title", item.title);
					intent.putExtra("notice_id", item.id);
					// userType is forwarded as notice_type.
					intent.putExtra("notice_type", item.userType);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvMinute;
	}
}
