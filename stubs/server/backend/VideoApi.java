/* Stand-in backend: the workshop video. A user asks to watch one of their cars being repaired; the request is recorded
 * ("video_requests") with the video id, the serial of the workshop camera that the data ("workshop_cameras", each
 * watching the bay of one car) assigns to that car. The workshop's push hands it on; the camera is opened by serial. */
package backend;

import org.json.JSONObject;

class VideoApi {

	static void register(Backend b) {
		b.user("/video/send", call -> {
			String carId = call.json.optString("car_id");
			JSONObject car = b.find("cars", "car_id", carId);
			if (car == null || !car.getString("phone").equals(call.user.getString("phone"))) {
				return Backend.fail("1", "车辆不存在");
			}
			JSONObject camera = b.find("workshop_cameras", "car_id", carId);
			if (camera == null) {
				return Backend.fail("1", "该车辆不在车间维修");
			}
			String serial = camera.getString("serial");
			b.list("video_requests").put(new JSONObject().put("phone", call.user.getString("phone")).put("car_id", carId)
					.put("car_plate", call.json.optString("car_plate")).put("video_id", serial));
			return new Backend.Reply("0", "已通知车间，请等待开通视频", new JSONObject());
		});
	}
}
