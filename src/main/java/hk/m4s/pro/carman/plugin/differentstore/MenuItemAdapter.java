/*
 * Feeds a list of StoreMenu entries, each row showing its menu_img through the shared image
 * loader, with the row at the chosen position coloured blue.
 */
package hk.m4s.pro.carman.plugin.differentstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.List;

/**
 * 异业商户分类菜单：每项一张分类图，选中项高亮
 */
public class MenuItemAdapter extends BaseAdapter {
	private Context context;
	public List<StoreMenu> list;
	/**
	 * -1 matches no position, so no row is highlighted until setSeclection is called.
	 */
	private int selection = -1;

	public MenuItemAdapter(Context context, List<StoreMenu> list) {
		this.context = context;
		this.list = list;
	}

	/** 选中第pos项，-1为不选 */
	public void setSeclection(int pos) {
		selection = pos;
		// Redraws the rows so the old highlight is cleared and the new one shown.
		notifyDataSetChanged();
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_store_menu, null);
		}
		NetworkImageView img = (NetworkImageView) convertView.findViewById(R.id.menu_img);
		// Set on every call, so a recycled row swaps the previous entry's url for this one.
		img.setImageUrl(list.get(position).menu_img, RequestManager.getImageLoader());
		// The background is set in both cases because a recycled row may still carry the highlight
		// of the row it showed before.
		convertView.setBackgroundColor(position == selection ? Color.rgb(0x3A, 0x8E, 0xE6) : Color.TRANSPARENT);
		return convertView;
	}
}
