/*
 * Exercises the user's record screens (exchanged gifts, joined activities, bought goods, product
 * purchases) through one helper, records. The helper starts a screen and waits until it either has
 * an adapter or shows its norecord marker. It then asserts which of the two happened and returns
 * the row texts. Tests edit the logged-in user's data or the server's shared data before starting
 * a screen, so the screen loads the edited data. The last test clears some image URLs, so a row
 * reused for a record without an image must not keep the earlier image.
 */
package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.activity.MyActivityActivity;
import hk.m4s.pro.carman.channel.gift.ChannelGiftFragment;
import hk.m4s.pro.carman.channel.product.UserBuyRecordActivity;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RecordsTest extends Harness {

	/** The rows of the record screen type, once loaded (rows shown or norecord); norecord's visibility is checked against empty. */
	static List<List<String>> records(Class<? extends Activity> type, boolean empty) throws Exception {
		Activity a = start(type, new Intent().putExtra("title", "记录"));
		ListView list = a.findViewById(R.id.listview);
		View norecord = a.findViewById(R.id.norecord);
		// Either condition ends the wait, so the same helper serves both the loaded case and the
		// empty case.
		waitFor(() -> list.getAdapter() != null || norecord.getVisibility() == View.VISIBLE);
		// The marker must be VISIBLE when records are expected to be empty and GONE otherwise,
		// which catches a screen that shows both a list and the marker.
		assertEquals(empty ? View.VISIBLE : View.GONE, norecord.getVisibility());
		return rows(list);
	}

	@Test
	public void giftsExchangedNewestFirst() throws Exception {
		login();
		List<List<String>> rows = records(UserGiftRecordActivity.class, false);
		// Row 0 is the newest exchange. It holds the name, a label, the time and an empty last
		// text.
		assertEquals(Arrays.asList("精洗一次", "兑换时间：", "2026-04-12 16:20:00", ""), rows.get(0));
		// Row 1 carries a different label at index 1, so the label is chosen per record rather
		// than fixed for the list.
		assertEquals("领取时间：", rows.get(1).get(1));
	}

	@Test
	public void noGiftsExchangedSaysSo() throws Exception {
		// Replacing the user's gift_records with an empty array before the screen starts makes it
		// show norecord and return no rows.
		login().put("gift_records", new JSONArray());
		assertEquals(0, records(UserGiftRecordActivity.class, true).size());
	}

	@Test
	public void activitiesJoinedShowTheirKind() throws Exception {
		login();
		// An activity row has three texts: the title, the joined time and the activity's kind.
		assertEquals(Arrays.asList("春季免费检测", "2026-03-15 09:30:00", "报名类"), records(UserActivityRecordActivity.class, false).get(0));
	}

	@Test
	public void goodsBoughtShowTheirCount() throws Exception {
		login();
		// The last text of a goods row is the count, prefixed with its label.
		assertEquals(Arrays.asList("玻璃水", "购买时间：", "2026-04-05 11:00:00", "数量：2"), records(UserActivityBuyRecordActivity.class, false).get(0));
	}

	@Test
	public void productBuyRecordListsTheConvertedGifts() throws Exception {
		login();
		assertEquals(Arrays.asList("机油滤芯", "购买时间：", "2026-03-01 10:00:00", ""), records(UserBuyRecordActivity.class, false).get(1));
	}

	@Test
	public void aRowReusedForARecordWithoutImageDropsTheOldImage() throws Exception {
		JSONObject user = login();
		// Clearing image_url on the second entry of each source list sets up a row first bound to
		// a record with an image and then reused for one without.
		server.data.getJSONArray("gifts").getJSONObject(1).put("image_url", "");
		server.data.getJSONArray("activities").getJSONObject(1).put("image_url", "");
		user.getJSONArray("goods_records").getJSONObject(1).put("image_url", "");
		// Position 0 is the first record on each record screen, and the id passed names the image
		// view that is checked in the reused row.
		reusedRowDropsTheImage(start(UserGiftRecordActivity.class, new Intent()).findViewById(R.id.listview), 0, R.id.gift_record_img);
		reusedRowDropsTheImage(start(UserBuyRecordActivity.class, new Intent()).findViewById(R.id.listview), 0, R.id.gift_record_img);
		reusedRowDropsTheImage(start(UserActivityRecordActivity.class, new Intent()).findViewById(R.id.listview), 0, R.id.activity_record_img);
		reusedRowDropsTheImage(start(UserActivityBuyRecordActivity.class, new Intent()).findViewById(R.id.listview), 0, R.id.gift_record_img);
		// the activities and the gifts, as their lists show them (the header is row 0)
		reusedRowDropsTheImage(start(MyActivityActivity.class, new Intent()).findViewById(R.id.listview), 1, R.id.home_activity_img);
		// The gift fragment is hosted and its load called directly with false, since it is not
		// opened from a screen here.
		ChannelGiftFragment gifts = host(new ChannelGiftFragment("积分礼品"));
		gifts.getGiftList(false);
		reusedRowDropsTheImage(gifts.getView().findViewById(R.id.listview), 1, R.id.home_gift_img);
	}
}
