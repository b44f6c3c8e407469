package hk.m4s.pro.carman;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;
import com.alipay.sdk.app.PayTask;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessageReceiver;
import hk.m4s.pro.carman.main.Const;
import hk.m4s.pro.carman.main.MainActivity;
import hk.m4s.pro.carman.main.MyApplication;
import hk.m4s.pro.carman.main.UpdateConfigService;
import hk.m4s.pro.carman.volley.RequestManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Shared by the tests: the backend stand-in on the sample data, the app, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	protected Backend server;
	protected MyApplication app;
	/** The config sync a test started; stopped after it, so that its polls don't reach into later tests. */
	protected ServiceController<UpdateConfigService> configService;

	@Before
	public void startServer() throws Exception {
		server = Backend.start(Backend.sample());
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() throws InterruptedException {
		if (configService != null) {
			configService.destroy();
		}
		try {
			// what the test sent is answered within it: on a slow machine it would else be answered in the next test
			waitFor(() -> requestsOut() == 0);
		} finally {
			server.stop();
		}
	}

	/** The app's requests not yet answered. */
	protected static int requestsOut() {
		Set<?> out = ReflectionHelpers.getField(RequestManager.getRequestQueue(), "mCurrentRequests");
		synchronized (out) {
			return out.size();
		}
	}

	/** The sample user of the stand-in, logged in. */
	protected JSONObject login() throws Exception {
		JSONObject user = server.data.getJSONArray("users").getJSONObject(0);
		app.sp.edit().putString("token", user.getString("token")).putString("phone", user.getString("phone")).commit();
		return user;
	}

	/** Runs the main looper until cond holds (the network threads work in real time). */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of all TextViews under v, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The texts of each row of list's own adapter (without its header and footer). */
	protected static List<List<String>> rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<List<String>> out = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(texts(a.getView(i, null, list)));
		}
		return out;
	}

	/** Each row's texts joined by spaces. */
	protected static List<String> lines(AdapterView<?> list) {
		List<String> out = new ArrayList<>();
		for (List<String> row : rows(list)) {
			out.add(String.join(" ", row));
		}
		return out;
	}

	/** The list's laid-out row at position (a header counted) shows its image; reused for the next position, whose record has
	 *  none, it shows none. */
	protected static void reusedRowDropsTheImage(AbsListView list, int position, int img) throws InterruptedException {
		waitFor(() -> list.getChildCount() > position + 1);
		View row = list.getChildAt(position);
		ImageView image = row.findViewById(img);
		// the image loader hands its answers over after a delay
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			return image.getDrawable() instanceof BitmapDrawable;
		});
		list.getAdapter().getView(position + 1, row, list);
		assertFalse(image.getDrawable() instanceof BitmapDrawable);
	}

	/** A bare activity showing one tab fragment, as MainActivity's pager does. */
	public static class FragmentHost extends FragmentActivity {
		static Fragment shown;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, shown).commit();
		}
	}

	protected static <F extends Fragment> F host(F fragment) {
		FragmentHost.shown = fragment;
		start(FragmentHost.class, null);
		return fragment;
	}

	/** The Baidu location stand-in's fix, taken as MainActivity starts the client. */
	protected void locate() {
		app.mLocationClient.start();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The config as the app's start syncs it (UpdateConfigService, as MyApplication starts it): prefs, icons and ad. */
	protected void syncConfig() throws Exception {
		configService = Robolectric.buildService(UpdateConfigService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> app.sp.getBoolean("isAdDownloaded", false) && Const.channelIconsDowned(app.sp)
				&& Const.homeChannelIconsDowned(app.sp) && Const.home1ChannelIconsDowned(app.sp));
	}

	/** MainActivity with the one tab channel, the sample user logged in to the chat service, whose events it takes. */
	protected MainActivity startMainOn(String channel, String label) throws Exception {
		JSONObject user = login();
		app.sp.edit().putString("imusername", user.getString("imusername")).putString("impass", user.getString("impass"))
				.putString("channel_names", channel).putString(channel + "0_label", label).commit();
		EMChatManager.getInstance().logout();
		MainActivity main = start(MainActivity.class, null);
		waitFor(EMChatManager.getInstance()::isLoggedIn);
		return main;
	}

	/** The chat service hands the app a message from sender: extras ("text" or "action", then attributes) in pairs. */
	protected void chatReceives(String from, String... extras) {
		Intent intent = new Intent(EMMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName()).putExtra("from", from);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the Alipay stand-in's answer ("9000" paid, "6001" not), as only a test may. */
	protected static void alipayAnswers(String status) throws Exception {
		Field field = PayTask.class.getDeclaredField("status");
		field.setAccessible(true);
		field.set(null, status);
	}
}
