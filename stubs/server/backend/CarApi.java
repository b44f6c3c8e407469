/* Stand-in backend: the user's cars and the car model catalogue (data "cars": each car with its owner's phone and its
 * repair records; "car_types": brands with their series, each series with its styles), repair bookings
 * ("repair_services", "repair_hours", "repair_orders"), recommended-company repairs ("company_orders") and complaints
 * ("complains"), each by the owner's phone. */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CarApi {

	static void register(Backend b) {
		b.user("/car/getCarList", call -> Backend.ok(new JSONObject().put("car_list", mine(b, call, "cars", "car_id", "car_plate", "car_type_name"))));
		b.user("/car/addCar", call -> {
			String plate = call.json.optString("car_plate").trim();
			String typeId = call.json.optString("car_type_id");
			if (plate.isEmpty() || findStyle(b, typeId) == null) {
				return Backend.fail("1", "请填写车牌号和车型");
			}
			for (JSONObject car : owned(b, "cars", call.user)) {
				if (car.getString("car_plate").equalsIgnoreCase(plate)) {
					return Backend.fail("1", "该车辆已添加");
				}
			}
			JSONArray all = b.list("cars");
			int id = 0;
			for (int i = 0; i < all.length(); i++) {
				id = Math.max(id, Integer.parseInt(all.getJSONObject(i).getString("car_id")));
			}
			String carId = String.valueOf(id + 1);
			all.put(new JSONObject().put("phone", call.user.getString("phone")).put("car_id", carId).put("car_plate", plate)
					.put("car_type_id", typeId).put("car_type_name", call.json.optString("car_type_name"))
					.put("repairs", new JSONArray()));
			return Backend.ok(new JSONObject());
		});
		// the brands with their series; the styles come by series
		b.open("/car/getCarType", call -> {
			JSONArray brands = b.list("car_types");
			JSONArray list = new JSONArray();
			for (int i = 0; i < brands.length(); i++) {
				JSONObject brand = brands.getJSONObject(i);
				JSONArray series = new JSONArray();
				for (int j = 0; j < brand.getJSONArray("series").length(); j++) {
					series.put(CentreApi.pick(brand.getJSONArray("series").getJSONObject(j), "id", "name", "company"));
				}
				list.put(CentreApi.pick(brand, "abc", "logo", "name").put("series_list", series));
			}
			return Backend.ok(new JSONObject().put("brand_list", list));
		});
		b.open("/car/getCarStyle", call -> {
			JSONObject series = findSeries(b, call.json.optString("pid"));
			return series == null ? Backend.fail("1", "车系不存在") : Backend.ok(new JSONObject().put("carstyle_list", series.getJSONArray("styles")));
		});
		Backend.Handler repairs = call -> {
			JSONObject car = car(b, call.user, call.json.optString("car_id"));
			return car == null ? Backend.fail("1", "车辆不存在") : Backend.ok(new JSONObject().put("repair_list", car.getJSONArray("repairs")));
		};
		b.user("/repair/getRepairList", repairs);
		b.user("/repair/getRepairListData", repairs);
		b.open("/order/serverList", call -> Backend.ok(new JSONObject().put("server_list", b.list("repair_services"))));
		b.open("/order/getTime", call -> Backend.ok(new JSONObject().put("time_list", new JSONArray(freeTimes(b, call.json.optString("server_id"))))));
		b.user("/order/add", call -> {
			JSONObject car = car(b, call.user, call.json.optString("car_id"));
			JSONObject server = b.find("repair_services", "server_id", call.json.optString("server_id"));
			String time = call.json.optString("order_time");
			if (car == null || server == null) {
				return Backend.fail("1", "请选择车辆和服务项目");
			}
			if (!freeTimes(b, server.getString("server_id")).contains(time)) {
				return Backend.fail("1", "该时段已约满，请另选时间");
			}
			b.list("repair_orders").put(new JSONObject().put("phone", call.user.getString("phone")).put("car_id", car.getString("car_id"))
					.put("server_id", server.getString("server_id")).put("server_name", server.getString("server_name"))
					.put("order_time", time).put("state", "待确认"));
			return Backend.ok(new JSONObject());
		});
		b.user("/order/orderList", call -> Backend.ok(new JSONObject().put("order_list", mine(b, call, "repair_orders", "server_name", "state", "order_time"))));
		b.user("/company/myOrderList", call -> Backend.ok(new JSONObject().put("order_list", mine(b, call, "company_orders", "company_name", "state", "order_time"))));
		b.user("/complain/list", call -> Backend.ok(new JSONObject().put("complain_list", mine(b, call, "complains", "title", "state", "add_time"))));
	}

	/** The items of list that belong to user. */
	private static List<JSONObject> owned(Backend b, String list, JSONObject user) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray all = b.list(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("phone").equals(user.getString("phone"))) {
				out.add(all.getJSONObject(i));
			}
		}
		return out;
	}

	/** user's car of that id, or null. */
	private static JSONObject car(Backend b, JSONObject user, String carId) throws JSONException {
		for (JSONObject car : owned(b, "cars", user)) {
			if (car.getString("car_id").equals(carId)) {
				return car;
			}
		}
		return null;
	}

	private static List<JSONObject> series(Backend b) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray brands = b.list("car_types");
		for (int i = 0; i < brands.length(); i++) {
			JSONArray series = brands.getJSONObject(i).getJSONArray("series");
			for (int j = 0; j < series.length(); j++) {
				out.add(series.getJSONObject(j));
			}
		}
		return out;
	}

	private static JSONObject findSeries(Backend b, String id) throws JSONException {
		for (JSONObject series : series(b)) {
			if (series.getString("id").equals(id)) {
				return series;
			}
		}
		return null;
	}

	private static JSONObject findStyle(Backend b, String id) throws JSONException {
		for (JSONObject series : series(b)) {
			JSONArray styles = series.getJSONArray("styles");
			for (int k = 0; k < styles.length(); k++) {
				if (styles.getJSONObject(k).getString("id").equals(id)) {
					return styles.getJSONObject(k);
				}
			}
		}
		return null;
	}

	/** The fields of the items of list that belong to the call's user. */
	private static JSONArray mine(Backend b, Backend.Call call, String list, String... fields) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject item : owned(b, list, call.user)) {
			out.put(CentreApi.pick(item, fields));
		}
		return out;
	}

	/** The hours of the next three days that no booking of the service holds yet. */
	private static List<String> freeTimes(Backend b, String serverId) throws JSONException {
		List<String> out = new ArrayList<>();
		JSONArray hours = b.list("repair_hours");
		for (int day = 1; day <= 3; day++) {
			for (int i = 0; i < hours.length(); i++) {
				String time = LocalDate.now().plusDays(day) + " " + hours.getString(i);
				boolean taken = false;
				JSONArray orders = b.list("repair_orders");
				for (int j = 0; j < orders.length(); j++) {
					JSONObject order = orders.getJSONObject(j);
					taken |= order.getString("server_id").equals(serverId) && order.getString("order_time").equals(time);
				}
				if (!taken) {
					out.add(time);
				}
			}
		}
		return out;
	}
}
