/*
 * Shared request plumbing for the repair screens, plus a screen listing one user's records. post
 * sends a JSON payload with the stored token to a server path and routes the reply by its code.
 * adapter turns a JSON array into rows of up to three text views. The activity itself posts path,
 * reads the array named listName and shows the chosen fields of each item; RepairCordsActivity
 * changes path and fields in its constructor.
 */
package hk.m4s.pro.carman.channel.repair;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约维修记录：每条记录的名称、状态和时间
 */
public class RepairCordActivity extends Activity {
	/** 记录接口、返回的列表名和每条记录的名称、状态、时间字段 */
	protected String path = Const.API_URL_ORDER_ORDERList;
	/**
	 * Read only in onCreate, so a subclass must set these before then, for example in its
	 * constructor.
	 */
	protected String listName = "order_list";
	protected String[] fields = {"server_name", "state", "order_time"};

	/** 接口返回码为0时的数据 */
	public interface Reply {
		void onReply(JSONObject data) throws JSONException;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		// The title extra is optional; without it the layout's own title stays.
		if (getIntent().getStringExtra("title") != null)
			((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		post(this, ProgressDialog.show(this, null, "正在读取，请稍候..."), path, new JSONObject(), new Reply() {
			@Override
			public void onReply(JSONObject data) throws JSONException {
				JSONArray list = data.getJSONArray(listName);
				((ListView) findViewById(R.id.listview)).setAdapter(adapter(RepairCordActivity.this, list, fields));
				findViewById(R.id.norecord).setVisibility(list.length() > 0 ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * 以当前用户提交json到接口path：返回码0交给reply，4重新登录，其他返回码和网络错误提示出来；progress可为null
	 */
	public static void post(final Activity activity, final ProgressDialog progress, String path, JSONObject json, final Reply reply) {
		final MyApplication app = (MyApplication) activity.getApplication();
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		map.put("jsonText", json.toString());
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, Const.SERVER_HOST + Const.COMID + path, map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (progress != null)
					progress.dismiss();
				try {
					// Code "4" is checked first and hands the activity to reLogin; reply runs only
					// for "0" and gets data through optJSONObject, so it receives null when the
					// reply has none.
					if (response.getString("code").equals("4"))
						app.reLogin(activity);
					else if (response.getString("code").equals("0"))
						reply.onReply(response.optJSONObject("data"));
					else
						Const.showToast(activity, response.getString("info"));
				} catch (JSONException e) {
					// A missing code field, or a JSONException thrown by reply, is only printed,
					// with no toast.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (progress != null)
					progress.dismiss();
				Const.showToast(activity, "网络连接失败，请稍后再试");
			}
		}), "getCode");
	}

	/**
	 * 记录列表：每行依次显示各条记录的这些字段（名称、状态、时间）
	 */
	public static SimpleAdapter adapter(Context context, JSONArray list, String... fields) throws JSONException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < list.length(); i++) {
			Map<String, String> row = new HashMap<String, String>();
			// Each named field must exist in every item, or getString throws and the adapter is
			// not built.
			for (String field : fields)
				row.put(field, list.getJSONObject(i).getString(field));
			rows.add(row);
		}
		int[] ids = {R.id.record_name, R.id.record_state, R.id.record_time};
		// Fields bind in order to record_name, record_state and record_time; copyOf trims the ids
		// to the field count, so two fields fill only the name and the state.
		return new SimpleAdapter(context, rows, R.layout.list_item_record, fields, Arrays.copyOf(ids, fields.length));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.back)
			finish();
	}

}
