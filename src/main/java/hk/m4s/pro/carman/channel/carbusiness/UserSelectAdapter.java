/*
 * Shows one row per adviser CarBean with a name and a head picture, reusing inflated rows. A tap
 * goes to the fragment's intents, which opens the chat with that adviser's im key, name and phone.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.List;

/**
 * 一组顾问，点击与之聊天
 */
public class UserSelectAdapter extends BaseAdapter {

	private ChannelSelectUserFragent context;
	private List<CarBean> list;

	public UserSelectAdapter(ChannelSelectUserFragent context, List<CarBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_select, parent, false);
		}
		final CarBean user = list.get(position);
		((TextView) convertView.findViewById(R.id.user_name)).setText(user.getCar_selectuser());
		NetworkImageView head = (NetworkImageView) convertView.findViewById(R.id.user_head);
		// The default avatar shows while the picture loads and when loading fails; a null head
		// URL, from a missing logo, leaves it in place.
		head.setDefaultImageResId(R.drawable.user_avatar_big);
		head.setErrorImageResId(R.drawable.user_avatar_big);
		head.setImageUrl(user.getCar_user_head(), RequestManager.getImageLoader());
		// The listener is set on every bind, so a recycled row always opens the adviser it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.intents(user.getIm_key(), user.getCar_selectuser(), user.getTel());
			}
		});
		return convertView;
	}
}
