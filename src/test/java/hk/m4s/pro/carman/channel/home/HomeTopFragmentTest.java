/*
 * Tests one banner page on its own. The first test builds an activity item with the fields the
 * home tab fills and follows the page's click into the activity detail. It presses the detail's
 * last button and confirms the dialog, then checks that the order screen gets the item's goods,
 * price, limit and activity id. The second test saves the hosted fragment's instance state and
 * hands it to a fresh fragment built with no item, so the title can only come back through saved
 * state.
 */
package hk.m4s.pro.carman.channel.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.activity.MyActivity;
import hk.m4s.pro.carman.channel.activity.MyActivityDetailActivity;
import hk.m4s.pro.carman.channel.activity.OrderActivity;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTopFragmentTest extends Harness {

	@Test
	public void bannerOpensItsActivityWhosePayButtonOrdersItsGoods() throws Exception {
		login();
		// a3 of the sample data, as the home tab fills it from the server
		MyActivity item = new MyActivity();
		item.id = "a3";
		item.type = "6";
		item.title = "秋季保养特惠";
		item.time = "2030-10-31";
		item.imgUrl = "https://interface.example:20008/files/icon_activity.png";
		item.url = "https://interface.example:20008/files/activity.html?activity_id=a3&source=0";
		item.buttons = "{\"buttons\":[{\"button_name\":\"立即抢购\",\"plugin_name\":\"baodao\"}]}";
		item.goods_id = "G101";
		item.max_mun = "15";
		item.temporary_price = "99.50";
		HomeTopFragment banner = host(new HomeTopFragment(item));
		TextView title = banner.getView().findViewById(R.id.home_top_title);
		assertEquals("秋季保养特惠", title.getText().toString());

		((View) title.getParent()).performClick(); // the page (getView() is the fragment manager's frame around it)
		Intent next = shadowOf(banner.getActivity()).getNextStartedActivity();
		// Starting the detail from the captured intent checks that the intent alone carries what
		// the detail screen needs.
		MyActivityDetailActivity detail = start(MyActivityDetailActivity.class, next);
		ViewGroup buttons = detail.findViewById(R.id.lineartLayout);
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the confirm click left queued, so the order start
		// is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(Arrays.asList("G101", "99.50", "15", "a3"), Arrays.asList(order.getStringExtra("id"), order.getStringExtra("price"),
				order.getStringExtra("max"), order.getStringExtra("activity_id")));
	}

	@Test
	public void bannerShowsItsActivityAgainWhenRestored() throws Exception {
		MyActivity item = new MyActivity();
		item.title = "秋季保养特惠";
		HomeTopFragment banner = host(new HomeTopFragment(item));
		Fragment.SavedState state = banner.getFragmentManager().saveFragmentInstanceState(banner);
		// Built with no item, this fragment can show the title only through the restored state.
		HomeTopFragment restored = new HomeTopFragment();
		restored.setInitialSavedState(state);
		host(restored);
		assertEquals("秋季保养特惠", ((TextView) restored.getView().findViewById(R.id.home_top_title)).getText().toString());
	}
}
