/*
 * Seeds the stored phone list and city in shared preferences, then starts the phone screen. It
 * checks the header texts and that each comma-separated name：number pair becomes a row. It also
 * checks that a row click starts a call intent for its number and that the close button finishes
 * the screen.
 */
package hk.m4s.pro.carman.channel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.util.Arrays;
import org.junit.Test;

public class TelActivityTest extends Harness {

	@Test
	public void companyPhonesDial() {
		// as UpdateConfigService keeps the config's tel_list
		app.sp.edit().putString("tels", "客服热线：4008001234,救援电话：4008005678").putString("city", "深圳市").commit();
		TelActivity a = start(TelActivity.class, new Intent().putExtra("title", "服务电话"));
		assertEquals(Arrays.asList("深圳市", "服务电话", "关闭"), texts(a.findViewById(R.id.title).getRootView()).subList(0, 3));
		ListView list = a.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second pair, the rescue line.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(Arrays.asList("救援电话", "4008005678"), texts(row));
		row.performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008005678", call.getDataString());
		a.findViewById(R.id.tel_close).performClick();
		assertTrue(a.isFinishing());
	}
}
