/* Stand-in backend: the shop. Its goods are the "pay_goods" of goods_source "1" (goods_id, name, price, old_price,
 * tag_id, logo, web_url), listed under the tabs "shop_tags" (tag_id, name); the user's "cart" holds [goods_id, number]
 * pairs; /pay/submitOrderList places one order for the goods of a cart, paid as /pay/submitOrder is. */
package backend;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShopApi {

	static void register(Backend b) {
		b.user("/shop/tagList", call -> Backend.ok(new JSONObject().put("tag_list", b.list("shop_tags"))));
		b.user("/shop/index", call -> shopList(b, "tag_id", call.json.optString("tag_id"), false));
		b.user("/shop/search", call -> shopList(b, "name", call.json.optString("name"), true));
		b.user("/shop/cartEdit", call -> {
			JSONArray cart = new JSONArray(call.json.optString("cart_info", "[]"));
			for (int i = 0; i < cart.length(); i++) {
				if (goods(b, cart.getJSONArray(i).getString(0), "1") == null || cart.getJSONArray(i).optInt(1) < 1) {
					return Backend.fail("1", "商品不存在");
				}
			}
			call.user.put("cart", cart);
			return Backend.ok(new JSONObject());
		});
		// an empty cart answers no cart_list
		b.user("/shop/cartList", call -> {
			JSONArray cart = call.user.optJSONArray("cart");
			JSONArray list = new JSONArray();
			for (int i = 0; cart != null && i < cart.length(); i++) {
				JSONObject g = goods(b, cart.getJSONArray(i).getString(0), "1");
				list.put(item(g).put("price", g.getString("price")).put("number", cart.getJSONArray(i).getString(1)));
			}
			return Backend.ok(list.length() == 0 ? new JSONObject() : new JSONObject().put("cart_list", list));
		});
		b.user("/pay/submitOrderList", call -> {
			JSONArray cart = new JSONArray(call.json.optString("cart_info", "[]"));
			BigDecimal amount = BigDecimal.ZERO.setScale(2);
			String subject = "";
			for (int i = 0; i < cart.length(); i++) {
				JSONObject g = goods(b, cart.getJSONArray(i).getString(0), "1");
				int count = cart.getJSONArray(i).optInt(1);
				if (g == null || count < 1) {
					return Backend.fail("1", "商品不存在");
				}
				amount = amount.add(new BigDecimal(g.getString("price")).multiply(BigDecimal.valueOf(count)));
				subject += (i > 0 ? "、" : "") + g.getString("name");
			}
			return cart.length() == 0 ? Backend.fail("1", "请选择要购买的商品") : PayApi.place(b, call, subject, amount);
		});
	}

	/** The goods of that id and source ("1" the shop's, "0" an activity's), or null. */
	static JSONObject goods(Backend b, String id, String source) throws JSONException {
		JSONObject g = b.find("pay_goods", "goods_id", id);
		return g != null && g.getString("goods_source").equals(source) ? g : null;
	}

	private static JSONObject item(JSONObject g) throws JSONException {
		return new JSONObject().put("shop_id", g.getString("goods_id")).put("title", g.getString("name"))
				.put("logo", g.getString("logo")).put("web_url", g.getString("web_url"));
	}

	/** The shop's goods whose field equals value, or contains it. */
	private static Backend.Reply shopList(Backend b, String field, String value, boolean contains) throws JSONException {
		JSONArray goods = b.list("pay_goods");
		JSONArray list = new JSONArray();
		for (int i = 0; i < goods.length(); i++) {
			JSONObject g = goods.getJSONObject(i);
			String v = g.optString(field);
			if (g.getString("goods_source").equals("1") && (contains ? v.contains(value) : v.equals(value))) {
				list.put(item(g).put("discount_price", g.getString("price")).put("old_price", g.getString("old_price")));
			}
		}
		return Backend.ok(new JSONObject().put("shop_list", list));
	}
}
