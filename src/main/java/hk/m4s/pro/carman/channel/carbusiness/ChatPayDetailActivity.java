/*
 * Shows a chat payment's amount, times, party, and status from Intent extras, then fetches the
 * server's view of it. Two POST requests, payResult and shareResult, are started from onCreate.
 * Their raw responses are posted as Messages to dataHandler: what 2 for payResult and what 1 for
 * shareResult. handleMessage parses each response and updates separate views, so either may arrive
 * first. A state extra of "-1" selects the revoked layout and also stops the payResult reply from
 * changing pay_dateile.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPayDetailActivity extends Activity implements View.OnClickListener {

	private ImageButton back_btn;
	private MyApplication app;
	String tx;
	String carName;
	/**
	 * Stay empty until the shareResult reply fills them; the share case in onClick passes shareUrl
	 * and title to Const.showShare.
	 */
	String shareUrl = "";
	String imgUrl = "";
	private TextView car_own;
	private TextView moneys;
	private TextView car_name;
	private TextView time_recive;
	private TextView time_start;
	private TextView pay_dateile;
	private TextView pay_waite;
	private TextView home_sure;
	private TextView tousu_detile;
	private Button share_button;
	private ImageView w_img;
	private ProgressDialog progress;
	/**
	 * Required extra: onCreate and handleMessage call state.equals, so a missing "state" extra
	 * throws.
	 */
	private String state;
	String title = "";
	String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_waite_money);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		car_own = (TextView) findViewById(R.id.car_own);
		moneys = (TextView) findViewById(R.id.pay_money);
		car_name = (TextView) findViewById(R.id.car_name);
		w_img = (ImageView) findViewById(R.id.w_img);
		time_recive = (TextView) findViewById(R.id.time_recive);
		time_start = (TextView) findViewById(R.id.time_start);
		pay_dateile = (TextView) findViewById(R.id.pay_dateile);
		tousu_detile = (TextView) findViewById(R.id.tousu_detile);
		share_button = (Button) findViewById(R.id.share_button);

		back_btn.setOnClickListener(this);
		// tx (pay_key) and carName (client_key) are the two values goSendPayResult sends to the
		// server.
		tx = getIntent().getStringExtra("pay_key");
		carName = getIntent().getStringExtra("client_key");
		String payMoney = getIntent().getStringExtra("money");
		String pay_time = getIntent().getStringExtra("pay_time");
		String start_time = getIntent().getStringExtra("start_time");

		state = getIntent().getStringExtra("state");
		// State "-1" shows the revoked picture and text, labels pay_time as the revoke time, and
		// hides the start time and party name.
		if (state.equals("-1")) {
			if (pay_time != null) {
				time_recive.setVisibility(View.VISIBLE);
				time_recive.setText("撤销时间:" + pay_time);
			} else {
				time_recive.setVisibility(View.GONE);
			}
			car_name.setText("");
			time_start.setVisibility(View.GONE);
			w_img.setImageResource(R.drawable.pay_cancle);
			pay_dateile.setText("该支付已撤销");
			car_own.setText("");
		} else {
			if (pay_time != null) {
				time_recive.setVisibility(View.VISIBLE);
				time_recive.setText("付款时间:" + pay_time);
			} else {
				time_recive.setVisibility(View.GONE);
			}
			if (start_time != null) {
				time_start.setVisibility(View.VISIBLE);
				time_start.setText("发起时间:" + start_time);
			} else {
				time_start.setVisibility(View.GONE);
			}
			// A client_key extra marks the other party as a car owner and shows the key; otherwise
			// a generic user label with no name is shown.
			if (carName != null) {
				car_own.setText("车主");
				car_name.setText(carName);
			} else {
				car_own.setText("用户");
				car_name.setText("");
			}
		}

		// The amount is shown with a yen sign prefix, for example money "25" becomes "¥25"; a null
		// amount leaves the layout text.
		if (payMoney != null) {
			moneys.setText("¥" + payMoney);
		}
		goSendPayResult();
		getShare("1", id);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.share_button:
			Const.showShare(app, app, "10", shareUrl, "", title,id);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Built when the activity is constructed on the main thread, so handleMessage updates views on
	 * that thread.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (response_str != null) {
					try {
						JSONObject jo = new JSONObject(response_str);
						// data is read before code is checked, so a reply without data throws
						// JSONException and changes nothing.
						JSONObject rep = jo.getJSONObject("data");
						if ((jo.get("code")).equals("0")) {
							shareUrl = rep.getString("url");
							title = rep.getString("remark");
							tousu_detile.setText(title);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				String response_strs = (String) msg.obj;
				if (response_strs != null) {
					try {
						JSONObject response = new JSONObject(response_strs);
						// A data.state of "0" sets the unpaid text; any other value sets the paid
						// text. Revoked payments keep their revoke text.
						if (response.get("code").equals("0") && !state.equals("-1")) {
							if (response.getJSONObject("data")
									.getString("state").equals("0")) {
								pay_dateile.setText("的车主支付");
							} else {
								pay_dateile.setText("的车主已支付");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}

	};

	/**
	 * Queries payResult for this payment and forwards the raw reply to dataHandler as what 2;
	 * errors are dropped silently.
	 */
	public void goSendPayResult() {

		String url = "https://api.carservice.example:20008/server/B10001/im/payResult";
		StringRequest postRequest = new StringRequest(Method.POST, url,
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
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				try {
					JSONObject jsondata = new JSONObject();
					// Null and empty values both become "", so client_key and pay_key are always
					// present in jsonText.
					if (carName != null && !carName.equals("")) {
						jsondata.put("client_key", carName);
					} else {
						jsondata.put("client_key", "");
					}
					if (tx != null && !tx.equals("")) {
						jsondata.put("pay_key", tx);
					} else {
						jsondata.put("pay_key", "");
					}
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER,
				Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Fetches share info and forwards the raw reply to dataHandler as what 1; only type is placed
	 * in jsonText.
	 */
	public void getShare(final String type, String id) {
		String url = "https://api.carservice.example:20008/server/B10001/share/shareResult";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response;
						dataHandler.sendMessage(msg);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("type", type);
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// Same Const timeout and retry settings as goSendPayResult.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER,
				Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

}
