/*
 * Tests the notice list and detail screens: paging the list with the load-more row, marking a
 * notice read when it is opened, showing a pushed notice and sharing it, restoring the load-more
 * label after a failed load, and replacing the shown page when a new intent arrives. The page size
 * is set in server.data before the list starts, so that paging shows up with only three notices.
 */
package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.view.util.XListView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NoticeTest extends Harness {

	@Test
	public void listPagesAndOpeningANoticeMarksItRead() throws Exception {
		JSONObject user = login();
		server.data.put("page_size", 2);
		UserNoticeActivity a = start(UserNoticeActivity.class, new Intent());
		XListView list = a.findViewById(R.id.listview);
		// With page_size 2 the first load shows two rows, and the last adapter position is the
		// load-more row.
		waitFor(() -> rows(list).size() == 2);
		assertEquals(java.util.Arrays.asList("五一营业时间调整", "2026-04-28", "09:00:00"), rows(list).get(0));
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> rows(list).size() == 3);
		((View) list.getAdapter().getItem(3)).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UserNoticeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("https://interface.example:20008/files/notice.html?notice_id=n3", next.getStringExtra("url"));
		JSONObject n3 = user.getJSONArray("notices").getJSONObject(2);
		// The read flag is set on the server's notice after the request returns, hence the wait.
		waitFor(() -> n3.optString("is_read").equals("1"));
	}

	@Test
	public void pushedNoticeShowsItsPageAndShares() throws Exception {
		JSONObject user = login();
		// A pushed notice carries info_id instead of a url, and the activity builds the page URL
		// from it.
		UserNoticeDetailActivity a = start(UserNoticeDetailActivity.class,
				new Intent().putExtra("push", true).putExtra("info_id", "n2").putExtra("plugin_name", "M4S_NoticeView"));
		WebView web = a.findViewById(R.id.webview);
		waitFor(() -> "https://interface.example:20008/files/notice.html?notice_id=n2".equals(shadowOf(web).getLastLoadedUrl()));
		a.findViewById(R.id.share).performClick();
		waitFor(() -> user.optJSONArray("shares") != null && user.optJSONArray("shares").length() == 1);
		JSONArray shares = user.getJSONArray("shares");
		assertEquals("3", shares.getJSONObject(0).getString("source"));
		assertEquals("Wechat", shares.getJSONObject(0).getString("share_type"));
		assertEquals("分享成功", toast());
	}

	@Test
	public void loadingMoreStopsWhenTheServerIsDown() throws Exception {
		login();
		server.data.put("page_size", 2);
		UserNoticeActivity a = start(UserNoticeActivity.class, new Intent());
		XListView list = a.findViewById(R.id.listview);
		waitFor(() -> rows(list).size() == 2);
		server.stop();
		TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more.performClick();
		// The label switches to the loading text straight after the click and returns to 查看更多 once
		// the load fails.
		assertEquals("正在加载...", more.getText().toString());
		waitFor(() -> "读取失败".equals(toast()));
		assertEquals("查看更多", more.getText().toString());
	}

	@Test
	public void aNewNoticeIntentShowsThatNotice() throws Exception {
		login();
		String page = "http://interface.example:20008/files/notice.html?notice_id=";
		// newIntent hands a second notice to the same instance, and the WebView must then load
		// n2's URL instead of keeping n1.
		WebView web = Robolectric.buildActivity(UserNoticeDetailActivity.class, new Intent().putExtra("notice_id", "n1").putExtra("url", page + "n1"))
				.setup().newIntent(new Intent().putExtra("notice_id", "n2").putExtra("url", page + "n2")).get().findViewById(R.id.webview);
		assertEquals(page + "n2", shadowOf(web).getLastLoadedUrl());
	}
}
