/*
 * Fetches the adviser list each time the fragment resumes, turns it into groups of advisers and
 * hands them to CarBusinessAdapter for the list view. Rows call back into intents, which opens
 * ChatActivity with the im_key, names and tel extras that ChatActivity reads. The view must exist
 * before onResume, because the response writes into listView.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择顾问：按顾问类别分组，已绑定的组只显示所绑定的顾问
 */
@SuppressLint("ValidFragment")
public class ChannelSelectUserFragent extends Fragment {

	private MyApplication app;
	private String title;
	private ListView listView;

	@SuppressLint("ValidFragment")
	public ChannelSelectUserFragent(String title) {
		this.title = title;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		View view = inflater.inflate(R.layout.fragment_channel_select_user, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		// The back button appears only when the fragment is hosted by SelectUserActivity, which it
		// fills, and it finishes that activity.
		if (getActivity() instanceof SelectUserActivity) {
			View back = view.findViewById(R.id.back);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		listView = (ListView) view.findViewById(R.id.listview);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from a chat reloads the groups and replaces the
		// adapter.
		getAdviserList();
	}

	/** 与顾问聊天 */
	public void intents(String imId, String username, String tel) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("im_key", imId);
		intent.putExtra("names", username);
		intent.putExtra("tel", tel);
		startActivity(intent);
	}

	private void getAdviserList() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		// This is the token saved in preferences; getString gives null when none is stored.
		map.put("token", app.sp.getString("token", null));
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, "https://api.carservice.example:20008/server/B10001/im/adviserList", map, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Code 4 sends the user to log in again, 0 is success, and any other code
					// shows the server's info text.
					if (response.getString("code").equals("4")) {
						app.reLogin(getActivity());
					} else if (response.getString("code").equals("0")) {
						List<CarBean> groups = new ArrayList<CarBean>();
						JSONArray array = response.getJSONObject("data").getJSONArray("adviser_list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							CarBean group = new CarBean();
							group.setType(obj.getString("type"));
							group.setIsBind(obj.getString("ifbind"));
							group.setCar_type_name(obj.getString("title"));
							JSONArray advisers = obj.getJSONArray("advisers");
							// Each group keeps the raw advisers array as well as the parsed
							// CarBean list filled below.
							group.setJson(advisers);
							for (int j = 0; j < advisers.length(); j++) {
								JSONObject job = advisers.getJSONObject(j);
								CarBean adviser = new CarBean();
								adviser.setCar_selectuser(job.getString("username"));
								adviser.setCar_id(job.getString("adviser_id"));
								// logo and tel are optional and become null when absent; every
								// adviser starts with ischeck "0".
								adviser.setCar_user_head(job.optString("logo", null));
								adviser.setIm_key(job.getString("im_id"));
								adviser.setTel(job.optString("tel", null));
								adviser.setIscheck("0");
								group.getList().add(adviser);
							}
							groups.add(group);
						}
						listView.setAdapter(new CarBusinessAdapter(ChannelSelectUserFragent.this, groups, null, listView));
					} else {
						Const.showToast(getActivity(), "读取失败：" + response.getString("info"));
					}
				} catch (JSONException e) {
					// A malformed response is only logged, and the list keeps whatever adapter it
					// had.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures only show a toast, and the list is left as it was.
				Const.showToast(getActivity(), "读取失败");
			}
		}), "getCode");
	}
}
