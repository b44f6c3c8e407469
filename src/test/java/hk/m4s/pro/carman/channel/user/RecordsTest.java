package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.product.UserBuyRecordActivity;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.junit.Test;

public class RecordsTest extends Harness {

	/** The rows of the record screen type, once loaded (rows shown or norecord); norecord's visibility is checked against empty. */
	static List<List<String>> records(Class<? extends Activity> type, boolean empty) throws Exception {
		Activity a = start(type, new Intent().putExtra("title", "记录"));
		ListView list = a.findViewById(R.id.listview);
		View norecord = a.findViewById(R.id.norecord);
		waitFor(() -> list.getAdapter() != null || norecord.getVisibility() == View.VISIBLE);
		assertEquals(empty ? View.VISIBLE : View.GONE, norecord.getVisibility());
		return rows(list);
	}

	@Test
	public void giftsExchangedNewestFirst() throws Exception {
		login();
		List<List<String>> rows = records(UserGiftRecordActivity.class, false);
		assertEquals(Arrays.asList("精洗一次", "兑换时间：", "2026-04-12 16:20:00", ""), rows.get(0));
		assertEquals("领取时间：", rows.get(1).get(1));
	}

	@Test
	public void noGiftsExchangedSaysSo() throws Exception {
		login().put("gift_records", new JSONArray());
		assertEquals(0, records(UserGiftRecordActivity.class, true).size());
	}

	@Test
	public void activitiesJoinedShowTheirKind() throws Exception {
		login();
		assertEquals(Arrays.asList("春季免费检测", "2026-03-15 09:30:00", "报名类"), records(UserActivityRecordActivity.class, false).get(0));
	}

	@Test
	public void goodsBoughtShowTheirCount() throws Exception {
		login();
		assertEquals(Arrays.asList("玻璃水", "购买时间：", "2026-04-05 11:00:00", "数量：2"), records(UserActivityBuyRecordActivity.class, false).get(0));
	}

	@Test
	public void productBuyRecordListsTheConvertedGifts() throws Exception {
		login();
		assertEquals(Arrays.asList("机油滤芯", "购买时间：", "2026-03-01 10:00:00", ""), records(UserBuyRecordActivity.class, false).get(1));
	}

	@Test
	public void aRowReusedForAGiftWithoutImageDropsTheOldImage() throws Exception {
		login();
		server.data.getJSONArray("gifts").getJSONObject(1).put("image_url", "");
		ListView list = start(UserGiftRecordActivity.class, new Intent()).findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() == 2);
		ImageView img = list.getChildAt(0).findViewById(R.id.gift_record_img);
		// the image loader hands its answers over after a delay
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			return img.getDrawable() instanceof BitmapDrawable;
		});
		list.getAdapter().getView(1, list.getChildAt(0), list);
		assertFalse(img.getDrawable() instanceof BitmapDrawable);
	}
}
