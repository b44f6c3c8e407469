/* Stand-in backend: the insurance products (data "insurance_tags" {tag_id, name} and "insurance_list"
 * {insurance_id, insurance_type_id, tag_id, title, time, count, tel, web_url}), paged by last_id ("page_size" a page). */
package backend;

import org.json.JSONObject;

class InsuranceApi {

	static void register(Backend b) {
		b.open("/insurance/tagList", call -> Backend.ok(new JSONObject().put("tag_list", b.list("insurance_tags"))));
		b.open("/insurance/insuranceList", call -> CarTabsApi.page(b, call, "insurance_list", "new_list", "insurance_id",
				"title", "time", "count", "tel", "web_url", "insurance_type_id"));
	}
}
