/*
 * Walks through the pay-password flows: setting a password twice and choosing three security
 * questions, answering one question to reset the password, a wrong answer refused by the server,
 * failures while the server is stopped, and paying from the value card with the password. The
 * static helpers type into an EditText, click, wait for the next started intent, and pick a
 * question through a row's list. withPassword() gives the logged-in user a password and three
 * answers built from the server's pay_questions, so the reset and payment tests start from an
 * account that is already set up.
 */
package hk.m4s.pro.carman.channel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import hk.m4s.pro.carman.Harness;
import hk.m4s.pro.carman.R;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PayPasswordTest extends Harness {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static Intent next(Activity a) throws InterruptedException {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, because a lambda can
		// only capture effectively final locals.
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Picks the question at position through the row's picker. */
	static void pick(Activity a, int row, int position) throws InterruptedException {
		// Waits for the question list, opens it by tapping the row, selects the position and
		// confirms with btn_confirm1; the position is passed as both position and id.
		ListView list = a.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		click(a, row);
		list.performItemClick(null, position, position);
		click(a, R.id.btn_confirm1);
	}

	/** The sample user, logged in, with pay password 123456 and three answered questions. */
	private JSONObject withPassword() throws Exception {
		JSONArray answers = new JSONArray();
		String[] given = { "王芳", "深圳", "实验小学" };
		for (int i = 0; i < 3; i++) {
			// Each question is copied by parsing its text again, so adding answer leaves the
			// server's pay_questions entries unchanged.
			answers.put(new JSONObject(server.data.getJSONArray("pay_questions").getJSONObject(i).toString()).put("answer", given[i]));
		}
		return login().put("pay_password", "123456").put("pay_answers", answers);
	}

	@Test
	public void setPasswordTwiceThenAnswerThreeQuestions() throws Exception {
		JSONObject user = login();
		SetPayPassActivity pass = start(SetPayPassActivity.class, new Intent(app, SetPayPassActivity.class).putExtra("title", "支付密码设置"));
		type(pass, R.id.ppe_pwd, "123456");
		type(pass, R.id.ppe_pwd2, "654321");
		// Entries that do not match are refused with a toast before any request is sent.
		click(pass, R.id.home_next_order);
		assertEquals("两次密码不一致", toast());
		type(pass, R.id.ppe_pwd2, "123456");
		click(pass, R.id.home_next_order);

		SetPayQuestionActivity questions = start(SetPayQuestionActivity.class, next(pass));
		int[] rows = { R.id.home_order_wx, R.id.home_order_w2, R.id.home_order_w3 };
		for (int i = 0; i < 3; i++) {
			// Row i gets the question at position i+1, so the third row takes position 3, whose
			// tag_id is 4 as asserted below.
			pick(questions, rows[i], i + 1);
		}
		assertEquals("您小学的校名是？", ((TextView) questions.findViewById(R.id.user_label2)).getText().toString());
		type(questions, R.id.ppe_pwd1, "深圳");
		type(questions, R.id.ppe_pwd2, "实验小学");
		click(questions, R.id.home_next_order);
		// With the third answer still empty the save is refused, and no password is stored yet.
		assertEquals("请回答问题!", toast());
		assertFalse(user.has("pay_password"));
		type(questions, R.id.ppe_pwd3, "丰田");
		click(questions, R.id.home_next_order);
		// Only once all three answers are given are the password and answers saved, ending on
		// SetPayPassFinishActivity.
		assertEquals(SetPayPassFinishActivity.class.getName(), next(questions).getComponent().getClassName());
		assertEquals("设置成功", toast());
		assertEquals("123456", user.getString("pay_password"));
		JSONObject third = user.getJSONArray("pay_answers").getJSONObject(2);
		assertEquals("4", third.getString("tag_id"));
		assertEquals("丰田", third.getString("answer"));
	}

	@Test
	public void answerOwnQuestionThenChangePassword() throws Exception {
		JSONObject user = withPassword();
		ForgetPassActivity forget = start(ForgetPassActivity.class, new Intent(app, ForgetPassActivity.class).putExtra("title", "修改支付密码"));
		pick(forget, R.id.home_order_wx, 0);
		WorkBean question = (WorkBean) ((ListView) forget.findViewById(R.id.listview)).getAdapter().getItem(0);
		// the question is one of the user's three, drawn at random
		type(forget, R.id.ppe_pwd1, user.getJSONArray("pay_answers").getJSONObject(Integer.parseInt(question.getKeycode()) - 1).getString("answer"));
		// Submitting hands the question key and answer on to RetPayPassActivity; the server checks
		// them only when the new password is saved.
		click(forget, R.id.home_next_submit);

		RetPayPassActivity ret = start(RetPayPassActivity.class, next(forget));
		type(ret, R.id.ppe_pwd, "888888");
		type(ret, R.id.ppe_pwd2, "888888");
		click(ret, R.id.home_next_order);
		waitFor(ret::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("888888", user.getString("pay_password"));
	}

	@Test
	public void wrongAnswerIsRefusedByTheServer() throws Exception {
		JSONObject user = withPassword();
		ForgetPassActivity forget = start(ForgetPassActivity.class, new Intent(app, ForgetPassActivity.class));
		pick(forget, R.id.home_order_wx, 0);
		// The wrong answer is not checked on this screen; the refusal comes at the save step, and
		// the old password stays.
		type(forget, R.id.ppe_pwd1, "错误的答案");
		click(forget, R.id.home_next_submit);
		RetPayPassActivity ret = start(RetPayPassActivity.class, next(forget));
		type(ret, R.id.ppe_pwd, "888888");
		type(ret, R.id.ppe_pwd2, "888888");
		click(ret, R.id.home_next_order);
		waitFor(() -> "密保问题回答错误".equals(toast()));
		assertFalse(ret.isFinishing());
		assertEquals("123456", user.getString("pay_password"));
	}

	@Test
	public void progressEndsWhenServerIsDown() throws Exception {
		withPassword();
		// Starting RetPayPassActivity directly with question_key_one and answer_one skips the
		// question screen.
		RetPayPassActivity ret = start(RetPayPassActivity.class, new Intent(app, RetPayPassActivity.class)
				.putExtra("question_key_one", "1").putExtra("answer_one", "王芳"));
		server.stop();
		type(ret, R.id.ppe_pwd, "888888");
		type(ret, R.id.ppe_pwd2, "888888");
		click(ret, R.id.home_next_order);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("设置失败", toast());
		assertFalse(ret.isFinishing());
	}

	@Test
	public void questionsSaveFailsWhenServerIsDown() throws Exception {
		JSONObject user = login();
		SetPayQuestionActivity questions = start(SetPayQuestionActivity.class, new Intent(app, SetPayQuestionActivity.class)
				.putExtra("pwd1", "123456").putExtra("pwd2", "123456"));
		server.stop();
		type(questions, R.id.ppe_pwd1, "王芳");
		type(questions, R.id.ppe_pwd2, "深圳");
		type(questions, R.id.ppe_pwd3, "丰田");
		click(questions, R.id.home_next_order);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("设置失败", toast());
		assertFalse(questions.isFinishing() || user.has("pay_password"));
	}

	@Test
	public void payFromValueCardWithPayPassword() throws Exception {
		JSONObject user = withPassword();
		// as ChatOrderActivity opens it for the balance
		Intent intent = new Intent(app, InputPayPasDilogActivity.class).putExtra("goods_id", "P301").putExtra("goods_source", "2")
				.putExtra("goods_count", "1").putExtra("pay_key", "P301").putExtra("client_key", "adviser-pay").putExtra("name", "更换刹车片")
				.putExtra("time", "2026-12-01 10:00").putExtra("car_plate", "粤B12345").putExtra("types", "1")
				.putExtra("money", "260.00").putExtra("payment", "2");
		// forget_pass finishes this activity and opens ForgetPassActivity, so a fresh instance is
		// started for paying.
		InputPayPasDilogActivity forgot = start(InputPayPasDilogActivity.class, intent);
		click(forgot, R.id.forget_pass);
		assertEquals(ForgetPassActivity.class.getName(), next(forgot).getComponent().getClassName());
		assertTrue(forgot.isFinishing());

		InputPayPasDilogActivity pay = start(InputPayPasDilogActivity.class, intent);
		// A wrong password is refused by the server, and no order is created.
		type(pay, R.id.input_pwd, "111111");
		click(pay, R.id.home_pay_order);
		waitFor(() -> "支付密码错误".equals(toast()));
		assertFalse(user.has("orders"));
		type(pay, R.id.input_pwd, "123456");
		click(pay, R.id.home_pay_order);
		waitFor(pay::isFinishing);
		assertEquals("支付成功", toast());
		// A successful payment adds the amount to the wallet's consume records, creates the order
		// with state 1, and posts a confirmation message to the conversation named by client_key.
		JSONArray spent = user.getJSONObject("wallet").getJSONArray("consume_record_list");
		assertEquals("260.00", spent.getJSONObject(spent.length() - 1).getString("consume_money"));
		JSONObject order = user.getJSONArray("orders").getJSONObject(0);
		assertEquals("P301", order.getString("goods_id"));
		assertEquals("1", order.getString("state"));
		List<EMMessage> messages = EMChatManager.getInstance().getConversation("adviser-pay").getAllMessages();
		EMMessage paid = messages.get(messages.size() - 1);
		assertEquals("已支付！", ((TextMessageBody) paid.getBody()).getMessage());
		assertEquals("-1", paid.getStringAttribute("im_type", null));
		assertEquals("P301", paid.getStringAttribute("pay_key", null));

		// with the server down the password check fails and says so
		server.stop();
		// The same intent starts a new instance; with the server stopped, the payment fails and
		// the activity stays open.
		InputPayPasDilogActivity again = start(InputPayPasDilogActivity.class, intent);
		type(again, R.id.input_pwd, "123456");
		click(again, R.id.home_pay_order);
		waitFor(() -> "提交失败".equals(toast()));
		assertFalse(again.isFinishing());
	}
}
