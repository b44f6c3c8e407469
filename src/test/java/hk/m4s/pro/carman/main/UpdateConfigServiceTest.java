package hk.m4s.pro.carman.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.view.util.MediaFileManager;
import hk.m4s.pro.carman.Harness;
import java.util.Set;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class UpdateConfigServiceTest extends Harness {

	/** The threads from before the service started: an earlier test's service may still be asleep among them. */
	private Set<Thread> earlier;
	/** How many requests the service's loop had sent when pollAgain last woke it. */
	private int polledAt;

	/** The service as MyApplication starts it. */
	private ServiceController<UpdateConfigService> startService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(UpdateConfigService.class.getName(), intent.getComponent().getClassName());
		earlier = Thread.getAllStackTraces().keySet();
		configService = Robolectric.buildService(UpdateConfigService.class, intent).create().startCommand(0, 1);
		return configService;
	}

	/** Ends the service's minute of sleep (its loop in Thread.sleep), so that it asks again now: only once its last
	 *  request is answered (by the backend or, failing that, by the assets), so that one request at a time is out. */
	private void pollAgain() {
		int sent = (int) ShadowLog.getLogsForTag("UpdateConfigService").stream().filter(l -> l.msg.equals("service running")).count();
		if (sent == polledAt || ShadowLog.getLogsForTag("版本").size() < sent) {
			return;
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			StackTraceElement[] stack = t.getStackTrace();
			int i = 0;
			while (i < stack.length && stack[i].getClassName().equals(Thread.class.getName())) {
				i++;
			}
			if (!earlier.contains(t) && i > 0 && i < stack.length
					&& stack[i].getClassName().startsWith(UpdateConfigService.class.getName() + "$")) {
				t.interrupt();
				polledAt = sent;
			}
		}
	}

	@Test
	public void syncStoresConfigDownloadsIconsAndStops() throws Exception {
		server.data.getJSONObject("config").getJSONObject("version").put("value", "4.3.0");
		// the car business's stamp is not the home list's
		server.data.getJSONObject("config").getJSONObject("M4S_CarBusiness").put("value", "3");
		ServiceController<UpdateConfigService> service = startService();
		// it asks every minute until all icons and the ad are in, then stops
		waitFor(() -> {
			pollAgain();
			return shadowOf(service.get()).isStoppedBySelf();
		});
		// the car-business icons are not among what it waits for
		String[] car = Const.getCarChannelNames(app.sp);
		waitFor(() -> java.util.stream.IntStream.range(0, car.length).allMatch(i -> app.sp.getBoolean(car[i] + i + "_car_icon_download", false)));
		assertEquals("M4S_HomePageView-M4S_ActivityView-M4S_CarBusiness-M4S_ProductView-M4S_UserManagerView",
				app.sp.getString("channel_names", null));
		assertEquals("商城", app.sp.getString("M4S_ProductView3_label", null));
		assertEquals("M4S_StoresView-M4S_DifferentStoresView-M4S_ServiceView-M4S_ActivityView",
				app.sp.getString("home_channel_names", null));
		assertEquals("汽车资讯", app.sp.getString("M4S_WebView0_home1_label", null));
		assertEquals("专属顾问", app.sp.getString("M4S_ChatView0_car_label", null));
		assertEquals("M4S_ChatView-M4S_CarHomeView-M4S_OrderRepairView-M4S_RescueView-M4S_InsuranceView-M4S_UsedCarView-M4S_PhotoView",
				app.sp.getString("car_channel_names", null));
		assertEquals("2", app.sp.getString("config_home1_channel_value", null));
		assertEquals("3", app.sp.getString("config_car_channel_value", null));
		assertTrue(app.sp.getString("user_items", "").startsWith("车辆管理,0,M4S_CarManagerView;我的钱包,0,M4S_CardView;"));
		assertEquals("客服热线：4008001234,救援电话：4008005678", app.sp.getString("tels", null));
		assertEquals("https://interface.example:20008/files/agreement.html", app.sp.getString("agreement_url_url", null));
		assertEquals("https://interface.example:20008/files/guide.html", app.sp.getString("user_guide_url_url", null));
		assertEquals("4008001234", app.sp.getString("config_sos_tel", null));
		assertEquals("4.3.0", app.sp.getString("config_ver_name", null));
		assertEquals("https%3A%2F%2Fappstore.example%2Fcarman.apk", app.sp.getString("config_ver_url", null));
		assertTrue(MediaFileManager.fileExists(app, "0", "M4S_UserManagerView4_icon.png"));
		assertTrue(MediaFileManager.fileExists(app, "0", "ad.png"));
		assertEquals(5 + 4 + 2 + 7 + 1, MediaFileManager.makeFile(app, "0", "ad.png").getParentFile().list().length);

		// started again: an unchanged stamp keeps its keys, a changed one replaces them
		JSONObject config = server.data.getJSONObject("config");
		config.getJSONObject("company_tel").getJSONObject("data").getJSONArray("tel_list").getJSONObject(0).put("tel", "4000000000");
		config.getJSONObject("sos_tel").put("value", "3").getJSONObject("data").put("tel", "4009999999");
		service.startCommand(0, 2);
		waitFor(() -> "3".equals(app.sp.getString("config_sos_value", null)));
		assertEquals("客服热线：4008001234,救援电话：4008005678", app.sp.getString("tels", null));
		assertEquals("4009999999", app.sp.getString("config_sos_tel", null));
	}

	@Test
	public void offlineConfigComesFromAssets() throws Exception {
		server.stop();
		startService();
		waitFor(() -> app.sp.getString("channel_names", null) != null);
		assertEquals("M4S_HomePageView-M4S_ActivityView-M4S_CarBusiness-M4S_ProductView-M4S_UserManagerView",
				app.sp.getString("channel_names", null));
		assertEquals("我的", app.sp.getString("M4S_UserManagerView4_label", null));
		assertTrue(app.sp.getString("user_items", "").startsWith("车辆管理,0,M4S_CarManagerView;"));
		assertEquals("客服热线：4008001234,救援电话：4008005678", app.sp.getString("tels", null));
		assertEquals("4008001234", app.sp.getString("config_sos_tel", null));
		assertEquals("1", app.sp.getString("web_urls_value", null));
		assertEquals("https://interface.example:20008/files/guide.html", app.sp.getString("user_guide_url_url", null));
		assertEquals("专属顾问", app.sp.getString("M4S_ChatView0_car_label", null));
	}

	@Test
	public void errorReplyChangesNothing() throws Exception {
		server.data.put("comid", "B99999");
		ServiceController<UpdateConfigService> service = startService();
		waitFor(() -> !ShadowLog.getLogsForTag("配置文件返回错误：").isEmpty());
		assertNull(app.sp.getString("channel_names", null));
		assertNull(app.sp.getString("tels", null));
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
	}
}
