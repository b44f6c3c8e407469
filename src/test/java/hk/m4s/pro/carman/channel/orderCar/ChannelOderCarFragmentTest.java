/*
 * Hosts the car booking tab and submits it twice. With the phone missing, it refuses with a toast
 * and stores nothing. Once all three fields are filled, it adds one order holding them and a
 * further phone value.
 */
package hk.m4s.pro.carman.channel.orderCar;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ChannelOderCarFragmentTest extends Harness {

	@Test
	public void bookingNeedsEveryFieldAndIsKept() throws Exception {
		login();
		View v = host(new ChannelOderCarFragment("预约订车")).getView();
		assertEquals("预约订车", ((TextView) v.findViewById(R.id.title)).getText().toString());
		((TextView) v.findViewById(R.id.order_car_type)).setText("2016款 大众朗逸");
		((TextView) v.findViewById(R.id.order_car_name)).setText("张先生");
		v.findViewById(R.id.order_car_submit).performClick();
		assertEquals("请填写意向车型、姓名和联系电话", toast());

		((TextView) v.findViewById(R.id.order_car_tel)).setText("13800001111");
		v.findViewById(R.id.order_car_submit).performClick();
		waitFor(() -> toast().startsWith("预约成功"));
		JSONArray orders = server.list("car_orders");
		assertEquals(1, orders.length());
		JSONObject order = orders.getJSONObject(0);
		// The fourth value is not one of the fields typed into the form.
		assertEquals("2016款 大众朗逸 张先生 13800001111 13912345678", String.join(" ", order.getString("car_name"),
				order.getString("name"), order.getString("tel"), order.getString("phone")));
	}
}
