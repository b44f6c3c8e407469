/*
 * Drives MainActivity under Robolectric against the Harness's stub server. Each test logs in,
 * saves the config as it needs, starts the screen and checks one area: the tabs, the chat
 * contacts, the tab lists, back-to-exit, restoring after the process died, the update offer, a
 * single channel, and the fall back to binding when offline. startMain prepares the chat
 * credentials and a logged-out chat client before starting, so later waits can show that the
 * activity itself did the logging in. The user object it keeps is polled again by the first test,
 * which is why it lives in a field.
 */
package hk.m4s.pro.carman.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.easemob.chat.EMChatManager;
import com.view.util.XListView;
import com.viewpagerindicator.TabPageIndicator;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends Harness {

	private JSONObject user;

	private MainActivity startMain() throws Exception {
		user = login();
		// Copies the chat name and password from the login reply into the preferences, so the
		// activity can find them under imusername and impass.
		app.sp.edit().putString("imusername", user.getString("imusername")).putString("impass", user.getString("impass")).commit();
		// Logging out here means the later isLoggedIn wait can only pass if the started activity
		// logged the chat client in again.
		EMChatManager.getInstance().logout();
		syncConfig();
		return start(MainActivity.class, null);
	}

	@Test
	public void tabsFollowTheConfigAndTheStartRegisters() throws Exception {
		MainActivity main = startMain();
		TabPageIndicator indicator = main.findViewById(R.id.indicator);
		assertEquals(Arrays.asList("轮生活", "活动", "车业务", "商城", "我的"), texts(indicator));
		// The indicator's first child holds one TextView per tab, and index 1 of
		// getCompoundDrawables is the top drawable, so every tab must show an icon above its
		// label.
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			assertNotNull(((TextView) tabs.getChildAt(i)).getCompoundDrawables()[1]);
		}
		assertNotNull(main.findViewById(R.id.home_grid));
		assertNotNull(main.findViewById(R.id.user_name_phone));
		// Passes only once the same user object holds a push token and a true opened flag and the
		// chat client is logged in.
		waitFor(() -> user.has("push_token") && user.optBoolean("opened") && EMChatManager.getInstance().isLoggedIn());
		// the advisers are saved as chat contacts once their list comes
		waitFor(() -> app.getDatabasePath("chat_users.db").exists());
		// Opened read-only, and kept open so that count can be polled repeatedly.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("chat_users.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		waitFor(() -> count(db) == 5);

		// selecting the activity tab loads its list
		XListView activities = find(main.findViewById(R.id.pager), XListView.class);
		// The activity tab's list is checked empty first, so rows that appear after selecting page
		// 1 come from the selection and not from startup.
		assertTrue(rows(activities).isEmpty());
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor(() -> !rows(activities).isEmpty());

		// The first back press only shows the "press again to exit" toast and keeps the activity
		// running; the second press finishes it.
		main.onBackPressed();
		assertEquals("再按一次退出应用", toast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aMainRestoredAfterItsProcessDiedLoadsTheSelectedTab() throws Exception {
		login();
		syncConfig();
		Bundle saved = new Bundle();
		// A first instance is set up, saves into the Bundle and is torn down, so the second
		// instance is set up from real saved state, as after a process death.
		Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(saved).pause().stop().destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		XListView activities = find(main.findViewById(R.id.pager), XListView.class);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor(() -> !rows(activities).isEmpty());
	}

	@Test
	public void aClosedMainNoLongerOffersTheWorkshopsVideo() throws Exception {
		login();
		syncConfig();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		app.sendBroadcast(new Intent("dilog").putExtra("video_id", "v1").putExtra("car_id", "1"));
		// Idling the main looper delivers the broadcast, so a missing dialog shows that the
		// destroyed screen no longer reacts to it.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * moveToFirst is needed before getInt reads the single count(*) row, and the cursor is closed
	 * on every call because a wait may call this many times.
	 */
	private static int count(SQLiteDatabase db) {
		Cursor c = db.rawQuery("select count(*) from users", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Depth-first search: the view itself is tested before its children, children are tested in
	 * index order, and the first match wins. A view that is not a ViewGroup can only match itself,
	 * and null comes back when nothing matches.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aNewVersionIsOfferedOnWifi() throws Exception {
		// Puts the config's version above the 4.2.0 that the app saves as ver, so the update check
		// has something to offer.
		server.data.getJSONObject("config").getJSONObject("version").put("value", "4.3.0");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes Wi-Fi the active, connected network, which is the case this test expects the offer
		// on.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		startMain();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本4.3.0,是否下载更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aSingleChannelHasNoTabStrip() throws Exception {
		login();
		// Without syncConfig only one channel is saved, with its label stored under the channel
		// name plus index 0. The screen is then expected to hide the strip's parent and show that
		// label as its title.
		app.sp.edit().putString("channel_names", "M4S_UserManagerView").putString("M4S_UserManagerView0_label", "我的").commit();
		MainActivity main = start(MainActivity.class, null);
		assertEquals(View.GONE, ((View) main.findViewById(R.id.indicator).getParent()).getVisibility());
		assertEquals("我的", ((TextView) main.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void withoutNetworkTheTabsSendToBinding() throws Exception {
		login();
		// Both mobile and Wi-Fi report disconnected, so the tabs screen must start binding and
		// finish itself.
		StartTest.offline(app);
		MainActivity main = start(MainActivity.class, null);
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
