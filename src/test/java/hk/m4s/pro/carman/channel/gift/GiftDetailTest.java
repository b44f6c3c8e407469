/*
 * Opens the gift detail screen with the extras a gift list passes and presses the redeem button.
 * Each test then checks the result on the screen and in the logged-in user's server record. A
 * redemption adds a consume entry and a gift record and lowers the stock. A user with no earned
 * score gets a refusal, and nothing changes.
 */
package hk.m4s.pro.carman.channel.gift;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class GiftDetailTest extends Harness {

	private static final String URL = "https://interface.example:20008/files/gift.html?gift_id=1";

	private GiftDetailActivity redeem() {
		GiftDetailActivity a = start(GiftDetailActivity.class,
				new Intent().putExtra("id", "1").putExtra("score", "200").putExtra("left", "5").putExtra("url", URL));
		a.findViewById(R.id.gift_convert).performClick();
		return a;
	}

	@Test
	public void redeemingTakesTheScoreAndRecordsTheGift() throws Exception {
		JSONObject user = login();
		GiftDetailActivity a = redeem();
		assertEquals(URL, shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("所需积分：200", ((TextView) a.findViewById(R.id.gift_score)).getText().toString());
		waitFor(() -> "兑换成功".equals(toast()));
		assertEquals("库存量：4", ((TextView) a.findViewById(R.id.gift_left)).getText().toString());
		JSONArray spent = user.getJSONObject("score").getJSONArray("consume_score_list");
		assertEquals("200", spent.getJSONObject(spent.length() - 1).getString("consume_score"));
		// The user starts with two gift records, as the refusal test also shows, so the new record
		// lands at index 2.
		assertEquals("1", user.getJSONArray("gift_records").getJSONObject(2).getString("gift_id"));
	}

	@Test
	public void tooLittleScoreRedeemsNothing() throws Exception {
		JSONObject user = login();
		// Emptying the list of earned score leaves the user with less than the 200 this gift
		// costs.
		user.getJSONObject("score").put("get_score_list", new JSONArray());
		redeem();
		waitFor(() -> "兑换失败：积分不足".equals(toast()));
		assertEquals(2, user.getJSONObject("score").getJSONArray("consume_score_list").length());
		assertEquals("5", server.find("gifts", "gift_id", "1").getString("left"));
		assertEquals(2, user.getJSONArray("gift_records").length());
	}
}
