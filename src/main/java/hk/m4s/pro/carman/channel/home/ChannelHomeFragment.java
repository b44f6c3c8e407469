/*
 * Builds the home tab: the title, the stored city, a phone button, a banner pager filled from the
 * server, a grid and a list of configured plug-ins. Both plug-in views use PluginAdapter over name
 * arrays from Const. A tap turns the plug-in name into a screen through pluginIntent. The list's
 * web entries are the exception: they open WebActivity with title, top, bottom and url read from
 * app.sp under that entry's key. getMainPage runs on every onCreateView and fills the pager only
 * when the reply has code "0" and the fragment is still attached.
 */
package hk.m4s.pro.carman.channel.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.viewpagerindicator.TabPageIndicator;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.activity.MyActivity;
import hk.m4s.pro.carman.channel.activity.MyActivityActivity;
import hk.m4s.pro.carman.channel.carbusiness.SelectUserActivity;
import hk.m4s.pro.carman.channel.insurance.InsuranceActivity;
import hk.m4s.pro.carman.channel.photoview.PhotoActivity;
import hk.m4s.pro.carman.channel.product.ProduceActivity;
import hk.m4s.pro.carman.channel.repair.OrderRepairActivity;
import hk.m4s.pro.carman.channel.sos.SOSActivity;
import hk.m4s.pro.carman.channel.usedcar.UsedCarActivity;
import hk.m4s.pro.carman.channel.web.WebActivity;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.plugin.differentstore.DifferentStoreActivity;
import hk.m4s.pro.carman.plugin.service.ServiceActivity;
import hk.m4s.pro.carman.plugin.stores.StoresActivity;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;
import hsl.p2pipcam.activity.AddVideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home tab: the city, the banner of activities, the grid of the configured plug-ins and the list below it.
 */
@SuppressLint("ValidFragment")
public class ChannelHomeFragment extends Fragment {

	private MyApplication app;
	/**
	 * Shown in the header text view; the no-argument constructor sets it to "首页".
	 */
	private String title;
	private TextView tvCity;
	private ViewPager pager;
	private TabPageIndicator indicator;

	/**
	 * Android recreates fragments through the no-argument constructor, so a title passed here is
	 * lost on recreation and becomes "首页". The lint warning about that is suppressed.
	 */
	@SuppressLint("ValidFragment")
	public ChannelHomeFragment(String title) {
		this.title = title;
	}

	public ChannelHomeFragment() {
		title = "首页";
	}

	/**
	 * The screen of a plug-in by its name, as the activity detail's buttons map them; null for one without a screen.
	 */
	public static Intent pluginIntent(Context context, String plugin, String label) {
		// Compares plugin with each Const name in turn, and the first match picks the screen; for
		// example CHANNEL_NAME_RESCUE gives an intent for SOSActivity with extra title=label.
		// plugin must be non-null, because equals is called on it.
		Class<?> screen = null;
		if (plugin.equals(Const.CHANNEL_NAME_STORES)) {
			screen = StoresActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_DIFFERENTSTORE)) {
			screen = DifferentStoreActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_SERVICE)) {
			screen = ServiceActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_ACTIVITY)) {
			screen = MyActivityActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_ChatView)) {
			screen = SelectUserActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_OrderRepairView)) {
			screen = OrderRepairActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_RESCUE)) {
			screen = SOSActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_InsuranceView)) {
			screen = InsuranceActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_PhotoView)) {
			screen = PhotoActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_ProductView)) {
			screen = ProduceActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_CARHOME)) {
			screen = AddVideoActivity.class;
		} else if (plugin.equals(Const.CHANNEL_NAME_UsedCarView)) {
			screen = UsedCarActivity.class;
		}
		// An unknown name gives null rather than an intent, so callers such as open must check the
		// result before startActivity.
		return screen == null ? null : new Intent(context, screen).putExtra("title", label);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Same fallback as in the activities: use the Application object and initialise it when no
		// instance is registered.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		View view = inflater.inflate(R.layout.fragment_channel_home, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		tvCity = (TextView) view.findViewById(R.id.home_city);
		// Called only after tvCity is found, so the stored city shows at once.
		setCity();
		view.findViewById(R.id.home_tel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), TelActivity.class).putExtra("title", "服务电话"));
			}
		});
		pager = (ViewPager) view.findViewById(R.id.home_top_pager);
		indicator = (TabPageIndicator) view.findViewById(R.id.home_top_indicator);

		// A null array from Const becomes an empty adapter through adapter(), so the grid then
		// shows nothing.
		final PluginAdapter middle = adapter(Const.getHomeChannelNames(app.sp), Const.CHANNEL_HOME_LABEL, Const.HOME_CHANNEL_ICON);
		GridView grid = (GridView) view.findViewById(R.id.home_grid);
		grid.setAdapter(middle);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The stored label of the tapped position is passed on as the title extra of the
				// opened screen.
				open(middle.getItem(position), middle.label(position));
			}
		});

		final PluginAdapter bottom = adapter(Const.getHome1ChannelNames(app.sp), Const.CHANNEL_HOME1_LABEL, Const.HOME1_CHANNEL_ICON);
		ListView list = (ListView) view.findViewById(R.id.home_list);
		list.setAdapter(bottom);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String plugin = bottom.getItem(position);
				// Web entries take their settings from keys built from bottom.key(position), the
				// plug-in name followed by its index. For a web entry at position 2, the key is
				// CHANNEL_NAME_WEB's value followed by "2". Title and url default to "", and top
				// and bottom default to "1".
				if (plugin.equals(Const.CHANNEL_NAME_WEB)) {
					String key = bottom.key(position);
					startActivity(new Intent(getActivity(), WebActivity.class)
							.putExtra("title", app.sp.getString(key + Const.SP_CONFIG_HOME1_URL_TITLE, ""))
							.putExtra("top", app.sp.getString(key + Const.SP_CONFIG_HOME1_URL_TOP, "1"))
							.putExtra("bottom", app.sp.getString(key + Const.SP_CONFIG_HOME1_URL_BOTTOM, "1"))
							.putExtra("url", app.sp.getString(key + Const.SP_CONFIG_HOME1_URL_URL, "")));
				} else {
					open(plugin, bottom.label(position));
				}
			}
		});
		getMainPage();
		return view;
	}

	private PluginAdapter adapter(String[] names, String labelKey, String iconFile) {
		// A null names array is replaced by an empty one, so PluginAdapter always gets an array.
		return new PluginAdapter(getActivity(), app, names == null ? new String[0] : names, labelKey, iconFile);
	}

	private void open(String plugin, String label) {
		Intent intent = pluginIntent(getActivity(), plugin, label);
		// Names that pluginIntent doesn't know are ignored without any message.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Shows the stored city of the user's position.
	 */
	public void setCity() {
		// tvCity is null until onCreateView has run, so an earlier call changes nothing.
		if (tvCity != null) {
			tvCity.setText(app.sp.getString("city", ""));
		}
	}

	/**
	 * The banner: the activities of the home page.
	 */
	private void getMainPage() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		// Sends an empty JSON object "{}" as jsonText.
		map.put("jsonText", new JSONObject().toString());
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, Const.SERVER_HOST + Const.COMID + Const.API_URL_GET_HOME, map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Code "4" asks for a new login. Only the "0" branch checks that the
							// fragment is still attached before it touches views and the fragment
							// manager.
							if (response.getString("code").equals("4")) {
								app.reLogin(getActivity());
							} else if (response.getString("code").equals("0") && getActivity() != null) {
								JSONArray array = response.getJSONObject("data").getJSONArray("activity_list");
								ArrayList<MyActivity> items = new ArrayList<MyActivity>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									MyActivity item = new MyActivity();
									item.id = obj.getString("activity_id");
									item.type = obj.getString("type");
									item.title = obj.getString("title");
									item.time = obj.getString("vaild_time");
									// Keeps only the text before the first space; a value without
									// a space is kept whole.
									if (item.time.contains(" ")) {
										item.time = item.time.substring(0, item.time.indexOf(" "));
									}
									item.imgUrl = obj.getString("image_url");
									item.url = obj.getString("url");
									// Only the string "1" counts as joined; any other value gives
									// false.
									item.isJoin = obj.getString("is_join").equals("1");
									// Buttons are stored as the string {"buttons":[...]} only when
									// the list is present; otherwise the field keeps MyActivity's
									// default.
									if (obj.has("custom_button_list")) {
										item.buttons = new JSONObject().put("buttons", obj.getJSONArray("custom_button_list")).toString();
									}
									// These optional fields become null when absent, instead of
									// throwing like the getString calls above.
									item.goods_id = obj.optString("goods_id", null);
									item.max_mun = obj.optString("max_number", null);
									item.temporary_price = obj.optString("goods_pay", null);
									items.add(item);
								}
								// The pager needs its adapter before setViewPager, because the
								// indicator reads that adapter to build its tabs. Each reply
								// replaces both.
								pager.setAdapter(new HomeTopFragmentAdapter(getFragmentManager(), items));
								indicator.setViewPager(pager);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged, so the banner stays as it was.
						error.printStackTrace();
					}
				}), "getCode");
	}
}
