/*
 * Drives the repair screens against the Backend server's seeded data: the repair-archive tab for
 * the chosen car, the path for a user with no car, the record lists for repairs, repair shops and
 * complaints, and booking a repair. Each test logs in, hosts a fragment or starts an activity, and
 * then polls with waitFor until the asynchronous load has filled an adapter before it asserts on
 * the rendered rows. Some tests change server.data between steps, so that the next load shows the
 * new state.
 */
package hk.m4s.pro.carman.channel.repair;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.complain.ComplainRecordActivity;
import hk.m4s.pro.carman.channel.repairs.ChannelRepairFragments;
import hk.m4s.pro.carman.channel.repairs.RepairCordsActivity;
import hk.m4s.pro.carman.channel.user.UserCarAddActivity;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class RepairTest extends Harness {

	private static ListView list(View v, int id) {
		return (ListView) v.findViewById(id);
	}

	/**
	 * Reads a TextView's current text as a String; if the view under that id is not a TextView,
	 * the cast fails and the test errors out.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void repairTabsShowTheChosenCarsRecords() throws Exception {
		login();
		View v = host(new ChannelRepairFragment("维修档案")).getView();
		// The adapter is set only after the car and record requests have answered, so asserting
		// before this would see empty views.
		waitFor(() -> list(v, R.id.listview).getAdapter() != null);
		assertEquals("维修档案", text(v, R.id.title));
		assertEquals("粤B12345", text(v, R.id.repair_car));
		assertEquals(Arrays.asList("更换机油 已完成 2016-03-12", "四轮定位 维修中 2016-05-20"), lines(list(v, R.id.listview)));
		// the plate opens the car list; a car shows its own records
		v.findViewById(R.id.repair_car).performClick();
		assertEquals(View.VISIBLE, list(v, R.id.listview1).getVisibility());
		ListView records = list(v, R.id.listview);
		// Position 1 is the second car in the car list, so its plate replaces the first one in
		// repair_car.
		list(v, R.id.listview1).performItemClick(null, 1, 1);
		// The adapter already exists from the first car, so a check for a non-null adapter would
		// pass at once; instead the wait polls until the first row no longer belongs to the first
		// car.
		waitFor(() -> !lines(records).get(0).startsWith("更换机油"));
		assertEquals("粤B67890", text(v, R.id.repair_car));
		assertEquals("更换轮胎 已完成 2016-04-02", lines(list(v, R.id.listview)).get(0));

		// The fragment from the repairs package is checked only by its row count, two items from
		// the same data.
		View v2 = host(new ChannelRepairFragments("维修档案")).getView();
		waitFor(() -> list(v2, R.id.listview).getAdapter() != null);
		assertEquals(2, list(v2, R.id.listview).getAdapter().getCount());
	}

	@Test
	public void userWithNoCarIsOfferedToAddOne() throws Exception {
		login();
		// Emptying the cars array before the fragment loads sends it down the no-car branch.
		server.data.put("cars", new JSONArray());
		ChannelRepairFragment tab = new ChannelRepairFragment("维修档案");
		View v = host(tab).getView();
		waitFor(() -> text(v, R.id.repair_car).equals("请添加车辆"));
		assertEquals(View.VISIBLE, v.findViewById(R.id.norecord).getVisibility());
		v.findViewById(R.id.repair_car).performClick();
		// With no car, tapping the plate starts UserCarAddActivity for a result with request code
		// 1000 instead of opening the car list.
		ShadowActivity.IntentForResult add = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
		assertEquals(UserCarAddActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(1000, add.requestCode);
		// a car without records, then MainActivity reloads on the result
		server.data.getJSONArray("cars").put(new JSONObject().put("phone", "13912345678").put("car_id", "3")
				.put("car_plate", "粤B00001").put("car_type_name", "宝马/3系/320Li 时尚型").put("repairs", new JSONArray()));
		// getCarList is called directly to reload the tab, as a returned result would; the new
		// car's repairs array is empty, so norecord stays visible even though a plate is shown.
		tab.getCarList();
		waitFor(() -> list(v, R.id.listview).getAdapter() != null);
		assertEquals("粤B00001", text(v, R.id.repair_car));
		assertEquals(View.VISIBLE, v.findViewById(R.id.norecord).getVisibility());

		// With cars emptied again, the booking screen's car spinner loads no entries, so
		// submitting is refused with a toast and no order is sent.
		server.data.put("cars", new JSONArray());
		OrderRepairActivity order = start(OrderRepairActivity.class, new Intent());
		waitFor(() -> ((Spinner) order.findViewById(R.id.order_car)).getAdapter() != null);
		order.findViewById(R.id.order_submit).performClick();
		assertEquals("请先添加车辆", toast());
	}

	/** The record screen's rows, or its "no record" text. */
	private List<String> records(Class<? extends Activity> type) throws Exception {
		// The record activities read their header from the title extra, so passing 记录 lets the
		// assert below confirm that the header comes from the intent.
		View v = start(type, new Intent().putExtra("title", "记录")).getWindow().getDecorView();
		waitFor(() -> list(v, R.id.listview).getAdapter() != null);
		assertEquals("记录", text(v, R.id.title));
		// When norecord is visible, the list is ignored and that view's text is returned as a
		// one-item list, so an empty screen compares as [暂无记录].
		return v.findViewById(R.id.norecord).getVisibility() == View.VISIBLE ? Arrays.asList(text(v, R.id.norecord)) : lines(list(v, R.id.listview));
	}

	@Test
	public void recordScreensListNameStateAndDate() throws Exception {
		login();
		assertEquals(Arrays.asList("常规保养 已完成 2016-03-12 09:00", "故障维修 待确认 2016-06-08 14:00"), records(RepairCordActivity.class));
		assertEquals("南山汽修中心 已完成 2016-02-18 10:00", records(RepairCordsActivity.class).get(0));
		assertEquals("维修质量 处理中 2016-05-22", records(ComplainRecordActivity.class).get(1));
		// After the complaints are emptied, the same helper returns the empty-list text.
		server.data.put("complains", new JSONArray());
		assertEquals(Arrays.asList("暂无记录"), records(ComplainRecordActivity.class));
		// a refused token: bind the phone again
		app.sp.edit().putString("token", "expired").commit();
		Activity a = start(RepairCordActivity.class, new Intent());
		waitFor(a::isFinishing);
		assertEquals("hk.m4s.pro.carman.main.BindPhoneActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, app.sp.getString("token", null));
	}

	@Test
	public void bookARepair() throws Exception {
		login();
		OrderRepairActivity a = start(OrderRepairActivity.class, new Intent());
		Spinner car = (Spinner) a.findViewById(R.id.order_car);
		// This local named server hides the Harness field of the same name, which is why the
		// stored orders are read through this.server further down.
		Spinner server = (Spinner) a.findViewById(R.id.order_server);
		Spinner time = (Spinner) a.findViewById(R.id.order_time);
		waitFor(() -> car.getAdapter() != null && time.getAdapter() != null);
		// Three service points and twelve time slots come from the seeded data for the default
		// selection.
		assertEquals(3, server.getAdapter().getCount());
		assertEquals(12, time.getAdapter().getCount());
		car.setSelection(1);
		// Changing the service point puts a new adapter on the time spinner; keeping the old one
		// lets the wait detect the swap by identity.
		SpinnerAdapter before = time.getAdapter();
		server.setSelection(2);
		waitFor(() -> time.getAdapter() != before);
		// The slot text is captured before submitting because the stored order_time must equal it.
		String when = (String) time.getItemAtPosition(1);
		time.setSelection(1);
		a.findViewById(R.id.order_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals("预约成功", toast());
		JSONArray orders = this.server.data.getJSONArray("repair_orders");
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		// Car position 1 is car_id 2 and server position 2 is server_id 3, and a new order starts
		// in state 待确认.
		assertEquals("2 3 " + when + " 待确认", order.getString("car_id") + " " + order.getString("server_id") + " "
				+ order.getString("order_time") + " " + order.getString("state"));
	}
}
