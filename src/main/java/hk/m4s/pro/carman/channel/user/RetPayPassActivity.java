/*
 * Lets the user type a new payment PIN twice and submits it to the server's editPayPassWord
 * endpoint, together with a security question key and answer taken from the launching intent. The
 * two PayPwdEditText widgets pass their finished input through finish listeners into pwd1 and
 * pwd2. The next button checks both entries before getSetPayPassWord queues a Volley POST. The
 * response is forwarded as a what=2 Message to dataHandlers, which dismisses the progress dialog,
 * shows the server's info text and closes the screen on code "0".
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.view.pullview.PayPwdEditText;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.util.MyVolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetPayPassActivity extends Activity implements View.OnClickListener {

	public MyApplication app;
	private Context context;
	private PayPwdEditText pwdText1;
	private PayPwdEditText pwdText2;
	private TextView title;
	private TextView nextText;
	private ImageView back;
	private ProgressDialog progress;
	/**
	 * Both fields stay "" until the matching widget's finish listener fires, which is how onClick
	 * detects a missing entry.
	 */
	private String pwd1 = "";
	private String pwd2 = "";
	private String question_key_one = "";
	private String answer_one = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.activity_set_pay_pass);

		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		
		pwdText1= (PayPwdEditText) findViewById(R.id.ppe_pwd);
		pwdText2 = (PayPwdEditText) findViewById(R.id.ppe_pwd2);
		title = (TextView) findViewById(R.id.title);
		
		if(getIntent().getStringExtra("title")!=null){
			title.setText(getIntent().getStringExtra("title"));
		}
		
		// Both values are sent unchanged in the request; getStringExtra yields null when the extra
		// is absent.
		question_key_one = getIntent().getStringExtra("question_key_one");
		answer_one = getIntent().getStringExtra("answer_one");

		pwdText1.initStyle(R.drawable.edit_num_bg, 6, 1, R.color.color999999, R.color.color999999, 20);
		pwdText1.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
			@Override
			public void onFinish(String str) {
				pwd1 = str;
			}
		});
		pwdText2.initStyle(R.drawable.edit_num_bg, 6, 1, R.color.color999999, R.color.color999999, 20);
		pwdText2.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
			@Override
			public void onFinish(String str) {
				pwd2 = str;
			}
		});

		nextText = (TextView) findViewById(R.id.home_next_order);
		back = (ImageView) findViewById(R.id.back);

		nextText.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.home_next_order:
			// Both entries must be non-empty before they are compared, and only an exact string
			// match sends the request; a mismatch shows a toast and keeps the screen open.
			if (pwd1.equals("")) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (pwd2.equals("")) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (pwd1.equals(pwd2)) {
				getSetPayPassWord();
			} else {
				Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Processes the Volley result passed on by getSetPayPassWord; only what=2 is handled, and any
	 * other message code is ignored.
	 */
	Handler dataHandlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				progress.dismiss();{
					String response_strs = (String) msg.obj;
					if (response_strs != null) {
						try {
							JSONObject jsob = new JSONObject(response_strs);
							// Only a JSON string value "0" or "1" matches here; code "1" shows the
							// info text but keeps the screen open, and any other code or a parse
							// failure leaves the dialog dismissed with no message.
							if (jsob.get("code").equals("0")) {
								Toast.makeText(context, jsob.getString("info"), Toast.LENGTH_SHORT).show();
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

	public void getSetPayPassWord() {
		// The dialog is created on the first submit and reused afterwards, so repeated submits
		// re-show the instance that the handler and the error listener dismiss.
		if (progress == null) {
			progress = ProgressDialog.show(this, null, "设置中，请稍候...");
		} else {
			progress.show();
		}
		String url = "https://interface.example:20008/server/B10001/pay/editPayPassWord";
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
					jsondata.put("answer_one", answer_one);
					jsondata.put("password", pwd1);
					jsondata.put("repeat_password", pwd2);
					params.put("jsonText", jsondata.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return params;
			}
		};
		// The timeout, retry count and backoff multiplier all come from Const.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(Const.TIME_OUT, Const.ORDER, Const.ORDER_TIME));
		MyVolley.getRequestQueue().add(postRequest);
	}
}
