/* Stand-in for the app's ZBar QR scanner (a camera device, which is not here): it cannot see, so the scanned text is
 * the intent's extra "scan.text" or else the setting "scan.text" (system property). It hands the text on as the
 * scanner did: an adviser's card (a link whose query holds im_id and comid) opens FriendBindActivity with them;
 * any other text is refused. */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import hk.m4s.pro.carman.channel.user.FriendBindActivity;
import hk.m4s.pro.carman.main.Const;

import java.util.Map;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra("scan.text");
		handleDecode(text != null ? text : System.getProperty("scan.text", ""));
	}

	/** The scanner read text. */
	public void handleDecode(String text) {
		Map<String, Object> params = Const.getUrlParams(text.substring(text.indexOf('?') + 1));
		if (params.get("im_id") == null) {
			Const.showToast(this, "无法识别的二维码");
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("im_id", (String) params.get("im_id"));
			bundle.putString("comid", (String) params.get("comid"));
			startActivity(new Intent(this, FriendBindActivity.class).putExtras(bundle));
		}
		finish();
	}
}
