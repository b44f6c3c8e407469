/* Stand-in backend: the personal centre's reminders, notices, push switches, shares, the gifts, their redeeming and records
 * (data "gifts" and "share_results"; per user "reminds", "notices", "push", "score", "gift_records",
 * "goods_records", and "shares" that it keeps; the joined activities are ActivityApi's). Lists page by last_id, newest first, "page_size" (default 10) a page. */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CentreApi {

	static void register(Backend b) {
		b.user("/remind/list", call -> Backend.ok(new JSONObject().put("notice_list", page(b, list(call, "reminds"), call.json.optString("last_id", "0"),
				"title", "content", "notice_time", "is_read", "notice_type"))));
		b.user("/remind/info", call -> {
			JSONObject remind = item(call, "reminds", call.json.optString("notice_id"));
			if (remind == null) {
				return Backend.fail("1", "提醒不存在");
			}
			remind.put("is_read", "1");
			JSONObject data = pick(remind, "content", "notice_type", "if_operate");
			JSONArray ids = remind.optJSONArray("gifts");
			if (ids != null) {
				JSONArray gifts = new JSONArray();
				for (int i = 0; i < ids.length(); i++) {
					gifts.put(pick(b.find("gifts", "gift_id", ids.getString(i)), "gift_id", "gift_name", "score", "left", "image_url", "detail_url"));
				}
				data.put("gift_list", gifts);
			}
			return Backend.ok(data);
		});
		b.user("/remind/submit", call -> {
			JSONObject remind = item(call, "reminds", call.json.optString("notice_id"));
			if (remind == null) {
				return Backend.fail("1", "提醒不存在");
			}
			remind.put("if_operate", "1").put("answer", call.json.getString("type"));
			return new Backend.Reply("0", "提交成功", new JSONObject());
		});
		b.user("/notice/getNoticeList", call -> Backend.ok(new JSONObject().put("notice_list", page(b, list(call, "notices"), call.json.optString("last_id", "0"),
				"title", "notice_time", "is_read", "notice_url"))));
		b.user("/notice/readNotice", call -> {
			JSONObject notice = item(call, "notices", call.json.optString("notice_id"));
			if (notice == null) {
				return Backend.fail("1", "公告不存在");
			}
			notice.put("is_read", "1");
			return Backend.ok(new JSONObject());
		});
		// where a push leads: a notice's page, or an activity
		b.user("/push/pushPosition", call -> {
			if ("M4S_ActivityView".equals(call.json.optString("plugin_name"))) {
				JSONObject activity = b.find("activities", "activity_id", call.json.optString("info_id"));
				return activity == null ? Backend.fail("1", "活动不存在") : Backend.ok(ActivityApi.view(b, call.user, activity));
			}
			JSONObject notice = "M4S_NoticeView".equals(call.json.optString("plugin_name")) ? item(call, "notices", call.json.optString("info_id")) : null;
			return notice == null ? Backend.fail("1", "信息不存在") : Backend.ok(new JSONObject().put("url", notice.getString("notice_url")));
		});
		b.user("/push/list", call -> Backend.ok(new JSONObject().put("push_list", list(call, "push"))));
		b.user("/push/set", call -> {
			JSONObject push = find(list(call, "push"), "push_id", call.json.optString("push_id"));
			if (push == null) {
				return Backend.fail("1", "设置不存在");
			}
			push.put("val", call.json.getString("val"));
			return Backend.ok(new JSONObject());
		});
		b.user("/share/shareResult", call -> {
			JSONObject share = b.find("share_results", "type", call.json.optString("type"));
			return share == null ? Backend.fail("1", "暂无分享内容") : Backend.ok(pick(share, "url", "logo", "remark"));
		});
		b.user("/share/shareActivity", call -> {
			list(call, "shares").put(pick(call.json, "source", "keycode", "share_type", "skey"));
			return Backend.ok(new JSONObject());
		});
		// the gifts in the data's order, a page after last_id, and how many there are
		b.user("/gift/getGiftList", call -> {
			JSONArray gifts = b.list("gifts");
			return Backend.ok(new JSONObject().put("gift_list", after(b, gifts, "gift_id", call.json.optString("last_id", "0"),
					"gift_name", "score", "left", "image_url", "detail_url")).put("page_info", new JSONObject().put("total_count", gifts.length())));
		});
		b.user("/gift/convertGift", call -> {
			JSONObject gift = b.find("gifts", "gift_id", call.json.optString("gift_id"));
			if (gift == null) {
				return Backend.fail("1", "礼品不存在");
			}
			int left = gift.getInt("left");
			int score = gift.getInt("score");
			if (left <= 0) {
				return Backend.fail("1", "礼品已兑完");
			}
			if (WalletApi.leftScore(call.user) < score) {
				return Backend.fail("1", "积分不足");
			}
			WalletApi.spend(call.user, "score", "consume_score_list", new JSONObject().put("consume_score", String.valueOf(score))
					.put("consume_reason", "兑换" + gift.getString("gift_name")).put("consume_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			gift.put("left", String.valueOf(left - 1));
			list(call, "gift_records").put(new JSONObject().put("gift_id", gift.getString("gift_id"))
					.put("get_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("is_get", "0"));
			return Backend.ok(new JSONObject().put("left", gift.getString("left")));
		});
		b.user("/gift/getConvertList", call -> {
			JSONArray records = list(call, "gift_records");
			JSONArray out = new JSONArray();
			for (int i = records.length() - 1; i >= 0; i--) {
				JSONObject record = records.getJSONObject(i);
				JSONObject gift = b.find("gifts", "gift_id", record.getString("gift_id"));
				out.put(pick(record, "gift_id", "get_time", "is_get").put("gift_name", gift.getString("gift_name")).put("image_url", gift.getString("image_url")));
			}
			// a user with no records gets no list
			return Backend.ok(out.length() == 0 ? new JSONObject() : new JSONObject().put("gift_list", out));
		});
		b.user("/activity/getActivityRecord", call -> Backend.ok(new JSONObject().put("activity_list", ActivityApi.records(b, call.user))));
		b.user("/shop/goodsList", call -> Backend.ok(list(call, "goods_records").length() == 0 ? new JSONObject()
				: new JSONObject().put("goods_list", list(call, "goods_records"))));
	}

	/** The user's list name (made empty if absent). */
	static JSONArray list(Backend.Call call, String name) throws JSONException {
		if (!call.user.has(name)) {
			call.user.put(name, new JSONArray());
		}
		return call.user.getJSONArray(name);
	}

	static JSONObject item(Backend.Call call, String name, String id) throws JSONException {
		return find(list(call, name), "notice_id", id);
	}

	static JSONObject find(JSONArray array, String field, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).optString(field).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	static JSONObject pick(JSONObject from, String... fields) throws JSONException {
		JSONObject out = new JSONObject();
		for (String field : fields) {
			out.put(field, from.opt(field));
		}
		return out;
	}

	/** The page after the item last_id ("0": the first page), newest notice_time first, with notice_id and fields. */
	static JSONArray page(Backend b, JSONArray items, String lastId, String... fields) throws JSONException {
		List<JSONObject> sorted = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			sorted.add(items.getJSONObject(i));
		}
		sorted.sort((x, y) -> y.optString("notice_time").compareTo(x.optString("notice_time")));
		return after(b, new JSONArray(sorted), "notice_id", lastId, fields);
	}

	/** The page of items after the one whose id is lastId ("0": the first page), with id and fields. */
	static JSONArray after(Backend b, JSONArray items, String id, String lastId, String... fields) throws JSONException {
		int from = 0;
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optString(id).equals(lastId)) {
				from = i + 1;
			}
		}
		JSONArray out = new JSONArray();
		for (int i = from; i < items.length() && out.length() < b.data.optInt("page_size", 10); i++) {
			out.put(pick(items.getJSONObject(i), fields).put(id, items.getJSONObject(i).getString(id)));
		}
		return out;
	}
}
