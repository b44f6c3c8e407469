/*
 * Searches goods by name and shows the results in a grid. A press of the search button hides the
 * keyboard and, if the box is not empty, getSearch posts the query while a progress dialog shows.
 * The raw reply goes to dataHandler as message 1, which parses it into ShopBeen items, fills or
 * refreshes the grid adapter and shows or hides the no-record text. Tapping a cell opens
 * GoodsEventCarActivity with that item's fields and closes this screen. progress is set by
 * getSearch before any message reaches dataHandler.
 */
package hk.m4s.pro.carman.channel.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopSearchActivity extends Activity {
	
	private ProgressDialog progress;
	private GridView listView;
	private List<ShopBeen> list;
	/**
	 * Built on the first successful reply, then reused by swapping its list.
	 */
	private GirdTypeItemAdapter adapter;
	private MyApplication app;
	private TextView norecord;
	private EditText etSearch;
	private InputMethodManager imm;
	
	/**
	 * Receives the unparsed reply text posted by getSearch under what 1; other message codes are
	 * ignored.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				// Dismissed before parsing, so the dialog closes even when the reply cannot be
				// parsed.
				progress.dismiss();
				if (response_str != null) {
					try {
						System.out.println(response_str.toString());
						list = new ArrayList<ShopBeen>();
						JSONObject jo = new JSONObject(response_str);
						// Read before the code check, so a reply without a data object throws
						// here, is caught below, and leaves the grid and no-record text as they
						// were.
						JSONObject rep = jo.getJSONObject("data");
						// jo.get returns the raw JSON value, so only the string "0" or "1"
						// matches; any other code only closes the dialog.
						if (jo.get("code").equals("0")) {
							JSONArray arrays = rep.getJSONArray("shop_list");
							for (int i = 0; i < arrays.length(); i++) {
								JSONObject obj = arrays.getJSONObject(i);
								ShopBeen item = new ShopBeen();
								item.setName(obj.getString("title"));
								// Price falls back in order: discount_price first, then
								// temporary_price; with neither, the new price stays unset. For
								// example, an entry with discount_price 80 and temporary_price 95
								// shows 80.
								if (obj.has("discount_price")) {
									item.setNewprice(obj
											.getString("discount_price"));
								} else if (obj.has("temporary_price")) {
									item.setNewprice(obj
											.getString("temporary_price"));
								}
								if (obj.has("people_number")) {
									item.setCounts(obj.getString("people_number"));
								}
								// These four keys are required: if any is missing, getString
								// throws, the loop stops, and the adapter keeps its earlier
								// contents.
								item.setOldprice(obj.getString("old_price"));
								item.setShop_id(obj.getString("shop_id"));
								item.setWeb_url(obj.getString("web_url"));
								item.setUrl(obj.getString("logo"));
								list.add(item);
							}
							// Later replies keep the same adapter instance, which the click
							// listener reads from.
							if (adapter == null) {
								adapter = new GirdTypeItemAdapter(app, list);
								listView.setAdapter(adapter);
							} else {
								adapter.list = list;
								adapter.notifyDataSetChanged();
							}
							// An empty shop_list still reaches here, so zero results show the
							// no-record text.
							if(list.size()>0){
								norecord.setVisibility(View.GONE);
							} else {
								norecord.setVisibility(View.VISIBLE);
							}
						} else if (jo.get("code").equals("1")) {
							norecord.setVisibility(View.VISIBLE);
							Toast.makeText(app, jo.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					norecord.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Intent goosIntent;
			goosIntent = new Intent(ShopSearchActivity.this,
					GoodsEventCarActivity.class);
			// Without an adapter the intent is still started, only with no extras.
			if (adapter != null) {
				ShopBeen been = adapter.list.get(position);
				goosIntent.putExtra("shop_id", been.getShop_id());
				goosIntent.putExtra("url", been.getWeb_url());
				goosIntent.putExtra("title", been.getName());
				goosIntent.putExtra("price", been.getNewprice());
				goosIntent.putExtra("image", been.getUrl());
				// The whole item is passed as well, so ShopBeen must fit one of the putExtra
				// overloads, such as Serializable or Parcelable.
				goosIntent.putExtra("been", been);
			}
			startActivity(goosIntent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Falls back to the Application object and initialises it when no shared instance exists
		// yet.
		app = MyApplication.getInstance();
		if(app==null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_shop_search);

		listView = (GridView) findViewById(R.id.listview);
		listView.setOnItemClickListener(clickItem);
		norecord = (TextView) findViewById(R.id.norecord);
		etSearch = (EditText)findViewById(R.id.stores_search_content);
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.stores_search_search:
			// The keyboard is hidden first, so it closes whether or not the search goes ahead.
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			// Only an exactly empty box is rejected; a query of spaces is still sent.
			if(etSearch.getText().toString().equals("")){
				Toast.makeText(app, "请输入要查找的商品", Toast.LENGTH_SHORT).show();
			} else {
				getSearch();
			}
			break;
		}
		 
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void getSearch() {
		progress = ProgressDialog.show(this, null, "正在获取，请稍候...");
		String url = "https://interface.example:20008/server/B10001/shop/search";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Forwards the reply unparsed, so all parsing and view updates happen in
						// dataHandler.
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the dialog closes; the grid and no-record text keep
						// their previous state.
						progress.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					// The query goes into a JSON object under name, and that object's text is sent
					// as the jsonText form field, e.g. {"name":"tyre"}.
					jsondata.put("name", etSearch.getText().toString());
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		// The arguments are the initial timeout, retry count and backoff multiplier, taken from
		// Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
