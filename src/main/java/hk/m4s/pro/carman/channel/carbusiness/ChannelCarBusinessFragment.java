package hk.m4s.pro.carman.channel.carbusiness;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.view.util.MediaFileManager;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;

/**
 * 车业务：配置的功能插件，点击进入各插件
 */
@SuppressLint("ValidFragment")
public class ChannelCarBusinessFragment extends Fragment {

	private MyApplication app;
	private String title;
	private String[] names;

	@SuppressLint("ValidFragment")
	public ChannelCarBusinessFragment(String title) {
		this.title = title;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		View view = inflater.inflate(R.layout.fragment_channel_car_business, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		names = Const.getCarChannelNames(app.sp);
		if (names == null) {
			names = new String[0];
		}
		final int size = Math.round(40 * app.density);
		GridView grid = (GridView) view.findViewById(R.id.gridview);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), 0, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = (TextView) (convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.grid_item_car, parent, false));
				String name = names[position] + position;
				item.setText(app.sp.getString(name + "_car_label", ""));
				Bitmap icon = MediaFileManager.readBitmap(app, "0", name + Const.CAR_CHANNEL_ICON);
				BitmapDrawable drawable = icon == null ? null : new BitmapDrawable(getResources(), icon);
				if (drawable != null) {
					drawable.setBounds(0, 0, size, size);
				}
				item.setCompoundDrawables(null, drawable, null, null);
				return item;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 同活动详情的插件按钮
				if (names[position].equals("M4S_ChatView")) {
					startActivity(new Intent(getActivity(), SelectUserActivity.class));
				}
			}
		});
		return view;
	}
}
