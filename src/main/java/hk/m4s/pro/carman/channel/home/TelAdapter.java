/*
 * Lists phone entries given as single strings and dials the number of the tapped row. getView
 * splits each string once at the full-width colon "：" into a title and a number.
 */
package hk.m4s.pro.carman.channel.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

/**
 * 公司电话：每项"名称：号码"，点击拨打
 */
public class TelAdapter extends BaseAdapter {
	private Context context;
	private String[] tels;

	public TelAdapter(Context context, String[] tels) {
		this.context = context;
		this.tels = tels;
	}

	@Override
	public int getCount() {
		return tels.length;
	}

	@Override
	public Object getItem(int position) {
		return tels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_tel, null);
		}
		// The limit of 2 keeps later colons in the number: "A：1：2" gives title "A" and number
		// "1：2". A string without "：" becomes the whole title with an empty number.
		String[] item = tels[position].split("：", 2);
		final String tel = item.length > 1 ? item[1] : "";
		((TextView) convertView.findViewById(R.id.tel_title)).setText(item[0]);
		((TextView) convertView.findViewById(R.id.tel_number)).setText(tel);
		// The listener is set again on every bind, so a recycled row dials its current entry and
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call without a confirm screen, which needs the CALL_PHONE
				// permission.
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
			}
		});
		return convertView;
	}
}
