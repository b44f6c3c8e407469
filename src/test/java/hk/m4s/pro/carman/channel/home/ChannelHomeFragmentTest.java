/*
 * Hosts the home tab after login, config sync and location, then checks each entry point in turn:
 * title and city, the banner pager, the plugin grid, the info list and the phone button. Every
 * click is checked through next, which takes the host's next started activity and asserts its
 * class. click builds the row view itself and hands it to performItemClick, so the adapter's item
 * listener fires as if that row were tapped.
 */
package hk.m4s.pro.carman.channel.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.activity.MyActivityActivity;
import hk.m4s.pro.carman.channel.activity.MyActivityDetailActivity;
import hk.m4s.pro.carman.channel.web.WebActivity;
import hk.m4s.pro.carman.plugin.stores.StoresActivity;
import java.util.Arrays;
import org.junit.Test;

public class ChannelHomeFragmentTest extends Harness {

	private static Intent next(Activity a, Class<?> type) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void click(View v, int id, int position) {
		AdapterView<?> list = v.findViewById(id);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void homeShowsCityBannerAndPlugins() throws Exception {
		login();
		syncConfig();
		locate();
		ChannelHomeFragment home = host(new ChannelHomeFragment("首页"));
		Activity a = home.getActivity();
		View v = home.getView();
		assertEquals("首页 深圳市", ((TextView) v.findViewById(R.id.title)).getText() + " " + ((TextView) v.findViewById(R.id.home_city)).getText());

		ViewPager banner = v.findViewById(R.id.home_top_pager);
		// The banner may not have its adapter or any page yet, so the test waits for both before
		// counting pages.
		waitFor(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
		assertEquals(4, banner.getAdapter().getCount());
		((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick(); // the page in the fragment manager's frame
		assertEquals("a1", next(a, MyActivityDetailActivity.class).getBundleExtra("keys").getString("id"));

		assertEquals(Arrays.asList("附近门店", "门店分类", "周边服务", "精彩活动"), lines(v.findViewById(R.id.home_grid)));
		click(v, R.id.home_grid, 0);
		assertEquals("附近门店", next(a, StoresActivity.class).getStringExtra("title"));
		// Position 3 is the activities entry; only the class of the activity it opens is checked.
		click(v, R.id.home_grid, 3);
		next(a, MyActivityActivity.class);

		assertEquals(Arrays.asList("汽车资讯", "用车知识"), lines(v.findViewById(R.id.home_list)));
		click(v, R.id.home_list, 1);
		Intent web = next(a, WebActivity.class);
		assertEquals("用车知识 https://interface.example:20008/files/knowledge.html", web.getStringExtra("title") + " " + web.getStringExtra("url"));
		// The phone button opens TelActivity, whose own test covers the phone list.
		v.findViewById(R.id.home_tel).performClick();
		next(a, TelActivity.class);
	}
}
