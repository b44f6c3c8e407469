/*
 * Tests the activities list and detail screens against the backend's sample data: paging, sign-up,
 * getting, paying, pushed openings, sharing and failed refreshes. Each test logs in, opens the
 * list with openTab or start, and clicks a row to capture the Intent it would start. It then
 * starts the detail screen from that Intent and checks toasts, views and the server's JSON
 * (join_count, activity_records, shares). Only openTab sets tab and list, so row, click and the
 * tab assertions need it to run first. Server changes made in one step are read back by later
 * steps of the same test.
 */
package hk.m4s.pro.carman.channel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;
import com.view.util.XListView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.carbusiness.SelectUserActivity;
import hk.m4s.pro.carman.channel.user.UserActivityRecordActivity;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyActivityTest extends Harness {

	/**
	 * Set by openTab. Null until it runs.
	 */
	private ChannelMyActivityFragment tab;
	private XListView list;

	/** The tab as MainActivity makes it, then selected (getActivityList(false)). */
	private void openTab() throws Exception {
		tab = host(new ChannelMyActivityFragment("活动"));
		list = (XListView) tab.getView().findViewById(R.id.listview);
		tab.getActivityList(false);
		// Blocks until the first page has rows, so the row indexes used afterwards exist.
		waitFor(() -> !rows(list).isEmpty());
	}

	/** Row i of the list, -1 its footer. */
	private View row(int i) {
		Adapter adapter = list.getAdapter();
		// Adapter position 0 is the pull-to-refresh header, as aFailedRefresh... reads it, so row
		// i is at i + 1. With three rows plus header and footer the count is 5, so row(-1) is
		// position 4 and row(2) is position 3.
		return adapter.getView(i < 0 ? adapter.getCount() - 1 : i + 1, null, list);
	}

	/** What a click on row i starts. */
	private Intent click(int i) {
		row(i).performClick();
		// Reading the next started activity consumes it, so each click is checked against its own
		// Intent, or null if the row started nothing.
		return shadowOf(tab.getActivity()).getNextStartedActivity();
	}

	private JSONObject activity(String id) throws Exception {
		return server.find("activities", "activity_id", id);
	}

	/** Taps v and answers its dialog with 确定. */
	private static void confirm(View v) {
		v.performClick();
		// Assumes the click opened a dialog. Idling the looper then runs the work the positive
		// answer posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView join(Activity a) {
		return a.findViewById(R.id.home_activity_detail_submit);
	}

	/** The plug-in button named text. */
	private static View button(Activity a, String text) {
		ViewGroup buttons = a.findViewById(R.id.lineartLayout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Every child is cast to TextView, so a non-text child in the button bar throws
			// ClassCastException.
			if (((TextView) buttons.getChildAt(i)).getText().toString().equals(text)) {
				return buttons.getChildAt(i);
			}
		}
		throw new AssertionError(text);
	}

	@Test
	public void tabPagesToTheLastPageAndARowOpensItsDetail() throws Exception {
		login();
		// With three rows per page the four sample activities span two pages. The footer shows
		// after the first load, and a click on it loads the fourth row and hides it.
		server.data.put("page_size", 3);
		openTab();
		// A row reads name, date, count label, count. The label follows the activity type, as the
		// 支付人数 and 领取人数 rows below show.
		assertEquals(Arrays.asList("春季免费检测", "2030-06-30", "报名人数：", "12"), rows(list).get(0));
		assertEquals(View.VISIBLE, row(-1).getVisibility());
		row(-1).performClick();
		waitFor(() -> rows(list).size() == 4);
		assertEquals(Arrays.asList("精致洗车团购", "2030-08-31", "支付人数：", "8"), rows(list).get(3));
		assertEquals(View.GONE, row(-1).getVisibility());

		Intent next = click(2);
		assertEquals(MyActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		Bundle keys = next.getBundleExtra("keys");
		// The detail screen gets the row's fields in the "keys" bundle rather than as plain
		// extras.
		assertEquals(Arrays.asList("a3", "6", "秋季保养特惠", "G101", "99.50", "15"), Arrays.asList(keys.getString("id"), keys.getString("type"),
				keys.getString("name"), keys.getString("goods_id"), keys.getString("price"), keys.getString("max_num")));
	}

	@Test
	public void screenListsTheActivitiesAndGoesBack() throws Exception {
		login();
		MyActivityActivity a = start(MyActivityActivity.class, new Intent().putExtra("title", "优惠活动"));
		ListView l = a.findViewById(R.id.listview);
		// The screen loads without page_size being set, so all four activities arrive together.
		waitFor(() -> rows(l).size() == 4);
		assertEquals("优惠活动", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("洗车券领取", "2030-05-31", "领取人数：", "30"), rows(l).get(1));
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void signUpShowsInTheRecordsCancelsAndASecondSignUpIsRefused() throws Exception {
		// Empties the user's records so the first sign-up is not refused as a repeat.
		JSONObject user = login().put("activity_records", new JSONArray());
		openTab();
		Intent intent = click(0);
		MyActivityDetailActivity a = start(MyActivityDetailActivity.class, intent);
		assertEquals("我要报名", join(a).getText().toString());
		confirm(join(a));
		waitFor(() -> "报名成功".equals(toast()));
		assertEquals("我要取消报名", join(a).getText().toString());
		// Sign-up raises a1's join_count from 12 to 13.
		assertEquals(13, activity("a1").getInt("join_count"));
		Activity records = start(UserActivityRecordActivity.class, new Intent());
		ListView l = records.findViewById(R.id.listview);
		waitFor(() -> l.getAdapter() != null);
		assertEquals("春季免费检测", rows(l).get(0).get(0));

		// the list's row, not reloaded, opened again
		MyActivityDetailActivity again = start(MyActivityDetailActivity.class, intent);
		// This Intent still carries the pre-sign-up state, so only the server's check refuses it
		// and the record count stays at one.
		confirm(join(again));
		waitFor(() -> "您已报名该活动".equals(toast()));
		assertEquals(1, user.getJSONArray("activity_records").length());

		// The first screen's button now cancels. Confirming it removes the record and brings
		// join_count back to 12.
		confirm(join(a));
		waitFor(() -> "取消报名成功".equals(toast()));
		assertEquals(0, user.getJSONArray("activity_records").length());
		assertEquals(12, activity("a1").getInt("join_count"));
	}

	@Test
	public void getOnceAndNotAfterTheLastValidDay() throws Exception {
		JSONObject user = login();
		openTab();
		Intent intent = click(1);
		MyActivityDetailActivity a = start(MyActivityDetailActivity.class, intent);
		assertEquals("我要领取", join(a).getText().toString());
		// The sample user already holds a record for a2, so the first get is refused.
		confirm(join(a));
		waitFor(() -> "您已领取过该活动".equals(toast()));
		user.put("activity_records", new JSONArray());
		// the last valid day still counts, the day before is over
		intent.getBundleExtra("keys").putString("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		a = start(MyActivityDetailActivity.class, intent);
		confirm(join(a));
		waitFor(() -> "领取成功".equals(toast()));
		// The successful get raises a2's join_count from 30 to 31.
		assertEquals(31, activity("a2").getInt("join_count"));
		// 86400000 ms is one day, so the end date becomes yesterday.
		intent.getBundleExtra("keys").putString("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
		a = start(MyActivityDetailActivity.class, intent);
		confirm(join(a));
		// Read without waitFor, so the expiry notice must already be shown once confirm has idled
		// the main looper.
		assertEquals("活动已过期", toast());
	}

	@Test
	public void payOpensTheOrderWithTheActivityGoodsUnlessFull() throws Exception {
		JSONObject user = login();
		openTab();
		MyActivityDetailActivity a = start(MyActivityDetailActivity.class, click(2));
		// Row 2 is a3, whose plug-in button opens the order with the activity's goods.
		confirm(button(a, "立即抢购"));
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(Arrays.asList("G101", "秋季保养特惠", "99.50", "a3", "15"), Arrays.asList(order.getStringExtra("id"), order.getStringExtra("name"),
				order.getStringExtra("price"), order.getStringExtra("activity_id"), order.getStringExtra("max")));

		a = start(MyActivityDetailActivity.class, click(3));
		assertEquals("我要支付", join(a).getText().toString());
		confirm(join(a));
		// a4 is refused while its join_count is at the sample value.
		waitFor(() -> "名额已满".equals(toast()));
		// Lowering join_count frees a place, so the same confirm now opens the order.
		activity("a4").put("join_count", 7);
		confirm(join(a));
		MyActivityDetailActivity paying = a;
		// An effectively final copy for the lambda. Peeking leaves the Intent for the
		// getNextStartedActivity call after it.
		waitFor(() -> shadowOf(paying).peekNextStartedActivity() != null);
		order = shadowOf(a).getNextStartedActivity();
		assertEquals(Arrays.asList("G102", "精致洗车券", "30.00", "a4", "1"), Arrays.asList(order.getStringExtra("id"), order.getStringExtra("name"),
				order.getStringExtra("price"), order.getStringExtra("activity_id"), order.getStringExtra("max")));
		// The paid activity is recorded as the third entry of the user's records.
		assertEquals("a4", user.getJSONArray("activity_records").getJSONObject(2).getString("activity_id"));
	}

	@Test
	public void pushOpensTheActivityAndItsPlugInButtons() throws Exception {
		login();
		MyActivityDetailActivity a = start(MyActivityDetailActivity.class,
				new Intent().putExtra("info_id", "a3").putExtra("plugin_name", "M4S_ActivityView").putExtra("push", true));
		WebView web = a.findViewById(R.id.webview);
		String url = activity("a3").getString("url");
		waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals("我要支付", join(a).getText().toString());
		button(a, "咨询顾问").performClick();
		assertEquals(SelectUserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The consult button opens adviser selection and closes the detail.
		assertTrue(a.isFinishing());
	}

	@Test
	public void shareReportsTheActivity() throws Exception {
		JSONObject user = login();
		openTab();
		MyActivityDetailActivity a = start(MyActivityDetailActivity.class, click(0));
		a.findViewById(R.id.share).performClick();
		// The share is reported on its own schedule, so the test waits for the user's shares array
		// to reach one entry.
		waitFor(() -> user.optJSONArray("shares") != null && user.optJSONArray("shares").length() == 1);
		JSONObject share = user.getJSONArray("shares").getJSONObject(0);
		// The report carries source 0, the activity id as keycode, and the share type.
		assertEquals(Arrays.asList("0", "a1", "Wechat"), Arrays.asList(share.getString("source"), share.getString("keycode"), share.getString("share_type")));
		assertEquals("分享成功", toast());
	}

	@Test
	public void aFailedRefreshStopsSpinningOnTheTabAndTheScreen() throws Exception {
		login();
		openTab();
		MyActivityActivity a = start(MyActivityActivity.class, new Intent());
		XListView l = a.findViewById(R.id.listview);
		waitFor(() -> rows(l).size() == 4);
		// With the backend stopped, every refresh below fails.
		server.stop();
		for (XListView x : Arrays.asList(list, l)) {
			// Position 0 of each list is the refresh header.
			View header = x.getAdapter().getView(0, null, x);
			long t = SystemClock.uptimeMillis();
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
				// Down at y 10, then move and up at y 300: a 290-pixel pull, all sent with the
				// same timestamps.
				x.onTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 300, 0));
			}
			// The header reads refreshing right after release. It must hide again once the failed
			// load returns, on both the tab's list and the screen's list.
			assertEquals("正在刷新...", ((TextView) header).getText().toString());
			waitFor(() -> header.getVisibility() == View.GONE);
		}
		assertEquals("读取失败", toast());
	}

	@Test
	public void aCancelledShareIsNotReported() throws Exception {
		JSONObject user = login();
		openTab();
		MyActivityDetailActivity a = start(MyActivityDetailActivity.class, click(0));
		// The share outcome is chosen through a system property. Clearing it in finally keeps
		// later tests on the default even if the click throws.
		System.setProperty("share.result", "cancel");
		try {
			a.findViewById(R.id.share).performClick();
		} finally {
			System.clearProperty("share.result");
		}
		// a report would have been sent with the toast
		waitFor(() -> "取消分享".equals(toast()) && requestsOut() == 0);
		assertNull(user.optJSONArray("shares"));
	}
}
