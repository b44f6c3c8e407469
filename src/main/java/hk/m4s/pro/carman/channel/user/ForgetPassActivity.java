/*
 * Lets the user pick a security question and type its answer, then hands both to
 * RetPayPassActivity to reset the payment password. onCreate loads the question list with
 * getWorkList. The Volley callbacks post the raw reply to dataHandlers, using what 1 for the list
 * and 2 for the set-password reply, and the handler parses the JSON and updates the UI. A picked
 * row is recorded in question_key_one and question_one_title only after the picker has been
 * opened, which sets tag to "1". getSetPayPassWord posts the key, title, answer and password and,
 * on code 0, moves to SetPayPassFinishActivity.
 */
package hk.m4s.pro.carman.channel.user;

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
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassActivity extends Activity implements View.OnClickListener {
	private Context context;
	public MyApplication app;
	private TextView nextText,title,user_label,home_next_submit;
	private ImageView back;
	private RelativeLayout click_q1, select_question;
	private Button cancle, confirm;
	private List<WorkBean> workList;
	private WorkAdapter workAdapter;
	private EditText pwdText1, pwText3, pwdText2;
	/**
	 * Records which picker is open; only "1" is used, set when the question row is clicked.
	 */
	private String tag = "";
	private ListView listView;
	private ProgressDialog progress;
	/**
	 * This field and question_key_one are filled from the row tapped in the picker and stay empty
	 * until a row is picked.
	 */
	private String question_one_title = "";
	private String question_key_one = "";
	private String answer_one;
	private String password="";
	private String pwd1, pwd2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setContentView(R.layout.activity_forget_pay_question);
		// When app is not yet set, takes the application instance and initialises it with this
		// activity.
		if (app == null) {
			app = (MyApplication) this.getApplication();
			app.init(this);
		}
		pwdText1 = (EditText) findViewById(R.id.ppe_pwd1);
		click_q1 = (RelativeLayout) findViewById(R.id.home_order_wx);
		select_question = (RelativeLayout) findViewById(R.id.select_brank);
		cancle = (Button) findViewById(R.id.btn_canle1);
		confirm = (Button) findViewById(R.id.btn_confirm1);
		listView = (ListView) findViewById(R.id.listview);
		title=(TextView)findViewById(R.id.title);
		user_label=(TextView)findViewById(R.id.user_label);
		home_next_submit=(TextView)findViewById(R.id.home_next_submit);
		// The title extra replaces the layout title only when it is present and non-empty.
		if(getIntent().getStringExtra("title")!=null&&!getIntent().getStringExtra("title").equals("")){
			title.setText(getIntent().getStringExtra("title"));
		}
		// nextText and home_next_submit refer to the same view; nextText is the one given the
		// click listener.
		nextText = (TextView) this.findViewById(R.id.home_next_submit);
		back=(ImageView)findViewById(R.id.back);
		nextText.setOnClickListener(this);
		back.setOnClickListener(this);
		listView.setOnItemClickListener(clickItems);
		getWorkList();
	}
	/**
	 * Created on the main thread, so parsing and UI updates run there; what 1 carries the question
	 * list reply and 2 the set-password reply.
	 */
	Handler dataHandlers = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String response_str = (String) msg.obj;
				if (response_str != null) {
					try {
						JSONObject responses = new JSONObject(response_str);
						if (responses != null) {
							JSONObject rep = responses.getJSONObject("data");
							// The list is replaced on each reply; the adapter is built once, and
							// later replies swap its list and refresh it.
							workList = new ArrayList<WorkBean>();
							if (responses.get("code").equals("0")) {
								JSONArray arrays = rep.getJSONArray("questionList");
								for (int i = 0; i < arrays.length(); i++) {
									JSONObject obj = arrays.getJSONObject(i);
									WorkBean beens = new WorkBean();
									beens.setName(obj.getString("tag_name"));
									beens.setKeycode(obj.getString("tag_id"));
									workList.add(beens);
								}
								if (workAdapter == null) {
									workAdapter = new WorkAdapter(context, workList);
									listView.setAdapter(workAdapter);
								} else {
									workAdapter.list = workList;
									workAdapter.notifyDataSetChanged();
								}
							} else if (responses.get("code").equals("1")) {
								Toast.makeText(context,
										responses.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				// The dialog was shown by getSetPayPassWord before sending, so it is closed before
				// the reply is parsed.
				progress.dismiss();
				String response_strs = (String) msg.obj;
				if (response_strs != null) {
					try {
						JSONObject jsob = new JSONObject(response_strs);
						if (jsob.get("code").equals("0")) {
							Toast.makeText(context,
									jsob.getString("info"),
									Toast.LENGTH_SHORT).show();
							Intent in=new Intent(ForgetPassActivity.this, SetPayPassFinishActivity.class);
							startActivity(in);
							ForgetPassActivity.this.finish();

						} else if (jsob.get("code").equals("1")) {
							Toast.makeText(context,
									jsob.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * arg2 is the tapped row's position in the adapter's current list.
	 */
	AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (workAdapter != null) {
				WorkBean bean = workAdapter.list.get(arg2);
				if (tag.equals("1")) {
					user_label.setText(bean.getName());
					question_key_one = bean.getKeycode();
					question_one_title=bean.getName();
				}
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.home_order_wx:
			// Opens the picker panel and marks it as the first question so row taps are recorded.
			tag = "1";
			select_question.setVisibility(View.VISIBLE);
			break;
		case R.id.home_next_submit:
			// A blank answer stops here with a toast; otherwise the trimmed answer is kept.
			if (pwdText1.getText().toString().trim().equals("")) {
				Toast.makeText(context, "请回答问题!", Toast.LENGTH_SHORT).show();
				return;
			}
			answer_one=pwdText1.getText().toString().trim();
			// the answer is checked by the server when RetPayPassActivity sets the new password
			Intent in=new Intent(this, RetPayPassActivity.class);
			// Passes the question key and answer on, and finishes so Back does not return here.
			in.putExtra("question_key_one",question_key_one);
			in.putExtra("answer_one",answer_one);
			in.putExtra("title","支付密码重置");
			startActivity(in);
			this.finish();
			break;
		case R.id.btn_canle1:
			// Cancel hides the picker and clears the shown label; the recorded key and title keep
			// their last values.
			select_question.setVisibility(View.GONE);
			if (tag.equals("1")) {
				user_label.setText("");
			}
			break;
		case R.id.btn_confirm1:
			// Confirm only hides the picker, because the choice was already recorded when the row
			// was tapped.
			select_question.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
	/**
	 * 请求网络设置支付密码
	 */
	public void getSetPayPassWord() {
		// One progress dialog is created on the first call and reused after that.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "设置中，请稍候...");
		} else {
			progress.show();
		}
		String url = "https://api.service.example:20008/server/B10001/pay/setPayPassWord";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 2;
						dataHandlers.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error no handler message is sent, so the dialog is
						// dismissed here.
						progress.dismiss();
						Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				try {
					JSONObject jsondata = new JSONObject();
					params.put("token", app.sp.getString("token", null));
					params.put("device_type", "20");
					jsondata.put("question_key_one", question_key_one);
					jsondata.put("question_one_title", question_one_title);
					jsondata.put("answer_one", answer_one);
					jsondata.put("password",password);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}

		};
		// Timeout and retry settings come from Const, the same as in getWorkList.
		postRequest
				.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
						Const.ORDER,
						Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
	/**
	 * Requests the question list with an empty JSON body, "{}"; a network error is ignored and
	 * leaves the list empty.
	 */
	public void getWorkList() {
		String url = "https://api.service.example:20008/server/B10001/pay/questionRand";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Message msg = new Message();
						msg.obj = response;
						msg.what = 1;
						dataHandlers.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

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
		postRequest
				.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT,
						Const.ORDER,
						Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
