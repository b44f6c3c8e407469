/*
 * Takes a payment password in a dialog-style screen, checks it with the server, then submits an
 * order and records the payment in a chat conversation. onCreate reads the payment details and the
 * chat peer from the intent and opens the Easemob conversation for client_key. The password
 * field's finish listener stores the entry in pwd1. Tapping the pay button hides the keyboard and
 * calls IfSstPasswords, which posts pwd1 to the password check endpoint. Only a code 0 reply leads
 * on to the order submission through RequestManager. When that succeeds, sendTexts adds a paid
 * message to the conversation and the screen finishes.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.view.pullview.PayPwdEditText;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.carbusiness.MessageAdapter;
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

/**
 * 付款弹窗
 * 
 */
public class InputPayPasDilogActivity extends Activity implements
		View.OnClickListener {
	private ImageButton back_btn;
	private Button home_pay_order;
	private TextView forget_pass;
	private PayPwdEditText pwdText1;
	/**
	 * Empty until the field reports a finished entry; the check request sends whatever it holds at
	 * that moment.
	 */
	private String pwd1 = "";
	private MyApplication app;
	private ProgressDialog progress;
	/**
	 * Payment key from the pay_key extra, attached to the paid chat message.
	 */
	private String id;
	private String name;
	String money;
	String types;
	String start_time;
	MessageAdapter adapter;
	/**
	 * Conversation with toChatUsername, opened in onCreate; sendTexts adds the paid message to it.
	 */
	private EMConversation conversation;
	String car_plate;
	private InputMethodManager manager;
	/**
	 * Chat peer from the client_key extra, also used as the receipt of the paid message.
	 */
	private String toChatUsername;
	SpUtil sp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_paymark_layout);
		// app is never assigned before this point, so this branch always runs and init is called
		// on every create.
		if (app == null) {
			this.app = (MyApplication) this.getApplication();
			app.init(this);
		}
		sp = new SpUtil(app);
		
		back_btn = (ImageButton) findViewById(R.id.alert_close_btn);
		home_pay_order = (Button) findViewById(R.id.home_pay_order);
		forget_pass = (TextView) findViewById(R.id.forget_pass);
		pwdText1 = (PayPwdEditText) findViewById(R.id.input_pwd);
		pwdText1.initStyle(R.drawable.edit_num_bg, 6, 1.0F, R.color.color999999,
				R.color.color999999, 20);
		// pwd1 changes only when the field reports a finished entry, so tapping pay before that
		// sends an empty password.
		pwdText1.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
			@Override
			public void onFinish(String str) {

				pwd1 = str;
			}
		});

		// These extras feed the paid chat message; the goods and payment extras are read later,
		// when the order is submitted.
		Intent intent = getIntent();
		id = intent.getStringExtra("pay_key");
		name = intent.getStringExtra("name");
		money = intent.getStringExtra("money");
		toChatUsername = intent.getStringExtra("client_key");
		car_plate = intent.getStringExtra("car_plate");
		types = intent.getStringExtra("types");
		start_time = intent.getStringExtra("time");
		back_btn.setOnClickListener(this);
		home_pay_order.setOnClickListener(this);
		forget_pass.setOnClickListener(this);
		// Opened here so sendTexts can add to it without another lookup.
		conversation = EMChatManager.getInstance().getConversation(
				toChatUsername);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_close_btn:
			InputPayPasDilogActivity.this.finish();
			break;
		// Leaves the payment dialog for the password reset screen.
		case R.id.forget_pass:
			Intent in = new Intent(InputPayPasDilogActivity.this,
					ForgetPassActivity.class);
			startActivity(in);
			finish();
			break;
		case R.id.home_pay_order:
			// Hides the keyboard first, then starts the check-then-submit sequence.
			hideKeyboard(v);
			IfSstPasswords();
			break;
		default:
			break;
		}
	}

	// 核对支付密码
	public void IfSstPasswords() {
		// Step one verifies pwd1; the order is submitted only from inside this reply's listener,
		// so a rejected password never reaches submitOrder.
		String url = "https://interface.service.example:20008/server/B10001/pay/passwordConsistent";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsob = new JSONObject(response);
							if (jsob.get("code").equals("0")) {
								// The progress dialog is created only once the password is
								// accepted; both listeners of the submit request close it.
								progress = ProgressDialog.show(
										InputPayPasDilogActivity.this, null,
										"正在提交，请稍候...");
								// The submit form holds device_type "20", the token, and jsonText
								// with goods_id, goods_source, goods_count and payment copied from
								// the intent extras. A null extra leaves its key out, since
								// JSONObject.put with null removes the mapping.
								Map<String, String> map = new HashMap<String, String>();
								map.put("device_type", "20");
								map.put("token", app.sp.getString("token", null));
								try {
									map.put(
											"jsonText",
											new JSONObject()
													.put("goods_id",
															getIntent()
																	.getStringExtra(
																			"goods_id"))
													.put("goods_source",
															getIntent()
																	.getStringExtra(
																			"goods_source"))
													.put("goods_count",
															getIntent()
																	.getStringExtra(
																			"goods_count"))
													.put("payment",
															getIntent()
																	.getStringExtra(
																			"payment"))
													.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Queued through RequestManager with the tag getCode, while the
								// password check goes on MyVolley's queue.
								RequestManager
										.addRequest(
												new CustomRequest(
														Request.Method.POST,
														"https://interface.service.example:20008/server/B10001/pay/submitOrder",
														map,
														new Response.Listener<JSONObject>() {
															@Override
															public void onResponse(
																	JSONObject response) {
																progress.dismiss();
																try {
																	if (response
																			.getString(
																					"code")
																			.equals("0")) {
																		Const.showToast(
																				InputPayPasDilogActivity.this,
																				response.getString(
																						"info")
																						.toString());
																		// Records the payment in the chat with im_type "-1",
																		// the plate, amount, type, name as info, start time
																		// and pay key. evaluation_id is passed as null, so
																		// that attribute is not set.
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
																		InputPayPasDilogActivity.this
																				.finish();

																	} else {
																		Const.showToast(
																				InputPayPasDilogActivity.this,
																				response.getString(
																						"info")
																						.toString());
																		// Any code other than "0" shows the server's message
																		// and closes the dialog, so a retry means opening it
																		// again.
																		finish();
																	}
																} catch (JSONException e) {
																	e.printStackTrace();
																	Const.showToast(
																			InputPayPasDilogActivity.this,
																			"提交失败");
																	finish();
																}
																Log.e("OrderActivity",
																		response.toString());
															}
														},
														new Response.ErrorListener() {
															@Override
															public void onErrorResponse(
																	VolleyError error) {
																progress.dismiss();
																error.printStackTrace();
																Const.showToast(InputPayPasDilogActivity.this, "提交失败");
																finish();
															}
														}), "getCode");
							} else if (jsob.get("code").equals("1")) {
								Const.showToast(InputPayPasDilogActivity.this,
										jsob.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed check leaves the dialog open; a failed submit finishes it.
						Const.showToast(InputPayPasDilogActivity.this, "提交失败");
					}
				}) {
			/**
			 * Passing the request form parameters
			 */
			@Override
			protected Map<String, String> getParams() {
				// The form carries the token, device_type "20", and jsonText holding {"password":
				// pwd1}.
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", "20");
					jsondata.put("password", pwd1);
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

	public void sendTexts(String content, String im_type, String client_key,
			String car_plate, String money, String type, String info,
			String evaluation_id, String times, String pay_key) {
		// Clears the pending evaluation and payment markers in preferences first, even when
		// content turns out to be empty.
		sp.putVal("en_send","");
		sp.putVal("evaluation_id","");
		sp.putVal("pay_send","");
		sp.putVal("pay_id","");
		sp.commit();

		// With empty content nothing is added to the conversation and the result is left unset.
		if (content.length() > 0) {
			// 创建一条文本消息
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			System.out.println(toChatUsername);
			TextMessageBody txtBody = new TextMessageBody(content);
			// Each attribute is set only when its argument is non-null, so the message carries
			// only the fields this payment supplied.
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
			if (times != null) {
				message.setAttribute("time", times);
			}
			if (pay_key != null) {
				message.setAttribute("pay_key", pay_key);
			}
			// 设置消息body
			message.addBody(txtBody);
			// 设置要发给谁,用户username或者群聊groupid
			message.setReceipt(toChatUsername);
			// 把messgage加到conversation中
			conversation.addMessage(message);
			// Reports RESULT_OK to the caller only after the message has been added to the
			// conversation.
			setResult(RESULT_OK);

		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param edt
	 */
	private void hideKeyboard(View edt) {
		// Any exception, and a view with no window token, are ignored so the pay flow goes on.
		InputMethodManager imm = null;
		try {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			IBinder windowToken = edt.getWindowToken();
			if (windowToken != null) {
				imm.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
		}
	}
}
