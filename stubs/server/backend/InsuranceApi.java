/* Stand-in backend: the insurance products (data "insurance_tags" {tag_id, name} and "insurance_list"
 * {insurance_id, insurance_type_id, tag_id, title, time, count, tel, web_url}), paged by last_id. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class InsuranceApi {
	static final int PAGE = 5;

	static void register(Backend b) {
		b.open("/insurance/tagList", call -> Backend.ok(new JSONObject().put("tag_list", b.list("insurance_tags"))));
		// the tag's products after last_id ("0": from the first), a page at a time, and how many the tag has
		b.open("/insurance/insuranceList", call -> {
			String tag = call.json.optString("tag_id");
			String last = call.json.optString("last_id", "0");
			boolean after = last.equals("0");
			int total = 0;
			JSONArray page = new JSONArray();
			JSONArray all = b.list("insurance_list");
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				if (!tag.equals(item.getString("tag_id"))) {
					continue;
				}
				total++;
				if (after && page.length() < PAGE) {
					page.put(new JSONObject(item, new String[] { "title", "time", "count", "tel", "web_url", "insurance_id", "insurance_type_id" }));
				}
				after |= item.getString("insurance_id").equals(last);
			}
			return Backend.ok(new JSONObject().put("new_list", page).put("page_info", new JSONObject().put("total_count", total)));
		});
	}
}
