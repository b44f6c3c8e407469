/*
 * Binds a list of push settings to rows that each show a name and a toggle button, and sends a
 * change to the server when a button is tapped. The activity supplies the list and may replace the
 * public items field, after which it must call notifyDataSetChanged. Each tap flips the item's
 * value in memory first, then posts it with the stored token. Only a reply with code "0" redraws
 * the list, which repaints the button from the new value.
 */
package hk.m4s.pro.carman.channel.user;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPushAdapter extends BaseAdapter {

	private UserPushSetActivity context;
	private LayoutInflater flater;
	/**
	 * Read on every bind and every click, so replacing it without notifying leaves the shown rows
	 * out of step.
	 */
	public ArrayList<UserPush> items;

	public UserPushAdapter(UserPushSetActivity context,
			ArrayList<UserPush> items) {
		this.context = context;
		this.items = items;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.list_item_push, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.push_name);
			holder.turnOn = (Button) convertView.findViewById(R.id.push_on);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, not only on inflation, so a recycled button always reports the row it
		// now shows.
		holder.turnOn.setTag(position);
		
		final UserPush item = items.get(position);
		holder.tvTitle.setText(item.getPush_name());
		// A value of "0" gets the push_on background and any other value gets push_off; a null
		// value would throw here.
		if(item.getPush_val().equals("0")){
			holder.turnOn.setBackgroundResource(R.drawable.push_on);
		}else{
			holder.turnOn.setBackgroundResource(R.drawable.push_off);
		}
		
		holder.turnOn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position comes from the tag set at bind time, not from the outer getView
				// parameter.
				int position = (Integer) v.getTag();
				final UserPush item = items.get(position);
				// Any value other than "0" becomes "0", so "1" turns into "0" and "0" turns into
				// "1".
				if(item.getPush_val().equals("0")){
					item.setPush_val("1");
				}else{
					item.setPush_val("0");
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_type",
						"20");
				map.put("token",
						context.app.sp.getString("token", null));
				try {
					// For example, push_id "3" with a new val of "1" gives an object holding
					// push_id "3" and val "1". If building the object fails, jsonText is left out
					// and the request is still sent.
					map.put("jsonText",
							new JSONObject()
							.put("push_id", item.getPush_id())
							.put("val", item.getPush_val())
							.toString());
					System.out.println(map.get("jsonText"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RequestManager.addRequest(new CustomRequest(
						Request.Method.POST, "https://api.example:20008/server/B10001/push/set", map,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									if (response.getString("code").equals("0")) {
										notifyDataSetChanged();
									} 
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Log.e("UserNoticeActivity", response.toString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								error.printStackTrace();
							}
						}), "getCode");
			}
		});
		

		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
		Button turnOn;
	}

}
