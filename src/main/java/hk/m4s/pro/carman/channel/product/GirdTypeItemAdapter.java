/*
 * Binds ShopBeen items to grid cells. Each logo loads from its URL through Volley's
 * NetworkImageView with the shared image loader, and the name, price and old price show with a "¥"
 * prefix. Cells are recycled, so getView sets every view it uses again on each bind.
 */
package hk.m4s.pro.carman.channel.product;

import android.content.Context;
import android.graphics.Paint;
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
 * A cell of the goods grid: logo, name, price and the old price struck through.
 */
public class GirdTypeItemAdapter extends BaseAdapter {
	public List<ShopBeen> list;
	private Context context;

	public GirdTypeItemAdapter(Context context, List<ShopBeen> list) {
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
		// Ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_shop, parent, false);
		}
		ShopBeen been = list.get(position);
		NetworkImageView logo = (NetworkImageView) convertView.findViewById(R.id.goods_logo);
		// A placeholder is shown while the logo loads and when loading fails, so a recycled cell
		// doesn't show the previous goods' logo.
		logo.setDefaultImageResId(R.drawable.activity_default);
		logo.setErrorImageResId(R.drawable.activity_default);
		// Giving a recycled NetworkImageView a new URL drops its request for the old one.
		logo.setImageUrl(been.getUrl(), RequestManager.getImageLoader());
		((TextView) convertView.findViewById(R.id.goods_name)).setText(been.getName());
		((TextView) convertView.findViewById(R.id.goods_price)).setText("¥" + been.getNewprice());
		TextView oldprice = (TextView) convertView.findViewById(R.id.goods_oldprice);
		oldprice.setText("¥" + been.getOldprice());
		// OR-ing the flag keeps the other paint flags, and setting it again on a recycled cell
		// changes nothing.
		oldprice.setPaintFlags(oldprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		return convertView;
	}
}
