package hk.m4s.pro.carman;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import hk.m4s.pro.carman.main.MyApplication;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared by the tests: the backend stand-in on the sample data, the app, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

	protected Backend server;
	protected MyApplication app;

	@Before
	public void startServer() throws Exception {
		server = Backend.start(Backend.sample());
		app = (MyApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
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

	/** The texts of each row that lv's adapter makes, joined by spaces. */
	protected static List<String> rows(android.widget.ListView lv) {
		List<String> out = new ArrayList<>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			out.add(String.join(" ", texts(lv.getAdapter().getView(i, null, lv))));
		}
		return out;
	}
}
