/*
 * Shows a shopping cart screen. On creation it reads optional type, price and maxCount extras and
 * posts a cart-list request through the shared Volley queue. The response string goes to
 * dataHandler, which parses cart_list into GoodsBeen items, sums price times quantity into the
 * total and binds the items to GoodsCarItemAdapter. A select-all toggle kept in ischeck flips
 * every item's check flag and either zeroes or recomputes the total. The checkout button passes
 * the checked items to GoodsorderActivity, and the list field it reads stays null until the first
 * response is parsed.
 */
package hk.m4s.pro.carman.channel.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCarActivity extends Activity implements View.OnClickListener{

	private ImageButton back_btn;
	private LinearLayout check_layout;
	private ImageView select_check;
	public  Button car_shop;
	private TextView total,tips;
	private ListView listview;
	private MyApplication app;
	/**
	 * "1" means every item is selected and "0" means none; it starts at "1" because each parsed
	 * item is marked checked.
	 */
	private String ischeck = "1";
	private GoodsCarItemAdapter adapter;
	private TextView title;
	Context context;
	private ProgressDialog progress;
	/**
	 * These stay empty strings when the intent lacks the extra, so getParams still sends a value
	 * for type and temporary_price.
	 */
	private String type="",price ="";
	public RelativeLayout tops;
	/**
	 * Copied onto each parsed item only when non-empty.
	 */
	private String maxCount="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_car);
		app = MyApplication.getInstance();
		// When the singleton is not set, the Application object is used and initialized here,
		// because getParams later reads app.sp for the token.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}

		tops = (RelativeLayout) this.findViewById(R.id.midllo);
		back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		title = (TextView) this.findViewById(R.id.name);
		back_btn.setOnClickListener(this);
		select_check = (ImageView) this
				.findViewById(R.id.slect_check);
		check_layout = (LinearLayout) this.findViewById(R.id.check_layout);
		total = (TextView) this
				.findViewById(R.id.total);
		tips = (TextView) this
				.findViewById(R.id.tips);
		listview=(ListView) this.findViewById(R.id.listview);
		car_shop = (Button) this.findViewById(R.id.car_shop);
		// Each extra is taken only if present and non-empty; otherwise the "" default is kept.
		if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")){
			type = getIntent().getStringExtra("type");
		}
		if (getIntent().getStringExtra("price") != null && !getIntent().getStringExtra("price").equals("")){
			price = getIntent().getStringExtra("price");
		}
		if (getIntent().getStringExtra("maxCount") != null && !getIntent().getStringExtra("maxCount").equals("")){
			maxCount = getIntent().getStringExtra("maxCount");
		}
		context = this;
		check_layout.setOnClickListener(this);
		car_shop.setOnClickListener(this);
		// The cart is fetched once per creation; onResume does not refresh it.
		getCarList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.check_layout:
			// toggle select-all for the cart items
			if (ischeck.equals("1")){
	    		total.setText("0");
	    		ischeck = "0";
	    		select_check.setBackgroundResource(R.drawable.check);
	    		if (adapter !=null){
	    			adapter.checkNum = 0;
		       			 for (int i=0;i<adapter.list.size();i++){
		       				adapter.list.get(i).setIsCheck("0"); 
		       			 }
		    		adapter.notifyDataSetChanged();
	    		}
	    	}else {
	    		// Selecting all sets checkNum to the list size and recomputes the total over every
	    		// item, since all are now checked.
	    		ischeck = "1";               
	    		select_check.setBackgroundResource(R.drawable.checked);
	    		if (adapter !=null){
	    			adapter.checkNum = adapter.list.size();
		       			 for (int i=0;i<adapter.list.size();i++){
		       				adapter.list.get(i).setIsCheck("1"); 
		       			 }
		    		adapter.notifyDataSetChanged();
	    		}
	    		Double count = 0.0;
	    		 if (list!=null){
	    			 for (GoodsBeen b:list){
	        			 if (!b.getMoneys().equals("")){
	        			 // Items with an empty price are skipped; for example, goods_count "3"
	        			 // with moneys "12.5" adds 37.5.
	        			 count = count+Integer.parseInt(b.getGoods_count())*Double.parseDouble(b.getMoneys());
	    				}
	        			 }
	        			 total.setText(String.valueOf(roundDouble(count, 2)));
	    		 }

	    	}
			break;
		case R.id.car_shop:
			// Nothing happens before the first response. Only items whose flag is "1" are
			// forwarded, so the list sent may be empty.
			if (list!=null){
				Intent in = new Intent(GoodsCarActivity.this,GoodsorderActivity.class);
				List<GoodsBeen> lists = new ArrayList<>();
				for (GoodsBeen b:list){
					if (b.getIsCheck().equals("1")){
						lists.add(b);
					}
				}
				in.putExtra("list", (Serializable)lists);
				startActivity(in);
			}
			break;

		}

	}
	AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		}
	};
	private List<GoodsBeen> list;
	public void getCarList(){
		// Dismissed either in the error listener or when dataHandler receives the response.
		progress = ProgressDialog.show(this, null, "正在获取，请稍候...");
		String url= "https://api.example:20008/server/B10001/shop/cartList";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response) {

				// The raw body is wrapped in a what=1 message, so all parsing and view updates
				// happen in dataHandler.
				Message msg = new Message();
				msg.obj = response;
				msg.what = 1;
				dataHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				progress.dismiss();
				Const.showToast(GoodsCarActivity.this, "读取失败");
			}

		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", "20");
					jsondata.put("type", type);
					jsondata.put("temporary_price", price);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Timeout and retry settings come from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);

	}
	Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1:
					// cart list response
					String response_str = (String) msg.obj;
					progress.dismiss();
					if (response_str != null) {
						try {
							System.out.println(response_str.toString());
							// The list is replaced before parsing, so earlier items are dropped
							// even when the code is not "0".
							list = new ArrayList<GoodsBeen>();
							JSONObject jo = new JSONObject(response_str);
							// A missing data object throws JSONException, which skips to the catch
							// and leaves the views as they were.
							JSONObject rep = jo.getJSONObject("data");

							// Matches only when code is the JSON string "0"; a numeric 0 comes
							// back from get as an Integer and does not equal the string.
							if (jo.get("code").equals("0")) {
								if  (rep.has("cart_list")) {
									JSONArray arrays = rep.getJSONArray("cart_list");
									for (int i = 0; i < arrays.length(); i++) {
										JSONObject obj = arrays.getJSONObject(i);
										GoodsBeen item = new GoodsBeen();
										item.setGoods_id(obj.getString("shop_id"));
										item.setGoods_name(obj.getString("title"));
										item.setMoneys(obj.getString("price"));
										item.setGoods_count(obj.getString("number"));
										item.setUrl(obj.getString("logo"));
										if (maxCount != null && !maxCount.equals(""))
											item.setMaxCount(maxCount);
										if (obj.has("web_url")){
											item.setWeb_url(obj.getString("web_url"));
										}
										// Every item starts checked, which matches ischeck's
										// initial "1".
										item.setIsCheck("1");
										list.add(item);
									}
									// A non-empty array shows the header and checkout button and
									// sums count times price; an empty one hides checkout and
									// shows 0.
									if (arrays.length()>0){
										tops.setVisibility(View.VISIBLE);
										car_shop.setVisibility(View.VISIBLE);
										Double count = 0.0;
										for (GoodsBeen b:list){
											if (!b.getMoneys().equals("")){
												count = count+Integer.parseInt(b.getGoods_count())*Double.parseDouble(b.getMoneys());
											}
										}
										total.setText(String.valueOf(roundDouble(count, 2)));

									}else {
										car_shop.setVisibility(View.GONE);
										total.setText("0");
									}
									// The adapter is created once; later responses swap its list
									// and notify it.
									if (adapter == null) {
										adapter = new GoodsCarItemAdapter(GoodsCarActivity.this, list, total, select_check, app);
										listview.setAdapter(adapter);
									}else {
										adapter.list = list;
										adapter.notifyDataSetChanged();
									}
									tips.setVisibility(View.GONE);
								}else {
									// With no cart_list key, the tips view is shown and the header
									// and checkout are hidden.
									tips.setVisibility(View.VISIBLE);
									tops.setVisibility(View.GONE);
									car_shop.setVisibility(View.GONE);
								}

							}else {
								// Only code "1" shows the server's info text as a toast; other
								// codes give no feedback.
								if (jo.get("code").equals("1")) {
									Toast.makeText(app, jo.getString("info"), Toast.LENGTH_SHORT).show();
								}
							}
						}catch (JSONException e){
							e.printStackTrace();
						}
					}else {
						car_shop.setVisibility(View.GONE);
					}
					break;

			}
		}
	};
	/**
	 * Rounds half up by shifting the decimal point: 37.456 at precision 2 becomes floor(3745.6 +
	 * 0.5) / 100 = 37.46.
	 */
	public static Double roundDouble(double val, int precision) {
		Double ret = null;
		try {
			double factor = Math.pow(10, precision);
			ret = Math.floor(val * factor + 0.5) / factor;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
