/*
 * Shows an adviser's profile and lets the user bind to that adviser. onCreate reads im_id and
 * comid from the launch extras and calls advisersInfo at once. That request's reply is posted to
 * dataHandler as message 1, which fills the phone, name and avatar views and keeps name, tel and
 * logo. Tapping friend_bind calls bindAdvisers, which shows a progress dialog and posts its reply
 * as message 2. On success the handler saves the QR code link, stores the adviser as a local
 * contact, opens ChatActivity and finishes. Both requests put comid in the URL path and send im_id
 * as adviser_id.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.carbusiness.ChatActivity;
import hk.m4s.pro.carman.channel.carbusiness.User;
import hk.m4s.pro.carman.db.UserDao;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;
import hk.m4s.pro.carman.util.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定用户界面
 */
public class FriendBindActivity extends Activity {
	Context context;
	private ImageView set_photo;
	private MyApplication app;
	/**
	 * IM account id of the adviser, from the im_id extra; sent as adviser_id and reused as the
	 * contact username and the chat key.
	 */
	String im_id;
	/**
	 * Path segment placed before /im/ in both request URLs, taken from the comid extra.
	 */
	String comid;
	/**
	 * tel, name and logo are filled only by a code 0 info reply, so they are still null if a bind
	 * succeeds before that reply arrives.
	 */
	String tel;
	String name;
	String logo;
	/**
	 * Created by the first bindAdvisers call and reused on later taps; dismissed by the bind
	 * reply, the bind error listener and onDestroy.
	 */
	private ProgressDialog progress;

	SpUtil sp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// Falls back to the Application object and initializes it when the singleton has not been
		// set yet.
		if (app == null) {
			this.app = (MyApplication) this.getApplication();
			app.init(this);
		}
		context = this;
		sp = new SpUtil(app);
		setContentView(R.layout.activity_sucess_scan);
		// Extras are read without a null check, so the activity must be started with a bundle
		// holding im_id and comid.
		Bundle bundle = this.getIntent().getExtras();
		im_id = bundle.getString("im_id");
		comid = bundle.getString("comid");
		set_photo = (ImageView) this.findViewById(R.id.user_avatar);
		// Starts the profile request; the views it fills are set later, on the main thread, by
		// dataHandler.
		advisersInfo(im_id);
	}

	protected void onResume() {
		super.onResume();
	}

	/** 添加一个响应事件 */
	public void onClick(View v) {
		// Only the back and bind views route here; binding reuses the im_id from the launch
		// intent.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.friend_bind:
			bindAdvisers(im_id);
			break;
		default:
			break;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Runs on the main thread and turns the raw response strings posted by the two Volley
	 * listeners into UI updates: what 1 is the profile reply, what 2 the bind reply.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str;
			switch (msg.what) {
			case 1:
				response_str = (String) msg.obj;
				if (response_str != null) {
					try {
						JSONObject jsob = new JSONObject(response_str);
						System.out.println(response_str);
						// Code "0" fills the views and code "1" shows the server's info text; any
						// other code gets no feedback.
						if (jsob.get("code").equals("0")) {
							JSONObject jsobs = jsob.getJSONObject("data");
							((TextView) FriendBindActivity.this
									.findViewById(R.id.user_grade)).setText(jsobs
									.getString("telphone"));
							((TextView) FriendBindActivity.this
									.findViewById(R.id.user_name_phone)).setText(jsobs
									.getString("username"));
							// Kept for the bind step, which names the contact and the chat with
							// these values.
							name = jsobs.getString("username");
							tel = jsobs.getString("telphone");
							// The avatar is optional; without img the layout's default image stays
							// and logo remains null.
							if (jsobs.has("img")) {
								logo = jsobs.getString("img");
								Picasso.with(FriendBindActivity.this.app)
										.load(jsobs.getString("img"))
										.placeholder(R.drawable.user_avatar_big)
										.into(set_photo);
							}
						} else if (jsob.get("code").equals("1")) {
							Toast.makeText(context, jsob.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				List<User> userlists = new ArrayList<User>();
				String response_strs = (String) msg.obj;
				if (response_strs != null) {
					try {
						// Dismissed before parsing, so the dialog closes even when the JSON is
						// malformed.
						progress.dismiss();
						JSONObject jsob = new JSONObject(response_strs);
						if (jsob.get("code").equals("0")) {
							Toast.makeText(context, jsob.getString("info"),
									Toast.LENGTH_SHORT).show();
							// Stores the personal QR code link under codeurl, the key
							// MarksAlertDialog reads to show the code image.
							if (jsob.getJSONObject("data").has("codeurl")) {// 个人二维码链接地址
								sp.putVal("codeurl", jsob.getJSONObject("data")
										.getString("codeurl"));
								sp.commit();
							}
							// Saves the adviser as a contact, using im_id as the username and the
							// name and avatar from the info reply, before the chat opens.
							User user = new User();
							user.setUsername(im_id);
							user.setNick(name);
							if (logo != null) {
								user.setAvatar(logo);
							}
							userlists.add(user);
							final UserDao dao = new UserDao(context);
							dao.saveContactList(userlists);
							Intent chat = new Intent(FriendBindActivity.this,
									ChatActivity.class);
							chat.putExtra("im_key", im_id);
							chat.putExtra("names", name);
							chat.putExtra("tel", tel);
							// Opens the chat with the adviser and finishes this screen, so Back
							// does not return to the bind page.
							startActivity(chat);
							finish();
						} else if (jsob.get("code").equals("1")) {
							Toast.makeText(context, jsob.getString("info"),
									Toast.LENGTH_SHORT).show();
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
	 * 绑定顾问
	 * 
	 * @param adviser_id
	 */
	public void bindAdvisers(final String adviser_id) {
		// The first tap creates and shows the dialog; later taps show the same instance again.
		if (progress == null) {
			progress = ProgressDialog
					.show(FriendBindActivity.this, null, "绑定顾问中，请稍候...");
		} else {
			progress.show();
		}
		String url = "https://interface.service.example:20008/server/" + comid
				+ "/im/bindAdviser";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Hands the body to dataHandler as what 2 instead of touching views from
						// the listener.
						Message msg = new Message();
						msg.obj = response;
						msg.what = 2;
						dataHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();
						Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			/**
			 * Passing the request form parameters
			 */
			@Override
			protected Map<String, String> getParams() {
				// The form carries the stored login token, device_type "20", and jsonText holding
				// {"adviser_id": adviser_id}.
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("adviser_id", adviser_id);
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};

		// Timeout and retry values come from Const, the same ones advisersInfo uses.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
				Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * 查询顾问信息
	 * 
	 * @param adviser_id
	 */
	public void advisersInfo(final String adviser_id) {
		// Same URL base and form fields as bindAdvisers, but the reply goes to dataHandler as what
		// 1 and no progress dialog is shown.
		String url = "https://interface.service.example:20008/server/" + comid
				+ "/im/adviserInfo";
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
						// On failure only a toast appears; the profile views keep their layout
						// defaults.
						Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			/**
			 * Passing the request form parameters
			 */
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("adviser_id", adviser_id);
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

	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog so it does not outlive the activity window.
		if (progress != null) {
			progress.dismiss();
		}
	}

}
