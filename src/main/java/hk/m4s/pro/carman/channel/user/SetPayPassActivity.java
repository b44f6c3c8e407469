/*
 * First step of setting a payment PIN: collects the PIN twice through two PayPwdEditText widgets
 * and, when both entries match, passes them to SetPayQuestionActivity as the extras pwd1 and pwd2
 * without contacting the server. The finish listeners fill pwd1 and pwd2, and onClick validates
 * them in order.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.view.pullview.PayPwdEditText;

import hk.m4s.pro.carman.R;

public class SetPayPassActivity extends Activity implements View.OnClickListener {

	private Context context;
	private PayPwdEditText pwdText1;
	private PayPwdEditText pwdText2;
	private TextView title;
	private TextView nextText;
	private ImageView back;
	/**
	 * These remain "" until each widget reports finished input, which is how onClick detects a
	 * missing entry.
	 */
	private String pwd1 = "";
	private String pwd2 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.activity_set_pay_pass);
		
		pwdText1= (PayPwdEditText) findViewById(R.id.ppe_pwd);
		pwdText2 = (PayPwdEditText) findViewById(R.id.ppe_pwd2);
		title = (TextView) findViewById(R.id.title);
		
		if(getIntent().getStringExtra("title")!=null){
			title.setText(getIntent().getStringExtra("title"));
		}
		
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
			// The emptiness checks run before the comparison, so two empty entries never count as
			// a match.
			if (pwd1.equals("")) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (pwd2.equals("")) {
				Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			} else if (pwd1.equals(pwd2)) {
				// These extra names must match what SetPayQuestionActivity reads in onCreate. This
				// screen finishes afterwards, so going back from the question step skips it.
				Intent in = new Intent(this,SetPayQuestionActivity.class);
				in.putExtra("pwd1", pwd1);
				in.putExtra("pwd2", pwd2);
				startActivity(in);
				finish();
			} else {
				Toast.makeText(context, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
