/*
 * Tests the car-business tab, the adviser groups and the chat with an adviser, including an
 * adviser's pay request opening ChatOrderActivity. The stored channel names, labels and icon
 * decide the tab's grid items. Received messages are injected with chatReceives. next and extras
 * are public so ChatOrderActivityTest can reuse them.
 */
package hk.m4s.pro.carman.channel.carbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.view.util.MediaFileManager;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.plugin.stores.StoresActivity;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Test;

public class AdvisersTest extends Harness {

	public static Intent next(Activity a, Class<?> type) {
		// Consumes the recorded Intent. If nothing was started, the getComponent call fails with a
		// NullPointerException.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static String extras(Intent i, String... keys) {
		StringBuilder out = new StringBuilder();
		for (String key : keys) {
			// A missing extra is appended as "null", and trim drops the last space. Keys a = "x"
			// and b unset give "x null".
			out.append(i.getStringExtra(key)).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void carBusinessTabShowsFunctionsAndOpensAdvisers() throws Exception {
		// as UpdateConfigService stores the M4S_CarBusiness functions
		app.sp.edit().putString("car_channel_names", "M4S_ChatView-M4S_StoresView").putString("M4S_ChatView0_car_label", "专属顾问")
				.putString("M4S_StoresView1_car_label", "附近门店").commit();
		// The icon file name joins the function name, its grid index and _car_icon, so only the
		// first item, the chat, gets this image.
		MediaFileManager.writeFile(app, "0", "M4S_ChatView0_car_icon.png", Files.readAllBytes(Paths.get("stubs/server/files/icon_car.png")));
		Activity host = host(new ChannelCarBusinessFragment("车业务")).getActivity();
		GridView grid = host.findViewById(R.id.gridview);
		TextView chat = (TextView) grid.getAdapter().getView(0, null, grid);
		TextView stores = (TextView) grid.getAdapter().getView(1, null, grid);
		assertEquals("专属顾问 附近门店", chat.getText() + " " + stores.getText());
		// The chat item's top compound drawable is the icon just written, recognised by its bitmap
		// width.
		assertEquals(51, ((BitmapDrawable) chat.getCompoundDrawables()[1]).getBitmap().getWidth());
		// The stores item passes its label on as the screen title.
		grid.performItemClick(stores, 1, 1);
		assertEquals("附近门店", next(host, StoresActivity.class).getStringExtra("title"));
		grid.performItemClick(chat, 0, 0);
		next(host, SelectUserActivity.class);
	}

	@Test
	public void adviserGroupsOpenTheChat() throws Exception {
		login();
		SelectUserActivity select = start(SelectUserActivity.class, new Intent(app, SelectUserActivity.class));
		ListView list = select.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() == 3);
		View service = list.getChildAt(0), insurance = list.getChildAt(1), rescue = list.getChildAt(2);
		// Each group row shows its name, then its bound adviser's name, or an empty text when no
		// adviser is bound.
		assertEquals(Arrays.asList("服务顾问", "", "保险顾问", "", "救援顾问", "孙涛"), Arrays.asList(texts(service).get(0), texts(service).get(1),
				texts(insurance).get(0), texts(insurance).get(1), texts(rescue).get(0), texts(rescue).get(1)));
		// an unbound group shows its advisers; opening another closes it
		service.performClick();
		assertEquals(View.VISIBLE, service.findViewById(R.id.llayoutCustom).getVisibility());
		insurance.performClick();
		assertEquals(View.GONE, service.findViewById(R.id.llayoutCustom).getVisibility());
		GridView advisers = insurance.findViewById(R.id.llayoutCustom);
		assertEquals(View.VISIBLE, advisers.getVisibility());
		// Position 1 of the insurance grid opens the chat with that adviser's chat key, name and
		// phone.
		advisers.getAdapter().getView(1, null, advisers).performClick();
		assertEquals("adviser_chen 陈杰 13800002002", extras(next(select, ChatActivity.class), "im_key", "names", "tel"));
		// a bound group opens the chat with its adviser
		rescue.performClick();
		assertEquals("adviser_sun 孙涛 13800003001", extras(next(select, ChatActivity.class), "im_key", "names", "tel"));
	}

	private ChatActivity chat() {
		return start(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("im_key", "adviser_li").putExtra("names", "李明").putExtra("tel", "13800001001"));
	}

	@Test
	public void chatSendsTextsAndShowsTheAdvisers() throws Exception {
		startMainOn("M4S_CarBusiness", "车业务");
		ChatActivity chat = chat();
		assertEquals("李明", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		((TextView) chat.findViewById(R.id.et_sendmessage)).setText("您好，明天可以保养吗？");
		chat.findViewById(R.id.btn_send).performClick();
		EMMessage sent = EMChatManager.getInstance().getConversation("adviser_li").getAllMessages().get(0);
		assertEquals("您好，明天可以保养吗？", ((TextMessageBody) sent.getBody()).getMessage());
		// Waits for the send to finish before the reply arrives, so the two messages stay in send
		// order.
		waitFor(() -> sent.status == EMMessage.Status.SUCCESS);
		chatReceives("adviser_li", "text", "明天上午十点可以");
		ListView list = chat.findViewById(R.id.listview);
		assertEquals(2, list.getCount());
		assertEquals(Arrays.asList("您好，明天可以保养吗？", "明天上午十点可以"), lines(list));
		chat.findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(chat).getNextStartedActivity();
		// The call button dials the tel extra given to the chat.
		assertEquals(Intent.ACTION_CALL + " tel:13800001001", call.getAction() + " " + call.getData());
	}

	@Test
	public void theAdvisersPayRequestOpensTheOrder() throws Exception {
		login();
		// Logged out of the chat service before the pay request arrives and the text is sent.
		EMChatManager.getInstance().logout();
		// After the message text come the pairs im_type 1, pay_key, info, money, car_plate, type
		// and time that make this a pay request.
		chatReceives("adviser_li", "text", "请支付：更换刹车片", "im_type", "1", "pay_key", "P301", "info", "更换刹车片", "money", "260.00",
				"car_plate", "粤B12345", "type", "1", "time", "2026-12-01 10:00");
		ChatActivity chat = chat();
		((TextView) chat.findViewById(R.id.et_sendmessage)).setText("好的");
		chat.findViewById(R.id.btn_send).performClick();
		ListView list = chat.findViewById(R.id.listview);
		// Position 0 is the received pay request. Its fields reach ChatOrderActivity with info as
		// name, type as types and the sender as client_key.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("P301 更换刹车片 260.00 adviser_li 粤B12345 1 2026-12-01 10:00",
				extras(next(chat, ChatOrderActivity.class), "pay_key", "name", "money", "client_key", "car_plate", "types", "time"));
		// Position 1 is the user's own text, which opens nothing.
		list.getAdapter().getView(1, null, list).performClick();
		assertNull(shadowOf(chat).getNextStartedActivity());
		// nobody is logged in to the chat service: the text is not sent
		EMMessage sent = EMChatManager.getInstance().getConversation("adviser_li").getAllMessages().get(1);
		waitFor(() -> sent.status == EMMessage.Status.FAIL);
	}
}
