/*
 * Second step of setting a payment PIN: loads the selectable security questions from the server,
 * assigns one to each of three slots and collects three typed answers. It then posts these with
 * the PIN pair received from SetPayPassActivity. getWorkList runs in onCreate, and its response
 * reaches dataHandlers as what=1, which rebuilds workList and the WorkAdapter. tag records which
 * slot an item click fills. Submitting goes through getSetPayPassWord, whose what=2 response opens
 * SetPayPassFinishActivity on success, so the keys sent are whatever was last picked for each
 * slot.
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

public class SetPayQuestionActivity extends Activity implements View.OnClickListener {


		public MyApplication app;
		private Context context;
		private EditText pwdText1;
		private EditText pwdText2;
		private EditText pwText3;
		private TextView title;
		private TextView nextText;
		private ImageView back;
		private ProgressDialog progress;
		private String pwd1 = "";
		private String pwd2 = "";
		// which question slot ("1", "2" or "3") the picker list is filling
		private String tag = "";
		/**
		 * Each slot keeps the picked question's tag_id as its key and tag_name as its title. All
		 * of them start as "" and are sent as "" if that slot was never picked.
		 */
		private String question_one_title = "";
		private String question_key_one = "";
		private String question_key_two = "";
		private String question_two_title = "";
		private String answer_two = "";
		private String question_key_three = "";
		private String question_three_title = "";
		private String answer_three = "";
		private TextView user_label,user_label2,user_labels;
		private TextView home_next_order;
		private Button cancle;
		private Button confirm;
		private RelativeLayout click_q1,click_q2,click_q3,select_question;
		/**
		 * Filled from the pwd2 and pwd1 extras in onCreate. If an extra is missing the field
		 * becomes null, and JSONObject.put then drops that key from the request.
		 */
		private String repeat_password = "";
		private String password = "";
		private String answer_one = "";
		
		private ListView listView;
		private WorkAdapter workAdapter;
		private List<WorkBean> workList;
	

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			context = this;
			setContentView(R.layout.activity_set_pay_question);

			// app must be set before getWorkList below, because that request's getParams reads the
			// token through app.sp.
			if (app == null) {
				app = (MyApplication) getApplication();
				app.init(this);
			}
			
			pwdText1= (EditText) findViewById(R.id.ppe_pwd1);
			pwdText2 = (EditText) findViewById(R.id.ppe_pwd2);
			pwText3 = (EditText) findViewById(R.id.ppe_pwd3);
			
			click_q1 = (RelativeLayout) findViewById(R.id.home_order_wx);
			click_q2 = (RelativeLayout) findViewById(R.id.home_order_w2);
			click_q3 = (RelativeLayout) findViewById(R.id.home_order_w3);
			select_question = (RelativeLayout) findViewById(R.id.select_brank);
			
			cancle = (Button) findViewById(R.id.btn_canle1);
			confirm = (Button) findViewById(R.id.btn_confirm1);
			listView = (ListView) findViewById(R.id.listview);

			title = (TextView) findViewById(R.id.title);
			user_label = (TextView) findViewById(R.id.user_label);
			home_next_order = (TextView) findViewById(R.id.home_next_order);
			user_label2 = (TextView) findViewById(R.id.user_label2);
			user_labels = (TextView) findViewById(R.id.user_labels);

			nextText = (TextView) findViewById(R.id.home_next_order);
			back = (ImageView) findViewById(R.id.back);

			nextText.setOnClickListener(this);
			back.setOnClickListener(this);
			listView.setOnItemClickListener(clickItems);

			
			repeat_password =getIntent().getStringExtra("pwd2");
			password = getIntent().getStringExtra("pwd1");
			
			// The question list is requested once here, and the picker has no items until its
			// what=1 response arrives.
			getWorkList();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// This case sets tag to the slot's number and shows the picker overlay; the item
			// listener later uses tag to decide which slot to fill.
			case R.id.home_order_wx:
				tag="1";
				select_question.setVisibility(View.VISIBLE);
				break;
			// Cancel hides the picker and clears the label of the current slot. Any tag other than
			// "1" or "2", including the initial "", clears the third label. The stored key and
			// title for that slot keep their values.
			case R.id.btn_canle1:
				select_question.setVisibility(View.GONE);
				if(tag.equals("1")){
					user_label.setText("");
				}else if(tag.equals("2")){
					user_label2.setText("");
				}else{
					user_labels.setText("");
				}
				break;
			case R.id.btn_confirm1:
				select_question.setVisibility(View.GONE);
				break;
			case R.id.home_next_order:
				// All three answers must be non-blank after trimming; only then are the trimmed
				// texts copied into the answer fields and the request sent.
				if(pwdText1.getText().toString().trim().equals("")){
					Toast.makeText(context, "请回答问题!", Toast.LENGTH_SHORT).show();
				}else if(pwdText2.getText().toString().trim().equals("")){
					Toast.makeText(context, "请回答问题!", Toast.LENGTH_SHORT).show();
				}else if(pwText3.getText().toString().trim().equals("")){
					Toast.makeText(context, "请回答问题!", Toast.LENGTH_SHORT).show();
				}else{
					answer_one = pwdText1.getText().toString().trim();
					answer_two = pwdText2.getText().toString().trim();
					answer_three = pwText3.getText().toString().trim();
					getSetPayPassWord();
				}
				break;
			case R.id.home_order_w2:
				tag="2";
				select_question.setVisibility(View.VISIBLE);
				break;
			case R.id.home_order_w3:
				tag="3";
				select_question.setVisibility(View.VISIBLE);
				break;
			}
		}

		/**
		 * Shared by both requests: what=1 carries the question list response and what=2 carries
		 * the submit response.
		 */
		Handler dataHandlers = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:{
					String response_str = (String) msg.obj;
					if (response_str != null) {
						try {
							JSONObject responses = new JSONObject(response_str);
							if (responses != null) {
								// data is read before code is checked, so a reply lacking a data
								// object goes to the catch block and shows no toast, even for code
								// "1".
								JSONObject rep = responses.getJSONObject("data");
								workList = new ArrayList<WorkBean>();
								if (responses.get("code").equals("0")) {
										JSONArray arrays = rep.getJSONArray("questionList");
									// Each entry's tag_name becomes the displayed name, and its
									// tag_id becomes the key sent back as question_key_*.
									for (int i = 0; i < arrays.length(); i++) {
										JSONObject obj = arrays.getJSONObject(i);
										WorkBean beens = new WorkBean();
										beens.setName(obj.getString("tag_name"));
										beens.setKeycode(obj.getString("tag_id"));
										workList.add(beens);
									}
									// The adapter is created on the first load; later loads point
									// it at the new list and refresh it.
									if (workAdapter == null) {
										workAdapter = new WorkAdapter(context, workList);
										listView.setAdapter(workAdapter);
									} else {
										workAdapter.list = workList;
										workAdapter.notifyDataSetChanged();
									}
								}else if(responses.get("code").equals("1")){
									Toast.makeText(context, responses.getString("info"), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case 2:
					// The dialog is dismissed before parsing, so it closes on every response,
					// including unparsable ones.
					progress.dismiss();{
						String response_strs = (String) msg.obj;
						if (response_strs != null) {
							try {
								JSONObject jsob = new JSONObject(response_strs);
								if (jsob.get("code").equals("0")) {
									Toast.makeText(context, jsob.getString("info"), Toast.LENGTH_SHORT).show();
									// Success opens the finish screen and closes this one, so
									// going back from the finish screen does not return here.
									Intent in = new Intent(SetPayQuestionActivity.this,SetPayPassFinishActivity.class);
									startActivity(in);
									finish();
								} else if (jsob.get("code").equals("1")) {
									Toast.makeText(context, jsob.getString("info"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
			};
		};

		AdapterView.OnItemClickListener clickItems = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (workAdapter != null) {
					WorkBean bean = workAdapter.list.get(arg2);
					if(tag.equals("1")){
						user_label.setText(bean.getName());
						question_key_one = bean.getKeycode();
						question_one_title = bean.getName();
					}else if(tag.equals("2")){
						user_label2.setText(bean.getName());
						question_key_two = bean.getKeycode();
						question_two_title = bean.getName();
					}else{
						user_labels.setText(bean.getName());
						question_key_three = bean.getKeycode();
						question_three_title = bean.getName();
					}
				}
			}
		};
		
		public void getSetPayPassWord() {
			// One ProgressDialog is reused across submits; both the handler's what=2 branch and
			// the error listener dismiss it.
			if (progress == null) {
				progress = ProgressDialog.show(this, null, "设置中，请稍候...");
			} else {
				progress.show();
			}
			String url = "https://interface.example:20008/server/B10001/pay/setPayPassWord";
			StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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
						jsondata.put("question_key_two", question_key_two);
						jsondata.put("question_two_title", question_two_title);
						jsondata.put("answer_two", answer_two);
						jsondata.put("question_key_three", question_key_three);
						jsondata.put("question_three_title", question_three_title);
						jsondata.put("answer_three", answer_three);
						jsondata.put("password", password);
						jsondata.put("repeat_password", repeat_password);
						params.put("jsonText", jsondata.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return params;
				}
			};
			// Timeout, retry count and backoff multiplier come from Const, the same values the
			// question list request uses.
			postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
			MyVolley.getRequestQueue().add(postRequest);
		}
		
		public void getWorkList() {
			String url = "https://interface.example:20008/server/B10001/pay/questionList";
			StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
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
			postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
			MyVolley.getRequestQueue().add(postRequest);
		}
}
