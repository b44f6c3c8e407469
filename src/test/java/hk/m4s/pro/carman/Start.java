package hk.m4s.pro.carman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import backend.Backend;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: the backend stand-in on stubs/server's sample data, then the manifest's launcher under Robolectric
 * (the app's host here), following each screen the app opens and printing its visible text. Where a screen waits for
 * the user (the welcome page, the phone binding), it acts as a new user would, with the sample user's phone. A start,
 * not a test: see the README for its command.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {

		private Backend server;
		private Application app;

		@Test
		public void start() throws Exception {
			server = Backend.start(Backend.sample());
			try {
				app = RuntimeEnvironment.getApplication();
				Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
				for (int screens = 0; next != null && screens < 10; screens++) {
					Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
							.setup().get();
					next = follow(screen);
				}
			} finally {
				server.stop();
			}
		}

		/** Runs the screen until it opens the next one; the main tabs end the start. */
		private Intent follow(Activity screen) throws Exception {
			Intent next = run(1500);
			if (next == null && !screen.getClass().getSimpleName().equals("MainActivity")) {
				act(screen);
				next = run(20000);
			}
			print(screen);
			return next;
		}

		/** Runs the main looper and the services the app starts, as the host does, until a screen is opened. */
		private Intent run(long millis) throws Exception {
			long deadline = System.currentTimeMillis() + millis;
			while (System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent service = shadowOf(app).getNextStartedService();
				if (service != null) {
					Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
							.create().startCommand(0, 1);
				}
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					return next;
				}
				Thread.sleep(50);
			}
			return null;
		}

		/** What a new user does on a screen that waits for him. */
		private void act(Activity screen) throws Exception {
			String name = screen.getClass().getSimpleName();
			if (name.equals("WelcomeActivity")) {
				screen.findViewById(R.id.welcome_go).performClick();
			} else if (name.equals("BindPhoneActivity")) {
				String phone = server.data.getJSONArray("users").getJSONObject(0).getString("phone");
				((TextView) screen.findViewById(R.id.bindphone_phone)).setText(phone);
				screen.findViewById(R.id.bindphone_getcode).performClick();
				long deadline = System.currentTimeMillis() + 10000;
				while (!server.codes.containsKey(phone) && System.currentTimeMillis() < deadline) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(50);
				}
				shadowOf(Looper.getMainLooper()).idle();
				print(screen);
				((TextView) screen.findViewById(R.id.bindphone_code)).setText(server.codes.get(phone));
				((CheckBox) screen.findViewById(R.id.bindphone_checkbox)).setChecked(true);
				screen.findViewById(R.id.bindphone_bind).performClick();
			}
		}

		private static void print(Activity screen) {
			List<String> texts = new ArrayList<>();
			visibleTexts(screen.getWindow().getDecorView(), texts);
			System.out.println("== " + screen.getClass().getName());
			for (String text : texts) {
				System.out.println("   " + text);
			}
		}

		private static void visibleTexts(View v, List<String> out) {
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			if (v instanceof TextView) {
				String text = ((TextView) v).getText().toString().trim();
				if (!text.isEmpty()) {
					out.add(text);
				}
			} else if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					visibleTexts(((ViewGroup) v).getChildAt(i), out);
				}
			}
		}
	}
}
