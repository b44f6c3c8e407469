/*
 * Final confirmation screen, opened by SetPayQuestionActivity after a code "0" reply. Its only
 * action, the complain_ok button, closes it.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import hk.m4s.pro.carman.R;

public class SetPayPassFinishActivity extends Activity implements View.OnClickListener {

	private Button complain_ok;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_finish);
		
		complain_ok = (Button) findViewById(R.id.complain_ok);
		complain_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.complain_ok:
			finish();
			break;
		}
	}
}
