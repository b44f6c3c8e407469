/*
 * Collects an order from the launching Intent, shows it, and lets the user pick one of three
 * payment channels before paying. Alipay and WeChat orders are posted to submitOrder, and the
 * returned payinfo drives the matching SDK. The third channel goes through IfSstPasswords, which
 * hands off to a password-entry or password-setup screen. After a successful Alipay payment,
 * sendTexts adds a text message carrying the order attributes to the Easemob conversation with
 * toChatUsername and refreshes MessageAdapter. The order fields are also written through SpUtil in
 * onCreate, and sendTexts clears four related SpUtil keys.
 */
package hk.m4s.pro.carman.channel.carbusiness;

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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.user.InputPayPasDilogActivity;
import hk.m4s.pro.carman.channel.user.SetPayPassActivity;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;
import hk.m4s.pro.carman.util.SpUtil;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatOrderActivity extends Activity {
	private MyApplication app;
	private String id;
	private String name;
	String money;
	private String toChatUsername;
	private double price;
	private RelativeLayout rlZfb, rlWx, rlCz;
	private int selectCount = 1;
	private int maxCount;// 最大数量
	/**
	 * Selected payment channel: 0 until the user taps a row, 1 for the Alipay row, 2 for the
	 * WeChat row, 3 for the chuzhi row; submitOrder receives selectIndex - 1 as "payment".
	 */
	private int selectIndex;
	private ProgressDialog progress;
	private EMConversation conversation;
	MessageAdapter adapter;
	/**
	 * Created on the main thread in onCreate, so the Alipay worker thread posts its result back
	 * through it and toasts and finish() run on the UI thread.
	 */
	private Handler handler;
	String car_plate;
	String types;
	String start_time;
	SpUtil sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the Application object and initialises it when the static instance is not
		// yet set.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		sp = new SpUtil(app);
		handler = new Handler();
		Intent intent = getIntent();
		// pay_key is kept as id and reused as goods_id in submitOrder, as pay_key in the chat
		// message, and as both goods_id and pay_key for the password screen.
		id = intent.getStringExtra("pay_key");
		name = intent.getStringExtra("name");
		money = intent.getStringExtra("money");
		toChatUsername = intent.getStringExtra("client_key");
		car_plate = intent.getStringExtra("car_plate");
		types = intent.getStringExtra("types");
		start_time = intent.getStringExtra("time");

		setContentView(R.layout.activity_chat_order);

		((TextView) findViewById(R.id.home_order_name)).setText(name);
		((TextView) findViewById(R.id.home_order_tel)).setText(app.sp.getString("phone", ""));
		((TextView) findViewById(R.id.home_order_price)).setText(money);

		rlZfb = (RelativeLayout) findViewById(R.id.home_order_zfb);
		rlWx = (RelativeLayout) findViewById(R.id.home_order_wx);
		rlCz = (RelativeLayout) findViewById(R.id.home_order_chuzhi);

		// Bound to the same toChatUsername as conversation; sendTexts relies on it to display and
		// send the message it adds.
		adapter = new MessageAdapter(this, toChatUsername, 1, app);

		// Persists the order fields through SpUtil; commit() after the puts writes them together.
		sp.putVal("pay_money", money);
		sp.putVal("chat_name", name);
		sp.putVal("chat_key", id);
		sp.putVal("toChatUsername", toChatUsername);
		sp.putVal("car_plate", car_plate);
		sp.putVal("start_time", start_time);
		sp.putVal("types", types);
		sp.commit();
		// Must be fetched before any sendTexts call, which adds messages to this conversation.
		conversation = EMChatManager.getInstance()
				.getConversation(toChatUsername);

		// The chuzhi row is shown only when types is "1"; when types is null the row keeps the
		// visibility set in the layout.
		if (types != null) {
			if (types.equals("1")) {
				rlCz.setVisibility(View.VISIBLE);
			} else {
				rlCz.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Handles every clickable view on this screen by id; the three channel rows only change
	 * selection, and home_order_order performs the payment.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.home_order_zfb:
			// Re-tapping the already selected row does nothing; otherwise the chosen row gets
			// list_press_bg1 and the other two revert to list_press_bg.
			if (selectIndex != 1) {
				selectIndex = 1;
				rlZfb.setBackgroundResource(R.drawable.list_press_bg1);
				rlCz.setBackgroundResource(R.drawable.list_press_bg);
				rlWx.setBackgroundResource(R.drawable.list_press_bg);
			}
			break;

		case R.id.home_order_wx:
			if (selectIndex != 2) {
				selectIndex = 2;
				rlCz.setBackgroundResource(R.drawable.list_press_bg);
				rlZfb.setBackgroundResource(R.drawable.list_press_bg);
				rlWx.setBackgroundResource(R.drawable.list_press_bg1);
			}
			break;
		case R.id.home_order_chuzhi:

			if (selectIndex != 3) {
				selectIndex = 3;
				rlCz.setBackgroundResource(R.drawable.list_press_bg1);
				rlZfb.setBackgroundResource(R.drawable.list_press_bg);
				rlWx.setBackgroundResource(R.drawable.list_press_bg);
			}
			break;

		case R.id.home_order_order:
			// Without a chosen channel only a toast is shown and no request is made.
			if (selectIndex == 0) {
				Const.showToast(this, "请选择支付方式");
			} else {
				// Channel 3 never calls submitOrder from here; it goes through the password check
				// instead.
				if (selectIndex == 3) {
					IfSstPasswords();
				} else {
					// Both the response and error listeners dismiss this dialog as their first
					// step.
					progress = ProgressDialog.show(this, null, "正在提交，请稍候...");
					Map<String, String> map = new HashMap<>();
					map.put("device_type", "20");
					// The token comes from app.sp and is null if none is stored.
					map.put("token", app.sp.getString("token", null));
					try {
						// For example, Alipay (selectIndex 1) sends payment "0" and WeChat
						// (selectIndex 2) sends "1"; if building the JSON throws, jsonText is left
						// out and the request still goes out.
						map.put("jsonText",
								new JSONObject().put("goods_id", id)
										.put("goods_source", "2")
										.put("goods_count", "1")
										.put("payment",
												String.valueOf(selectIndex - 1))
										.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Queued with the tag "getCode" in RequestManager.
					RequestManager.addRequest(new CustomRequest(Method.POST,
							"https://api.carservice.example:20008/server/B10001/pay/submitOrder", map,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									progress.dismiss();
									try {
										// Any code other than "0" shows the server's info text and
										// closes the screen.
										if (response.getString("code").equals(
												"0")) {
											if (response.getJSONObject("data")
													.has("payinfo")) {
												final String payInfo = response
														.getJSONObject("data")
														.getString("payinfo");

												if (selectIndex == 1) {
													// PayTask.pay blocks until the Alipay flow ends, so
													// it runs on a new thread and only the result
													// handling is posted back to the main thread.
													new Thread(new Runnable() {
														@Override
														public void run() {
															PayTask alipay = new PayTask(
																	ChatOrderActivity.this);
															final String result = alipay
																	.pay(payInfo);
															handler.post(new Runnable() {

																@Override
																public void run() {
																	PayResult payResult = new PayResult(
																			result);
																	String resultStatus = payResult
																			.getResultStatus();
																	if (TextUtils
																			.equals(resultStatus,
																					"9000")) {
																		// Sends the paid notice with im_type "-1" and a null
																		// evaluation_id, so that attribute is left off the
																		// message; name is passed as the info attribute.
																		sendTexts(
																				"已支付！",
																				"-1",
																				toChatUsername,
																				car_plate,
																				money,
																				types,
																				name,
																				null,
																				start_time,
																				id);
																		Const.showToast(
																				ChatOrderActivity.this,
																				"支付成功");
																		finish();
																		// 判断resultStatus
																		// 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
																	} else if (TextUtils
																			.equals(resultStatus,
																					"8000")) {
																		Const.showToast(
																				ChatOrderActivity.this,
																				"支付结果确认中");
																		// 判断resultStatus
																		// 为“8000”则代表支付结果正在确认中
																	} else {
																		Const.showToast(
																				ChatOrderActivity.this,
																				"支付失败");
																		// 其他值就可以判断为支付失败，包括用户取消支付，或者系统返回的错误

																	}
																}
															});
														}
													}).start();
												} else if (selectIndex == 2) {
													// For WeChat, payinfo is itself a JSON string whose
													// fields fill PayReq one to one; the appid is also
													// saved in app.sp.
													JSONObject pay = new JSONObject(
															payInfo);
													PayReq req = new PayReq();
													req.appId = pay
															.getString("appid");
													app.sp.edit()
															.putString(
																	"appid",
																	req.appId)
															.apply();
													req.partnerId = pay
															.getString("partnerid");
													req.prepayId = pay
															.getString("prepayid");
													req.packageValue = pay
															.getString("package");
													req.nonceStr = pay
															.getString("noncestr");
													req.timeStamp = pay
															.getString("timestamp");
													req.sign = pay
															.getString("sign");
													IWXAPI msgApi = WXAPIFactory
															.createWXAPI(
																	ChatOrderActivity.this,
																	null);

													// The request is sent only when WeChat is installed
													// and supports the API; this branch does not finish
													// the activity.
													if (!msgApi
															.isWXAppInstalled()) {
														Const.showToast(
																ChatOrderActivity.this,
																"微信客户端未安装");
													} else if (!msgApi
															.isWXAppSupportAPI()) {
														Const.showToast(
																ChatOrderActivity.this,
																"微信客户端版本不支持");
													} else {
														msgApi.registerApp(pay
																.getString("appid"));
														msgApi.sendReq(req);
													}
												}
											} else {
												if (selectIndex == 3) {
													Const.showToast(
															ChatOrderActivity.this,
															response.getString("info"));
													sendTexts(
															"已支付！",
															"-1",
															toChatUsername,
															car_plate,
															money,
															types,
															name,
															null,
															start_time,
															id);
													finish();
												}
											}
										} else {
											Const.showToast(
													ChatOrderActivity.this,
													response.getString("info"));
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Const.showToast(
												ChatOrderActivity.this, "提交失败：");
										finish();
									}
									// Logged after the branches above, so it also runs when
									// finish() has already been called.
									Log.e("OrderActivity", response.toString());
								}

							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Network or server errors dismiss the progress dialog, show a
									// toast, and close the screen.
									progress.dismiss();
									Const.showToast(ChatOrderActivity.this,
											"提交失败");
									error.printStackTrace();
									finish();
								}
							}), "getCode");
				}
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Posts a text message with order attributes to the chat. Every non-null argument becomes a
	 * message attribute under its parameter name (type becomes "type", info becomes "info"). The
	 * receiver is always the toChatUsername field, not the client_key argument. content must be
	 * non-null.
	 */
	public void sendTexts(String content, String im_type, String client_key,
			String car_plate, String money, String type, String info,
			String evaluation_id, String time, String pay_key) {
		// The four SpUtil keys are cleared even when content is empty and no message is sent.
		sp.putVal("en_send", "");
		sp.putVal("evaluation_id", "");
		sp.putVal("pay_send", "");
		sp.putVal("pay_id", "");
		sp.commit();
		// An empty content string skips the message and setResult entirely.
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			System.out.println(toChatUsername);
			// 设置消息body
			TextMessageBody txtBody = new TextMessageBody(content);
			if (im_type != null) {
				message.setAttribute("im_type", im_type);
			}
			if (client_key != null) {
				message.setAttribute("client_key", client_key);
			}
			if (car_plate != null) {
				message.setAttribute("car_plate", car_plate);
			}
			if (money != null) {
				message.setAttribute("money", money);
			}
			if (type != null) {
				message.setAttribute("type", type);
			}
			if (info != null) {
				message.setAttribute("info", info);
			}
			if (evaluation_id != null) {
				message.setAttribute("evaluation_id", evaluation_id);
			}
			if (time != null) {
				message.setAttribute("time", time);
			}
			if (pay_key != null) {
				message.setAttribute("pay_key", pay_key);
			}
			message.addBody(txtBody);
			// 设置接收人
			message.setReceipt(toChatUsername);
			// 把messgage加到conversation中
			conversation.addMessage(message);
			// 通知adapter有消息变动，adapter会根据加入的这条message显示消息和调用sdk的发送方法
			adapter.refreshSelectLast();
			// Reports RESULT_OK to a caller that started this activity for a result.
			setResult(RESULT_OK);
		}
	}

	/**
	 * Asks the server whether a payment password exists before a channel-3 payment. If code is
	 * "0", it opens InputPayPasDilogActivity with the full order and closes this screen. If code
	 * is "1", it opens SetPayPassActivity and this screen stays open. Other codes and network
	 * errors produce no visible effect.
	 */
	public void IfSstPasswords() {

		String url = "https://api.carservice.example:20008/server/B10001/pay/ifSstPassword";
		StringRequest postRequest = new StringRequest(Method.POST, url,
				new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsob = new JSONObject(response);
							if ((jsob.get("code")).equals("0")) {
								Intent in = new Intent(ChatOrderActivity.this,
										InputPayPasDilogActivity.class);
								in.putExtra("goods_id", id);
								in.putExtra("goods_source", "2");
								in.putExtra("goods_count", "1");
								in.putExtra("pay_key", id);
								in.putExtra("client_key",
										toChatUsername);
								in.putExtra("name", name);
								in.putExtra("time", start_time);
								in.putExtra("car_plate", car_plate);
								in.putExtra("types", types);
								in.putExtra("money", money);
								// Always "2" here, because this path is reached only with
								// selectIndex 3.
								in.putExtra("payment", String.valueOf(selectIndex - 1));
								startActivity(in);
								finish();
							} else if ((jsob.get("code")).equals("1")) {
								Intent in = new Intent(ChatOrderActivity.this,
										SetPayPassActivity.class);
								in.putExtra("title", "支付密码设置");
								startActivity(in);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<>();

				try {
					// The body is the empty JSON object "{}"; only the token identifies the user.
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
		// Timeout and retry counts come from Const, the same values used by the other requests in
		// this package.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER,
				Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
