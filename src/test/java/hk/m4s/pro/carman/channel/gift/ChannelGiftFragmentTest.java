/*
 * Drives the gift tab against the harness server. open() logs in, hosts the fragment, asks it for
 * the first page and waits for rows to appear. Each test then reads the rows and the adapter's
 * last view, which acts as the load-more footer. The first test checks the listed gifts and the
 * extras a clicked gift passes to its detail screen. The second shrinks the page size to walk
 * paging to its end, then reloads an emptied gift list.
 */
package hk.m4s.pro.carman.channel.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;
import com.view.util.XListView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.util.Arrays;
import org.json.JSONArray;
import org.junit.Test;

public class ChannelGiftFragmentTest extends Harness {

	private ChannelGiftFragment fragment;
	private XListView list;

	/** The tab as MainActivity makes it, then selected (getGiftList(false)). */
	private void open() throws Exception {
		login();
		fragment = host(new ChannelGiftFragment(app.getString(R.string.gift_title)));
		list = (XListView) fragment.getView().findViewById(R.id.listview);
		fragment.getGiftList(false);
		waitFor(() -> !rows(list).isEmpty());
	}

	private View row(int i) {
		Adapter adapter = list.getAdapter();
		// Index -1 picks the adapter's last view, the load-more footer. Any other index is shifted
		// by one past the header, so row(1) is the second gift, the one the click test opens.
		return adapter.getView(i < 0 ? adapter.getCount() - 1 : i + 1, null, list); // the header is row 0
	}

	@Test
	public void giftsShowAndOneOpensItsDetail() throws Exception {
		open();
		assertEquals("积分礼品", ((TextView) fragment.getView().findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList(Arrays.asList("精洗一次", "200", "库存量：5"), Arrays.asList("机油滤芯", "800", "库存量：2")), rows(list));
		// Both gifts fit on the first page, so there is nothing more to load and the footer stays
		// hidden.
		assertEquals(View.GONE, row(-1).getVisibility());

		row(1).performClick();
		Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList("2", "800", "2", "https://interface.example:20008/files/gift.html?gift_id=2"), Arrays.asList(
				intent.getStringExtra("id"), intent.getStringExtra("score"), intent.getStringExtra("left"), intent.getStringExtra("url")));
	}

	@Test
	public void loadMoreEndsOnTheLastPageAndAnEmptyListShowsNone() throws Exception {
		server.data.put("page_size", 1);
		open();
		assertEquals(1, rows(list).size());
		assertEquals(View.VISIBLE, row(-1).getVisibility());
		row(-1).performClick();
		waitFor(() -> rows(list).size() == 2);
		assertEquals("机油滤芯", rows(list).get(1).get(0));
		assertEquals(View.GONE, row(-1).getVisibility());

		// selected again, the tab starts over from the first page
		server.data.put("gifts", new JSONArray());
		fragment.getGiftList(false);
		waitFor(() -> rows(list).isEmpty());
		assertEquals(View.GONE, row(-1).getVisibility());
	}
}
