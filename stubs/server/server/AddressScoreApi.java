/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the address and score-shop calls: app/address/*, app/area/getArea.do, app/mallScore/*,
 * app/mallScoreExchange/* and app/score/getScoreHistory.do.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Addresses and the score shop.
 *
 * data.json keys read here:
 *   "areas"      AddressBean items of the address picker: id, aname, nlevel ("0" province, "1" city, "2" county)
 *                and pid, the parent's id ("1" for the provinces).
 *   "scoreGoods" ScoreCommodifyBean items: goodsMdf, goodsName, credit, price, pic, res_url, detail, plus the
 *                stock there was at start and the "type" the search may filter by.
 *   "ads"        the score shop's banner is the items with flag integralMall_top.
 * Each user's score is User.score; the address book, exchange records and score history are kept here.
 */
public class AddressScoreApi {

	/** Addresses by user id (ReceiptAddressBean field names); one of a user's has isdefault 1. */
	public static final Map<String, List<JsonObject>> addresses = new ConcurrentHashMap<String, List<JsonObject>>();
	/** Exchange records by user id, newest first (ScoreCommodifyBean field names). */
	static final Map<String, List<JsonObject>> exchanges = new ConcurrentHashMap<String, List<JsonObject>>();
	/** Score history by user id, newest first (ScoreRecordBean field names). */
	static final Map<String, List<JsonObject>> history = new ConcurrentHashMap<String, List<JsonObject>>();
	/** How many of each score goods (by goodsMdf) have been exchanged. */
	static final Map<String, Integer> exchanged = new ConcurrentHashMap<String, Integer>();

	public static List<JsonObject> addresses(User u) {
		return addresses.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<JsonObject>());
	}

	/** Adds an address to the user's book and makes it the default. */
	public static JsonObject addAddress(User u, String name, String cellphone, String areaValue, String address) {
		for (JsonObject a : addresses(u)) {
			a.addProperty("isdefault", 0);
		}
		JsonObject a = new JsonObject();
		a.addProperty("id", newId());
		a.addProperty("name", name);
		a.addProperty("cellphone", cellphone);
		a.addProperty("area", "");
		a.addProperty("areaValue", areaValue);
		a.addProperty("address", address);
		a.addProperty("isdefault", 1);
		a.addProperty("postcode", "000000");
		addresses(u).add(a);
		return a;
	}

	/** The user's address with this id, or null. */
	public static JsonObject address(User u, String id) {
		for (JsonObject a : addresses(u)) {
			if (str(a, "id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	/** The user's default address, or null when the book is empty. */
	public static JsonObject defaultAddress(User u) {
		for (JsonObject a : addresses(u)) {
			if (a.get("isdefault").getAsInt() == 1) {
				return a;
			}
		}
		return null;
	}

	/** Makes this address the user's only default. */
	static void makeDefault(User u, JsonObject chosen) {
		for (JsonObject a : addresses(u)) {
			a.addProperty("isdefault", a == chosen ? 1 : 0);
		}
	}

	/** "省,市,区" for an area id of "areas", walking up the pid chain. */
	static String areaValue(String id) {
		String out = "";
		for (JsonObject a = find("areas", id); a != null; a = find("areas", str(a, "pid"))) {
			out = out.isEmpty() ? str(a, "aname") : str(a, "aname") + "," + out;
		}
		return out;
	}

	public static List<JsonObject> exchanges(User u) {
		return exchanges.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<JsonObject>());
	}

	public static List<JsonObject> history(User u) {
		return history.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<JsonObject>());
	}

	/**
	 * Changes the user's score and writes its history row, as the server does for each score event
	 * (score_type: 10 登录, 20 下单, 30 抽奖, 40 兑换, 50 注册, 60 签到, 70 返还).
	 */
	public static synchronized void addScore(User u, int type, int amount) {
		u.score += amount;
		JsonObject row = new JsonObject();
		row.addProperty("score_type", type);
		row.addProperty("amount", String.valueOf(amount));
		row.addProperty("record_time", now());
		history(u).add(0, row);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A score goods with the stock it has left, or null. */
	static JsonObject scoreGoods(String goodsMdf) {
		JsonObject g = find("scoreGoods", "goodsMdf", goodsMdf);
		if (g != null) {
			g.addProperty("stock", g.get("stock").getAsInt() - exchanged.getOrDefault(goodsMdf, 0));
		}
		return g;
	}

	/** Why the user cannot exchange what the request asks for, or null when the exchange may go on. */
	static String exchangeRefusal(User u, Req req) {
		JsonObject g = scoreGoods(req.param("goodsMdf"));
		int amount = req.intParam("amount", 0);
		if (g == null) {
			return "商品不存在";
		} else if (address(u, req.param("addressId")) == null) {
			return "请选择收货地址";
		} else if (amount < 1) {
			return "兑换数量有误";
		} else if (g.get("stock").getAsInt() < amount) {
			return "库存不足";
		} else if (u.score < g.get("credit").getAsInt() * amount) {
			return "您的积分不足";
		}
		return null;
	}

	static Map<String, Object> okMessage(Object data, String message) {
		Map<String, Object> m = ok(data);
		m.put("showMessage", message);
		return m;
	}

	static void register() {
		route("app/address/userDefaultAddr.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			JsonObject a = defaultAddress(u);
			return ok(a == null ? "" : a);
		});
		route("app/address/userAddr.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			return ok(addresses(u));
		});
		route("app/address/saveAddress.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			JsonObject a;
			if (req.params.containsKey("id")) {
				a = address(u, req.param("id"));
				if (a == null) {
					return fail("地址不存在");
				}
			} else {
				a = new JsonObject();
				a.addProperty("id", newId());
				a.addProperty("isdefault", 0);
				a.addProperty("create_time", now());
			}
			a.addProperty("name", req.param("name"));
			a.addProperty("cellphone", req.param("cellphone"));
			a.addProperty("area", req.param("areaId"));
			a.addProperty("areaValue", areaValue(req.param("areaId")));
			a.addProperty("address", req.param("address"));
			a.addProperty("postcode", req.param("postcode"));
			if (!req.params.containsKey("id")) {
				addresses(u).add(a);
			}
			// the first address is the default
			if (req.param("isDefault").equals("1") || addresses(u).size() == 1) {
				makeDefault(u, a);
			}
			return okMessage(a, "保存成功");
		});
		route("app/address/defAddr.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			JsonObject a = address(u, req.param("addressId"));
			if (a == null) {
				return fail("地址不存在");
			}
			makeDefault(u, a);
			return okMessage(new ArrayList<Object>(), "设置成功");
		});
		route("app/address/removeAddressById.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			JsonObject a = address(u, req.param("addressId"));
			if (a == null) {
				return fail("地址不存在");
			}
			addresses(u).remove(a);
			// the book keeps a default while it has addresses
			if (defaultAddress(u) == null && !addresses(u).isEmpty()) {
				makeDefault(u, addresses(u).get(0));
			}
			return okMessage(new ArrayList<Object>(), "删除成功");
		});
		route("app/area/getArea.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject a : list("areas")) {
				if (str(a, "nlevel").equals(req.param("flag")) && str(a, "pid").equals(req.param("id"))) {
					out.add(a);
				}
			}
			return ok(out);
		});

		route("app/mallScore/getScoreInfo.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("score", u.score);
			return ok(data);
		});
		route("app/mallScoreExchange/scoreGoodsList.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject g : list("scoreGoods")) {
				if (req.param("type").isEmpty() || str(g, "type").equals(req.param("type"))) {
					g.remove("detail");
					out.add(g);
				}
			}
			return ok(page(out, req));
		});
		route("app/mallScoreExchange/scoreGoodsDetail.do", req -> {
			JsonObject g = scoreGoods(req.param("goodsMdf"));
			return g == null ? fail("商品不存在") : ok(g);
		});
		route("app/mallScoreExchange/validExchange.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			String refusal = exchangeRefusal(u, req);
			return refusal == null ? ok(true) : okMessage(false, refusal);
		});
		route("app/mallScoreExchange/exchange.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			synchronized (AddressScoreApi.class) {
				String refusal = exchangeRefusal(u, req);
				if (refusal != null) {
					return fail(refusal);
				}
				JsonObject g = scoreGoods(req.param("goodsMdf"));
				int amount = req.intParam("amount", 0);
				int credit = g.get("credit").getAsInt() * amount;
				exchanged.merge(str(g, "goodsMdf"), amount, Integer::sum);
				addScore(u, 40, -credit);
				JsonObject r = new JsonObject();
				r.addProperty("id", newId());
				r.addProperty("goodsMdf", str(g, "goodsMdf"));
				r.addProperty("goodsName", str(g, "goodsName"));
				r.addProperty("pic", str(g, "pic"));
				r.addProperty("credit", credit);
				r.addProperty("amount", amount);
				r.addProperty("addressId", req.param("addressId"));
				r.addProperty("useTime", now());
				r.addProperty("status", "10");
				r.addProperty("transNumber", "");
				exchanges(u).add(0, r);
				return okMessage(r, "兑换成功");
			}
		});
		route("app/mallScoreExchange/exchangeRecord.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			return ok(page(exchanges(u), req));
		});
		route("app/score/getScoreHistory.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("history", page(history(u), req));
			return ok(data);
		});
	}
}
