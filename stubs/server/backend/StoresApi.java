/* Stand-in backend: partner stores (data "shops", each with a type, and a city and menu_id for type 1), their
 * categories ("shop_menus") and the city centres ("cities"). */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class StoresApi {

	static void register(Backend b) {
		// the stores of the type asked for, in the city if one is given; type 1 adds the categories and the city centre
		b.open("/alliance/getAllianceList", call -> {
			String type = call.json.optString("type");
			String city = call.json.optString("city", null);
			JSONArray shops = new JSONArray();
			JSONArray all = b.list("shops");
			for (int i = 0; i < all.length(); i++) {
				JSONObject shop = new JSONObject(all.getJSONObject(i).toString());
				Object shopCity = shop.remove("city");
				if (type.equals(shop.getString("type")) && (city == null || city.equals(shopCity))) {
					shops.put(shop);
				}
			}
			JSONObject data = new JSONObject().put("shop_list", shops);
			if (type.equals("1")) {
				data.put("menu_list", b.list("shop_menus"));
				JSONObject centre = b.find("cities", "city", city);
				if (centre != null) {
					data.put("location", new JSONObject().put("lat", centre.getString("lat")).put("lng", centre.getString("lng")));
				}
			}
			return Backend.ok(data);
		});
	}
}
