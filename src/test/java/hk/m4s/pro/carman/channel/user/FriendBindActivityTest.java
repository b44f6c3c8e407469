/*
 * Tests binding an adviser by scanning the QR code on his card. scan() starts CaptureActivity with
 * the scanned text in the scan.text extra, expects it to finish and launch FriendBindActivity, and
 * then waits until the adviser's name has loaded. The cases are a successful bind that opens a
 * chat and saves the adviser as a chat contact, a card without im_id, an adviser who is already
 * bound, and a bind with the server stopped.
 */
package hk.m4s.pro.carman.channel.user;

import static hk.m4s.pro.carman.channel.carbusiness.AdvisersTest.extras;
import static hk.m4s.pro.carman.channel.carbusiness.AdvisersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import com.zbar.lib.CaptureActivity;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.carbusiness.ChatActivity;
import hk.m4s.pro.carman.db.UserDao;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FriendBindActivityTest extends Harness {

	private FriendBindActivity scan(String text) throws Exception {
		// CaptureActivity takes the decoded text from the scan.text extra, so no camera is
		// involved.
		CaptureActivity capture = start(CaptureActivity.class, new Intent(app, CaptureActivity.class).putExtra("scan.text", text));
		assertTrue(capture.isFinishing());
		FriendBindActivity bind = start(FriendBindActivity.class, next(capture, FriendBindActivity.class));
		waitFor(() -> ((TextView) bind.findViewById(R.id.user_name_phone)).length() > 0);
		return bind;
	}

	@Test
	public void scanAnAdvisersCardAndBindHim() throws Exception {
		JSONObject user = login();
		// Removing codeurl first shows that the bind writes it back from the server's user record.
		app.sp.edit().remove("codeurl").commit();
		FriendBindActivity bind = scan("https://interface.example:20008/files/card.html?im_id=adviser_li&comid=B10001");
		assertEquals("李明 13800001001", texts(bind.findViewById(R.id.user_name_phone)).get(0) + " " + texts(bind.findViewById(R.id.user_grade)).get(0));
		bind.findViewById(R.id.friend_bind).performClick();
		waitFor(bind::isFinishing);
		assertEquals("绑定成功", toast());
		assertEquals("adviser_li 李明 13800001001", extras(next(bind, ChatActivity.class), "im_key", "names", "tel"));
		// The new adviser is appended after the one already bound.
		assertEquals("[\"adviser_sun\",\"adviser_li\"]", user.getJSONArray("advisers").toString());
		assertEquals(user.getString("codeurl"), app.sp.getString("codeurl", null));
		// saved as a chat contact
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(UserDao.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT nick, avatar FROM users WHERE username = ?", new String[] { "adviser_li" });
		assertTrue(c.moveToFirst());
		assertEquals("李明 https://interface.example:20008/files/icon_user.png", c.getString(0) + " " + c.getString(1));
		c.close();
		db.close();
	}

	@Test
	public void cardWithoutAdviserAndAdviserAlreadyBound() throws Exception {
		login();
		// Here the text is passed as a system property instead of an intent extra; the finally
		// block clears it so that later tests are unaffected.
		System.setProperty("scan.text", "https://interface.example:20008/files/card.html?comid=B10001");
		try {
			CaptureActivity capture = start(CaptureActivity.class, new Intent(app, CaptureActivity.class));
			// A card with no im_id is rejected with a toast, and no activity is started.
			assertEquals("无法识别的二维码", toast());
			assertTrue(capture.isFinishing());
			assertNull(shadowOf(capture).getNextStartedActivity());
		} finally {
			System.clearProperty("scan.text");
		}
		// adviser_sun is already among the user's advisers, so binding him again is refused.
		FriendBindActivity bind = scan("https://interface.example:20008/files/card.html?im_id=adviser_sun&comid=B10001");
		bind.findViewById(R.id.friend_bind).performClick();
		waitFor(() -> "您已绑定该顾问".equals(toast()));
		assertNull(shadowOf(bind).getNextStartedActivity());
	}

	@Test
	public void bindWhileTheServerIsDownEndsTheProgress() throws Exception {
		login();
		// An http card URL is accepted as well.
		FriendBindActivity bind = scan("http://interface.example:20008/files/card.html?im_id=adviser_li&comid=B10001");
		server.stop();
		bind.findViewById(R.id.friend_bind).performClick();
		// The progress dialog shows at once and must close when the request fails, leaving the
		// bind screen open.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("绑定失败", toast());
		assertFalse(bind.isFinishing());
	}
}
