/*
 * Simulates a clicked push notification by broadcasting ACTION_FEEDBACK to the app's own package
 * with a custom_content JSON string. It then checks which detail screen the receiver started, and
 * with which extras and flags.
 */
package hk.m4s.pro.carman.xgpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.channel.activity.MyActivityDetailActivity;
import hk.m4s.pro.carman.channel.notice.NoticeDetaileActivity;
import org.junit.Test;

public class MessageReceiverTest extends Harness {

	/** The push service's broadcast of a clicked notification, as the app's manifest receives it. */
	private Intent click(String content) {
		// setPackage limits delivery to this app's receivers; idling the main looper lets the
		// receiver run before the started intent is read.
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
				.putExtra("feedback", "clicked").putExtra("action_type", 0L).putExtra("custom_content", content));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void aClickedPushOpensItsNoticeOrActivity() {
		Intent notice = click("{\"plugin_name\":\"M4S_NoticeView\",\"info_id\":\"n1\",\"notice_type\":\"3\"}");
		assertEquals(NoticeDetaileActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("n1 3", notice.getStringExtra("notice_id") + " " + notice.getStringExtra("notice_type"));
		// The activity is started from a receiver's context rather than an activity, which needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((notice.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		Intent activity = click("{\"plugin_name\":\"M4S_ActivityView\",\"info_id\":\"a2\"}");
		assertEquals(MyActivityDetailActivity.class.getName(), activity.getComponent().getClassName());
		// An activity push passes on info_id and plugin_name and sets the push flag to true.
		assertEquals("a2 M4S_ActivityView true", activity.getStringExtra("info_id") + " " + activity.getStringExtra("plugin_name") + " "
				+ activity.getBooleanExtra("push", false));
	}
}
