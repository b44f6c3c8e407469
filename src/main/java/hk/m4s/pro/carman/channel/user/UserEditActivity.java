/*
 * Fills the profile form from the application's shared preferences and saves it with a Volley
 * POST. FIELDS and IDS are parallel, so FIELDS[i] is both the JSON key and the preference key for
 * the EditText IDS[i]. The values go out as jsonText with the stored token. Reply code "0" copies
 * the sent values into preferences and closes, "4" hands over to app.reLogin, and any other code
 * shows the server's info text.
 */
package hk.m4s.pro.carman.channel.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile: shows what is stored, edits it with /user/editUserInfo, and shows the user's card.
 */
public class UserEditActivity extends Activity {

	/**
	 * Must stay the same length and order as IDS; the loops index both with one counter.
	 */
	private static final String[] FIELDS = {"name", "nickname", "birthday", "address"};
	private static final int[] IDS = {R.id.user_edit_name, R.id.user_edit_nickname, R.id.user_edit_birthday, R.id.user_edit_address};

	private MyApplication app;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		// If the shared application instance is not set, the Application object is cast and
		// initialised before its preferences are read.
		if (app == null) {
			app = (MyApplication) getApplication();
			app.init(this);
		}
		setContentView(R.layout.activity_user_edit);
		((TextView) findViewById(R.id.user_edit_phone)).setText(app.sp.getString("phone", ""));
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) findViewById(IDS[i])).setText(app.sp.getString(FIELDS[i], ""));
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.user_edit_card:
			// Shows the card dialog with only a close button.
			new MarksAlertDialog.Builder(this).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
			break;
		case R.id.user_edit_save:
			save();
			break;
		}
	}

	private void save() {
		// Final so the response listener can copy the sent values into preferences.
		final JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < FIELDS.length; i++) {
				// Values are trimmed; an empty field is sent as "".
				json.put(FIELDS[i], ((EditText) findViewById(IDS[i])).getText().toString().trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		// A missing token is put as null.
		map.put("token", app.sp.getString("token", null));
		map.put("jsonText", json.toString());
		progress = ProgressDialog.show(this, null, "正在保存，请稍候...");
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, Const.SERVER_HOST + Const.COMID + Const.API_URL_EDIT_USER, map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						progress.dismiss();
						try {
							// The code is compared as a string; a missing "code" throws and is
							// only logged, leaving the screen open.
							if (response.getString("code").equals("4")) {
								app.reLogin(UserEditActivity.this);
							} else if (response.getString("code").equals("0")) {
								for (String field : FIELDS) {
									// Preferences take the values that were sent, not values from
									// the response.
									app.sp.edit().putString(field, json.getString(field)).apply();
								}
								Const.showToast(UserEditActivity.this, "保存成功");
								finish();
							} else {
								Const.showToast(UserEditActivity.this, "保存失败：" + response.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network error gets the same generic failure message.
						progress.dismiss();
						Const.showToast(UserEditActivity.this, "保存失败");
					}
				}), "getCode");
	}
}
