/*
 * Fills a grid with the car channel plugins whose names Const reads from app preferences. A tap
 * asks ChannelHomeFragment.pluginIntent for the screen to open and does nothing when it returns
 * null. The title comes from the constructor.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;


import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.home.ChannelHomeFragment;
import hk.m4s.pro.carman.channel.home.PluginAdapter;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;

/**
 * 车业务：配置的功能插件，点击进入各插件
 */
@SuppressLint("ValidFragment")
public class ChannelCarBusinessFragment extends Fragment {

	private MyApplication app;
	private String title;

	@SuppressLint("ValidFragment")
	public ChannelCarBusinessFragment(String title) {
		this.title = title;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = MyApplication.getInstance();
		// When the shared instance is not set, falls back to the Activity's application object and
		// initialises it, so app.sp is usable below.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		View view = inflater.inflate(R.layout.fragment_channel_car_business, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		String[] names = Const.getCarChannelNames(app.sp);
		// A null name list becomes an empty array, so the grid shows no cells instead of the
		// adapter receiving null.
		final PluginAdapter adapter = new PluginAdapter(getActivity(), app, names == null ? new String[0] : names, "_car_label", Const.CAR_CHANNEL_ICON);
		GridView grid = (GridView) view.findViewById(R.id.gridview);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 同活动详情的插件按钮
				Intent intent = ChannelHomeFragment.pluginIntent(getActivity(), adapter.getItem(position), adapter.label(position));
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		return view;
	}
}
