/*
 * Drives OrderActivity with the extras the activity detail and the goods page pass. It checks the
 * quantity cap, the total, the required payment choice, and the Alipay and WeChat outcomes against
 * the orders the server records for the logged-in user.
 */
package hk.m4s.pro.carman.channel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class OrderActivityTest extends Harness {

	private static String text(OrderActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void orderActivityGoodsAndPayWithAlipay() throws Exception {
		JSONObject user = login();
		// as the activity detail opens it
		OrderActivity order = start(OrderActivity.class, new Intent(app, OrderActivity.class).putExtra("id", "G101")
				.putExtra("name", "秋季保养套餐").putExtra("activity_id", "A1").putExtra("price", "99.50").putExtra("max", "2"));
		// One portion at 99.50 is shown as 99.5.
		assertEquals("(共1份)99.5", text(order, R.id.home_order_total));
		order.findViewById(R.id.home_order_add).performClick();
		// The second add would exceed max 2, so the count stays at 2 and the total at 199.0 (2 ×
		// 99.5).
		order.findViewById(R.id.home_order_add).performClick();
		assertEquals("最大购买数量为2份", toast());
		assertEquals("2", text(order, R.id.home_order_count));
		assertEquals("(共2份)199.0", text(order, R.id.home_order_total));
		order.findViewById(R.id.home_order_order).performClick();
		assertEquals("请选择支付方式", toast());

		order.findViewById(R.id.home_order_zfb).performClick();
		order.findViewById(R.id.home_order_order).performClick();
		// Under the default Alipay answer 6001 the payment fails, but the order is already
		// recorded and the screen stays open.
		waitFor(() -> "支付失败".equals(toast()));
		JSONArray orders = user.getJSONArray("orders");
		assertEquals("199.00", orders.getJSONObject(0).getString("amount"));
		assertEquals("A1", orders.getJSONObject(0).getString("activity_id"));
		assertFalse(order.isFinishing());
		try {
			// 9000 makes payment succeed. finally restores 6001 so later tests still see failure.
			alipayAnswers("9000");
			order.findViewById(R.id.home_order_order).performClick();
			waitFor(order::isFinishing);
		} finally {
			alipayAnswers("6001");
		}
		assertEquals("支付成功", toast());
		// the retry is still an activity order
		assertEquals("0", orders.getJSONObject(1).getString("goods_source"));
		assertEquals("2", orders.getJSONObject(1).getString("goods_count"));
	}

	@Test
	public void weChatIsNotInstalled() throws Exception {
		JSONObject user = login();
		// as the goods page opens it
		OrderActivity order = start(OrderActivity.class, new Intent(app, OrderActivity.class).putExtra("id", "S201")
				.putExtra("goods_source", "1").putExtra("name", "机油滤芯").putExtra("price", "45.00").putExtra("max", "99"));
		order.findViewById(R.id.home_order_wx).performClick();
		order.findViewById(R.id.home_order_order).performClick();
		waitFor(() -> "微信客户端未安装".equals(toast()));
		assertFalse(order.isFinishing());
		// The WeChat app id is stored before the not-installed check stops the payment, and the
		// order is recorded with payment 1.
		assertEquals("wxB10001", app.sp.getString("appid", null));
		assertEquals("1", user.getJSONArray("orders").getJSONObject(0).getString("payment"));
	}
}
