/*
 * Walks the shop flow across the product tab, the shop screen, search, the product page, the cart
 * and the order screen. The cart helper seeds the same id and count pairs into the local database
 * and into the logged-in user's server cart. That lets tests check how the screens keep the two
 * carts in step, and serverCart reads the server list back. next and item wait for results before
 * reading a started intent or an adapter view. The last tests cover missing prices and a stopped
 * server.
 */
package hk.m4s.pro.carman.channel.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.activity.OrderActivity;
import hk.m4s.pro.carman.db.DBManager;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ShopTest extends Harness {

	private static Intent next(Activity a) throws InterruptedException {
		// A one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The texts of item i of a list or grid, once it shows count items. */
	private static List<String> item(AbsListView list, int count, int i) throws InterruptedException {
		// Waiting on the exact count also covers a reload, such as a tab switch from two goods to
		// one.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return texts(list.getAdapter().getView(i, null, list));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private DBManager cart(String... idNumbers) throws Exception {
		DBManager db = DBManager.getDBManager(app);
		JSONArray serverCart = new JSONArray();
		// Arguments come as id and count pairs, so an odd number of arguments fails on idNumbers[i
		// + 1].
		for (int i = 0; i < idNumbers.length; i += 2) {
			ShopBeen been = new ShopBeen();
			been.setShop_id(idNumbers[i]);
			db.addBrand(been);
			db.upDateNumbers(idNumbers[i], idNumbers[i + 1]);
			serverCart.put(new JSONArray().put(idNumbers[i]).put(idNumbers[i + 1]));
		}
		// login returns the user's server record; putting the cart there mirrors the local one.
		login().put("cart", serverCart);
		return db;
	}

	private JSONArray serverCart() {
		return server.data.optJSONArray("users").optJSONObject(0).optJSONArray("cart");
	}

	@Test
	public void shopTabListsGoodsByTagAndOpensTheProductPage() throws Exception {
		login();
		Activity host = host(new ChannelProduceFragment("商城")).getActivity();
		AbsListView grid = host.findViewById(R.id.listview);
		AbsListView tabs = host.findViewById(R.id.show_tabs);
		assertEquals("商城", text(host, R.id.title));
		assertEquals("[汽车配件]", item(tabs, 2, 1).toString());
		assertEquals("[全合成机油, ¥198.00, ¥238.00]", item(grid, 2, 1).toString());
		// Position 1 is the second tag, whose grid holds one item, the wiper.
		tabs.performItemClick(null, 1, 1);
		assertEquals("[雨刮器, ¥68.00, ¥88.00]", item(grid, 1, 0).toString());
		grid.performItemClick(null, 0, 0);
		Intent page = shadowOf(host).getNextStartedActivity();
		assertEquals(GoodsEventCarActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("S202", ((ShopBeen) page.getSerializableExtra("been")).getShop_id());
		assertEquals("68.00", page.getStringExtra("price"));
	}

	@Test
	public void produceActivitySyncsTheLocalCartBeforeShowingIt() throws Exception {
		cart("S201", "2");
		// S203 is added only locally, with no count set.
		DBManager.getDBManager(app).addBrand(new ShopBeen() {{ setShop_id("S203"); }});
		ProduceActivity shop = start(ProduceActivity.class, null);
		item(shop.findViewById(R.id.listview), 2, 0);
		shop.findViewById(R.id.shop_car).performClick();
		assertEquals(GoodsCarActivity.class.getName(), next(shop).getComponent().getClassName());
		// By the time the cart screen starts, the local cart has been posted, with S203 at count
		// 1.
		assertEquals("[[\"S201\",\"2\"],[\"S203\",\"1\"]]", serverCart().toString());
		shop.findViewById(R.id.shop_search).performClick();
		assertEquals(ShopSearchActivity.class.getName(), next(shop).getComponent().getClassName());
	}

	@Test
	public void searchRefusesAnEmptyNameAndFindsGoodsByName() throws Exception {
		login();
		ShopSearchActivity search = start(ShopSearchActivity.class, null);
		search.findViewById(R.id.stores_search_search).performClick();
		assertEquals("请输入要查找的商品", toast());
		((EditText) search.findViewById(R.id.stores_search_content)).setText("轮毂");
		search.findViewById(R.id.stores_search_search).performClick();
		// A name with no match shows the empty-record view.
		waitFor(() -> search.findViewById(R.id.norecord).getVisibility() == View.VISIBLE);
		((EditText) search.findViewById(R.id.stores_search_content)).setText("机油");
		search.findViewById(R.id.stores_search_search).performClick();
		AbsListView grid = search.findViewById(R.id.listview);
		assertEquals("[机油滤芯, ¥45.00, ¥58.00]", item(grid, 2, 0).toString());
		assertEquals(View.GONE, search.findViewById(R.id.norecord).getVisibility());
		grid.performItemClick(null, 1, 1);
		Intent page = next(search);
		assertEquals("S203", page.getStringExtra("shop_id"));
		assertEquals("https://interface.example:20008/files/goods.html?shop_id=S203", page.getStringExtra("url"));
		// Choosing a result opens its page and closes the search screen.
		assertTrue(search.isFinishing());
	}

	@Test
	public void productPageAddsToTheCartOnceSyncsItAndBuys() throws Exception {
		DBManager db = cart("S201", "3");
		ShopBeen been = new ShopBeen();
		been.setShop_id("S203");
		Intent intent = new Intent(app, GoodsEventCarActivity.class).putExtra("shop_id", "S203").putExtra("title", "全合成机油")
				.putExtra("price", "198.00").putExtra("url", "https://interface.example:20008/files/goods.html?shop_id=S203").putExtra("been", been);
		GoodsEventCarActivity page = start(GoodsEventCarActivity.class, intent);
		// The badge counts local goods rows: S201 only, even though its count is 3.
		assertEquals("1", text(page, R.id.msg_number));
		assertEquals("加入购物车", text(page, R.id.car_shop));
		page.findViewById(R.id.car_shop).performClick();
		// Adding S203 raises the badge to 2 and relabels the button. A second press only repeats
		// the added toast and adds no row.
		assertEquals("2", text(page, R.id.msg_number));
		assertEquals("已加入购物车", text(page, R.id.car_shop));
		page.findViewById(R.id.car_shop).performClick();
		assertEquals("已加入购物车", toast());
		assertEquals(2, db.findBrandAll().size());
		page.findViewById(R.id.share).performClick();
		waitFor(() -> "分享成功".equals(toast()));

		page.findViewById(R.id.car_buy).performClick();
		Intent order = shadowOf(page).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("S203", order.getStringExtra("id"));
		assertEquals("1", order.getStringExtra("goods_source"));
		// No max extra was given to the product page, yet the buy intent carries a limit of 99.
		assertEquals("99", order.getStringExtra("max"));

		// the cart button posts each goods with its number
		page.findViewById(R.id.shop_btn).performClick();
		assertEquals(GoodsCarActivity.class.getName(), next(page).getComponent().getClassName());
		assertEquals("[[\"S201\",\"3\"],[\"S203\",\"1\"]]", serverCart().toString());
	}

	@Test
	public void cartChangesCountsChecksDeletesAndChecksOut() throws Exception {
		DBManager db = cart("S201", "2", "S202", "1");
		GoodsCarActivity car = start(GoodsCarActivity.class, null);
		AbsListView list = car.findViewById(R.id.listview);
		// Row 1 is S202 at 68.00 with count 1, so the total is 2 × 45.0 + 68.0 = 158.0.
		assertEquals("[雨刮器, ¥, 68.00, 小计：¥, 68.0, 1]", item(list, 2, 1).toString());
		assertEquals("158.0", text(car, R.id.total));
		list.getAdapter().getView(0, null, list).findViewById(R.id.home_order_add).performClick();
		// One more S201 makes 3 × 45.0 + 68.0 = 203.0. The new count is stored locally at once and
		// reaches the server cart only after a wait.
		assertEquals("203.0", text(car, R.id.total));
		assertEquals("3", db.findBrandAll().get(0).getNumber());
		waitFor(() -> serverCart().toString().contains("[\"S201\",\"3\"]"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.slect_checked).performClick();
		// Unchecking S202 leaves 3 × 45.0 = 135.0.
		assertEquals("135.0", text(car, R.id.total));
		car.findViewById(R.id.car_shop).performClick();
		@SuppressWarnings("unchecked")
		List<GoodsBeen> checked = (List<GoodsBeen>) shadowOf(car).getNextStartedActivity().getSerializableExtra("list");
		// Only the checked S201 goes to checkout, with its count 3.
		assertEquals(1, checked.size());
		assertEquals("3", checked.get(0).getGoods_count());

		list.getAdapter().getView(1, null, list).findViewById(R.id.closed).performClick();
		// Deleting S202 removes it from the local cart at once and from the server cart
		// afterwards.
		assertEquals(1, db.findBrandAll().size());
		waitFor(() -> serverCart().length() == 1);
		// all that is left is checked again: so is select-all
		View row = list.getAdapter().getView(0, null, list);
		// The first click unchecks the remaining row and the second checks it back.
		row.findViewById(R.id.slect_checked).performClick();
		row.findViewById(R.id.slect_checked).performClick();
		assertEquals(R.drawable.checked, shadowOf(car.findViewById(R.id.slect_check).getBackground()).getCreatedFromResId());
	}

	@Test
	public void checkoutWithNothingCheckedIsRefused() throws Exception {
		cart("S202", "1");
		GoodsCarActivity car = start(GoodsCarActivity.class, null);
		item(car.findViewById(R.id.listview), 1, 0);
		// After this click nothing is checked, as the zero total shows.
		car.findViewById(R.id.check_layout).performClick();
		assertEquals("0", text(car, R.id.total));
		car.findViewById(R.id.car_shop).performClick();
		// The checkout intent is still sent; the order screen refuses the empty list and finishes
		// itself.
		Activity order = start(GoodsorderActivity.class, shadowOf(car).getNextStartedActivity());
		assertEquals("请选择要购买的商品", toast());
		assertTrue(order.isFinishing());
	}

	@Test
	public void orderOfTheCheckedGoodsIsPlacedAndPaid() throws Exception {
		DBManager db = cart("S201", "2", "S203", "1", "S202", "1");
		ArrayList<GoodsBeen> list = new ArrayList<>();
		for (String[] g : new String[][] { { "S201", "机油滤芯", "45.00", "2" }, { "S203", "全合成机油", "198.00", "1" } }) {
			GoodsBeen been = new GoodsBeen();
			been.setGoods_id(g[0]);
			been.setGoods_name(g[1]);
			been.setMoneys(g[2]);
			been.setGoods_count(g[3]);
			list.add(been);
		}
		GoodsorderActivity order = start(GoodsorderActivity.class, new Intent(app, GoodsorderActivity.class).putExtra("list", list));
		// The total is 2 × 45.00 + 1 × 198.00 = 288.0.
		assertEquals("[确认订单, 机油滤芯  ¥45.00 × 2, 全合成机油  ¥198.00 × 1, 合计：¥288.0, 支付宝支付, 微信支付, 确认支付]",
				texts(order.getWindow().getDecorView()).toString());
		order.findViewById(R.id.home_order_order).performClick();
		assertEquals("请选择支付方式", toast());
		order.findViewById(R.id.home_order_zfb).performClick();
		order.findViewById(R.id.home_order_order).performClick();
		// The first attempt fails under the default Alipay answer, yet the order is already on the
		// server with amount 288.00.
		waitFor(() -> "支付失败".equals(toast()));
		JSONObject placed = server.data.getJSONArray("users").getJSONObject(0).getJSONArray("orders").getJSONObject(0);
		assertEquals("288.00", placed.getString("amount"));
		assertEquals("1", placed.getString("goods_source"));
		// The success answer holds only for this click and is restored in finally, so later tests
		// see the failing answer again.
		try {
			alipayAnswers("9000");
			order.findViewById(R.id.home_order_order).performClick();
			waitFor(order::isFinishing);
		} finally {
			alipayAnswers("6001");
		}
		assertEquals("支付成功", toast());
		// Paying removes the bought S201 and S203 from the local cart and leaves only S202, which
		// was not in the order.
		assertEquals("S202", db.findBrandAll().get(0).getShop_id());
		assertEquals(1, db.findBrandAll().size());
	}

	@Test
	public void cartTotalsSkipGoodsWithoutPrice() throws Exception {
		cart("S201", "2", "S202", "1");
		// With S202's server price blanked, the cart leaves it out of every total.
		server.find("pay_goods", "goods_id", "S202").put("price", "");
		GoodsCarActivity car = start(GoodsCarActivity.class, null);
		AbsListView list = car.findViewById(R.id.listview);
		item(list, 2, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.home_order_add).performClick();
		// After the add, S201 counts 3, so the total is 3 × 45.0 = 135.0, and S202 adds nothing.
		assertEquals("135.0", text(car, R.id.total));
		list.getAdapter().getView(0, null, list).findViewById(R.id.slect_checked).performClick();
		// Unchecking S201 leaves only the priceless S202, so the total is 0.0.
		assertEquals("0.0", text(car, R.id.total));
	}

	@Test
	public void cartScreensEndTheirWaitWhenServerIsDown() throws Exception {
		cart("S201", "2", "S202", "1");
		GoodsCarActivity car = start(GoodsCarActivity.class, null);
		AbsListView list = car.findViewById(R.id.listview);
		item(list, 2, 1);
		server.stop();
		// With the server stopped, deleting S202 still updates the list and the total at once: 2 ×
		// 45.0 = 90.0.
		list.getAdapter().getView(1, null, list).findViewById(R.id.closed).performClick();
		assertEquals(1, list.getCount());
		assertEquals("90.0", text(car, R.id.total));
		// The failed server sync shows a network-error toast afterwards.
		waitFor(() -> "网络异常，请稍后再试".equals(toast()));
		start(GoodsCarActivity.class, null);
		// A fresh cart screen closes its loading dialog and shows a read-failure toast when its
		// load fails.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("读取失败", toast());
		GoodsEventCarActivity page = start(GoodsEventCarActivity.class, new Intent(app, GoodsEventCarActivity.class).putExtra("shop_id", "S201"));
		page.findViewById(R.id.shop_btn).performClick();
		// The product page's cart button likewise closes its dialog after the failed post.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
