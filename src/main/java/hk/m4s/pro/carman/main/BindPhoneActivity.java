/*
 * Binds a phone number to the account through SMS verification, then logs into the chat service.
 * onCreate warns when the device is offline. If a code was requested less than 60 s ago (the time
 * is stored under SEND_TIME), it also resumes the countdown on the get-code label. onClick
 * requests a code, guarded by the canGetCode cooldown and a 2-second clickFlag debounce. Once the
 * agreement box is checked, it posts the phone and code to the bind endpoint. A successful bind
 * stores the returned token, keys, profile fields and chat credentials, and goIm then logs in and
 * moves on to EntranceActivity.
 */
package hk.m4s.pro.carman.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.carbusiness.User;
import hk.m4s.pro.carman.chat.ChatHXSDKHelper;
import hk.m4s.pro.carman.util.SpUtil;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends Activity {
	/**
	 * Preference key for the millisecond time of the last successful code request, so the 60 s
	 * cooldown survives leaving and reopening this screen.
	 */
	private static final String SEND_TIME = "sendTime";
	private Handler handler;
	private EditText etPhone;
	private EditText etCode;
	private CheckBox cbAgreement;
	private TextView tvGetCode,tvBind;
	private ProgressDialog progress;
	/**
	 * False while a 60-second cooldown runs. Countdown threads set it back to true when the
	 * cooldown ends, and failed requests reset it straight away.
	 */
	private boolean canGetCode = true;
	/**
	 * Stays true for 2 seconds after each get-code tap, so repeated taps inside that window are
	 * ignored.
	 */
	private boolean clickFlag;
	private MyApplication app;
	private final int minute = 1;
	private SpUtil sp;
	/**
	 * name, nickname and phones are filled from the bind response and decide the displayed
	 * nickname, in the order nickname, then name, then phone.
	 */
	String name = null;
	String nickname=null;
	String phones=null;
	/**
	 * Dialled from the offline dialog when no config_sos_tel value is stored.
	 */
	String sosPhone="13800000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// When the singleton is not set yet, the Application object is initialised here so that
		// app.sp is usable below.
		if(app==null)
		{
			app=(MyApplication)getApplication();
			app.init(this);
		}
		// The SpUtil wrapper is used only for the logo and codeurl writes; every other value goes
		// through app.sp directly.
		sp=new SpUtil(app);
		handler = new Handler();
		setContentView(R.layout.activity_bindphone);
		// The offline dialog does not block setup: the views below are still wired, and the
		// positive button only closes the dialog.
		if(!Const.isNetworkAvailable(this)){
			
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("当前网络不好，请检查网络");
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton("拨打电话", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A stored config_sos_tel overrides the default number before dialling.
					if (app.sp.getString("config_sos_tel", null)!=null) {
						sosPhone=app.sp.getString("config_sos_tel", null);
					}
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sosPhone));  
					startActivity(intent); 
				}
			});
			builder.create().show();
		}
		etPhone = (EditText) findViewById(R.id.bindphone_phone);
		etCode = (EditText) findViewById(R.id.bindphone_code);
		cbAgreement = (CheckBox) findViewById(R.id.bindphone_checkbox);
		// This listener only swaps the bind button's background; the real check that the box is
		// ticked happens in onClick. tvBind is assigned further down, which works because the
		// listener runs only on later changes.
		cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvBind.setBackgroundResource(R.drawable.selector_btnbg_orange);
				}else{
					tvBind.setBackgroundResource(R.drawable.btnbg_disable);
				}
			}
		});
		tvGetCode = (TextView) findViewById(R.id.bindphone_getcode);
		tvBind = (TextView) findViewById(R.id.bindphone_bind);
		// A default of 0 makes the elapsed time huge, so no countdown starts when no code was ever
		// sent.
		final long sendTime = app.sp.getLong(SEND_TIME, 0);
		// Example: sendTime 20 000 ms ago gives 60000 - 20000 = 40000, so the label starts at 40
		// and falls by one each second.
		if (System.currentTimeMillis() - sendTime < 60000) {
			canGetCode = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The label is updated before each sleep so the remaining time shows at once.
					// Text changes are posted to the handler because they must run on the main
					// thread.
					do{
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Integer division truncates, so 40 500 ms left shows as 40.
								tvGetCode.setText(""+(60000-(System.currentTimeMillis()-sendTime))/1000+getString(R.string.bindphone_get_code1));
							}
						});
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}while(System.currentTimeMillis() - sendTime < 60000);
					canGetCode =true;
					handler.post(new Runnable() {
						@Override
						public void run() {
							tvGetCode.setText(getString(R.string.bindphone_get_code));
						}
					});
				}
			}).start();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindphone_getcode:
			if (!clickFlag) {
				clickFlag = true;
				// Background timer that clears clickFlag after 2 seconds.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						clickFlag = false;
					}
				}).start();
				if (canGetCode) {
					// Only the length is checked: any input of 11 or more characters passes.
					if (etPhone.getText().toString().length() < 11) {
						Const.showToast(BindPhoneActivity.this, "请填写正确的手机号码");
						etPhone.requestFocus();
						break;
					}
					// The cooldown starts before the request is sent and is undone in each failure
					// path.
					canGetCode = false;
					etCode.requestFocus();
					tvGetCode.setText("60"+getString(R.string.bindphone_get_code1));
					try {
						Map<String, String> map = new HashMap<String, String>();
						map.put("device_type", "20");
						// The body is sent as form fields, with the phone wrapped in a JSON string
						// under jsonText.
						map.put("jsonText", new JSONObject().put("phone", etPhone.getText().toString()).toString());
						RequestManager.addRequest(new CustomRequest(Request.Method.POST, "https://interface.example:20008/server/B10001/user/getVerifyCode", map,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(final JSONObject response) {
										try {
											// A code of "0" is the success marker for this
											// endpoint, as for bindPhone below.
											if (response.getString("code").equals("0")) {
												Const.showToast(BindPhoneActivity.this, "短信发送成功，请稍候");
												// This thread stamps the send time and then sleeps
												// before each update, so the label keeps its initial
												// "60" for the first second.
												new Thread(new Runnable() {
													@Override
													public void run() {
														final long sendTime = System.currentTimeMillis();
														// Persisting the time lets onCreate resume the
														// countdown after the activity is recreated.
														app.sp.edit().putLong(SEND_TIME, sendTime).apply();
														Log.e("BindPhoneActivity", response.toString());
														do {
															try {
																Thread.sleep(1000);
															} catch (InterruptedException e) {}
															handler.post(new Runnable() {
																@Override
																public void run() {
																	tvGetCode.setText("" + (60000 - (System.currentTimeMillis() - sendTime)) / 1000
																			+ getString(R.string.bindphone_get_code1));
																}
															});
														} while (System.currentTimeMillis() - sendTime < 60000);
														canGetCode = true;
														handler.post(new Runnable() {
															@Override
															public void run() {
																tvGetCode.setText(getString(R.string.bindphone_get_code));
															}
														});
													}
												}).start();
											}else{
												// Volley delivers callbacks on the main thread, so
												// the label can be reset directly here.
												Const.showToast(BindPhoneActivity.this, "短信发送失败");
												canGetCode=true;
												tvGetCode.setText(getString(R.string.bindphone_get_code));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										Const.showToast(BindPhoneActivity.this, "短信发送失败");
										error.printStackTrace();
										canGetCode = true;
										tvGetCode.setText(getString(R.string.bindphone_get_code));
									}
								}), "getCode");
					} catch (JSONException e) {
						Const.showToast(BindPhoneActivity.this, "短信发送失败");
						e.printStackTrace();
						canGetCode = true;
						tvGetCode.setText(getString(R.string.bindphone_get_code));
					}
				} else {
					Const.showToast(BindPhoneActivity.this, "1分钟内不能重复发送");
				}
			}
			break;
		case R.id.bindphone_agreement:
			Intent intent = new Intent(this, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.bindphone_bind:
			// When the agreement box is unchecked, a tap on bind does nothing at all.
			if (cbAgreement.isChecked()) {
				if (etPhone.getText().toString().length() < 11) {
					Const.showToast(BindPhoneActivity.this, "请填写正确的手机号码");
					etPhone.requestFocus();
					break;
				}
				// The code is trimmed for the empty check but sent untrimmed.
				if (etCode.getText().toString().trim().equals("")) {
					Const.showToast(BindPhoneActivity.this, "验证码不能为空");
					etCode.requestFocus();
					break;
				}
				// The progress dialog is dismissed in each completion path: success, HTTP error
				// and JSON build failure.
				progress = ProgressDialog.show(this, null, "绑定中，请稍候...");
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("device_type", "20");
					map.put("jsonText",
							new JSONObject().put("phone", etPhone.getText().toString())
									.put("verify_code", etCode.getText().toString()).toString());
					RequestManager.addRequest(new CustomRequest(Request.Method.POST, "https://interface.example:20008/server/B10001/user/bindPhone", map,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									progress.dismiss();
									try {
										if (response.getString("code").equals("0")) {
											Const.showToast(BindPhoneActivity.this, "绑定成功");
											JSONObject data = response.getJSONObject("data");
											// The stored token is what EntranceActivity checks to
											// decide whether this screen is needed again.
											app.sp.edit().putString("token", data.getString("token")).putString("phone", data.getString("phone")).apply();
											app.sp.edit().putString("key", data.getString("client_key")).apply();
											phones = data.getString("phone");
											if (data.has("name")) {
												app.sp.edit().putString("name", data.getString("name")).apply();
												name = data.getString("name");
											}
											if (data.has("infokey")) {
												app.sp.edit().putString("infokey", data.getString("infokey")).apply();
											}
											if (data.has("nickname")) {
												app.sp.edit().putString("nickname", data.getString("nickname"))
														.apply();
												nickname = data.getString("nickname");
											}
											// Display name priority is nickname, then name, then
											// phone. Example: a response with name but no nickname
											// uses name.
											if (nickname != null) {
												MyApplication.getInstance().setUserNickName(nickname);
											} else if (name != null) {
												MyApplication.getInstance().setUserNickName(name);
											} else {
												MyApplication.getInstance().setUserNickName(phones);
											}
											if (data.has("birthday")) {
												app.sp.edit().putString("birthday", data.getString("birthday")).apply();
											}
											if (data.has("logo")) {
												// logo and codeurl go through the SpUtil wrapper and
												// are committed explicitly after each write.
												sp.putVal("logo", data.getString("logo"));
												sp.commit();
											}
											if (data.has("codeurl")) {
												sp.putVal("codeurl", data.getString("codeurl"));
												sp.commit();
											}
											// imusername and impass are read without has(), so if
											// either is absent getString throws. The catch below
											// then skips goIm.
											app.sp.edit().putString("imusername", data.getString("imusername")).apply();
											app.sp.edit().putString("impass", data.getString("impass")).apply();
											if (data.has("address")) {
												app.sp.edit().putString("address", data.getString("address")).apply();
											}
											// By this point every field from the response has been
											// saved, so a login failure still leaves the token
											// stored.
											goIm(data.get("imusername").toString(), data.getString("impass"));
										} else {
											// On a non-zero code, the server's info text is shown
											// as the error.
											Const.showToast(BindPhoneActivity.this, response.getString("info"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// the response carries the token and credentials, so only its code is logged
									Log.e("BindPhoneActivity", response.optString("code"));
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									progress.dismiss();
									Const.showToast(BindPhoneActivity.this, "绑定失败");
									error.printStackTrace();
								}
							}), "getCode");
				} catch (JSONException e) {
					progress.dismiss();
					Const.showToast(BindPhoneActivity.this, "绑定失败"+ e.getMessage());
					e.printStackTrace();
				}
			}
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
	 * Logs into the chat service with the stored credentials. Nothing happens when either value is
	 * null.
	 */
	public void goIm(final String username, final String pass) {
		if(username!=null&&pass!=null){

		EMChatManager.getInstance().login(username, pass, new EMCallBack() {// 回调
			@Override
			public void onSuccess() {
			
				// The credentials are kept on the application object after login succeeds.
				MyApplication.getInstance().setUserName(username);
				MyApplication.getInstance().setPassword(pass);
				try {
					List<String> usernames = EMChatManager.getInstance()
							.getContactUserNames();
					System.out.println(usernames.toString());
					// Builds a map from username to User, one entry per contact name returned by
					// the chat manager.
					Map<String, User> userlist = new HashMap<String, User>();
					for (String username : usernames) {
						User user = new User();
						user.setUsername(username);
						userlist.put(username, user);
					}
					// 更新当前用户的nickname
					MyApplication.currentUserNick = MyApplication.getInstance().getUsernNickName();
					boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
							MyApplication.currentUserNick);
					if (!updatenick) {
						EMLog.e("LoginActivity", "update current user nick fail");
					}
					// Groups and conversations are loaded before moving on so the next screens
					// find them in memory.
					EMGroupManager.getInstance().loadAllGroups();
	                EMChatManager.getInstance().loadAllConversations();

					Intent intent = new Intent(BindPhoneActivity.this, EntranceActivity.class);
					
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							ChatHXSDKHelper.getInstance().logout(true,null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
						}
					});
				}

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// Error handling is posted to the UI thread because toasts and activity starts
				// need it.
				runOnUiThread(new Runnable() {
					public void run() {
						System.out.println(message);
						Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
								Toast.LENGTH_SHORT).show();
						// Even a failed chat login continues to EntranceActivity, which finds the
						// stored token and proceeds.
						Intent intent = new Intent(BindPhoneActivity.this, EntranceActivity.class);
						startActivity(intent);
						finish();
					}
				});
			}
		});
	}
	}
}
