/*
 * Backs the tag grid with one recycled TextView cell per UsedBeen. color_bg starts at 0, so the
 * first tag is highlighted until the fragment sets another position and calls
 * notifyDataSetChanged.
 */
package hk.m4s.pro.carman.channel.usedcar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

import java.util.List;

/**
 * The tag tabs of a channel: one cell a tag, the chosen one (color_bg) highlighted.
 */
public class UsedCarAdapter extends BaseAdapter {
	/**
	 * Public so the fragment can read a tapped tag's id by position.
	 */
	public List<UsedBeen> list;
	/** position of the chosen tag */
	public int color_bg;
	private final LayoutInflater inflater;

	public UsedCarAdapter(Context context, List<UsedBeen> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.item_used_tag, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.used_tag_name);
		name.setText(list.get(position).getNames());
		boolean chosen = position == color_bg;
		// Colours are set on every bind, not only when a cell is inflated, because a recycled cell
		// may last have shown the chosen tag.
		name.setBackgroundColor(chosen ? 0xFFF08300 : Color.WHITE);
		name.setTextColor(chosen ? Color.WHITE : 0xFF333333);
		return convertView;
	}
}
