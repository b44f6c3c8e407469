/*
 * Drives the shop tab through one post helper. onCreateView asks for the tag list. showTabs fills
 * the tab row and loads the goods of the selected tag, which is 0 at first, and a tab tap reloads
 * the goods for that tag. The cart button first sends every locally stored cart line to the server
 * and opens GoodsCarActivity once the reply has code "0". post routes each successful reply by the
 * path it was sent to, and the listeners share tagIds, selected and list.
 */
package hk.m4s.pro.carman.channel.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.db.DBManager;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop channel: the goods of the tab chosen, a search and the cart.
 */
@SuppressLint("ValidFragment")
public class ChannelProduceFragment extends Fragment implements View.OnClickListener {
	private MyApplication app;
	private String title = "商城";
	private GridView tabs, grid;
	/**
	 * Index i holds the tag id of tab i; showTabs refills it in the same order as the tab names.
	 */
	private List<String> tagIds = new ArrayList<String>();
	/**
	 * Replaced by showGoods; grid taps index into it, so it must be the list the grid's current
	 * adapter shows.
	 */
	private List<ShopBeen> list = new ArrayList<ShopBeen>();
	/**
	 * Position of the chosen tab. getGoods reads it for the request, and the tab adapter reads it
	 * for the colouring.
	 */
	private int selected;

	public ChannelProduceFragment() {
	}

	public ChannelProduceFragment(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = (MyApplication) getActivity().getApplication();
		View view = inflater.inflate(R.layout.fragment_channel_produce, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		view.findViewById(R.id.shop_search).setOnClickListener(this);
		view.findViewById(R.id.shop_car).setOnClickListener(this);
		tabs = (GridView) view.findViewById(R.id.show_tabs);
		grid = (GridView) view.findViewById(R.id.listview);
		tabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Set before getGoods, so both the request and the highlighted tab follow the
				// tapped one.
				selected = position;
				getGoods();
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ShopBeen been = list.get(position);
				Intent intent = new Intent(getActivity(), GoodsEventCarActivity.class);
				intent.putExtra("shop_id", been.getShop_id());
				intent.putExtra("url", been.getWeb_url());
				intent.putExtra("title", been.getName());
				intent.putExtra("price", been.getNewprice());
				intent.putExtra("image", been.getUrl());
				// Compiles only because ShopBeen is Serializable or Parcelable, the object types
				// putExtra accepts.
				intent.putExtra("been", been);
				startActivity(intent);
			}
		});
		post(Const.API_URL_SHOP_TAGLIST, new JSONObject());
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_search:
			startActivity(new Intent(getActivity(), ShopSearchActivity.class));
			break;
		case R.id.shop_car:
			// the server's cart takes the local one before it is shown
			JSONArray cart = new JSONArray();
			// Each stored row becomes a pair [shop_id, number]; rows A×1 and B×3 give
			// [[A,1],[B,3]]. cart_info carries that array's string form, not a nested array.
			for (ShopBeen been : DBManager.getDBManager(app).findBrandAll()) {
				cart.put(new JSONArray().put(been.getShop_id()).put(been.getNumber()));
			}
			try {
				post(Const.API_URL_SHOP_CAREDIT, new JSONObject().put("cart_info", cart.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private void getGoods() {
		((ArrayAdapter<?>) tabs.getAdapter()).notifyDataSetChanged();
		try {
			post(Const.API_URL_SHOP_INDEX, new JSONObject().put("tag_id", tagIds.get(selected)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * path is final so the listener can compare it to tell which request answered.
	 */
	private void post(final String path, JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		map.put("jsonText", json.toString());
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, Const.SERVER_HOST + Const.COMID + path, map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (getActivity() == null) {
							return; // the tab was closed while it asked
						}
						try {
							if (response.getString("code").equals("4")) {
								app.reLogin(getActivity());
							} else if (!response.getString("code").equals("0")) {
								// Toasts use the application context, which stays valid even if
								// the screen closes.
								Const.showToast(app, response.getString("info"));
							} else if (path.equals(Const.API_URL_SHOP_TAGLIST)) {
								showTabs(response.getJSONObject("data").getJSONArray("tag_list"));
							} else if (path.equals(Const.API_URL_SHOP_INDEX)) {
								showGoods(response.getJSONObject("data").getJSONArray("shop_list"));
							} else {
								// Any other successful path, which among these calls is only
								// API_URL_SHOP_CAREDIT, opens the cart.
								startActivity(new Intent(getActivity(), GoodsCarActivity.class));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// This listener has no attachment check; it shows the toast through app.
						Const.showToast(app, "网络异常，请稍后再试");
					}
				}), "getCode");
	}

	private void showTabs(JSONArray array) throws JSONException {
		List<String> names = new ArrayList<String>();
		// Cleared and refilled in step with names, so tagIds.get(position) matches tab position.
		tagIds.clear();
		for (int i = 0; i < array.length(); i++) {
			tagIds.add(array.getJSONObject(i).getString("tag_id"));
			names.add(array.getJSONObject(i).getString("name"));
		}
		// One column per tag lays the tabs out in one row; at least one column, so an empty tag
		// list still gives a valid count.
		tabs.setNumColumns(Math.max(names.size(), 1));
		tabs.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tab = (TextView) super.getView(position, convertView, parent);
				// The selected tab is orange (0xFF6600) and the rest dark grey, by comparing each
				// position with selected.
				tab.setTextColor(position == selected ? Color.rgb(0xFF, 0x66, 0x00) : Color.DKGRAY);
				return tab;
			}
		});
		// With no tags, no goods request is made and the grid keeps its earlier content.
		if (names.size() > 0) {
			getGoods();
		}
	}

	private void showGoods(JSONArray array) throws JSONException {
		// A new list rather than clear(), so the old adapter's data is not changed under it before
		// the new adapter is set.
		list = new ArrayList<ShopBeen>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			ShopBeen been = new ShopBeen();
			been.setShop_id(obj.getString("shop_id"));
			been.setName(obj.getString("title"));
			been.setNewprice(obj.getString("discount_price"));
			been.setOldprice(obj.getString("old_price"));
			been.setWeb_url(obj.getString("web_url"));
			been.setUrl(obj.getString("logo"));
			list.add(been);
		}
		// The adapter inflates its cells with the application context passed here.
		grid.setAdapter(new GirdTypeItemAdapter(app, list));
	}
}
