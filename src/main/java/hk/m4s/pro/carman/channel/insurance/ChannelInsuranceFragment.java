/*
 * Shows insurance products grouped by tag, with a grid of tag tabs on top and a pull-to-refresh,
 * paged list below. onCreateView requests the tag list, and its response builds the tabs and loads
 * the first tag's products. Tapping a tab, pulling down or pulling up requests products again
 * through getCarList. Both network responses are posted to dataHandler, whose message code (1 for
 * tags, 2 for products) picks the parser. tag_id holds the current tag, isLoad tells whether the
 * next product response replaces or extends the rows, last_id is the paging cursor and totalCount
 * caps loading more.
 */
package hk.m4s.pro.carman.channel.insurance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerGridView;
import com.view.util.XListView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.usedcar.UsedBeen;
import hk.m4s.pro.carman.channel.usedcar.UsedCarAdapter;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public final class ChannelInsuranceFragment extends Fragment implements
		View.OnClickListener, XListView.IXListViewListener {
	View view;
	private XListView listview1;
	private ImageButton back_btn;
	private List<UsedBeen> list;
	private List<InsuranceBeen> uList;
	private Context context;
	private MyApplication app;
	/**
	 * Paging cursor sent with each product request. "0" asks for the first page, and after a
	 * response it holds the insurance_id of that page's last row.
	 */
	private String last_id = "0";
	/**
	 * True while a load-more is pending, so the next product response appends to the shown rows
	 * instead of replacing them.
	 */
	boolean isLoad = false;
	/**
	 * Number of products the server reports for the current tag, compared with the shown row count
	 * to decide whether pull-up loading stays enabled.
	 */
	int totalCount = 0;
	private InnerGridView show_tabs;
	private UsedCarAdapter adapter;
	private InsuranceItemAdapter uAdapter;
	/**
	 * Heading shown in the title view; the one-argument constructor replaces it.
	 */
	private String title = "金融保险";

	public ChannelInsuranceFragment() {

	}

	public ChannelInsuranceFragment(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// app is used in the request parameters of getTagList and getCarList, so it must be set
		// before onCreateView sends the first request.
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}

		view = inflater.inflate(R.layout.activity_insurance, container, false);

		back_btn = (ImageButton) view.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);
		context = getActivity();
		back_btn.setOnClickListener(this);
		show_tabs = (InnerGridView) view.findViewById(R.id.show_tabs);

		listview1 = (XListView) view.findViewById(R.id.listviews);
		listview1.setOnItemClickListener(clickItem);
		show_tabs.setOnItemClickListener(clickItems);
		// Pull-up loading stays off until a product response shows that fewer rows are displayed
		// than totalCount.
		listview1.setPullLoadEnable(false);
		listview1.setXListViewListener(this);

		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(title);

		// Resets the refresh and load-more indicators and stamps the refresh time before the first
		// request goes out.
		onLoad();
		getTagList();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
	}

	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			String url = null;
			String tel = null;
			Intent carIntent = new Intent(getActivity(), InDetilActivity.class);
			if (uAdapter != null) {
				// The clicked position is one ahead of the adapter index, so position 1 maps to
				// the first product. If no products have loaded, the detail screen starts with
				// null tel and url.
				InsuranceBeen beens = uAdapter.list.get(arg2 - 1);
				url = beens.getWeb_url();
				tel = beens.getTel();
				carIntent.putExtra("insurance_type_id", beens.getInsurance_type_id());
				carIntent.putExtra("insurance_id", beens.getInsurance_id());
			}
			carIntent.putExtra("tel", tel);
			carIntent.putExtra("url", url);
			startActivity(carIntent);
		}

		
	};
	AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Picking a tab starts again from the first page, highlights the tab through color_bg
			// and makes its tag the current tag_id.
			isLoad = false;
			if (adapter != null) {
				UsedBeen been = adapter.list.get(arg2);
				adapter.color_bg = arg2;
				adapter.notifyDataSetChanged();
				tag_id = been.getTag_id();
			}
			// If the tab adapter is null, the request goes out with the previous tag_id.
			getCarList(tag_id);
		}

	};

	/**
	 * Tag of the selected tab, used by every product request, including refresh and load-more.
	 */
	private String tag_id;
	// what == 1: tag list response, what == 2: insurance list response
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				// A response whose code is "0" rebuilds the tab list, code "1" shows the server's
				// info text, and a malformed response is only logged.
				String response_str = (String) msg.obj;
				if (null != response_str) {
					try {
						System.out.println(response_str.toString());
						list = new ArrayList<UsedBeen>();
						JSONObject jo = new JSONObject(response_str);
						JSONObject rep = jo.getJSONObject("data");
						if (jo.get("code").equals("0")) {
							JSONArray array = rep.getJSONArray("tag_list");

							// One column per tag, so all tabs sit in a single row.
							show_tabs.setNumColumns(array.length());
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								UsedBeen been = new UsedBeen();
								been.setNames(obj.getString("name"));
								been.setTag_id(obj.getString("tag_id"));
								list.add(been);
							}
							if(adapter==null){			
								adapter = new UsedCarAdapter(context, list);
								show_tabs.setAdapter(adapter);
							}else{
								adapter.list=list;
								adapter.notifyDataSetChanged();
							}
							// After the tabs are built, the first tag is selected and its products
							// are requested, which gives the list its initial content.
							if (list.size() > 0) {
								tag_id = list.get(0).getTag_id();
								getCarList(tag_id);
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				String response_strs = (String) msg.obj;
				if (null != response_strs) {
					try {
						System.out.println(response_strs.toString());
						// This new list holds just this page's rows; the code below decides
						// whether they replace or extend the shown rows.
						uList = new ArrayList<InsuranceBeen>();
						uList.clear();
						JSONObject jo = new JSONObject(response_strs);
						JSONObject rep = jo.getJSONObject("data");
						if (jo.get("code").equals("0")) {
							JSONArray array = rep.getJSONArray("new_list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								InsuranceBeen beens = new InsuranceBeen();
								beens.setNames(obj.getString("title"));
								beens.setTimes(obj.getString("time"));
								beens.setCounts(obj.getString("count"));
								// The last row's id becomes the cursor for the next page, e.g.
								// rows with ids 7, 8 and 9 leave last_id as "9".
								if (i == (array.length() - 1)) {
									last_id = obj.getString("insurance_id");
								}
								beens.setTel(obj.getString("tel"));
								beens.setWeb_url(obj.getString("web_url"));
								beens.setInsurance_id(obj.getString("insurance_id"));
								beens.setInsurance_type_id(obj
										.getString("insurance_type_id"));
								uList.add(beens);
							}
							JSONObject reps = rep.getJSONObject("page_info");
							totalCount = reps.getInt("total_count");
							// The first product response creates the adapter with its rows as they
							// are. While the tag list is not empty, later responses replace the
							// rows on a refresh or tab change, or append them to a copy of the
							// shown rows on a load-more.
							if (uAdapter == null) {
								uAdapter = new InsuranceItemAdapter(context,
										uList);
								listview1.setAdapter(uAdapter);
							} else {
								if (list.size() > 0) {
									if (!isLoad) {
										uAdapter.list = uList;
									} else {
										listview1.setPullLoadEnable(true);
										List<InsuranceBeen> plist = new ArrayList<InsuranceBeen>(
												uAdapter.list);
										plist.addAll(uList);
										uAdapter.list = plist;
									}
								} else {
									listview1.setPullLoadEnable(false);
								}
								uAdapter.notifyDataSetChanged();
							}
						} else if (jo.get("code").equals("1")) {
							Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT)
									.show();
						}
						// Sets the final state of pull-up loading after any parsed response. It is
						// on only while fewer rows are shown than totalCount, e.g. 20 of 45 keeps
						// it on and 45 of 45 turns it off.
						listview1.setPullLoadEnable(uAdapter != null && uAdapter.list.size() < totalCount);
						// Ends the refresh or load-more animation that started this request.
						onLoad();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}

	};

	public void getTagList() {
		// The request body carries the token from shared preferences, device type "20" and an
		// empty JSON object as jsonText.
		String url = "https://interface.example:20008/server/B10001/insurance/tagList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;

						msg.what = 1;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		// The timeout and retry values come from Const and are the same for both requests.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	public void getCarList(final String tag_id) {
		if (!isLoad) {
			// Any request that is not a load-more starts from the first page.
			last_id = "0";
		}
		String url = "https://interface.example:20008/server/B10001/insurance/insuranceList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;

						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
						// On failure the indicators are stopped so the list is not left spinning.
						onLoad();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					// tag_id and last_id travel inside the jsonText JSON string, not as separate
					// form fields.
					jsondata.put("tag_id", tag_id);
					jsondata.put("last_id", last_id);
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	private void onLoad() {
		listview1.stopRefresh();
		listview1.stopLoadMore();
		listview1.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		isLoad = false;
		getCarList(tag_id);
	}

	@Override
	public void onLoadMore() {
		// A load-more request is sent only when an adapter exists and fewer rows are shown than
		// totalCount. Otherwise isLoad stays true until the next refresh or tab click.
		isLoad = true;
		if (uAdapter != null) {
			if (uAdapter.list.size() < totalCount) {
				getCarList(tag_id);
			}
		}
	}
}
