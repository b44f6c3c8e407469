/*
 * Covers the reminder list and the reminder detail screen for the logged-in user's server-side
 * reminders. The list test pages two at a time with footer clicks, adds a reminder, pulls to
 * refresh and opens a row. The detail tests pass id, title and type extras. They check the gift
 * grid for type 3, the answer buttons for type 4, and the server's message for an unknown id.
 */
package hk.m4s.pro.carman.channel.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import com.view.util.XListView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.gift.GiftDetailActivity;
import org.json.JSONObject;
import org.junit.Test;

public class RemindTest extends Harness {

	static View footer(XListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The footer is the last view of the header-wrapping adapter.
		return a.getView(a.getCount() - 1, null, list);
	}

	static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		// A down, a move 290 pixels lower and an up with the same timestamp form the drag that
		// makes the list refresh.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
	}

	private JSONObject remind(JSONObject user, int i) throws Exception {
		return user.getJSONArray("reminds").getJSONObject(i);
	}

	private NoticeDetaileActivity detail(String id, String type) {
		return start(NoticeDetaileActivity.class, new Intent().putExtra("notice_id", id).putExtra("title", "提醒").putExtra("notice_type", type));
	}

	@Test
	public void listPagesToItsEndRefreshesAndOpensAReminder() throws Exception {
		JSONObject user = login();
		server.data.put("page_size", 2);
		UserNoticesActivity a = start(UserNoticesActivity.class, new Intent());
		XListView list = a.findViewById(R.id.listview);
		waitFor(() -> rows(list).size() == 2);
		assertEquals("积分兑换提醒", rows(list).get(0).get(0));
		footer(list).performClick();
		waitFor(() -> rows(list).size() == 3);
		assertEquals("保养到期提醒", rows(list).get(2).get(0));
		footer(list).performClick();
		// The third footer click finds no more reminders and hides the footer without adding rows.
		waitFor(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(3, rows(list).size());

		// The new reminder copies the third one with its own id, title and notice time, and the
		// refresh below shows it at the top.
		user.getJSONArray("reminds").put(new JSONObject(remind(user, 2).toString()).put("notice_id", "r4").put("title", "年检提醒")
				.put("notice_time", "2026-06-01 08:00:00"));
		pull(list);
		waitFor(() -> rows(list).get(0).get(0).equals("年检提醒"));
		// The refresh starts over at the first page, so only two rows remain.
		assertEquals(2, rows(list).size());
		((View) list.getAdapter().getItem(2)).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NoticeDetaileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("r1", next.getStringExtra("notice_id"));
		assertEquals("3", next.getStringExtra("notice_type"));
	}

	@Test
	public void reminderShowsItsGiftsAndAGiftOpensItsPage() throws Exception {
		JSONObject user = login();
		NoticeDetaileActivity a = detail("r1", "3");
		GridView grid = a.findViewById(R.id.girdview);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("您有500积分可兑换礼品", ((android.widget.TextView) a.findViewById(R.id.text_content)).getText().toString());
		// Opening the detail marks the reminder as read on the server.
		assertEquals("1", remind(user, 0).getString("is_read"));
		View cell = (View) grid.getAdapter().getItem(1);
		assertEquals(java.util.Arrays.asList("机油滤芯", "800", "库存量：2"), texts(cell));
		cell.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("id"));
		assertEquals("800", next.getStringExtra("score"));
		assertEquals("2", next.getStringExtra("left"));
		assertEquals("https://interface.example:20008/files/gift.html?gift_id=2", next.getStringExtra("url"));
	}

	@Test
	public void answeringAnInvitationIsStoredAndThenClosed() throws Exception {
		JSONObject user = login();
		NoticeDetaileActivity a = detail("r2", "4");
		// The answer button is pressed only after the loading dialog closes, once the reminder has
		// been read.
		waitFor(() -> !a.progress.isShowing());
		a.findViewById(R.id.my_takes).performClick();
		waitFor(a::isFinishing);
		assertEquals("提交成功", toast());
		assertEquals("1", remind(user, 1).getString("answer"));

		NoticeDetaileActivity again = detail("r2", "4");
		waitFor(() -> !again.progress.isShowing());
		// Once a reminder is answered, neither answer button is clickable.
		assertFalse(again.findViewById(R.id.my_takes).isClickable());
		assertFalse(again.findViewById(R.id.my_intersing).isClickable());
	}

	@Test
	public void unknownReminderShowsTheServersReason() throws Exception {
		login();
		detail("r9", null);
		waitFor(() -> "提醒不存在".equals(toast()));
	}
}
