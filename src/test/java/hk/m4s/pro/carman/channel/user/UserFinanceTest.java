/*
 * Tests the finance-settings screen, which shows the loan amount, start date and instalment count.
 * The screen loads the server's setting over the values stored in app.sp, validates input on save
 * and sends only changed settings. open starts the screen and waits until the stored finance_month
 * becomes the server's "36", which marks the load as done. fill types both fields and presses
 * save.
 */
package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UserFinanceTest extends Harness {

	/**
	 * This is the screen under test, set by open or directly by a test and read by text and fill.
	 */
	private UserFinanceActivity finance;

	/** Opens the screen and waits until the stored count is the server's. */
	private void open() throws Exception {
		finance = start(UserFinanceActivity.class, new Intent(app, UserFinanceActivity.class).putExtra("title", "金融设置"));
		// The wait is on the stored preference rather than on the views, because the asynchronous
		// load writes the preference too.
		waitFor(() -> "36".equals(app.sp.getString("finance_month", null)));
	}

	private String text(int id) {
		return ((TextView) finance.findViewById(id)).getText().toString();
	}

	private void fill(String money, String month) {
		((EditText) finance.findViewById(R.id.user_finance_money)).setText(money);
		((EditText) finance.findViewById(R.id.user_finance_month)).setText(month);
		finance.findViewById(R.id.user_finance_save).performClick();
	}

	@Test
	public void settingLoadsOverTheStoredOneAndIsSaved() throws Exception {
		JSONObject user = login();
		// The stored values differ from the server's, so the assertions below show the loaded
		// values replacing them.
		app.sp.edit().putString("finance_money", "00000").putString("finance_month", "6").commit();
		open();
		assertEquals("100000", text(R.id.user_finance_money));
		assertEquals("2024-5-10", text(R.id.user_finance_date));
		assertEquals("36", text(R.id.user_finance_month));
		fill("120000", "24");
		waitFor(() -> "保存成功".equals(toast()));
		// The whole finance object is compared as a string, so key order and the unchanged
		// start_time and finance_id must match as well.
		assertEquals("{\"loan_money\":\"120000\",\"start_time\":\"2024-5-10\",\"count\":\"24\",\"finance_id\":\"f1\"}",
				user.getJSONObject("finance").toString());
		assertEquals("24", app.sp.getString("finance_month", null));
		assertTrue(finance.isFinishing());
	}

	@Test
	public void saveChecksEachFieldAndTheDate() throws Exception {
		JSONObject user = login();
		// Without a finance record no start date is loaded, so the last case below reaches the
		// date check.
		user.remove("finance");
		finance = start(UserFinanceActivity.class, new Intent(app, UserFinanceActivity.class));
		// The cases follow the order of the save checks: empty amount, zero amount, empty count,
		// zero count, then no date. Each later case fills the earlier fields validly so that only
		// its own check fails.
		String[][] cases = {{"", "12", "贷款金额不能为空"}, {"0", "12", "贷款金额不能为0"}, {"5000", "", "分期数不能为空"},
				{"5000", "0", "分期数不能为0"}, {"5000", "12", "起始还款日期未选择"}};
		for (String[] c : cases) {
			fill(c[0], c[1]);
			assertEquals(c[2], toast());
		}
		finance.findViewById(R.id.user_finance_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 0 is January, and the screen writes it unpadded
		// as 2025-1-15.
		picker.updateDate(2025, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(R.id.user_finance_date).equals("2025-1-15"));
		fill("5000", "12");
		waitFor(() -> "保存成功".equals(toast()));
		assertEquals("2025-1-15", user.getJSONObject("finance").getString("start_time"));
	}

	@Test
	public void unchangedSettingIsNotSent() throws Exception {
		login();
		open();
		// These are the same values the load put in the fields, so the save sends nothing and
		// reports no change.
		fill("100000", "36");
		assertEquals("没做任何改变", toast());
	}
}
