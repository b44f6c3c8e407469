/* Stand-in backend: the app's remote config (data "config": key → {value, data}). */
package backend;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class ConfigApi {

	static void register(Backend b) {
		// each key the app asks for (it sends its stamps), with the current stamp and data; the app keeps what is current
		b.open("/system/getConfig", call -> {
			JSONObject config = b.data.getJSONObject("config");
			JSONArray list = new JSONArray();
			for (Iterator<String> keys = call.json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				JSONObject item = config.optJSONObject(key);
				if (item == null) {
					continue;
				}
				list.put(new JSONObject().put("key", key).put("value", item.getString("value")).put("data", item.getJSONObject("data")));
			}
			return Backend.ok(new JSONObject().put("config_list", list));
		});
	}
}
