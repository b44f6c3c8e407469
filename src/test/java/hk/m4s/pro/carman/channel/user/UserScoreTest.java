/*
 * Checks the points screen: the remaining balance, the consumption and gain lists, and the rule
 * button. The rule button opens a web page built from the stored score_url_url preference, with
 * comid appended as a query.
 */
package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.util.Arrays;
import org.junit.Test;

public class UserScoreTest extends Harness {

	@Test
	public void scoreShowsWhatIsLeftAndBothLists() throws Exception {
		login();
		UserScoreActivity score = start(UserScoreActivity.class, new Intent(app, UserScoreActivity.class).putExtra("title", "我的积分"));
		ListView consumes = (ListView) score.findViewById(R.id.listview1);
		ListView gains = (ListView) score.findViewById(R.id.listview2);
		waitFor(() -> consumes.getAdapter() != null && gains.getAdapter() != null);
		assertEquals("我的积分", ((TextView) score.findViewById(R.id.title)).getText().toString());
		assertEquals("423", ((TextView) score.findViewById(R.id.user_score_score)).getText().toString());
		assertEquals(View.VISIBLE, score.findViewById(R.id.consume_layout).getVisibility());
		// Row 1 of each list is built fresh. A consumption row splits the date from the time and
		// adds the points unit, while a gain row pairs each label with its value.
		assertEquals(Arrays.asList("2024-03-09", "13:15", "50分", "兑换雨刷"), texts(consumes.getAdapter().getView(1, null, consumes)));
		assertEquals(Arrays.asList("时间：", "2024-03-05 15:02", "积分：", "5分", "原因：", "每日签到"), texts(gains.getAdapter().getView(1, null, gains)));

		score.findViewById(R.id.user_score_rule).performClick();
		Intent next = shadowOf(score).getNextStartedActivity();
		assertEquals(UserScoreRuleActivity.class.getName(), next.getComponent().getClassName());
		// The preference is written after the click but before the rule screen starts, so the
		// screen can read it when it is created.
		app.sp.edit().putString("score_url_url", "https://interface.example:20008/files/score.html").commit();
		UserScoreRuleActivity rule = start(UserScoreRuleActivity.class, next);
		assertEquals("积分规则", ((TextView) rule.findViewById(R.id.web_title)).getText().toString());
		WebView web = (WebView) rule.findViewById(R.id.webview);
		assertEquals("https://interface.example:20008/files/score.html?comid=B10001", shadowOf(web).getLastLoadedUrl());
	}
}
