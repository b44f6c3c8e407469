/*
 * Pays an adviser's request in ChatOrderActivity with Alipay and with the stored balance, then
 * shows the payment detail in ChatPayDetailActivity. request() builds the same extras that a click
 * on the pay-request message produces in AdvisersTest. A paid request is posted to the chat as a
 * message that opens the detail. Paying by balance first needs a pay password on the user.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import static hk.m4s.pro.carman.channel.carbusiness.AdvisersTest.extras;
import static hk.m4s.pro.carman.channel.carbusiness.AdvisersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.user.InputPayPasDilogActivity;
import hk.m4s.pro.carman.channel.user.SetPayPassActivity;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ChatOrderActivityTest extends Harness {

	/** The pay request of adviser_li, as the chat opens it. */
	private Intent request() {
		return new Intent(app, ChatOrderActivity.class).putExtra("pay_key", "P301").putExtra("name", "更换刹车片").putExtra("money", "260.00")
				.putExtra("client_key", "adviser_li").putExtra("car_plate", "粤B12345").putExtra("types", "1").putExtra("time", "2026-12-01 10:00");
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void payRequestWithAlipayThenSeeItPaid() throws Exception {
		JSONObject user = login();
		// Logged out of the chat service, so only a successful payment can add the conversation's
		// paid message.
		EMChatManager.getInstance().logout();
		ChatOrderActivity order = start(ChatOrderActivity.class, request());
		assertEquals("更换刹车片 13912345678 260.00", text(order, R.id.home_order_name) + " " + text(order, R.id.home_order_tel) + " " + text(order, R.id.home_order_price));
		order.findViewById(R.id.home_order_order).performClick();
		assertEquals("请选择支付方式", toast());
		order.findViewById(R.id.home_order_zfb).performClick();
		order.findViewById(R.id.home_order_order).performClick();
		waitFor(() -> "支付失败".equals(toast()));
		assertFalse(order.isFinishing());
		List<EMMessage> messages = EMChatManager.getInstance().getConversation("adviser_li").getAllMessages();
		// The failed Alipay attempt posts nothing to the chat.
		assertEquals(0, messages.size());
		try {
			alipayAnswers("9000");
			order.findViewById(R.id.home_order_order).performClick();
			waitFor(order::isFinishing);
		} finally {
			alipayAnswers("6001");
		}
		assertEquals("支付成功", toast());
		JSONArray orders = user.getJSONArray("orders");
		// Index 1 is the successful retry: goods_source 2 marks a pay request, and payment 0 goes
		// with Alipay here.
		assertEquals("P301 2 0 260.00", orders.getJSONObject(1).getString("goods_id") + " " + orders.getJSONObject(1).getString("goods_source") + " "
				+ orders.getJSONObject(1).getString("payment") + " " + orders.getJSONObject(1).getString("amount"));
		// the chat shows the paid message, which opens the payment's detail
		ChatActivity chat = start(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("im_key", "adviser_li"));
		ListView list = chat.findViewById(R.id.listview);
		assertEquals("已支付！", texts(list.getAdapter().getView(0, null, list)).get(0));
		list.getAdapter().getView(0, null, list).performClick();
		Intent detail = next(chat, ChatPayDetailActivity.class);
		// The detail gets state 1, which payDetailShowsItsStateAndShares shows as paid.
		assertEquals("1 P301 260.00 adviser_li 2026-12-01 10:00", extras(detail, "state", "pay_key", "money", "client_key", "start_time"));
	}

	@Test
	public void balanceNeedsThePayPassword() throws Exception {
		JSONObject user = login();
		ChatOrderActivity order = start(ChatOrderActivity.class, request());
		order.findViewById(R.id.home_order_chuzhi).performClick();
		order.findViewById(R.id.home_order_order).performClick();
		Intent[] started = new Intent[1];
		// The one-cell array lets the lambda keep the Intent it consumes.
		waitFor(() -> (started[0] = org.robolectric.Shadows.shadowOf(order).getNextStartedActivity()) != null);
		// With no pay password set, balance payment opens password setup and the order stays open.
		assertEquals(SetPayPassActivity.class.getName() + " 支付密码设置", started[0].getComponent().getClassName() + " " + started[0].getStringExtra("title"));
		assertFalse(order.isFinishing());

		// With a password on the user, the order closes and opens the password dialog with payment
		// 2.
		user.put("pay_password", "123456");
		order.findViewById(R.id.home_order_order).performClick();
		waitFor(order::isFinishing);
		Intent pay = next(order, InputPayPasDilogActivity.class);
		assertEquals("P301 2 1 2 P301 adviser_li 260.00", extras(pay, "goods_id", "goods_source", "goods_count", "payment", "pay_key", "client_key", "money"));
	}

	/** Starts the detail and waits until both its requests are answered. */
	private ChatPayDetailActivity detail(String state) throws Exception {
		ChatPayDetailActivity detail = start(ChatPayDetailActivity.class, new Intent(app, ChatPayDetailActivity.class).putExtra("state", state)
				.putExtra("pay_key", "P301").putExtra("client_key", "adviser_li").putExtra("money", "260.00").putExtra("pay_time", "2026-12-01 11:00"));
		// Waits for both of the detail's requests so its texts are final before they are read.
		waitFor(() -> requestsOut() == 0);
		return detail;
	}

	@Test
	public void payDetailShowsItsStateAndShares() throws Exception {
		// Replaces the user's orders with one paid P301 order for the detail's requests to find.
		login().put("orders", new JSONArray().put(new JSONObject().put("goods_id", "P301").put("goods_source", "2").put("state", "1")));
		ChatPayDetailActivity paid = detail("1");
		assertEquals("车主adviser_li的车主已支付 ¥260.00 付款时间:2026-12-01 11:00 顾问服务贴心，推荐给好友", text(paid, R.id.car_own) + text(paid, R.id.car_name)
				+ text(paid, R.id.pay_dateile) + " " + text(paid, R.id.pay_money) + " " + text(paid, R.id.time_recive) + " " + text(paid, R.id.tousu_detile));
		paid.findViewById(R.id.share_button).performClick();
		waitFor(() -> "分享成功".equals(toast()));

		ChatPayDetailActivity revoked = detail("-1");
		// State -1 shows the revoked wording.
		assertEquals("该支付已撤销 撤销时间:2026-12-01 11:00", text(revoked, R.id.pay_dateile) + " " + text(revoked, R.id.time_recive));
	}
}
