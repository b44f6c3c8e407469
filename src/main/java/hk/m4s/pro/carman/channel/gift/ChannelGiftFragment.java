/*
 * Lists gifts in pages through XListView; pull-down refresh and footer load-more both go to
 * getGiftList. Paging is keyed by lastId, the id of the last gift received: a refresh resets it to
 * "0", and a load sends it as last_id. arrayList is shared with GiftsAdapter, so it is changed in
 * place and followed by notifyDataSetChanged.
 */
package hk.m4s.pro.carman.channel.gift;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.view.util.XListView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.notice.GiftsAdapter;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.volley.CustomRequest;
import hk.m4s.pro.carman.volley.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分礼品频道：分页的礼品列表，点击查看详情并兑换
 */
@SuppressLint("ValidFragment")
public class ChannelGiftFragment extends Fragment implements XListView.IXListViewListener {

	private MyApplication app;
	private XListView xListView;
	private ArrayList<Gift> arrayList = new ArrayList<Gift>();
	private GiftsAdapter adapter;
	/**
	 * This cursor is sent as last_id; a refresh resets it to "0".
	 */
	private String lastId = "0";
	private String title;

	public ChannelGiftFragment(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		app = MyApplication.getInstance();
		if (app == null) {
			app = (MyApplication) getActivity().getApplication();
			app.init(getActivity());
		}
		View view = inflater.inflate(R.layout.fragment_channel_gift, container, false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		xListView = (XListView) view.findViewById(R.id.listview);
		// Load-more stays off until a response shows the server holds more gifts than the list.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		adapter = new GiftsAdapter(getActivity(), arrayList);
		xListView.setAdapter(adapter);
		return view;
	}

	public void getGiftList(final boolean isLoad) {
		if (!isLoad) {
			lastId = "0";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("device_type", "20");
		map.put("token", app.sp.getString("token", null));
		try {
			map.put("jsonText", new JSONObject().put("last_id", lastId).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.addRequest(new CustomRequest(Request.Method.POST, Const.SERVER_HOST + Const.COMID + Const.API_URL_GET_GIFT, map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String code = response.getString("code");
							// Code 4 sends the user to log in again, and the handler returns at
							// once.
							if (code.equals("4")) {
								app.reLogin(getActivity());
								return;
							}
							if (!code.equals("0")) {
								Const.showToast(getActivity(), "读取失败：" + response.getString("info"));
								onLoad();
								return;
							}
							JSONObject data = response.getJSONObject("data");
							JSONArray array = data.getJSONArray("gift_list");
							// A refresh clears the list only once new data has arrived, so old
							// gifts stay visible while it runs and after a failure.
							if (!isLoad) {
								arrayList.clear();
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								Gift item = new Gift();
								item.id = obj.getString("gift_id");
								item.name = obj.getString("gift_name");
								item.score = obj.getString("score");
								item.left = obj.getString("left");
								item.imgUrl = obj.getString("image_url");
								item.detailUrl = obj.getString("detail_url");
								arrayList.add(item);
								// After the loop this is the id of the last gift in the page, the
								// cursor for the next load.
								lastId = item.id;
							}
							adapter.notifyDataSetChanged();
							// With total_count 25, load-more is on after 10 gifts and off after
							// 25.
							xListView.setPullLoadEnable(arrayList.size() < data.getJSONObject("page_info").getInt("total_count"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Also reached after a JSONException, so a malformed response still clears
						// the refreshing or loading state.
						onLoad();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Const.showToast(getActivity(), "读取失败");
						onLoad();
					}
				}), "getCode");
	}

	private void onLoad() {
		// Clears both in-progress flags so XListView accepts the next pull or tap, and stamps the
		// time the header shows on the next pull.
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
	}

	@Override
	public void onRefresh() {
		getGiftList(false);
	}

	@Override
	public void onLoadMore() {
		getGiftList(true);
	}
}
