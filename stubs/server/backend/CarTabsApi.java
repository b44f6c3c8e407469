/* Stand-in backend: the photo, used car, new car and rental tabs (data "photo_tags"/"photos", "usedcar_tags"/"usedcars",
 * "newcars", "lease_tags"/"leases"; each tag {tag_id, name}, each item its id, tag_id and the fields its tab shows),
 * paged by last_id ("page_size" a page), and car bookings ("car_orders", by the booker's phone). */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CarTabsApi {

	static void register(Backend b) {
		b.open("/photo/tagList", call -> Backend.ok(new JSONObject().put("tag_list", b.list("photo_tags"))));
		b.open("/photo/photoList", call -> page(b, call, "photos", "photo_list", "photo_id", "title", "time"));
		b.open("/secondCar/tagList", call -> Backend.ok(new JSONObject().put("tag_list", b.list("usedcar_tags"))));
		b.open("/usedcar/list", call -> page(b, call, "usedcars", "car_list", "car_id", "name", "price", "time"));
		b.open("/newcar/list", call -> page(b, call, "newcars", "car_list", "car_id", "name", "price", "time"));
		b.open("/lease/tag", call -> Backend.ok(new JSONObject().put("tag_list", b.list("lease_tags"))));
		b.open("/lease/list", call -> page(b, call, "leases", "lease_list", "lease_id", "name", "price", "time"));
		b.user("/ordercar/add", call -> {
			String[] fields = { "car_name", "name", "tel" };
			for (String field : fields) {
				if (call.json.optString(field).trim().isEmpty()) {
					return Backend.fail("1", "请填写意向车型、姓名和联系电话");
				}
			}
			b.list("car_orders").put(new JSONObject(call.json, fields).put("phone", call.user.getString("phone")));
			return Backend.ok(new JSONObject());
		});
	}

	/** The fields of the items of list (of the call's tag, where they have tags) after last_id, a page at a time
	 *  (CentreApi.after), and how many there are. */
	static Backend.Reply page(Backend b, Backend.Call call, String list, String name, String id, String... fields)
			throws JSONException {
		String tag = call.json.optString("tag_id");
		JSONArray items = new JSONArray();
		JSONArray all = b.list(list);
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			if (!item.has("tag_id") || tag.equals(item.getString("tag_id"))) {
				items.put(item);
			}
		}
		return Backend.ok(new JSONObject().put(name, CentreApi.after(b, items, id, call.json.optString("last_id", "0"), fields))
				.put("page_info", new JSONObject().put("total_count", items.length())));
	}
}
