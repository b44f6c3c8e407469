/*
 * Wallet menu screen: it sets its title from the starting intent and routes taps on its entries to
 * the cash, value-card, count-card and ticket screens. Back closes it.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hk.m4s.pro.carman.R;

public class UserWalletActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_wallet);
		TextView title=(TextView)findViewById(R.id.title);
		// Without a "title" extra, getStringExtra yields null and the TextView shows empty text.
		title.setText(this.getIntent().getStringExtra("title"));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Public with a single View parameter so it can serve as a click handler; the tapped view's id
	 * picks the target, and unknown ids do nothing.
	 */
	public void onClick(View v){
		Intent intent=null;
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.user_wallet_cash:
			intent=new Intent(this,UserWalletCashActivity.class);
			startActivity(intent);
			break;
		case R.id.user_wallet_valuecard:
			intent=new Intent(this,UserWalletValueCardActivity.class);
			startActivity(intent);
			break;
		case R.id.user_wallet_secondcard:
			intent=new Intent(this,UserWalletCountCardActivity.class);
			startActivity(intent);
			break;
		case R.id.user_wallet_ticket:
			intent=new Intent(this,UserWalletTicketActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
