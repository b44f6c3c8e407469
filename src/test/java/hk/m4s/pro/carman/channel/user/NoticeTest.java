package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import com.view.util.XListView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class NoticeTest extends Harness {

	@Test
	public void listPagesAndOpeningANoticeMarksItRead() throws Exception {
		JSONObject user = login();
		server.data.put("page_size", 2);
		UserNoticeActivity a = start(UserNoticeActivity.class, new Intent());
		XListView list = a.findViewById(R.id.listview);
		waitFor(() -> rows(list).size() == 2);
		assertEquals(java.util.Arrays.asList("五一营业时间调整", "2026-04-28", "09:00:00"), rows(list).get(0));
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> rows(list).size() == 3);
		((View) list.getAdapter().getItem(3)).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UserNoticeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://interface.example:20008/files/notice.html?notice_id=n3", next.getStringExtra("url"));
		JSONObject n3 = user.getJSONArray("notices").getJSONObject(2);
		waitFor(() -> n3.optString("is_read").equals("1"));
	}

	@Test
	public void pushedNoticeShowsItsPageAndShares() throws Exception {
		JSONObject user = login();
		UserNoticeDetailActivity a = start(UserNoticeDetailActivity.class,
				new Intent().putExtra("push", true).putExtra("info_id", "n2").putExtra("plugin_name", "M4S_NoticeView"));
		WebView web = a.findViewById(R.id.webview);
		waitFor(() -> "http://interface.example:20008/files/notice.html?notice_id=n2".equals(shadowOf(web).getLastLoadedUrl()));
		a.findViewById(R.id.share).performClick();
		waitFor(() -> user.optJSONArray("shares") != null && user.optJSONArray("shares").length() == 1);
		JSONArray shares = user.getJSONArray("shares");
		assertEquals("3", shares.getJSONObject(0).getString("source"));
		assertEquals("Wechat", shares.getJSONObject(0).getString("share_type"));
		assertEquals("分享成功", toast());
	}
}
