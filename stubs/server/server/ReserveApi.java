/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the reservation calls: app/oto/reservation.do, myReservationList.do, getReservationDetail.do,
 * completeReservation.do, closeReservation.do and commentReservation.do.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reservations. Each user's bookings, newest first. Status: 10 未完成 (new) → complete → 20 待评价 →
 * comment → 30 已完成; 10 → cancel → 40 已取消.
 */
public class ReserveApi {

	public static final Map<String, List<JsonObject>> reservations = new ConcurrentHashMap<String, List<JsonObject>>();

	static void register() {
		route("app/oto/reservation.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			JsonObject s = find("shops", req.param("shopId"));
			if (s == null) {
				return fail("商家不存在");
			}
			JsonObject r = new JsonObject();
			r.addProperty("id", newId());
			r.addProperty("shopId", str(s, "id"));
			r.addProperty("shopName", str(s, "shopName"));
			r.addProperty("pic", str(s, "logoPic").isEmpty() ? str(s, "resUrl").split(",")[0] : str(s, "logoPic"));
			r.addProperty("realName", req.param("realName"));
			r.addProperty("phone", req.param("phone"));
			r.addProperty("reNumber", req.param("reNumber  "));
			r.addProperty("reTime", req.param("reTime"));
			r.addProperty("remark", req.param("remark"));
			r.addProperty("reMdf", "YD" + System.currentTimeMillis() % 100000000 + r.get("id").getAsString());
			r.addProperty("status", "10");
			r.addProperty("flag", "");
			mine(u).add(0, r);
			Map<String, Object> m = ok(r.get("reMdf").getAsString());
			m.put("showMessage", "预约成功");
			return m;
		});
		route("app/oto/myReservationList.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			String status = req.param("status");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : mine(u)) {
				if (status.isEmpty() || status.equals("0") || status.equals(str(r, "status"))) {
					out.add(r);
				}
			}
			return ok(page(out, req));
		});
		route("app/oto/getReservationDetail.do", req -> {
			JsonObject r = req.user() == null ? null : byId(req.user(), req.param("id"));
			return r == null ? fail("预约不存在") : ok(r);
		});
		route("app/oto/completeReservation.do", req -> move(req, "10", "20", "已完成，欢迎评价"));
		route("app/oto/closeReservation.do", req -> move(req, "10", "40", "已取消预约"));
		route("app/oto/commentReservation.do", req -> {
			User u = req.user();
			JsonObject r = u == null ? null : byId(u, req.param("id"));
			if (r == null) {
				return fail("预约不存在");
			}
			if (!str(r, "status").equals("20")) {
				return fail("该预约不能评价");
			}
			int score = req.intParam("score", 0);
			if (score < 1 || score > 5 || req.param("content").trim().isEmpty()) {
				return fail("请填写评分和评价");
			}
			ShopApi.addComment(ShopApi.shopComments(str(r, "shopId")), req);
			r.addProperty("status", "30");
			Map<String, Object> m = ok();
			m.put("showMessage", "评价成功");
			return m;
		});
	}

	static List<JsonObject> mine(User u) {
		return reservations.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<JsonObject>());
	}

	static JsonObject byId(User u, String id) {
		for (JsonObject r : mine(u)) {
			if (str(r, "id").equals(id)) {
				return r;
			}
		}
		return null;
	}

	static Object move(Req req, String from, String to, String msg) {
		User u = req.user();
		JsonObject r = u == null ? null : byId(u, req.param("id"));
		if (r == null) {
			return fail("预约不存在");
		}
		if (!str(r, "status").equals(from)) {
			return fail("当前状态不能操作");
		}
		r.addProperty("status", to);
		Map<String, Object> m = ok();
		m.put("showMessage", msg);
		return m;
	}

	/** Moves a user's booking to a status, as the shop would (for tests). */
	public static void setStatus(User u, String id, String status) {
		byId(u, id).addProperty("status", status);
	}
}
