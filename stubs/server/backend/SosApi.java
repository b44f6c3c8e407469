/* Stand-in backend: rescue requests (data "sos_list") and the image server of Const.API_URL_UPLOAD, which keeps each
 * POSTed image in Backend.uploads and serves it at /files/<name>. */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

class SosApi {

	static void register(Backend b) {
		b.user("/sos/submitSOSInfo", call -> {
			b.list("sos_list").put(new JSONObject().put("phone", call.user.getString("phone"))
					.put("longitude", call.json.getDouble("longitude")).put("latitude", call.json.getDouble("latitude"))
					.put("addr", call.json.optString("addr")).put("images", call.json.getJSONArray("images")));
			return Backend.ok(new JSONObject());
		});
	}

	/** An uploaded image: kept under a new name, answered with its address. */
	static String upload(Backend b, byte[] image) throws JSONException {
		synchronized (b) {
			String name = "upload" + (b.uploads.size() + 1) + ".jpg";
			b.uploads.put(name, image);
			return new JSONObject().put("code", "0").put("info", "成功")
					.put("data", new JSONObject().put("url", "https://img.example/files/" + name)).toString();
		}
	}
}
