/*
 * Shows a tag strip above a paged XListView and reloads the list whenever a tag is tapped. If
 * tagPath is null the strip is hidden and the list loads at once; otherwise the tags are fetched
 * first and the first tag's list follows. Each request sends tag_id and the id of the last item
 * held, the reply's page is appended to items, and the whole array is rebound through a generic
 * adapter over fields. The endpoints, list name, id field and shown fields are protected so
 * another channel can swap them.
 */
package hk.m4s.pro.carman.channel.usedcar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.view.util.InnerGridView;
import com.view.util.XListView;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.repair.RepairCordActivity;
import hk.m4s.pro.carman.main.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二手车频道：上方是标签，下方是所选标签的车辆（名称、价格、时间），分页读取；
 * 图片、租赁、新车频道换用各自的接口和字段
 */
@SuppressLint("ValidFragment")
public class ChannelUsedCarFragment extends Fragment implements XListView.IXListViewListener {
	/** 标签接口（null为没有标签）、列表接口、返回的列表名、每项的编号字段和显示的字段 */
	protected String tagPath = Const.API_URL_SECONDCAR_TAGLIST;
	protected String listPath = Const.API_URL_SECONDCAR_CARLIST;
	protected String listName = "car_list";
	protected String idField = "car_id";
	protected String[] fields = {"name", "price", "time"};
	private String title;
	private XListView listview;
	private InnerGridView show_tabs;
	private UsedCarAdapter adapter;
	private JSONArray items = new JSONArray();
	private String tag_id = "";

	public ChannelUsedCarFragment() {
		this("二手车");
	}

	public ChannelUsedCarFragment(String title) {
		super();
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_insurance, container, false);
		view.findViewById(R.id.back_btn).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.title)).setText(title);
		show_tabs = (InnerGridView) view.findViewById(R.id.show_tabs);
		listview = (XListView) view.findViewById(R.id.listviews);
		listview.setXListViewListener(this);
		show_tabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tapped cell is highlighted first, then its tag id is taken from the
				// adapter's list and the first page is reloaded.
				adapter.color_bg = position;
				adapter.notifyDataSetChanged();
				tag_id = adapter.list.get(position).getTag_id();
				onRefresh();
			}
		});
		// A null tag endpoint means the channel has no tags, so the list loads with tag_id left at
		// "".
		if (tagPath == null) {
			show_tabs.setVisibility(View.GONE);
			onRefresh();
		} else {
			getTagList();
		}
		return view;
	}

	private void getTagList() {
		RepairCordActivity.post(getActivity(), null, tagPath, new JSONObject(), new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) throws JSONException {
				JSONArray array = data.getJSONArray("tag_list");
				List<UsedBeen> list = new ArrayList<UsedBeen>();
				for (int i = 0; i < array.length(); i++) {
					UsedBeen been = new UsedBeen();
					been.setNames(array.getJSONObject(i).getString("name"));
					been.setTag_id(array.getJSONObject(i).getString("tag_id"));
					list.add(been);
				}
				// At least one column, so an empty tag list does not set zero columns.
				show_tabs.setNumColumns(Math.max(list.size(), 1));
				adapter = new UsedCarAdapter(getActivity(), list);
				show_tabs.setAdapter(adapter);
				// With no tags, no list request is ever made.
				if (list.size() > 0) {
					tag_id = list.get(0).getTag_id();
					onRefresh();
				}
			}
		});
	}

	/** 读取所选标签的第一页，more为true时读取已有各项之后的一页 */
	private void getList(final boolean more) {
		JSONObject json = new JSONObject();
		try {
			// Refresh, or load-more with nothing held, sends "0". Otherwise the idField value of
			// the last held item is sent; with items ending in an item whose car_id is "30",
			// load-more sends last_id "30".
			json.put("tag_id", tag_id).put("last_id", more && items.length() > 0 ? items.getJSONObject(items.length() - 1).getString(idField) : "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RepairCordActivity.post(getActivity(), null, listPath, json, new RepairCordActivity.Reply() {
			@Override
			public void onReply(JSONObject data) throws JSONException {
				JSONArray page = data.getJSONArray(listName);
				// On refresh the old items are replaced only once the reply arrives, so they stay
				// on screen until then.
				if (!more)
					items = new JSONArray();
				for (int i = 0; i < page.length(); i++)
					items.put(page.get(i));
				listview.setAdapter(RepairCordActivity.adapter(getActivity(), items, fields));
				// Load-more stays enabled while fewer items are held than total_count. For
				// example, 20 of 45 keeps it on and 45 of 45 turns it off.
				listview.setPullLoadEnable(items.length() < data.getJSONObject("page_info").getInt("total_count"));
				// Both are stopped because the reply may answer either a pull-to-refresh or a
				// load-more.
				listview.stopRefresh();
				listview.stopLoadMore();
			}
		});
	}

	@Override
	public void onRefresh() {
		getList(false);
	}

	@Override
	public void onLoadMore() {
		getList(true);
	}
}
