/*
 * Exercises the workshop video path. The workshop tab (ChannelCarWorkFragment) and
 * AddVideoActivity pick a car and post a video request to the stub server. The workshop's chat
 * action or broadcast then opens WaiteVideoActivity, which waits for the camera to come online and
 * opens DevicePlayActivity with a countdown. Camera state is reached by reflection on mFunDevice
 * and streamType, and device and player callbacks are called directly. Main-looper idling,
 * sometimes for a set time, runs the posted work between steps.
 */
package hsl.p2pipcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunStreamType;

import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.user.UserCarAddActivity;
import hk.m4s.pro.carman.main.MainActivity;
import java.time.Duration;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class WorkshopVideoTest extends Harness {

	/**
	 * The serial the request carries for car 2, 粤B67890, as the first test asserts.
	 */
	private static final String SERIAL2 = "c05e6b27f9a8d341";

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean checked(ListView list, int i) {
		// Builds a fresh row view for position i; the adapter's rows must be CheckedTextViews.
		return ((CheckedTextView) list.getAdapter().getView(i, null, list)).isChecked();
	}

	@Test
	public void workshopTabAsksForTheChosenCarsVideo() throws Exception {
		login();
		View v = host(new ChannelCarWorkFragment("透明车间")).getView();
		waitFor(() -> text(v, R.id.repair_car).equals("粤B12345"));
		ListView cars = (ListView) v.findViewById(R.id.listview1);
		assertEquals(Arrays.asList("粤B12345", "粤B67890"), lines(cars));
		// The first car is chosen when the list loads.
		assertTrue(checked(cars, 0));
		// The arrow opens the car list; picking row 1 closes it again, shows that plate and moves
		// the check mark.
		v.findViewById(R.id.repair_up_down).performClick();
		assertEquals(View.VISIBLE, cars.getVisibility());
		cars.performItemClick(null, 1, 1);
		assertEquals(View.GONE, cars.getVisibility());
		assertEquals("粤B67890", text(v, R.id.repair_car));
		assertTrue(checked(cars, 1) && !checked(cars, 0));

		v.findViewById(R.id.go_btn).performClick();
		// The waiting view shows as soon as go is clicked, before the request is recorded.
		assertEquals(View.VISIBLE, v.findViewById(R.id.waite_video).getVisibility());
		JSONArray sent = server.list("video_requests");
		waitFor(() -> sent.length() == 1);
		JSONObject request = sent.getJSONObject(0);
		assertEquals(Arrays.asList("2", "粤B67890", SERIAL2, "13912345678"),
				Arrays.asList(request.getString("car_id"), request.getString("car_plate"), request.getString("video_id"), request.getString("phone")));
	}

	@Test
	public void theWorkshopsCommandOffersItsVideo() throws Exception {
		MainActivity main = startMainOn("M4S_CarHomeView", "透明车间");
		View v = main.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.repair_car).equals("粤B12345"));
		v.findViewById(R.id.go_btn).performClick();
		JSONArray sent = server.list("video_requests");
		waitFor(() -> sent.length() == 1);
		// A separate AddVideoActivity is open when the workshop's video action arrives through
		// chat; it starts the video with the serial, while the main screen asks with a dialog.
		AddVideoActivity add = start(AddVideoActivity.class, new Intent());
		waitFor(() -> text(add.getWindow().getDecorView(), R.id.repair_car).equals("粤B12345"));
		// the workshop opens the camera of the requested car
		String serial = sent.getJSONObject(0).getString("video_id");
		chatReceives("adviser_li", "action", "video", "video_id", serial, "car_id", sent.getJSONObject(0).getString("car_id"));
		assertEquals(serial, shadowOf(add).getNextStartedActivity().getStringExtra("video_id"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否观看透明车间", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the dialog makes MainActivity start WaiteVideoActivity with the plate and the
		// serial.
		Intent watch = shadowOf(main).getNextStartedActivity();
		assertEquals(WaiteVideoActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals("粤B12345 " + serial, watch.getStringExtra("car_name") + " " + watch.getStringExtra("video_id"));
	}

	@Test
	public void withNoCarTheTabAddsOneAndReloads() throws Exception {
		login();
		// An empty car list makes the screens show the add-a-car prompt instead of a plate.
		server.data.put("cars", new JSONArray());
		ChannelCarWorkFragment tab = host(new ChannelCarWorkFragment("透明车间"));
		View v = tab.getView();
		waitFor(() -> text(v, R.id.repair_car).equals("请添加车辆"));
		v.findViewById(R.id.go_btn).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.go_video).getVisibility());
		// go then starts UserCarAddActivity for a result; the car put into the stub before the OK
		// result is what the reload shows.
		ShadowActivity.IntentForResult add = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
		assertEquals(UserCarAddActivity.class.getName(), add.intent.getComponent().getClassName());
		server.data.getJSONArray("cars").put(new JSONObject().put("phone", "13912345678").put("car_id", "3").put("car_plate", "粤B00001").put("car_type_name", "宝马/3系/320Li 时尚型"));
		shadowOf(tab.getActivity()).receiveResult(add.intent, Activity.RESULT_OK, null);
		waitFor(() -> text(v, R.id.repair_car).equals("粤B00001"));
	}

	@Test
	public void videoScreenOpensTheWaitingScreenWhenTheWorkshopAnswers() throws Exception {
		login();
		ActivityController<AddVideoActivity> c = Robolectric.buildActivity(AddVideoActivity.class, new Intent()).setup();
		AddVideoActivity a = c.get();
		View v = a.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.repair_car).equals("粤B12345"));
		v.findViewById(R.id.go_btn).performClick();
		waitFor(() -> "已通知车间，请等待开通视频".equals(toast()));
		assertEquals(View.VISIBLE, v.findViewById(R.id.waite_video).getVisibility());
		// After a pause and resume, the plate must be shown again.
		c.pause().resume();
		waitFor(() -> text(v, R.id.repair_car).equals("粤B12345"));
		// the workshop's push hands on the camera's serial
		app.sendBroadcast(new Intent("123").putExtra("video_id", "7a3c91e0d2b45f18"));
		// Delivers the broadcast with the camera serial; exactly one WaiteVideoActivity start must
		// follow, carrying that serial and the current plate, and the go button must come back.
		shadowOf(Looper.getMainLooper()).idle();
		Intent wait = shadowOf(a).getNextStartedActivity();
		assertEquals(WaiteVideoActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("7a3c91e0d2b45f18", wait.getStringExtra("video_id"));
		assertEquals("粤B12345", wait.getStringExtra("car_name"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(View.VISIBLE, v.findViewById(R.id.go_video).getVisibility());
	}

	@Test
	public void videoScreenWithNoCarOrARefusedToken() throws Exception {
		login();
		server.data.put("cars", new JSONArray());
		AddVideoActivity a = start(AddVideoActivity.class, new Intent());
		View v = a.getWindow().getDecorView();
		waitFor(() -> text(v, R.id.repair_car).equals("请添加车辆"));
		v.findViewById(R.id.go_btn).performClick();
		assertEquals("请添加车辆", toast());
		assertEquals(View.GONE, v.findViewById(R.id.waite_video).getVisibility());
		v.findViewById(R.id.repair_car).performClick();
		ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(UserCarAddActivity.class.getName(), add.intent.getComponent().getClassName());
		// The add-car screen is asked for with request code 1000.
		assertEquals(1000, add.requestCode);

		// With a token the server refuses, the screen finishes and sends the user to
		// BindPhoneActivity.
		app.sp.edit().putString("token", "expired").commit();
		AddVideoActivity b = start(AddVideoActivity.class, new Intent());
		waitFor(b::isFinishing);
		assertEquals("hk.m4s.pro.carman.main.BindPhoneActivity", shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	/** The workshop refuses the car (no camera on it), then the server is down: each time the start button comes back. */
	private void refusedThenFailed(View v) throws Exception {
		// The stub is stopped after each answer, so the second click fails to reach the server;
		// both answers must hide the waiting view and show go again.
		waitFor(() -> text(v, R.id.repair_car).equals("粤B12345"));
		for (String answer : Arrays.asList("该车辆不在车间维修", "发送失败")) {
			v.findViewById(R.id.go_btn).performClick();
			waitFor(() -> answer.equals(toast()));
			assertEquals(View.VISIBLE, v.findViewById(R.id.go_video).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.waite_video).getVisibility());
			server.stop();
		}
	}

	@Test
	public void videoScreenGivesTheButtonBackWhenTheRequestFails() throws Exception {
		login();
		// With no workshop cameras, the stub refuses the car.
		server.data.put("workshop_cameras", new JSONArray());
		refusedThenFailed(start(AddVideoActivity.class, new Intent()).getWindow().getDecorView());
	}

	@Test
	public void workshopTabGivesTheButtonBackWhenTheRequestFails() throws Exception {
		login();
		server.data.put("workshop_cameras", new JSONArray());
		refusedThenFailed(host(new ChannelCarWorkFragment("透明车间")).getView());
	}

	/** The waiting screen for the camera of car 2, its status asked. */
	private static ActivityController<WaiteVideoActivity> waiting() {
		// Two seconds of main-looper time pass after setup before the controller is returned.
		ActivityController<WaiteVideoActivity> c = Robolectric.buildActivity(WaiteVideoActivity.class,
				new Intent().putExtra("video_id", SERIAL2).putExtra("car_name", "粤B67890")).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return c;
	}

	@Test
	public void waitingScreenOpensThePlayerOnceTheCameraIsOnline() throws Exception {
		WaiteVideoActivity w = waiting().get();
		assertEquals("粤B67890", text(w.getWindow().getDecorView(), R.id.repair_car));
		// the camera is offline: the screen keeps waiting
		FunDevice camera = ReflectionHelpers.getField(w, "mFunDevice");
		// While the camera is offline, the screen neither finishes nor starts anything.
		assertEquals(FunDevStatus.STATUS_OFFLINE, camera.devStatus);
		assertFalse(w.isFinishing());
		assertNull(shadowOf(w).getNextStartedActivity());

		// Setting STATUS_ONLINE and calling onDeviceStatusChanged, then one second of looper time,
		// makes the screen finish and start DevicePlayActivity with the device's id.
		camera.devStatus = FunDevStatus.STATUS_ONLINE;
		w.onDeviceStatusChanged(camera);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(w.isFinishing());
		Intent play = shadowOf(w).getNextStartedActivity();
		assertEquals(DevicePlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(camera.getId(), play.getIntExtra("FUN_DEVICE_ID", 0));
		assertEquals("admin", camera.loginName);
		assertEquals(FunDevType.EE_DEV_NORMAL_MONITOR, camera.devType);
	}

	@Test
	public void playerRetriesTheOtherStreamAndStopsWhenTheTimeIsUp() throws Exception {
		ActivityController<WaiteVideoActivity> w = waiting();
		FunDevice camera = ReflectionHelpers.getField(w.get(), "mFunDevice");
		ActivityController<DevicePlayActivity> c = Robolectric.buildActivity(DevicePlayActivity.class,
				new Intent().putExtra("FUN_DEVICE_ID", camera.getId())).setup();
		DevicePlayActivity p = c.get();
		View v = p.getWindow().getDecorView();
		View progress = v.findViewById(R.id.progressLayout);
		// The countdown starts at 3:00.
		assertEquals("3:00", text(v, R.id.video_times));
		shadowOf(Looper.getMainLooper()).idle();
		// With no camera answering, login fails with a toast, but the player stays open.
		assertEquals("登录失败", toast());
		assertFalse(p.isFinishing());

		// once the camera answers, off Wi-Fi the stream opens on the next resume
		p.onDeviceLoginSuccess(camera);
		p.onDeviceGetConfigSuccess(camera, "SystemInfo", 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Buffering end hides the progress layout and an IO error leaves it hidden; the error with
		// extra -210008 shows it again and switches the view to the secondary stream.
		p.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, progress.getVisibility());
		p.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
		p.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, -210008);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(FunStreamType.STREAM_SECONDARY, ReflectionHelpers.getField(v.findViewById(R.id.funVideoView), "streamType"));

		// minute and second are static, so setting the countdown to 0:01 here also holds for any
		// later code that reads them. Ending buffering then lets the timer run out, and the player
		// finishes with the time-up toast and 00:00 shown.
		DevicePlayActivity.minute = 0;
		DevicePlayActivity.second = 1;
		p.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		waitFor(p::isFinishing);
		assertEquals("观看时间结束!", toast());
		assertEquals("00:00", text(v, R.id.video_times));
		// Both controllers are destroyed so that neither screen outlives the test.
		c.destroy();
		w.destroy();
	}
}
