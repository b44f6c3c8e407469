package hk.m4s.pro.carman.channel.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.view.util.MediaFileManager;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.MyApplication;

/**
 * The configured plug-ins of a grid or list: each one's stored label (name+index+labelKey) over its downloaded icon
 * (name+index+iconFile), as UpdateConfigService keeps them.
 */
public class PluginAdapter extends ArrayAdapter<String> {

	private final MyApplication app;
	private final String labelKey;
	private final String iconFile;
	private final int size;

	public PluginAdapter(Context context, MyApplication app, String[] names, String labelKey, String iconFile) {
		super(context, 0, names);
		this.app = app;
		this.labelKey = labelKey;
		this.iconFile = iconFile;
		size = Math.round(40 * app.density);
	}

	/** The name of the plug-in at position and its index: the key of its stored settings. */
	public String key(int position) {
		return getItem(position) + position;
	}

	public String label(int position) {
		return app.sp.getString(key(position) + labelKey, "");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.grid_item_car, parent, false));
		item.setText(label(position));
		Bitmap icon = MediaFileManager.readBitmap(app, "0", key(position) + iconFile);
		BitmapDrawable drawable = icon == null ? null : new BitmapDrawable(getContext().getResources(), icon);
		if (drawable != null) {
			drawable.setBounds(0, 0, size, size);
		}
		item.setCompoundDrawables(null, drawable, null, null);
		return item;
	}
}
