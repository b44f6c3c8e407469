/*
 * Checks the personal-centre tab of MainActivity and the profile editor. open() logs in, stores
 * the user's name in preferences, syncs the config and starts MainActivity. next() takes the next
 * started intent and asserts its target class, and row() finds a menu row by its label and clicks
 * it. The tests follow each tap to the activity it starts, the dialog it shows, or the change it
 * leaves in server.data and preferences.
 */
package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.view.util.MediaFileManager;
import com.view.util.XListView;
import com.zbar.lib.CaptureActivity;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.notice.UserNoticesActivity;
import hk.m4s.pro.carman.main.BindPhoneActivity;
import hk.m4s.pro.carman.main.MainActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ChannelUserFragmentTest extends Harness {

	private MainActivity main;

	private MainActivity open() throws Exception {
		// The header's name comes from preferences, so it is copied from the logged-in user before
		// MainActivity starts.
		app.sp.edit().putString("name", login().getString("name")).commit();
		syncConfig();
		main = start(MainActivity.class, null);
		return main;
	}

	private Intent next(Class<?> type) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the menu row with label. */
	private void row(String label) {
		// The search for the menu starts from the parent of the user_user header, so the listview
		// found is the one belonging to this tab.
		ListView menu = ((View) main.findViewById(R.id.user_user).getParent()).findViewById(R.id.listview);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter and matched by its user_label text; if no
			// row matches, the test fails with the label as its message.
			View row = menu.getAdapter().getView(i, null, menu);
			if (text(row, R.id.user_label).equals(label)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError(label);
	}

	@Test
	public void personalCentreShowsTheUserAndOpensItsMenu() throws Exception {
		open();
		assertEquals("张伟(13912345678)", text(main.getWindow().getDecorView(), R.id.user_name_phone));
		// Grade and unread count come in separately, so both are polled in one condition.
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.user_grade).equals("级别：金卡会员") && text(main.getWindow().getDecorView(), R.id.user_message_num).equals("2"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_message_number).getVisibility());
		main.findViewById(R.id.user_message).performClick();
		next(UserNoticesActivity.class);
		main.findViewById(R.id.codes).performClick();
		next(CaptureActivity.class);
		main.findViewById(R.id.user_user).performClick();
		next(UserEditActivity.class);

		row("我的钱包");
		assertEquals("我的钱包", next(UserWalletActivity.class).getStringExtra("title"));
		row("购买商品记录");
		next(UserActivityBuyRecordActivity.class);
		row("支付密码设置");
		// This row starts its activity only after some asynchronous step, so the test waits for a
		// started intent before calling next().
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("支付密码设置", next(SetPayPassActivity.class).getStringExtra("title"));
		row("清除缓存");
		// Confirming the clear-cache dialog deletes cached media such as ad.png, which the assert
		// then checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "清除缓存成功".equals(toast()));
		assertFalse(MediaFileManager.fileExists(app, "0", "ad.png"));
		row("软件分享");
		JSONObject user = server.data.getJSONArray("users").getJSONObject(0);
		// Sharing adds an entry to the server user's shares array; the wait covers both the toast
		// and the write.
		waitFor(() -> "分享成功".equals(toast()) && user.optJSONArray("shares") != null);
		assertEquals("1", user.getJSONArray("shares").getJSONObject(0).getString("source"));
	}

	@Test
	public void theLevelOpensTheMemberPage() throws Exception {
		open();
		main.findViewById(R.id.user_grade).performClick();
		UserRuleActivity rule = start(UserRuleActivity.class, next(UserRuleActivity.class));
		assertEquals("https://interface.example:20008/files/member.html?comid=B10001", shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void theNoticesRowOpensTheNotices() throws Exception {
		open();
		row("公告通知");
		UserNoticeActivity notices = start(UserNoticeActivity.class, next(UserNoticeActivity.class));
		XListView list = notices.findViewById(R.id.listview);
		waitFor(() -> rows(list).size() > 1);
		((View) list.getAdapter().getItem(2)).performClick();
		assertEquals("https://interface.example:20008/files/notice.html?notice_id=n2", shadowOf(notices).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aRefusedTokenSendsToBinding() throws Exception {
		login();
		syncConfig();
		// Changing the token on the server makes the stored one stale, so MainActivity's first
		// request is refused; the app then clears the stored token and starts BindPhoneActivity.
		server.data.getJSONArray("users").getJSONObject(0).put("token", "another");
		main = start(MainActivity.class, null);
		waitFor(() -> app.sp.getString("token", null) == null);
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileEditsAndShowsTheCard() throws Exception {
		JSONObject user = login();
		// The editor fills name and nickname from preferences and the phone from the login.
		app.sp.edit().putString("name", "张伟").putString("nickname", "阿伟").commit();
		UserEditActivity edit = start(UserEditActivity.class, null);
		assertEquals("张伟 阿伟 13912345678", text(edit.getWindow().getDecorView(), R.id.user_edit_name) + " " + text(edit.getWindow().getDecorView(), R.id.user_edit_nickname) + " "
				+ text(edit.getWindow().getDecorView(), R.id.user_edit_phone));
		edit.findViewById(R.id.user_edit_card).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals("张伟 13912345678", text(card.getWindow().getDecorView(), R.id.my_name) + " "
				+ text(card.getWindow().getDecorView(), R.id.my_phone));
		card.findViewById(R.id.alert_close_btn).performClick();
		assertFalse(card.isShowing());

		((EditText) edit.findViewById(R.id.user_edit_name)).setText("张大伟");
		// Saving sends the edited name to the server, writes it to preferences and finishes the
		// editor.
		edit.findViewById(R.id.user_edit_save).performClick();
		waitFor(edit::isFinishing);
		assertEquals("张大伟", user.getString("name"));
		assertEquals("张大伟", app.sp.getString("name", null));
	}
}
