/*
 * Covers the list tabs that share one layout, a tag grid show_tabs above the paged XListView
 * listviews. shown() keeps the root view and the list and waits for the first page, tag() clicks a
 * grid cell and waits for the expected row count, and footer() builds the last adapter row, the
 * load-more view. Page size and login are set before each screen starts, because the first load
 * happens at once.
 */
package hk.m4s.pro.carman.channel.usedcar;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;
import com.view.util.XListView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.InsuranceRentView.ChannelInsuranceRentFragment;
import hk.m4s.pro.carman.channel.newCar.ChannelNewCarFragment;
import hk.m4s.pro.carman.channel.photoview.PhotoActivity;
import java.util.Arrays;
import org.junit.Test;

/** The tabs of a tag grid over a paged list: used cars, photos, rental and new cars. */
public class ChannelUsedCarFragmentTest extends Harness {

	private XListView list;
	private View v;

	private void shown(View view) throws Exception {
		v = view;
		list = (XListView) v.findViewById(R.id.listviews);
		waitFor(() -> list.getAdapter() != null);
	}

	private String title() {
		return ((TextView) v.findViewById(R.id.title)).getText().toString();
	}

	private View footer() {
		Adapter adapter = list.getAdapter();
		// The last adapter position is the load-more footer rather than a data row, so clicking it
		// asks for the next page.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	private GridView tabs() {
		return (GridView) v.findViewById(R.id.show_tabs);
	}

	private void tag(int position, int rows) throws Exception {
		tabs().performItemClick(null, position, 0);
		// The adapter is already present from the first load, so the wait is on the row count the
		// new tag should give.
		waitFor(() -> rows(list).size() == rows);
	}

	@Test
	public void usedCarsByTagAPageAtATime() throws Exception {
		// A page size of 1 splits the first tag's two cars over two pages, so the footer must be
		// clicked to see the second.
		server.data.put("page_size", 1);
		login();
		shown(start(UsedCarActivity.class, null).findViewById(android.R.id.content));
		assertEquals("二手车", title());
		assertEquals(Arrays.asList("5万以下", "5-10万", "10万以上"), lines(tabs()));
		assertEquals(Arrays.asList("2010款 大众宝来 1.6L 4.2万 2016-03-18"), lines(list));
		footer().performClick();
		waitFor(() -> rows(list).size() == 2);
		assertEquals("2011款 丰田威驰 1.5L 4.8万 2016-04-06", lines(list).get(1));
		// Once the last page is loaded, the footer is hidden.
		assertEquals(View.GONE, footer().getVisibility());
		// another tag lists its own cars from the first; a tag without any, an empty list
		tag(1, 1);
		assertEquals("2013款 本田思域 1.8L 8.6万 2016-04-20", lines(list).get(0));
		// Tag 2 has no cars, so the wait ends at zero rows.
		tag(2, 0);
	}

	@Test
	public void photosByTag() throws Exception {
		login();
		shown(start(PhotoActivity.class, null).findViewById(android.R.id.content));
		assertEquals("精彩图片", title());
		// Each photo row gives three texts, the last of them empty.
		assertEquals(Arrays.asList(Arrays.asList("新提的白色轿车", "2016-04-02", ""), Arrays.asList("改装后的轮毂", "2016-04-10", "")), rows(list));
		tag(1, 1);
		assertEquals(Arrays.asList("川藏线318", "2016-05-01", ""), rows(list).get(0));
	}

	@Test
	public void rentalByTag() throws Exception {
		login();
		shown(host(new ChannelInsuranceRentFragment("汽车租赁")).getView());
		assertEquals(Arrays.asList("大众朗逸 自动挡 180元/天 2016-05-01", "别克GL8 商务车 450元/天 2016-05-03"), lines(list));
		tag(1, 1);
		assertEquals("丰田凯美瑞 自动挡 4500元/月 2016-05-08", lines(list).get(0));
	}

	@Test
	public void newCarsWithoutTags() throws Exception {
		login();
		shown(host(new ChannelNewCarFragment("新车在线")).getView());
		assertEquals("新车在线", title());
		// The new-car tab has no tags, so the grid is hidden while the list still loads.
		assertEquals(View.GONE, tabs().getVisibility());
		assertEquals(Arrays.asList("2016款 大众朗逸 1.6L 11.99万 2016-03-01", "2016款 丰田卡罗拉 1.2T 13.58万 2016-04-15"), lines(list));
	}
}
