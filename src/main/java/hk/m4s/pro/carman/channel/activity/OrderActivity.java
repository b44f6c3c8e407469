/*
 * Lets the user pick how many units of one item to buy and how to pay, then submits the order with
 * Volley and passes the returned payment data to the Alipay SDK or the WeChat SDK. onCreate reads
 * the item, the price and the purchase limit from the launching Intent and fills the form. onClick
 * handles quantity, payment choice and submission. The count and the chosen payment method are
 * fields shared by the click handler and the response callbacks, and submission goes ahead only
 * after a method has been chosen.
 */
package hk.m4s.pro.carman.channel.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.Arith;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Activity {
	private MyApplication app;
	private Handler handler;
	private ProgressDialog progress;
	/**
	 * selectCount starts at 1 and the reduce and add buttons keep it within 1..maxCount;
	 * selectIndex stays 0 until a method is picked, then holds 1 for the Alipay row or 2 for the
	 * WeChat row.
	 */
	private int selectCount = 1,selectIndex;
	private RelativeLayout rlZfb,rlWx;
	/**
	 * goods_source is overwritten by the Intent extra in onCreate, so it can be null; submission
	 * turns it into "0" or "1".
	 */
	private String id,activity_id,name,price,goods_source = "";
	private int maxCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the shared instance isn't set, the Application object is used and initialised
		// instead, since app.sp is read below.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		// The handler is created on the main thread, so Runnables posted to it from the payment
		// worker run on the UI thread.
		handler = new Handler();
		Intent intent = this.getIntent();
		id = intent.getStringExtra("id");
		activity_id = intent.getStringExtra("activity_id");
		name = intent.getStringExtra("name");
		price = intent.getStringExtra("price");
		goods_source = intent.getStringExtra("goods_source");
		// The "max" extra must be a numeric string; if it is missing or not a number,
		// Integer.parseInt throws and the activity fails to start.
		maxCount = Integer.parseInt(intent.getStringExtra("max"));
		// The total label is "(共N份)" followed by price times count, passed to Arith.round with 2
		// places. For price "12.5" and one unit that gives 12.5. price must parse as a float or
		// this throws.
		setContentView(R.layout.activity_order);
		((TextView)findViewById(R.id.home_order_name)).setText(name);
		((TextView)findViewById(R.id.home_order_tel)).setText(app.sp.getString("phone", ""));
		((TextView)findViewById(R.id.home_order_count)).setText(String.valueOf(selectCount));
		((TextView)findViewById(R.id.home_order_price)).setText(String.valueOf(price));
		((TextView)findViewById(R.id.home_order_total)).setText("(共"+selectCount+"份)"+Arith.round(Float.parseFloat(price)*selectCount, 2));
		rlZfb = (RelativeLayout) findViewById(R.id.home_order_zfb);
		rlWx = (RelativeLayout) findViewById(R.id.home_order_wx);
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
		case R.id.home_order_reduce:
			// The count never drops below one. The total is recomputed from price on each change:
			// price 12.5 at count 3 gives 37.5.
			if(selectCount>1) {
				((TextView)findViewById(R.id.home_order_count)).setText(String.valueOf(--selectCount));
				((TextView)findViewById(R.id.home_order_total)).setText("(共"+selectCount+"份)"+Arith.round(Float.parseFloat(price)*selectCount, 2));
			}
			break;
		case R.id.home_order_add:
			// Adding stops at maxCount and shows the limit in a toast instead.
			if(selectCount<maxCount) {
				((TextView)findViewById(R.id.home_order_count)).setText(String.valueOf(++selectCount));
				((TextView)findViewById(R.id.home_order_total)).setText("(共"+selectCount+"份)"+Arith.round(Float.parseFloat(price)*selectCount, 2));
			}else {
				Const.showToast(OrderActivity.this, "最大购买数量为"+maxCount+"份");
			}
			break;
		case R.id.home_order_zfb:
			// Tapping the method already chosen does nothing. Otherwise the chosen row gets the
			// highlighted background and the other row the plain one.
			if(selectIndex!=1) {
				selectIndex = 1;
				rlZfb.setBackgroundResource(R.drawable.list_press_bg1);
				rlWx.setBackgroundResource(R.drawable.list_press_bg);
			}
			break;
		case R.id.home_order_wx:
			if(selectIndex!=2) {
				selectIndex = 2;
				rlZfb.setBackgroundResource(R.drawable.list_press_bg);
				rlWx.setBackgroundResource(R.drawable.list_press_bg1);
			}
			break;
		case R.id.home_order_order:
			if(selectIndex==0) {
				Const.showToast(OrderActivity.this, "请选择支付方式");
			}else {
				// Any non-empty source other than "0" is sent as "1". The field itself is
				// overwritten, so later submissions see the normalised value.
				if(goods_source==null||goods_source.equals("")||goods_source.equals("0")) {
					goods_source = "0";
				}else {
					goods_source = "1";
				}
				// The dialog is dismissed first thing in both the success and the error callback.
				progress = ProgressDialog.show(OrderActivity.this, null, "正在提交，请稍候...");
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_type", "20");
				map.put("token", app.sp.getString("token", null));
				try {
					// payment is selectIndex minus one, so Alipay is sent as 0 and WeChat as 1. If
					// building the JSON throws, jsonText is left out of the map and the request is
					// still sent.
					map.put("jsonText", new JSONObject()
							.put("goods_id", id)
							.put("goods_source", goods_source)
							.put("goods_count", String.valueOf(selectCount))
							.put("activity_id", activity_id)
							.put("payment", String.valueOf(selectIndex-1)).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RequestManager.addRequest(new CustomRequest(Method.POST,
						"https://interface.api.example:20008/server/B10001/pay/submitOrder",
						map, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(final JSONObject response) {
								progress.dismiss();
								try {
									// A code of "0" means the order was accepted. Any other code
									// shows the server's info text and closes the screen.
									if(response.getString("code").equals("0")) {
										final String payInfo = response.getJSONObject("data").getString("payinfo");
										if(selectIndex == 1) {
											// PayTask.pay blocks until the Alipay flow ends, so it
											// runs on its own thread and its result is handed back
											// to the UI thread through handler.
											Runnable payRunnable = new Runnable() {
												@Override
												public void run() {
													PayTask alipay = new PayTask(OrderActivity.this);
													final String result = alipay.pay(payInfo);
													handler.post(new Runnable() {
														@Override
														public void run() {
															PayResult payResult = new PayResult(result);
															String resultStatus = payResult.getResultStatus();
															// Status "9000" counts as success and closes the
															// screen, and "8000" as still confirming. Any other
															// status counts as failure and leaves the screen
															// open.
															if (TextUtils.equals(resultStatus, "9000")) {
																Const.showToast(OrderActivity.this, "支付成功");
																finish();
															} else if (TextUtils.equals(resultStatus, "8000")) {
																Const.showToast(OrderActivity.this, "支付结果确认中");
															} else {
																Const.showToast(OrderActivity.this, "支付失败");
															}
														}
													});
												}
											};
											Thread payThread = new Thread(payRunnable);
											payThread.start();
										}else if(selectIndex == 2){
											// For WeChat, payinfo is itself a JSON string, and
											// each signed field is copied into PayReq from the key
											// of the same meaning. A missing key throws
											// JSONException and lands in the catch below.
											JSONObject obj = new JSONObject(payInfo);  
											PayReq req = new PayReq();
											req.appId = obj.getString("appid");
											// The appid is also kept in shared preferences under
											// "appid".
											app.sp.edit().putString("appid", req.appId).apply();
											req.partnerId = obj.getString("partnerid");
											req.prepayId = obj.getString("prepayid");
											req.packageValue = obj.getString("package");
											req.nonceStr = obj.getString("noncestr");
											req.timeStamp = obj.getString("timestamp");
											req.sign = obj.getString("sign");
											IWXAPI msgApi = WXAPIFactory.createWXAPI(OrderActivity.this, null);
											// If WeChat is missing or too old, only a toast is
											// shown and the screen stays open.
											if (!msgApi.isWXAppInstalled()) {
												Const.showToast(OrderActivity.this, "微信客户端未安装");	
											}else if (!msgApi.isWXAppSupportAPI()) {
												Const.showToast(OrderActivity.this, "微信客户端版本不支持");	
											}else {
												msgApi.registerApp(obj.getString("appid"));
												msgApi.sendReq(req);
												finish();
											}
										}
									}else{
										Const.showToast(OrderActivity.this, "提交失败：" + response.getString("info"));
										finish();
									}
								} catch (JSONException e) {
									// A response that can't be read as expected shows the
									// exception text and closes the screen.
									e.printStackTrace();
									Const.showToast(OrderActivity.this, "提交失败：" + e.toString());
									finish();
								}
								// The raw response is logged after handling, whatever the outcome.
								Log.e("OrderActivity", response.toString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A network or HTTP failure closes the screen after a generic
								// failure toast.
								progress.dismiss();
								Const.showToast(OrderActivity.this, "提交失败");
								error.printStackTrace();
								finish();
							}}), "getCode");
			}
			break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
