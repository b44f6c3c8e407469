/* Stand-in backend: the user's pay password with its three security questions, and orders of activity goods ("0"),
 * shop goods ("1") or an adviser's pay request ("2"), paid by Alipay ("0"), WeChat ("1") or the value card ("2").
 * Data: "pay_questions" (tag_id, tag_name), "pay_goods" (goods_id, goods_source, name, price; the shop's goods, source
 * "1", carry their shop fields too, see ShopApi); on the user
 * "pay_password", "pay_answers" (tag_id, tag_name, answer), the "orders" placed; the value card is the wallet's (WalletApi). */
package backend;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PayApi {

	static void register(Backend b) {
		b.user("/pay/ifSstPassword", call -> call.user.has("pay_password") ? Backend.ok(new JSONObject()) : Backend.fail("1", "未设置支付密码"));
		b.user("/pay/questionList", call -> Backend.ok(new JSONObject().put("questionList", b.list("pay_questions"))));
		b.user("/pay/setPayPassWord", call -> {
			JSONArray answers = new JSONArray();
			for (String n : new String[] { "one", "two", "three" }) {
				JSONObject q = b.find("pay_questions", "tag_id", call.json.optString("question_key_" + n));
				if (q == null) {
					return Backend.fail("1", "请选择三个密保问题");
				}
				for (int i = 0; i < answers.length(); i++) {
					if (answers.getJSONObject(i).getString("tag_id").equals(q.getString("tag_id"))) {
						return Backend.fail("1", "请选择三个不同的密保问题");
					}
				}
				answers.put(new JSONObject(q.toString()).put("answer", call.json.getString("answer_" + n)));
			}
			return setPassword(call, answers, "设置成功");
		});
		// one of the user's own questions, without its answer (editPayPassWord checks it)
		b.user("/pay/questionRand", call -> {
			JSONArray answers = call.user.optJSONArray("pay_answers");
			if (answers == null) {
				return Backend.fail("1", "未设置支付密码");
			}
			JSONObject q = new JSONObject(answers.getJSONObject((int) (Math.random() * answers.length())).toString());
			q.remove("answer");
			return Backend.ok(new JSONObject().put("questionList", new JSONArray().put(q)));
		});
		b.user("/pay/editPayPassWord", call -> {
			JSONArray answers = call.user.optJSONArray("pay_answers");
			for (int i = 0; answers != null && i < answers.length(); i++) {
				JSONObject q = answers.getJSONObject(i);
				if (q.getString("tag_id").equals(call.json.optString("question_key_one"))
						&& q.getString("answer").equals(call.json.optString("answer_one"))) {
					return setPassword(call, answers, "修改成功");
				}
			}
			return Backend.fail("1", "密保问题回答错误");
		});
		b.user("/pay/passwordConsistent", call -> !call.user.has("pay_password") ? Backend.fail("1", "未设置支付密码")
				: call.user.getString("pay_password").equals(call.json.optString("password")) ? Backend.ok(new JSONObject())
				: Backend.fail("1", "支付密码错误"));
		b.user("/pay/submitOrder", call -> {
			JSONObject goods = null;
			JSONArray list = b.list("pay_goods");
			for (int i = 0; i < list.length(); i++) {
				JSONObject g = list.getJSONObject(i);
				if (g.getString("goods_id").equals(call.json.optString("goods_id")) && g.getString("goods_source").equals(call.json.optString("goods_source"))) {
					goods = g;
				}
			}
			int count = call.json.optInt("goods_count", 0);
			if (goods == null || count < 1) {
				return Backend.fail("1", "商品不存在");
			}
			BigDecimal amount = new BigDecimal(goods.getString("price")).multiply(BigDecimal.valueOf(count)).setScale(2);
			return place(b, call, goods.getString("name"), amount);
		});
	}

	/** Places the order of the call for amount: paid from the value card at once, or the pay info for Alipay or WeChat. */
	static Backend.Reply place(Backend b, Backend.Call call, String subject, BigDecimal amount) throws JSONException {
		if (!call.user.has("orders")) {
			call.user.put("orders", new JSONArray());
		}
		JSONArray orders = call.user.getJSONArray("orders");
		String orderId = call.user.getString("phone") + "-" + (orders.length() + 1);
		JSONObject order = new JSONObject(call.json.toString()).put("order_id", orderId).put("amount", amount.toString()).put("state", "0");
		String payment = call.json.optString("payment");
		String payinfo;
		if (payment.equals("2")) {
			if (WalletApi.leftMoney(call.user).compareTo(amount) < 0) {
				return Backend.fail("1", "储值卡余额不足");
			}
			WalletApi.spend(call.user, "wallet", "consume_record_list", new JSONObject().put("consume_money", amount.toString())
					.put("consume_content", subject).put("consume_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			orders.put(order.put("state", "1"));
			return new Backend.Reply("0", "支付成功", new JSONObject());
		} else if (payment.equals("0")) {
			payinfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&total_fee=\"" + amount + "\"";
			payinfo += "&sign=\"" + Integer.toHexString(payinfo.hashCode()) + "\"";
		} else if (payment.equals("1")) {
			JSONObject req = new JSONObject().put("appid", "wx" + b.data.getString("comid")).put("partnerid", b.data.getString("comid"))
					.put("prepayid", orderId).put("package", "Sign=WXPay").put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			payinfo = req.put("sign", Integer.toHexString(req.toString().hashCode())).toString();
		} else {
			return Backend.fail("1", "支付方式错误");
		}
		orders.put(order);
		return Backend.ok(new JSONObject().put("payinfo", payinfo));
	}

	/** Stores the new password and the answers. */
	private static Backend.Reply setPassword(Backend.Call call, JSONArray answers, String info) throws JSONException {
		call.user.put("pay_password", call.json.getString("password")).put("pay_answers", answers);
		return new Backend.Reply("0", info, null);
	}
}
