/*
 * Checks that the push-settings screen loads its rows and that the third row is the
 * announcement-push setting. It then checks that clicking that row's switch changes the user's
 * record to "0". The test polls the user JSON that login() returned, so it relies on the screen's
 * request updating that same object.
 */
package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import org.json.JSONObject;
import org.junit.Test;

public class PushSetTest extends Harness {

	@Test
	public void switchChangesTheUsersSetting() throws Exception {
		JSONObject user = login();
		UserPushSetActivity a = start(UserPushSetActivity.class, new Intent().putExtra("title", "提醒设置"));
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("提醒设置", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// getView with a null convertView builds a fresh row for position 2, whatever the ListView
		// has laid out so far.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("公告推送", texts(row).get(0));
		row.findViewById(R.id.push_on).performClick();
		JSONObject push = user.getJSONArray("push").getJSONObject(2);
		// This is polled rather than asserted, because the switch's change reaches the record only
		// after the screen's request completes.
		waitFor(() -> push.optString("val").equals("0"));
	}
}
