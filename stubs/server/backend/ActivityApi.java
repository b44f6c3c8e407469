/* Stand-in backend: the company's activities (events) and the users joining them. Data "activities" (activity_id, type
 * 1 get / 2, 6 pay / 3 sign up / 4 click, title, vaild_time, image_url, url, join_count, max_count places,
 * custom_button_list, goods_id of an activity goods in "pay_goods"); the user's joins are his "activity_records"
 * (activity_id, join_time), which also make is_join and his record list. The list pages by last_id, "page_size" a page. */
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ActivityApi {

	static void register(Backend b) {
		b.user("/activity/getActivityList", call -> {
			JSONArray all = b.list("activities");
			JSONArray page = CentreApi.after(b, all, "activity_id", call.json.optString("last_id", "0"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < page.length(); i++) {
				list.put(view(b, call.user, b.find("activities", "activity_id", page.getJSONObject(i).getString("activity_id"))));
			}
			return Backend.ok(new JSONObject().put("activity_list", list).put("page_info", new JSONObject().put("total_count", all.length())));
		});
		b.user("/activity/joinGetActivity", call -> join(b, call, "您已领取过该活动", "领取成功"));
		b.user("/activity/joinSignUpActivity", call -> {
			if (!"0".equals(call.json.optString("action"))) {
				return join(b, call, "您已报名该活动", "报名成功");
			}
			JSONObject activity = b.find("activities", "activity_id", call.json.optString("activity_id"));
			JSONArray records = CentreApi.list(call, "activity_records");
			for (int i = 0; activity != null && i < records.length(); i++) {
				if (records.getJSONObject(i).getString("activity_id").equals(activity.getString("activity_id"))) {
					records.remove(i);
					activity.put("join_count", activity.getInt("join_count") - 1);
					return new Backend.Reply("0", "取消成功", new JSONObject());
				}
			}
			return Backend.fail("1", "您未报名该活动");
		});
		// takes a place (once) and answers the goods to pay for
		b.user("/activity/joinPayActivity", call -> {
			JSONObject activity = b.find("activities", "activity_id", call.json.optString("activity_id"));
			JSONObject goods = activity == null ? null : ShopApi.goods(b, activity.optString("goods_id"), "0");
			if (goods == null) {
				return Backend.fail("1", "活动不存在");
			}
			Backend.Reply joined = record(call.user, activity) == null ? join(b, call, null, null) : null;
			if (joined != null && !joined.code.equals("0")) {
				return joined;
			}
			return Backend.ok(new JSONObject().put("goods_id", goods.getString("goods_id")).put("goods_name", goods.getString("name"))
					.put("goods_price", goods.getString("price")).put("max_count", String.valueOf(left(call.user, activity))));
		});
	}

	/** Records the call's user in its activity, unless he is in already (answers taken) or no place is left. */
	private static Backend.Reply join(Backend b, Backend.Call call, String taken, String done) throws JSONException {
		JSONObject activity = b.find("activities", "activity_id", call.json.optString("activity_id"));
		if (activity == null) {
			return Backend.fail("1", "活动不存在");
		}
		if (record(call.user, activity) != null) {
			return Backend.fail("1", taken);
		}
		if (left(call.user, activity) <= 0) {
			return Backend.fail("1", "名额已满");
		}
		activity.put("join_count", activity.getInt("join_count") + 1);
		CentreApi.list(call, "activity_records").put(new JSONObject().put("activity_id", activity.getString("activity_id"))
				.put("join_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return new Backend.Reply("0", done, new JSONObject());
	}

	/** The activity as the list, a push and the home banner show it to user. */
	static JSONObject view(Backend b, JSONObject user, JSONObject activity) throws JSONException {
		JSONObject out = CentreApi.pick(activity, "activity_id", "type", "title", "vaild_time", "join_count", "image_url", "url", "custom_button_list")
				.put("is_join", record(user, activity) == null ? "0" : "1").put("max_number", String.valueOf(left(user, activity)));
		JSONObject goods = ShopApi.goods(b, activity.optString("goods_id"), "0");
		if (goods != null) {
			out.put("goods_id", goods.getString("goods_id")).put("goods_name", goods.getString("name")).put("goods_pay", goods.getString("price"));
		}
		return out;
	}

	/** The user's joined activities, as his record list shows them. */
	static JSONArray records(Backend b, JSONObject user) throws JSONException {
		JSONArray records = user.optJSONArray("activity_records");
		JSONArray out = new JSONArray();
		for (int i = 0; records != null && i < records.length(); i++) {
			JSONObject activity = b.find("activities", "activity_id", records.getJSONObject(i).getString("activity_id"));
			out.put(CentreApi.pick(activity, "activity_id", "image_url", "title", "type").put("join_time", records.getJSONObject(i).getString("join_time")));
		}
		return out;
	}

	private static JSONObject record(JSONObject user, JSONObject activity) throws JSONException {
		JSONArray records = user.optJSONArray("activity_records");
		return records == null ? null : CentreApi.find(records, "activity_id", activity.getString("activity_id"));
	}

	/** The places left to user: his own counts as his. */
	private static int left(JSONObject user, JSONObject activity) throws JSONException {
		return activity.getInt("max_count") - activity.getInt("join_count") + (record(user, activity) == null ? 0 : 1);
	}
}
