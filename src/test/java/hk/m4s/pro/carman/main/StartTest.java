/*
 * Walks the launch path through EntranceActivity, WelcomeActivity, BindPhoneActivity and
 * AgreementActivity against the stub server. It covers the first run, binding a phone with the SMS
 * code the server issued, the agreement page, the ad shown to a returning user, waiting for config
 * icons, and going offline. Each screen is started from the intent the previous one recorded; next
 * takes that intent and asserts its target class. offline is package-visible so MainActivityTest
 * can reuse it.
 */
package hk.m4s.pro.carman.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.easemob.chat.EMChatManager;
import com.view.util.MediaFileManager;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.util.SpUtil;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends Harness {

	/**
	 * Takes, and so removes, the next started intent. If nothing was started, getComponent on the
	 * null result throws instead of failing an assertion.
	 */
	private static Intent next(Activity a, Class<?> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Sets the text directly on the TextView with that id, with no key events.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** No network connected. */
	static void offline(Context context) {
		// Marks both mobile and Wi-Fi as disconnected and unavailable; the active network itself
		// is not set here.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	@Test
	public void firstRunShowsTheWelcomeThenBinding() throws Exception {
		EntranceActivity entrance = start(EntranceActivity.class, null);
		WelcomeActivity welcome = start(WelcomeActivity.class, next(entrance, WelcomeActivity.class));
		welcome.findViewById(R.id.welcome_go).performClick();
		// Clicking go saves the app's version 4.2.0 as ver, after which a second entrance skips
		// the welcome and goes straight to binding.
		assertEquals("4.2.0", app.sp.getString("ver", null));
		EntranceActivity again = start(EntranceActivity.class, next(welcome, EntranceActivity.class));
		next(again, BindPhoneActivity.class);
	}

	@Test
	public void bindingChecksTheCodeItIssued() throws Exception {
		// The chat client starts logged out, so the isLoggedIn assertion at the end shows that
		// binding logged it in.
		EMChatManager.getInstance().logout();
		BindPhoneActivity bind = start(BindPhoneActivity.class, null);
		// Ten digits, one short of an 11-digit mobile number, is refused with a toast before any
		// request goes out.
		type(bind, R.id.bindphone_phone, "1391234567");
		bind.findViewById(R.id.bindphone_getcode).performClick();
		assertEquals("请填写正确的手机号码", toast());
		bind = start(BindPhoneActivity.class, null);
		type(bind, R.id.bindphone_phone, "13912345678");
		bind.findViewById(R.id.bindphone_getcode).performClick();
		waitFor(() -> "短信发送成功，请稍候".equals(toast()));
		// The stub server records the code it issued for each phone number.
		String code = server.codes.get("13912345678");
		BindPhoneActivity second = start(BindPhoneActivity.class, null);
		type(second, R.id.bindphone_phone, "13912345678");
		second.findViewById(R.id.bindphone_getcode).performClick();
		// A second screen asking for the same number within the minute is refused; the test then
		// goes on with the first screen.
		assertEquals("1分钟内不能重复发送", toast());

		((CheckBox) bind.findViewById(R.id.bindphone_checkbox)).setChecked(true);
		bind.findViewById(R.id.bindphone_bind).performClick();
		// With the agreement checked but no code typed, binding stops at the empty-code toast.
		assertEquals("验证码不能为空", toast());
		// Keeps the first five characters and flips the last one, so the code is surely wrong: for
		// example 482910 ends in 0 and becomes 48291 + 1 = 482911.
		type(bind, R.id.bindphone_code, code.substring(0, 5) + (code.endsWith("0") ? "1" : "0"));
		bind.findViewById(R.id.bindphone_bind).performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code must leave no token in the preferences.
		assertNull(app.sp.getString("token", null));

		type(bind, R.id.bindphone_code, code);
		bind.findViewById(R.id.bindphone_bind).performClick();
		// bind was reassigned earlier, so it is not effectively final; the lambda needs this final
		// copy.
		BindPhoneActivity bound = bind;
		waitFor(() -> shadowOf(bound).getNextStartedActivity() != null || bound.isFinishing());
		JSONObject user = server.find("users", "phone", "13912345678");
		// Token, name, codeurl and the chat nickname must all match the server's record for the
		// bound number.
		assertEquals(user.getString("token"), app.sp.getString("token", null));
		assertEquals("张伟", app.sp.getString("name", null));
		assertEquals(user.getString("codeurl"), new SpUtil(app).getString("codeurl"));
		assertTrue(EMChatManager.getInstance().isLoggedIn());
		assertEquals("阿伟", MyApplication.currentUserNick);
		assertTrue(bind.isFinishing());
	}

	@Test
	public void agreementShowsTheConfiguredPage() {
		app.sp.edit().putString("agreement_url_url", "https://interface.example:20008/files/agreement.html").commit();
		BindPhoneActivity bind = start(BindPhoneActivity.class, null);
		bind.findViewById(R.id.bindphone_agreement).performClick();
		AgreementActivity agreement = start(AgreementActivity.class, next(bind, AgreementActivity.class));
		// The page is the configured URL with the company id added as the comid query parameter.
		assertEquals("https://interface.example:20008/files/agreement.html?comid=B10001",
				shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void returningUserSeesTheAdThenTheTabs() throws Exception {
		login();
		// A ver equal to the app's version skips the welcome, and the isAdDownloaded flag together
		// with the written ad.png lets the entrance show the ad.
		app.sp.edit().putString("ver", "4.2.0").putBoolean("isAdDownloaded", true).commit();
		MediaFileManager.writeFile(app, "0", "ad.png", Files.readAllBytes(Paths.get("stubs/server/files/ad.png")));
		EntranceActivity entrance = start(EntranceActivity.class, null);
		assertEquals(180, ((ImageView) entrance.findViewById(R.id.entrance_ad)).getDrawable().getIntrinsicWidth());
		// getNextStartedActivity removes what it returns, so the wait uses
		// peekNextStartedActivity, and next then takes the MainActivity intent.
		assertNull(shadowOf(entrance).getNextStartedActivity());
		waitFor(() -> shadowOf(entrance).peekNextStartedActivity() != null);
		next(entrance, MainActivity.class);
	}

	@Test
	public void withoutAdTheLauncherWaitsForTheConfigIcons() throws Exception {
		login();
		app.sp.edit().putString("ver", "4.2.0").commit();
		EntranceActivity entrance = start(EntranceActivity.class, null);
		// the launcher has looked once for the icons, and waits on
		waitFor(() -> !ShadowLog.getLogsForTag("EntranceActivity").isEmpty());
		assertNull(shadowOf(entrance).getNextStartedActivity());
		// The entrance moves on only after the config is synced.
		syncConfig();
		waitFor(() -> shadowOf(entrance).peekNextStartedActivity() != null);
		next(entrance, MainActivity.class);
	}

	@Test
	public void withoutNetworkTheLauncherGoesToBinding() throws Exception {
		login();
		offline(app);
		next(start(EntranceActivity.class, null), BindPhoneActivity.class);
	}
}
