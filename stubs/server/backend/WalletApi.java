/* Stand-in backend: the personal centre's wallet (cash payments, value card, count cards, tickets), score and finance
 * setting, each answered from the calling user's own "wallet", "score" and "finance" data. Balances and counts are
 * computed from the records; a ticket still unused after its day of validity answers as expired. */
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WalletApi {

	static void register(Backend b) {
		b.user("/wallet/getPayRecord", call -> Backend.ok(new JSONObject().put("pay_list", wallet(call, "pay_list"))));
		b.user("/wallet/getMoneyCardRecord", call -> {
			return Backend.ok(new JSONObject().put("left_money", leftMoney(call.user).toString())
					.put("money_record_list", wallet(call, "money_record_list")).put("consume_record_list", wallet(call, "consume_record_list")));
		});
		b.user("/wallet/getCountCardRecord", call -> {
			JSONArray list = new JSONArray();
			JSONArray cards = wallet(call, "count_cards");
			for (int i = 0; i < cards.length(); i++) {
				JSONObject card = cards.getJSONObject(i);
				list.put(CentreApi.pick(card, "count_card_id", "vaild_time").put("name", card.getString("title")).put("left_count", leftCount(card)));
			}
			return Backend.ok(new JSONObject().put("count_card_list", list));
		});
		b.user("/wallet/getCountCardDetail", call -> {
			JSONObject card = item(call, "count_cards", "count_card_id");
			if (card == null) {
				return Backend.fail("1", "计次卡不存在");
			}
			JSONObject detail = CentreApi.pick(card, "title", "get_time", "begin_count", "vaild_time").put("left_count", leftCount(card));
			return Backend.ok(new JSONObject().put("count_card_detail", detail).put("consume_list", card.getJSONArray("consume_list")));
		});
		b.user("/wallet/getTicketRecord", call -> {
			JSONArray list = new JSONArray();
			JSONArray tickets = wallet(call, "tickets");
			for (int i = 0; i < tickets.length(); i++) {
				JSONObject ticket = tickets.getJSONObject(i);
				list.put(CentreApi.pick(ticket, "ticket_id", "title", "vaild_time").put("state", state(ticket)));
			}
			return Backend.ok(new JSONObject().put("ticket_list", list));
		});
		b.user("/wallet/getTicketDetail", call -> {
			JSONObject ticket = item(call, "tickets", "ticket_id");
			if (ticket == null) {
				return Backend.fail("1", "卡券不存在");
			}
			return Backend.ok(CentreApi.pick(ticket, "consume_record", "present_record")
					.put("ticket_detail", CentreApi.pick(ticket, "title", "get_time", "money", "vaild_time", "explain")));
		});

		b.user("/score/getScoreInfo", call -> {
			return Backend.ok(new JSONObject().put("left_score", String.valueOf(leftScore(call.user)))
					.put("consume_score_list", records(call.user, "score", "consume_score_list")));
		});
		// the app always asks from the start (last_id "0"), so the whole list is the first page
		b.user("/score/getScoreRecord", call -> Backend.ok(new JSONObject().put("get_score_list", records(call.user, "score", "get_score_list"))));

		b.user("/finance/getFinanceSetting", call -> {
			JSONObject finance = call.user.optJSONObject("finance");
			return Backend.ok(finance == null ? new JSONObject() : CentreApi.pick(finance, "finance_id", "loan_money", "start_time", "count"));
		});
		b.user("/finance/submitFinanceSetting", call -> {
			JSONObject old = call.user.optJSONObject("finance");
			JSONObject finance = CentreApi.pick(call.json, "loan_money", "start_time", "count");
			call.user.put("finance", finance.put("finance_id", old == null ? "f" + System.currentTimeMillis() : old.getString("finance_id")));
			return Backend.ok(new JSONObject());
		});
	}

	/** The user's score: all gained less all spent. */
	static long leftScore(JSONObject user) throws JSONException {
		return Math.round(sum(records(user, "score", "get_score_list"), "get_score") - sum(records(user, "score", "consume_score_list"), "consume_score"));
	}

	/** The value card's balance: all recharged less all spent. */
	static BigDecimal leftMoney(JSONObject user) throws JSONException {
		return BigDecimal.valueOf(sum(records(user, "wallet", "money_record_list"), "money") - sum(records(user, "wallet", "consume_record_list"), "consume_money"))
				.setScale(2, RoundingMode.HALF_UP);
	}

	/** Records a spending (of score or of the value card) in the user's list area/name. */
	static void spend(JSONObject user, String area, String name, JSONObject record) throws JSONException {
		if (!user.has(area)) {
			user.put(area, new JSONObject());
		}
		if (!user.getJSONObject(area).has(name)) {
			user.getJSONObject(area).put(name, new JSONArray());
		}
		user.getJSONObject(area).getJSONArray(name).put(record);
	}

	private static JSONArray wallet(Backend.Call call, String name) {
		return records(call.user, "wallet", name);
	}

	/** The list name of the user's area (wallet or score); empty for a user who has none. */
	private static JSONArray records(JSONObject owner, String area, String name) {
		JSONObject data = owner.optJSONObject(area);
		JSONArray list = data == null ? null : data.optJSONArray(name);
		return list == null ? new JSONArray() : list;
	}

	/** The user's item of list name whose id field is the one the call sends. */
	private static JSONObject item(Backend.Call call, String name, String idField) throws JSONException {
		return CentreApi.find(wallet(call, name), idField, call.json.optString(idField));
	}

	private static double sum(JSONArray list, String field) throws JSONException {
		double total = 0;
		for (int i = 0; i < list.length(); i++) {
			total += Double.parseDouble(list.getJSONObject(i).optString(field, "0"));
		}
		return total;
	}

	private static String leftCount(JSONObject card) throws JSONException {
		return String.valueOf(Math.round(Double.parseDouble(card.getString("begin_count")) - sum(card.getJSONArray("consume_list"), "consume_count")));
	}

	/** "0" unused, "1" used, "2" given away, "3" expired. */
	private static String state(JSONObject ticket) throws JSONException {
		String state = ticket.getString("state");
		LocalDate valid = LocalDate.parse(ticket.getString("vaild_time"), DateTimeFormatter.ofPattern("yyyy-M-d"));
		return state.equals("0") && valid.isBefore(LocalDate.now()) ? "3" : state;
	}
}
