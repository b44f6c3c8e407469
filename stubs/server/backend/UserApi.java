/* Stand-in backend: the user's account and his home page. A verify code is issued per phone and checked once by
 * bindPhone, which answers the user's token and fields (a new phone becomes a new user); the other paths act for the
 * token's user. */
package backend;

import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class UserApi {

	private static final String[] FIELDS = {"token", "phone", "client_key", "imusername", "impass", "name", "nickname",
			"infokey", "birthday", "address", "logo", "codeurl"};

	static void register(Backend b) {
		b.open("/user/getVerifyCode", call -> {
			String phone = call.json.optString("phone");
			if (!phone.matches("\\d{11}")) {
				return Backend.fail("1", "手机号码格式错误");
			}
			b.codes.put(phone, String.format("%06d", new Random().nextInt(1000000)));
			return Backend.ok(new JSONObject());
		});
		b.open("/user/bindPhone", call -> {
			String phone = call.json.optString("phone");
			String code = b.codes.get(phone);
			if (code == null || !code.equals(call.json.optString("verify_code"))) {
				return Backend.fail("1", "验证码错误");
			}
			b.codes.remove(phone);
			JSONObject user = b.find("users", "phone", phone);
			if (user == null) {
				String id = UUID.randomUUID().toString().replace("-", "");
				user = new JSONObject().put("phone", phone).put("client_key", "key-" + id).put("imusername", "u" + phone).put("impass", id);
				b.list("users").put(user);
			}
			user.put("token", "token-" + UUID.randomUUID().toString().replace("-", ""));
			JSONObject data = new JSONObject();
			for (String field : FIELDS) {
				if (user.has(field)) {
					data.put(field, user.get(field));
				}
			}
			return Backend.ok(data);
		});
		b.user("/user/submitPushToken", call -> {
			call.user.put("push_token", call.json.getString("push_token"));
			return Backend.ok(new JSONObject());
		});
		b.user("/code/add", call -> {
			call.user.put("opened", true);
			return Backend.ok(new JSONObject());
		});
		b.user("/user/editUserInfo", call -> {
			for (String field : new String[] {"name", "nickname", "birthday", "address"}) {
				call.user.put(field, call.json.optString(field));
			}
			return Backend.ok(new JSONObject());
		});
		// the home page's banner: the company's activities, as the activity list shows them
		b.user("/wheelLife/getMainPage", call -> {
			JSONArray activities = b.list("activities");
			JSONArray banner = new JSONArray();
			for (int i = 0; i < activities.length(); i++) {
				banner.put(ActivityApi.view(b, call.user, activities.getJSONObject(i)));
			}
			return Backend.ok(new JSONObject().put("activity_list", banner));
		});
		b.user("/user/getUserLevel", call -> Backend.ok(new JSONObject().put("level", call.user.optString("level", "普通会员"))));
		b.user("/remind/unumber", call -> {
			JSONArray reminds = CentreApi.list(call, "reminds");
			int unread = 0;
			for (int i = 0; i < reminds.length(); i++) {
				if (reminds.getJSONObject(i).optString("is_read").equals("0")) {
					unread++;
				}
			}
			return Backend.ok(new JSONObject().put("unread_number", String.valueOf(unread)));
		});
	}
}
