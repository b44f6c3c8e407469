/*
 * Shows one notice: the title, content and panel visibility come first from intent extras, then a
 * POST to remind/info replaces the content, panel visibility, button state and gift grid with the
 * server's data. The two action buttons POST to remind/submit with type "1" or "2", and the
 * activity closes on a "0" code. Both requests share one ProgressDialog, created on first use and
 * shown again afterwards. The info response goes through dataHandler, which does all parsing and
 * view updates.
 */
package hk.m4s.pro.carman.channel.notice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.view.util.InnerGridView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.gift.Gift;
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

public class NoticeDetaileActivity extends Activity implements View.OnClickListener {
	private TextView notice_title,notice_content;
	private MyApplication app;
	private Context context;
	private Button my_takes, my_interesting;
	private LinearLayout bottom_layout;
	private LinearLayout score_layout;
	/**
	 * Filled from the "notice_id" extra in onCreate; both request bodies read this field when
	 * Volley asks for their params.
	 */
	private String noticeId = "";
	private InnerGridView gridView;
	private List<Gift> list;
	private GiftsAdapter adapter;
	private ImageView back;
	public ProgressDialog progress;

	/**
	 * Overwritten by the server's "if_operate"; "0" enables both action buttons and any other
	 * value disables them.
	 */
	private String if_operate = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detaile);
		// When the singleton is not yet set, the Application object is initialised here so that
		// app.sp, read when building requests, is available.
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		context = this;
		bottom_layout = (LinearLayout) findViewById(R.id.button_show);
		score_layout = (LinearLayout) findViewById(R.id.score_layout);
		notice_title = (TextView) findViewById(R.id.title);
		notice_content = (TextView) findViewById(R.id.text_content);
		my_takes = (Button) findViewById(R.id.my_takes);
		my_interesting = (Button) findViewById(R.id.my_intersing);
		gridView = (InnerGridView) findViewById(R.id.girdview);
		back = (ImageView) findViewById(R.id.back);
		noticeId = getIntent().getStringExtra("notice_id");

		if (getIntent().getStringExtra("title") != null) {
			notice_title.setText(getIntent().getStringExtra("title"));
		}else{
			notice_title.setText("通知详情");
		}
		if (getIntent().getStringExtra("contents") != null) {
			notice_content.setText(Html.fromHtml(getIntent().getStringExtra("contents")));
		}
		// A "4" shows only bottom_layout, a "3" shows only score_layout, and any other value hides
		// both; without this extra the layout's own visibility stays until the server response
		// sets it.
		if (getIntent().getStringExtra("notice_type") != null) {
			if(getIntent().getStringExtra("notice_type").equals("4")){
				bottom_layout.setVisibility(View.VISIBLE);
				score_layout.setVisibility(View.GONE);
			}else if(getIntent().getStringExtra("notice_type").equals("3")){
				bottom_layout.setVisibility(View.GONE);
				score_layout.setVisibility(View.VISIBLE);
			}else{
				bottom_layout.setVisibility(View.GONE);
				score_layout.setVisibility(View.GONE);
			}
		}
		my_takes.setOnClickListener(this);
		my_interesting.setOnClickListener(this);
		back.setOnClickListener(this);
		// Runs after every view is looked up, because dataHandler writes to those views when the
		// response arrives.
		getInfo(noticeId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.my_takes:
			getSubmit("1");
			break;
		case R.id.my_intersing:
			getSubmit("2");
			break;
		default:
			break;
		}
	}

	/**
	 * The types value becomes the "type" field of jsonText; onClick passes "1" for my_takes and
	 * "2" for my_intersing.
	 */
	public void getSubmit(final String types) {
		// The first request creates the shared dialog; later requests show that same instance
		// again, and every response path dismisses it.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");

		} else {
			progress.show();
		}
		String url = "https://api.service.example:20008/server/B10001/remind/submit";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (progress != null) {
					progress.dismiss();
				}
				try {
					// 解析json
					JSONObject jo = new JSONObject(response);

					// get returns the raw JSON value, so only a string "0" matches here; any other
					// code just dismisses the dialog and keeps the activity open without a
					// message.
					if (jo.get("code").equals("0")) {
						Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progress != null) {
					progress.dismiss();
				}
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata;
				try {
					jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("notice_id", noticeId);
					jsondata.put("type", types);
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			};
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	public void getInfo(String notice_id) {
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "请求中，请稍候...");

		} else {
			progress.show();
		}
		String url = "https://api.service.example:20008/server/B10001/remind/info";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Parsing is not done here; the raw string is wrapped in a Message and handed to
				// dataHandler.
				Message msg = new Message();
				msg.obj = response;
				dataHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progress != null) {
					progress.dismiss();
				}
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				JSONObject jsondata;
				try {
					jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					jsondata.put("notice_id", noticeId);
					params.put("device_type", "20");
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			};
		};
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}

	/**
	 * Built with no Looper argument during construction, so handleMessage runs on the thread that
	 * created the activity.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response_str = (String) msg.obj;
			if (progress != null) {
				progress.dismiss();
			}
			try {
				if (response_str != null) {
					// A new list is made for each response, so gifts from an earlier response
					// never carry over.
					list = new ArrayList<Gift>();
					// 解析json
					JSONObject jo = new JSONObject(response_str);
					JSONObject rep = jo.optJSONObject("data");

					if (jo.get("code").equals("0")) {
						notice_content.setText(Html.fromHtml(rep.getString("content")));
						// The server's notice_type uses the same mapping as the intent extra and
						// overrides what onCreate set.
						if (rep.has("notice_type")) {
							
							if (rep.getString("notice_type").equals("4")) {
								bottom_layout.setVisibility(View.VISIBLE);
								score_layout.setVisibility(View.GONE);
							} else if (rep.getString("notice_type").equals("3")) {
								bottom_layout.setVisibility(View.GONE);
								score_layout.setVisibility(View.VISIBLE);
							} else {
								bottom_layout.setVisibility(View.GONE);
								score_layout.setVisibility(View.GONE);
							}
						}
						if (rep.has("if_operate")) {
							if_operate = rep.getString("if_operate");
							// Disabling sets both a grey background and setClickable(false), so a
							// notice that was already acted on cannot be submitted from here.
							if (if_operate.equals("0")) {
								my_takes.setBackgroundResource(R.drawable.btnbg_orange1);
								my_interesting.setBackgroundResource(R.drawable.btnbg_orange1);
								my_takes.setClickable(true);
								my_interesting.setClickable(true);
							} else {
								my_takes.setBackgroundResource(R.drawable.btnbg_disable);
								my_interesting.setBackgroundResource(R.drawable.btnbg_disable);
								my_takes.setClickable(false);
								my_interesting.setClickable(false);
							}
						}

						// Each entry needs all six keys; a missing key makes getString throw,
						// which ends the loop and leaves the grid as it was, since the exception
						// is caught below.
						if (rep.has("gift_list")) {
							JSONArray array = rep.getJSONArray("gift_list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject recordObj = array.getJSONObject(i);
								Gift item = new Gift();
								item.id = recordObj.getString("gift_id");
								item.name = recordObj.getString("gift_name");
								item.score = recordObj.getString("score");
								item.left = recordObj.getString("left");
								item.imgUrl = recordObj.getString("image_url");
								item.detailUrl = recordObj.getString("detail_url");
								list.add(item);
							}
							// The first gift list creates the adapter and attaches it; later
							// responses swap in the new list and refresh the grid.
							if (adapter == null) {
								adapter = new GiftsAdapter(context, list);
								gridView.setAdapter(adapter);
							} else {
								adapter.items = list;
								adapter.notifyDataSetChanged();
							}
						}
					} else if (jo.get("code").equals("1")) {
						Toast.makeText(context, jo.getString("info"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
