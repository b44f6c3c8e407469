package hk.m4s.pro.carman.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import hk.m4s.pro.carman.R;

/**
 * The welcome page of a new install or version: once seen, the version is stored and the start goes on.
 */
public class WelcomeActivity extends Activity {

	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_welcome);
	}

	public void onClick(View v) {
		app.sp.edit().putString(Const.SP_KEY_VER, app.versionName).apply();
		startActivity(new Intent(this, EntranceActivity.class));
		finish();
	}
}
