/*
 * Covers the wallet hub and its screens: cash payments split into unconsumed and consumed tabs,
 * the value card's balance and two record lists, count cards and their detail, and tickets. A
 * ticket's state decides which detail screen opens. Every test except the hub test calls wallet(),
 * which logs in and returns the user's wallet JSON so the test can edit it before starting a
 * screen. list waits for a list's adapter, and row builds row i afresh and returns its texts. open
 * builds an intent carrying the record id that the detail screens are started with.
 */
package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class UserWalletTest extends Harness {

	/**
	 * The lists are filled after an asynchronous load, so the list is returned only once its
	 * adapter is set.
	 */
	private static ListView list(Activity a, int id) throws InterruptedException {
		ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static List<String> row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private Intent open(Class<?> screen, String id) {
		return new Intent(app, screen).putExtra("id", id);
	}

	private JSONObject wallet() throws Exception {
		return login().getJSONObject("wallet");
	}

	@Test
	public void hubOpensEachWalletScreen() throws Exception {
		// This test does not log in; it checks only which screen each click starts.
		UserWalletActivity hub = start(UserWalletActivity.class, new Intent(app, UserWalletActivity.class).putExtra("title", "我的钱包"));
		assertEquals("我的钱包", text(hub, R.id.title));
		int[] items = {R.id.user_wallet_cash, R.id.user_wallet_valuecard, R.id.user_wallet_secondcard, R.id.user_wallet_ticket};
		Class<?>[] screens = {UserWalletCashActivity.class, UserWalletValueCardActivity.class, UserWalletCountCardActivity.class, UserWalletTicketActivity.class};
		// items and screens are paired by index.
		for (int i = 0; i < items.length; i++) {
			hub.findViewById(items[i]).performClick();
			// Each getNextStartedActivity call removes the intent it returns, so each pass sees
			// only the start its own click made.
			assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void cashRecordsSplitIntoUnconsumedAndConsumedTabs() throws Exception {
		wallet();
		UserWalletCashActivity cash = start(UserWalletCashActivity.class, new Intent());
		ListView unconsumed = list(cash, R.id.listview1);
		// Only listview1 is waited on; the test expects the same load to have filled listview2 by
		// then.
		ListView consumed = (ListView) cash.findViewById(R.id.listview2);
		assertEquals(2, unconsumed.getAdapter().getCount());
		// Each row alternates label and value, and each value carries a leading space.
		assertEquals(Arrays.asList("支付时间：", " 2024-03-05 15:02", "订单号：", " P20240305002", "金额（元）：", " 60.00", "商品：", " 精致洗车"), row(unconsumed, 1));
		assertEquals(2, consumed.getAdapter().getCount());
		// Consumed rows have at least ten texts, and index 9 holds a time.
		assertEquals(" 2024-02-12 14:30", row(consumed, 0).get(9));
		assertFalse(shown(cash, R.id.tips));
		// ok2 switches to the consumed tab, which shows listview2 and hides listview1.
		cash.findViewById(R.id.user_wallet_cash_ok2).performClick();
		assertTrue(shown(cash, R.id.listview2));
		assertFalse(shown(cash, R.id.listview1));
	}

	@Test
	public void eachCashTabHintsWhenItsOwnListIsEmpty() throws Exception {
		JSONArray pays = wallet().getJSONArray("pay_list");
		// Index 3 is removed before 2 because removal shifts later entries down. After this the
		// consumed tab has nothing to show.
		pays.remove(3);
		pays.remove(2);
		UserWalletCashActivity cash = start(UserWalletCashActivity.class, new Intent());
		list(cash, R.id.listview1);
		assertFalse(shown(cash, R.id.tips));
		cash.findViewById(R.id.user_wallet_cash_ok2).performClick();
		// tips follows the list of the tab in view: shown for the empty consumed tab, hidden again
		// for the unconsumed one.
		assertTrue(shown(cash, R.id.tips));
		cash.findViewById(R.id.user_wallet_cash_ok1).performClick();
		assertFalse(shown(cash, R.id.tips));
	}

	@Test
	public void valueCardShowsBalanceRechargesAndConsumption() throws Exception {
		wallet();
		UserWalletValueCardActivity card = start(UserWalletValueCardActivity.class, new Intent());
		ListView consumes = list(card, R.id.listview2);
		assertEquals("574.50", text(card, R.id.user_wallet_valuecard_money));
		ListView recharges = list(card, R.id.listview1);
		assertEquals(Arrays.asList("充值时间：", " 2024-03-08 18:30", "充值金额：", " 300.00"), row(recharges, 1));
		// Empty content and store values show as a lone space, because the leading space is added
		// before the value.
		assertEquals(Arrays.asList("消费时间：", " 2024-03-10 16:45", "消费内容：", " ", "消费金额：", " 45.00", "消费门店：", " "), row(consumes, 1));
		assertTrue(shown(card, R.id.recharge_layout) && shown(card, R.id.va_layout));
		assertFalse(shown(card, R.id.tips));
	}

	@Test
	public void emptyValueCardShowsTheHint() throws Exception {
		JSONObject wallet = wallet();
		// With both record lists emptied, the balance reads 0.00, both record layouts hide and
		// only tips is shown.
		wallet.put("money_record_list", new JSONArray()).put("consume_record_list", new JSONArray());
		UserWalletValueCardActivity card = start(UserWalletValueCardActivity.class, new Intent());
		list(card, R.id.listview2);
		assertEquals("0.00", text(card, R.id.user_wallet_valuecard_money));
		assertFalse(shown(card, R.id.recharge_layout) || shown(card, R.id.va_layout));
		assertTrue(shown(card, R.id.tips));
	}

	@Test
	public void countCardOpensItsDetailWithConsumption() throws Exception {
		wallet();
		UserWalletCountCardActivity cards = start(UserWalletCountCardActivity.class, new Intent());
		ListView list = list(cards, R.id.listview);
		// Row 0 holds the year, name, remaining count, a label and the month-day, so the expiry
		// date is split across two views.
		assertEquals(Arrays.asList("2099", "洗车十次卡", "7", "有效期至：", "06-30"), row(list, 0));
		View second = list.getAdapter().getView(1, null, list);
		// Row 1 hides its year view, while row 2 still shows its year of 2100.
		assertEquals(View.GONE, second.findViewById(R.id.wallet_countcard_year).getVisibility());
		assertEquals("2100", row(list, 2).get(0));
		second.performClick();
		Intent next = shadowOf(cards).getNextStartedActivity();
		// Clicking a card passes that card's id as the id extra.
		assertEquals("c2", next.getStringExtra("id"));

		// The detail screen is started directly with c1, not with the intent from the click above.
		UserWalletCountCardDetailActivity detail = start(UserWalletCountCardDetailActivity.class, open(UserWalletCountCardDetailActivity.class, "c1"));
		ListView consumes = list(detail, R.id.listview);
		assertEquals("洗车十次卡", text(detail, R.id.user_wallet_countcard_name));
		assertEquals("10", text(detail, R.id.user_wallet_countcard_ninittimes));
		assertEquals("7", text(detail, R.id.user_wallet_countcard_lefttimes));
		// The detail screen shows the validity date whole, rejoining year and month-day.
		assertEquals("2099-06-30", text(detail, R.id.user_wallet_countcard_valid));
		assertEquals(Arrays.asList("消费时间：", " 2024-03-03 11:20", "消费次数：", "2", "消费门店：", " 福田店"), row(consumes, 1));
	}

	@Test
	public void ticketsOpenTheDetailOfTheirState() throws Exception {
		wallet();
		UserWalletTicketActivity tickets = start(UserWalletTicketActivity.class, new Intent());
		ListView list = list(tickets, R.id.listview);
		String[] states = {"未使用", "已使用", "已转赠", "已过期"};
		// An expired ticket opens the same detail screen as an unused one, marked by the expired
		// extra; used and given tickets each have their own screen.
		Class<?>[] screens = {UserWalletTicketDetail1Activity.class, UserWalletTicketDetail2Activity.class,
				UserWalletTicketDetail3Activity.class, UserWalletTicketDetail1Activity.class};
		for (int i = 0; i < states.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(states[i], ((TextView) row.findViewById(R.id.wallet_ticket_state)).getText().toString());
			row.performClick();
			Intent next = shadowOf(tickets).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The ids run t1 to t4 in list order.
			assertEquals("t" + (i + 1), next.getStringExtra("id"));
			assertEquals(i == 3, next.getBooleanExtra("expired", false));
		}
		// Index 4 of row 0 is the expiry month-day.
		assertEquals("05-31", row(list, 0).get(4));
	}

	@Test
	public void unusedTicketShowsItsDetailAndIsShared() throws Exception {
		wallet();
		// The share URL is stored before the screen starts, so the share step has one to read.
		app.sp.edit().putString("card_share_url_url", "http://www.shareapp.example/card.html").commit();
		UserWalletTicketDetail1Activity detail = start(UserWalletTicketDetail1Activity.class, open(UserWalletTicketDetail1Activity.class, "t1"));
		waitFor(() -> text(detail, R.id.user_wallet_ticket_detail_name).equals("五十元保养券"));
		assertEquals("金额: ￥50", text(detail, R.id.user_wallet_ticket_money));
		assertEquals("保养满300元可用", text(detail, R.id.user_wallet_ticket_detail_explain));
		detail.findViewById(R.id.user_wallet_ticket_detail_ok).performClick();
		// The share reply arrives asynchronously, so the toast is polled.
		waitFor(() -> "分享成功".equals(toast()));
	}

	@Test
	public void expiredTicketCannotBeGivenAway() throws Exception {
		wallet();
		UserWalletTicketDetail1Activity detail = start(UserWalletTicketDetail1Activity.class,
				open(UserWalletTicketDetail1Activity.class, "t4").putExtra("expired", true));
		waitFor(() -> text(detail, R.id.user_wallet_ticket_detail_valid).equals("2023-12-31"));
		// It is the ok button's parent that is hidden for an expired ticket, so that is the view
		// whose visibility is checked.
		assertEquals(View.GONE, ((View) detail.findViewById(R.id.user_wallet_ticket_detail_ok).getParent()).getVisibility());
		assertEquals("金额: ￥20", text(detail, R.id.user_wallet_ticket_money));
	}

	@Test
	public void usedAndGivenTicketsShowTheirRecord() throws Exception {
		wallet();
		UserWalletTicketDetail2Activity used = start(UserWalletTicketDetail2Activity.class, open(UserWalletTicketDetail2Activity.class, "t2"));
		ListView consume = list(used, R.id.listview);
		assertEquals("免费洗车券", text(used, R.id.user_wallet_ticket_detail_name));
		// The used ticket's screen hides its money area.
		assertFalse(shown(used, R.id.show_money));
		assertEquals(Arrays.asList("消费时间：", " 2024-02-02 09:30", "消费次数：", "1", "消费门店：", " 南山店"), row(consume, 0));

		UserWalletTicketDetail3Activity given = start(UserWalletTicketDetail3Activity.class, open(UserWalletTicketDetail3Activity.class, "t3"));
		ListView present = list(given, R.id.listview);
		assertEquals(Arrays.asList("转赠时间：", " 2024-02-14 20:00", "好友电话：", " 13800001111", "好友姓名：", " 李娜"), row(present, 0));
	}

	@Test
	public void errorReplyShowsItsInfo() throws Exception {
		wallet();
		// t9 is an id not present in the wallet data, and the error reply's info text is shown as
		// a toast.
		start(UserWalletTicketDetail1Activity.class, open(UserWalletTicketDetail1Activity.class, "t9"));
		waitFor(() -> "卡券不存在".equals(toast()));
	}
}
