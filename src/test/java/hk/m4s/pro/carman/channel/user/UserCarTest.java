/*
 * Drives the car-management screens: listing the user's cars, reloading after the add screen
 * returns RESULT_OK, picking a model through brand, series and style screens, and the add screen's
 * validation. The helper next takes the intent the previous activity fired, checks its target,
 * starts it and waits for its list. click builds row i afresh and clicks it. The chosen model's
 * name and id are held in the static fields UserCarType3Activity.carTypeName and carTypeId, which
 * the add screen reads. addCarNeedsPlateAndModel sets those fields directly to skip the picker.
 */
package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class UserCarTest extends Harness {

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	/** Starts the activity that a started next and waits for its list. */
	private static <T extends Activity> T next(Activity a, Class<T> type) throws Exception {
		// Robolectric's getNextStartedActivity removes the intent from the queue, so each call to
		// next must match exactly one start by a.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T t = start(type, intent);
		waitFor(() -> list(t).getAdapter() != null);
		return t;
	}

	/** Clicks row i of a's list. */
	private static void click(Activity a, int i) {
		// The test relies on getView attaching the row's click handling to the view it returns, so
		// clicking this detached view stands in for tapping the row.
		list(a).getAdapter().getView(i, null, list(a)).performClick();
	}

	@Test
	public void myCarsListAndReloadAfterAdding() throws Exception {
		login();
		UserCarActivity a = start(UserCarActivity.class, new Intent().putExtra("title", "车辆管理"));
		waitFor(() -> list(a).getAdapter() != null);
		assertEquals("车辆管理", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("粤B12345 奥迪/A4L/35 TFSI 舒适型 ", "粤B67890 丰田/卡罗拉/1.6L 自动GL "), lines(list(a)));

		a.findViewById(R.id.user_car_add).performClick();
		ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(UserCarAddActivity.class.getName(), add.intent.getComponent().getClassName());
		// receiveResult below matches the reply to this request through add.intent, so that
		// request, code 1000, is the one that gets the result.
		assertEquals(1000, add.requestCode);
		// The new car is put on the server before the result is delivered, so the reload triggered
		// by RESULT_OK finds three cars.
		server.data.getJSONArray("cars").put(new JSONObject().put("phone", "13912345678").put("car_id", "9")
				.put("car_plate", "粤B00001").put("car_type_name", "宝马/3系/320Li 时尚型"));
		// RESULT_OK is what makes the screen reload; the wait below polls because the reload is
		// asynchronous.
		shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, null);
		waitFor(() -> list(a).getAdapter().getCount() == 3);
	}

	@Test
	public void addCarThroughBrandSeriesAndStyle() throws Exception {
		login();
		ActivityController<UserCarAddActivity> c = Robolectric.buildActivity(UserCarAddActivity.class).setup();
		UserCarAddActivity add = c.get();
		((EditText) add.findViewById(R.id.user_car_plate)).setText(" 粤B55555 ");
		add.findViewById(R.id.user_car_type).performClick();
		UserCarType1Activity brands = next(add, UserCarType1Activity.class);
		// a letter heads each new letter; the logos come from assets car_icons/
		assertEquals(Arrays.asList("A 奥迪", "B 宝马", " 奔驰", "F 丰田"), lines(list(brands)));
		// The first brand leads to its series list.
		click(brands, 0);
		UserCarType2Activity series = next(brands, UserCarType2Activity.class);
		// A row whose first part is blank shares the group heading of the row above, in the same
		// way as the brand letters.
		assertEquals(Arrays.asList("一汽-大众奥迪 A4L", " Q5", "奥迪(进口) A8L"), lines(list(series)));
		click(series, 0);
		UserCarType3Activity styles = next(series, UserCarType3Activity.class);
		assertEquals("2016款 35 TFSI 舒适型", lines(list(styles)).get(0));
		// The style at index 1 is picked on the first styles screen, and the screen is then
		// finished by hand to return to the series.
		click(styles, 1);
		styles.finish();
		// back to the series: another series starts from the brand again, and needs a style of its own
		click(series, 1);
		UserCarType3Activity styles2 = next(series, UserCarType3Activity.class);
		// OK on the new styles screen with nothing picked gives a toast, so the earlier pick does
		// not count for another series.
		styles2.findViewById(R.id.ok).performClick();
		assertEquals("请选择车款", toast());
		click(styles2, 0);
		styles2.findViewById(R.id.ok).performClick();
		// Confirming a style closes all three picker screens at once.
		assertTrue(styles2.isFinishing() && series.isFinishing() && brands.isFinishing());

		// Pausing and resuming the add screen brings it back to the front, where its model text
		// shows the final pick.
		c.pause().resume();
		assertEquals("奥迪/Q5/40 TFSI 技术型", ((TextView) add.findViewById(R.id.user_car_type)).getText().toString());
		add.findViewById(R.id.user_car_save).performClick();
		// The save is asynchronous; on success the screen sets RESULT_OK and finishes, and the car
		// is appended to the server's list.
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		JSONArray cars = server.data.getJSONArray("cars");
		JSONObject car = cars.getJSONObject(cars.length() - 1);
		assertEquals("粤B55555", car.getString("car_plate"));
		// The saved id and name belong to the style picked last, not to the one picked on the
		// first styles screen.
		assertEquals("10201", car.getString("car_type_id"));
		assertEquals("奥迪/Q5/40 TFSI 技术型", car.getString("car_type_name"));
	}

	@Test
	public void addCarNeedsPlateAndModel() throws Exception {
		login();
		UserCarAddActivity add = start(UserCarAddActivity.class, new Intent());
		// The plate is checked before the model, and each missing field gives its own toast before
		// any request.
		add.findViewById(R.id.user_car_save).performClick();
		assertEquals("请输入车牌号", toast());
		((EditText) add.findViewById(R.id.user_car_plate)).setText("粤B55555");
		add.findViewById(R.id.user_car_save).performClick();
		assertEquals("请选择车型", toast());
		// the server's refusal is shown and the screen stays
		UserCarType3Activity.carTypeName = "奥迪/A4L/35 TFSI 舒适型";
		UserCarType3Activity.carTypeId = "10101";
		((EditText) add.findViewById(R.id.user_car_plate)).setText("粤B12345");
		add.findViewById(R.id.user_car_save).performClick();
		// The existing plate with an already-added model is refused by the server, and its message
		// is shown as a toast.
		waitFor(() -> "该车辆已添加".equals(toast()));
		assertTrue(!add.isFinishing());
		// The refused car is not added, so the server still has the two cars it started with.
		assertEquals(2, server.data.getJSONArray("cars").length());
	}
}
