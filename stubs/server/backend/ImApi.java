/* Stand-in backend: the company's advisers ("advisers": adviser_id, im_id, username, tel, logo, type) in their groups
 * ("adviser_types": type, title), the advisers the user bound (their im_ids in "advisers" on the user, one a group),
 * and the state of an adviser's pay request (paid when the user's orders hold it, goods_source "2", state "1"). The
 * share texts are CentreApi's. The app sends an adviser's im_id (from his card) as adviser_id. */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImApi {

	private static final String[] FIELDS = { "adviser_id", "im_id", "username", "tel", "logo" };

	static void register(Backend b) {
		// each group with the advisers the user bound in it, or all of its advisers
		b.user("/im/adviserList", call -> {
			JSONArray groups = new JSONArray();
			JSONArray types = b.list("adviser_types");
			JSONArray advisers = b.list("advisers");
			for (int i = 0; i < types.length(); i++) {
				JSONObject type = types.getJSONObject(i);
				JSONArray all = new JSONArray();
				JSONArray bound = new JSONArray();
				for (int j = 0; j < advisers.length(); j++) {
					JSONObject a = advisers.getJSONObject(j);
					if (a.getString("type").equals(type.getString("type"))) {
						JSONObject row = new JSONObject(a, FIELDS);
						all.put(row);
						if (indexOf(bound(call.user), a.getString("im_id")) >= 0) {
							bound.put(row);
						}
					}
				}
				groups.put(new JSONObject().put("type", type.getString("type")).put("title", type.getString("title"))
						.put("ifbind", bound.length() > 0 ? "1" : "0").put("advisers", bound.length() > 0 ? bound : all));
			}
			return Backend.ok(new JSONObject().put("adviser_list", groups));
		});
		b.user("/im/adviserInfo", call -> {
			JSONObject a = b.find("advisers", "im_id", call.json.optString("adviser_id"));
			if (a == null) {
				return Backend.fail("1", "顾问不存在");
			}
			JSONObject info = new JSONObject().put("username", a.getString("username")).put("telphone", a.getString("tel"));
			return Backend.ok(a.has("logo") ? info.put("img", a.getString("logo")) : info);
		});
		// binds the adviser in place of the one the user had in his group
		b.user("/im/bindAdviser", call -> {
			JSONObject a = b.find("advisers", "im_id", call.json.optString("adviser_id"));
			if (a == null) {
				return Backend.fail("1", "顾问不存在");
			}
			JSONArray bound = bound(call.user);
			if (indexOf(bound, a.getString("im_id")) >= 0) {
				return Backend.fail("1", "您已绑定该顾问");
			}
			for (int i = bound.length() - 1; i >= 0; i--) {
				JSONObject other = b.find("advisers", "im_id", bound.getString(i));
				if (other != null && other.getString("type").equals(a.getString("type"))) {
					bound.remove(i);
				}
			}
			bound.put(a.getString("im_id"));
			return new Backend.Reply("0", "绑定成功", new JSONObject().put("codeurl", call.user.optString("codeurl")));
		});
		b.user("/im/payResult", call -> {
			JSONArray orders = call.user.optJSONArray("orders");
			String state = "0";
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				if (o.optString("goods_id").equals(call.json.optString("pay_key")) && o.optString("goods_source").equals("2")
						&& o.getString("state").equals("1")) {
					state = "1";
				}
			}
			return Backend.ok(new JSONObject().put("state", state));
		});
	}

	private static JSONArray bound(JSONObject user) throws JSONException {
		if (!user.has("advisers")) {
			user.put("advisers", new JSONArray());
		}
		return user.getJSONArray("advisers");
	}

	private static int indexOf(JSONArray array, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
