/*
 * Starts the insurance activity, which holds the insurance fragment, and waits for its product
 * list adapter. Tests read the tag grid and the product rows, and treat the list's last adapter
 * view as the load-more footer. Lowering the server page size forces paging. The cases cover the
 * first tag's products, one product's page and call button, paging to the end, switching tags with
 * a refresh, and a load that fails once the server is stopped.
 */
package hk.m4s.pro.carman.channel.insurance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import com.view.util.InnerGridView;
import com.view.util.XListView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.util.Arrays;
import org.junit.Test;

public class ChannelInsuranceFragmentTest extends Harness {

	private InsuranceActivity activity;
	private XListView list;
	private InnerGridView tabs;

	private void open() throws Exception {
		login();
		activity = start(InsuranceActivity.class, null);
		list = (XListView) activity.findViewById(R.id.listviews);
		tabs = (InnerGridView) activity.findViewById(R.id.show_tabs);
		waitFor(() -> list.getAdapter() != null);
	}

	private View loadMore() {
		Adapter adapter = list.getAdapter();
		// The last adapter view is the load-more footer; its visibility shows whether another page
		// is expected.
		return adapter.getView(adapter.getCount() - 1, null, list);
	}

	@Test
	public void tagsProductsAndAProductsPage() throws Exception {
		open();
		assertEquals("金融保险", ((android.widget.TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList(Arrays.asList("车险"), Arrays.asList("理财"), Arrays.asList("贷款")), rows(tabs));
		assertEquals(Arrays.asList(Arrays.asList("交强险", "2016-03-01", "128"), Arrays.asList("商业车险", "2016-03-05", "96"),
				Arrays.asList("车损险", "2016-01-12", "77")), rows(list));
		assertEquals(View.GONE, loadMore().getVisibility());

		list.performItemClick(null, 2, 0); // the header is row 0
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InDetilActivity.class.getName(), intent.getComponent().getClassName());
		// Position 2 is the second product past the header, whose id is 2.
		assertEquals("2", intent.getStringExtra("insurance_id"));
		InDetilActivity detail = start(InDetilActivity.class, intent);
		assertEquals("https://interface.example:20008/files/insurance.html?id=2",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		detail.findViewById(R.id.in_detil_call).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008002002", call.getDataString());
	}

	@Test
	public void pagesEndOnTheLastAndEachTabKeepsItsTag() throws Exception {
		server.data.put("page_size", 2);
		open();
		assertEquals(2, rows(list).size());
		assertEquals(View.VISIBLE, loadMore().getVisibility());
		loadMore().performClick();
		waitFor(() -> rows(list).size() == 3);
		// The third product arrives on the second page and, being the last, hides the footer.
		assertEquals(Arrays.asList("车损险", "2016-01-12", "77"), rows(list).get(2));
		assertEquals(View.GONE, loadMore().getVisibility());

		// after a load-more, another tab starts from its first product; a refresh stays on it
		tabs.performItemClick(null, 1, 0);
		waitFor(() -> rows(list).size() == 2);
		// The third server product is the first one shown under tab 1, so its new title reaches
		// the top row only once the refresh reloads that tab.
		server.list("insurance_list").getJSONObject(2).put("title", "险种3");
		((ChannelInsuranceFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).onRefresh();
		waitFor(() -> rows(list).get(0).get(0).equals("险种3"));

		tabs.performItemClick(null, 2, 0); // no products
		waitFor(() -> rows(list).isEmpty());
		assertEquals(View.GONE, loadMore().getVisibility());
	}

	@Test
	public void aFailedLoadStopsAndSaysSo() throws Exception {
		server.data.put("page_size", 2);
		open();
		server.stop();
		loadMore().performClick();
		waitFor(() -> "读取失败".equals(toast()));
		// After the failure the footer goes back to its idle label instead of staying in a loading
		// state.
		assertEquals("查看更多", ((android.widget.TextView) loadMore()).getText().toString());
	}
}
