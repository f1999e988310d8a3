/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the shops' calls: local shops, group goods, comments and takeOrder under app/oto/, the company
 * pages under app/company/, app/store/companyNews.do and app/goods/getGoodAdvertList.do.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Group buying, local shops, shop home, companies. data.json "shops" holds the local shops and companies
 * with their seed comments and news (their goods are the mall's "goods" of that companyId; agencies and spots are
 * TourismApi's); "groupGoods" the group goods (shopId names their shop); "shopClassify" and "shopAreas" the shop
 * list's filters.
 */
public class ShopApi {

	/** Comments by shop id, and by group goods mdf: the seeds of data.json first, then the ones posted. */
	static final Map<String, List<JsonObject>> shopComments = new ConcurrentHashMap<String, List<JsonObject>>();
	static final Map<String, List<JsonObject>> goodsComments = new ConcurrentHashMap<String, List<JsonObject>>();

	static void register() {
		route("app/oto/getGoodsList.do", ShopApi::goodsList);
		route("app/oto/getGoodsDetail.do", ShopApi::goodsDetail);
		route("app/oto/getCommentList.do", req -> {
			JsonObject g = find("groupGoods", "mdf", req.param("goodsMdf"));
			return commentsPage(g == null ? new ArrayList<JsonObject>() : goodsComments(g), req, true);
		});
		route("app/oto/takeOrder.do", ShopApi::takeOrder);
		route("app/oto/firstClassify.do", req -> ok(data.get("shopClassify")));
		route("app/oto/inNantongArea.do", req -> {
			JsonObject o = new JsonObject();
			o.add("childList", data.get("shopAreas"));
			return ok(o);
		});
		route("app/oto/otoShopList.do", ShopApi::shopList);
		route("app/oto/otoShopDetail.do", ShopApi::shopDetail);
		route("app/oto/shopCommentList.do", req -> {
			JsonObject s = find("shops", "mdf", req.param("shopMdf"));
			return commentsPage(s == null ? new ArrayList<JsonObject>() : shopComments(str(s, "id")), req, true);
		});
		route("app/company/getCommentListByCompanyId.do", req -> commentsPage(shopComments(req.param("id")), req, false));
		route("app/oto/commentShop.do", req -> {
			JsonObject s = find("shops", "mdf", req.param("shopMdf"));
			if (req.user() == null) {
				return fail("请先登录");
			}
			if (s == null) {
				return fail("商家不存在");
			}
			addComment(shopComments(str(s, "id")), req);
			return okMsg("评论成功");
		});
		route("app/oto/commentGoods.do", req -> {
			JsonObject g = find("groupGoods", "mdf", req.param("goodsMdf"));
			if (req.user() == null) {
				return fail("请先登录");
			}
			if (g == null) {
				return fail("商品不存在");
			}
			addComment(goodsComments(g), req);
			OrderApi.Order o = OrderApi.byMdf(req.user(), req.param("orderMdf"));
			if (o != null) {
				o.status = "50";
			}
			return okMsg("评论成功");
		});
		route("app/company/companyIndex.do", req -> {
			JsonObject s = find("shops", req.param("shopId"));
			if (s == null) {
				return fail("店铺不存在");
			}
			JsonObject c = company(s);
			c.addProperty("isCollect", collected(req, "60", str(s, "id")) ? "1" : "0");
			return ok(c);
		});
		route("app/company/getCompanyGoodListByid.do", ShopApi::companyGoods);
		route("app/goods/getGoodAdvertList.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject g : goods(find("shops", req.param("shopId")))) {
				if (g.has("advert") && g.get("advert").getAsBoolean()) {
					out.add(g);
				}
			}
			return ok(out);
		});
		route("app/store/companyNews.do", req -> {
			JsonObject s = find("shops", req.param("id"));
			List<JsonObject> out = new ArrayList<JsonObject>();
			if (s != null && s.has("news")) {
				for (JsonElement e : s.getAsJsonArray("news")) {
					JsonObject n = e.getAsJsonObject();
					n.addProperty("companyName", str(s, "shopName"));
					n.addProperty("logoPic", str(s, "logoPic"));
					out.add(n);
				}
			}
			return ok(page(out, req));
		});
	}

	static Map<String, Object> okMsg(String msg) {
		Map<String, Object> m = ok();
		m.put("showMessage", msg);
		return m;
	}

	/** Whether the request's user has collected linkId under collectType (collect.do, InfoApi). */
	static boolean collected(Req req, String type, String linkId) {
		return InfoApi.isCollected(req.user(), type, linkId);
	}

	// ---- group goods ----

	static Object goodsList(Req req) {
		String kw = req.param("keyword").trim();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : list("groupGoods")) {
			if (kw.isEmpty() || str(g, "goodsName").contains(kw)) {
				g.remove("comments");
				out.add(g);
			}
		}
		return ok(page(out, req));
	}

	static Object goodsDetail(Req req) {
		JsonObject g = find("groupGoods", req.param("goodsId"));
		if (g == null) {
			return fail("商品不存在");
		}
		JsonObject s = find("shops", str(g, "shopId"));
		List<JsonObject> cs = goodsComments(g);
		g.remove("comments");
		g.addProperty("companyId", str(s, "id"));
		g.addProperty("shopName", str(s, "shopName"));
		g.addProperty("shopAddress", str(s, "address"));
		g.addProperty("phone", str(s, "phone"));
		g.addProperty("commentCount", String.valueOf(cs.size()));
		g.addProperty("flag", collected(req, "80", str(g, "id")) ? "1" : "0");
		g.add("goodComments", GSON.toJsonTree(cs.subList(0, Math.min(3, cs.size()))));
		return ok(g);
	}

	/** A group order of the goods (one goods, as PayGroupActivity sends it), kept unpaid with the mall's orders. */
	static Object takeOrder(Req req) {
		User u = req.user();
		if (u == null) {
			return fail("请先登录");
		}
		JsonObject g = find("groupGoods", "mdf", req.param("subGoodsMdf"));
		if (g == null) {
			return fail("商品不存在");
		}
		JsonObject shop = find("shops", str(g, "shopId"));
		OrderApi.Order o = OrderApi.createGroupOrder(u, AddressScoreApi.address(u, req.param("addressId")),
				req.param("payType"), str(g, "mdf"), str(g, "goodsName"), str(g, "imgUrl"),
				shop == null ? "" : str(shop, "shopName"), Double.parseDouble(str(g, "price")),
				req.intParam("subGoodsCount", 1));
		JsonObject answer = new JsonObject();
		answer.addProperty("ordernumber", o.orderNumber);
		answer.addProperty("totalMoney", OrderApi.money(o.total));
		return ok(answer);
	}

	// ---- shops ----

	static Object shopList(Req req) {
		String cls = req.param("classifyId"), area = req.param("areaId"), kw = req.param("keyword").trim();
		final boolean gps = !req.param("gpsX").isEmpty() && !req.param("gpsY").isEmpty();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject s : list("shops")) {
			if (!s.has("classifyId") || !cls.isEmpty() && !cls.equals(str(s, "classifyId"))
					|| !area.isEmpty() && !area.equals(str(s, "areaId")) || !kw.isEmpty() && !str(s, "shopName").contains(kw)) {
				continue;
			}
			int n = shopComments(str(s, "id")).size();
			s.addProperty("commentCount", String.valueOf(n));
			String dist = "";
			if (gps) {
				double km = km(req.param("gpsX"), req.param("gpsY"), str(s, "gpsX"), str(s, "gpsY"));
				s.addProperty("km", km);
				dist = km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km);
			}
			s.addProperty("distance", dist);
			out.add(s);
		}
		String sort = req.param("flag");
		if (sort.equals("0_1")) {
			// 评论排序: most comments first
			Collections.sort(out, Comparator.comparing((JsonObject s) -> -s.get("commentCount").getAsInt()));
		} else if (sort.equals("0_2") && gps) {
			// 距离排序: nearest first, when the position is known
			Collections.sort(out, Comparator.comparing((JsonObject s) -> s.get("km").getAsDouble()));
		} else {
			// 智能排序: recommended first, then by score
			Collections.sort(out, Comparator.comparing((JsonObject s) -> -(str(s, "isIndex").equals("1") ? 10 : 0)
					- num(str(s, "score"))));
		}
		List<JsonObject> pg = page(out, req);
		for (JsonObject s : pg) {
			s.remove("km");
			strip(s);
		}
		return ok(pg);
	}

	/** Distance in km between two bd09ll points (longitude x, latitude y). */
	static double km(String x1, String y1, String x2, String y2) {
		double la1 = Math.toRadians(Double.parseDouble(y1)), la2 = Math.toRadians(Double.parseDouble(y2));
		double dl = Math.toRadians(Double.parseDouble(x2) - Double.parseDouble(x1));
		double c = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl);
		return 6371 * Math.acos(Math.min(1, c));
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The detail of a shop as LifeShopDetailActivity (LifeShopBean), ShopIntroActivity (CompanyBean) and
	 * CompanyDetailActivity (NewGroupCommodityBean) read it: the union of their fields.
	 */
	static Object shopDetail(Req req) {
		JsonObject s = find("shops", req.param("id"));
		if (s == null) {
			return fail("商家不存在");
		}
		List<JsonObject> cs = shopComments(str(s, "id"));
		JsonObject d = company(s);
		d.addProperty("commentCount", String.valueOf(cs.size()));
		d.add("comment", GSON.toJsonTree(cs.subList(0, Math.min(3, cs.size()))));
		d.addProperty("isCollect", collected(req, "60", str(s, "id")) ? "1" : "0");
		return ok(d);
	}

	/** A shop with its company names beside the shop ones (CompanyBean reads company_name, logo_pic, telephone, star). */
	static JsonObject company(JsonObject s) {
		JsonObject c = s.deepCopy();
		strip(c);
		c.addProperty("company_name", str(s, "shopName"));
		c.addProperty("logo_pic", str(s, "logoPic"));
		c.addProperty("telephone", str(s, "phone"));
		c.addProperty("star", num(str(s, "score")));
		c.addProperty("score", String.valueOf(num(str(s, "score"))));
		for (String f : new String[] { "mdf", "resUrl", "isIndex", "contentMan", "busStartTime", "busEndTime" }) {
			if (!c.has(f)) {
				c.addProperty(f, "");
			}
		}
		return c;
	}

	static void strip(JsonObject s) {
		s.remove("comments");
		s.remove("news");
	}

	/** The shop's goods: the mall's goods of that company. */
	static List<JsonObject> goods(JsonObject shop) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : list("goods")) {
			if (shop != null && str(g, "companyId").equals(str(shop, "id"))) {
				out.add(g);
			}
		}
		return out;
	}

	/** Sort types: 10 newest first (as listed), 20 best selling, 30 price low to high, 40 all in the shop's order. */
	static Object companyGoods(Req req) {
		List<JsonObject> out = goods(find("shops", req.param("id")));
		String sort = req.param("sortType");
		if (sort.equals("10")) {
			Collections.reverse(out);
		} else if (sort.equals("20")) {
			Collections.sort(out, Comparator.comparing((JsonObject g) -> -(g.has("saleCount") ? g.get("saleCount").getAsInt() : 0)));
		} else if (sort.equals("30")) {
			Collections.sort(out, Comparator.comparing((JsonObject g) -> Double.parseDouble(str(g, "price"))));
		}
		return ok(page(out, req));
	}

	// ---- comments ----

	static List<JsonObject> seeded(Map<String, List<JsonObject>> store, String key, JsonObject item) {
		return store.computeIfAbsent(key, k -> {
			List<JsonObject> l = new CopyOnWriteArrayList<JsonObject>();
			if (item != null && item.has("comments")) {
				for (JsonElement e : item.getAsJsonArray("comments")) {
					l.add(e.getAsJsonObject());
				}
			}
			return l;
		});
	}

	static List<JsonObject> shopComments(String shopId) {
		return seeded(shopComments, shopId, find("shops", shopId));
	}

	static List<JsonObject> goodsComments(JsonObject goods) {
		return seeded(goodsComments, str(goods, "mdf"), find("groupGoods", str(goods, "id")));
	}

	/** Adds the request's comment (score, content, isAno, photos img0..) by its user, newest first. */
	static JsonObject addComment(List<JsonObject> to, Req req) {
		User u = req.user();
		JsonObject c = new JsonObject();
		c.addProperty("id", newId());
		c.addProperty("score", String.valueOf(req.intParam("score", 0)));
		c.addProperty("username", u.nickname != null ? u.nickname : u.phone);
		c.addProperty("isAno", req.param("isAno").equals("1") ? "1" : "0");
		c.addProperty("commTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		c.addProperty("content", req.param("content"));
		c.addProperty("head_url", u.headImg);
		StringBuilder pics = new StringBuilder();
		for (byte[] f : req.files.values()) {
			pics.append(pics.length() > 0 ? "," : "").append(Images.keep(f));
		}
		c.addProperty("pic", pics.toString());
		to.add(0, c);
		return c;
	}

	/** A page of comments of a grade (0 all, 5 good = 4-5, 3 neutral = 2-3, 1 bad = 0-1), wrapped in "comments" or not. */
	static Object commentsPage(List<JsonObject> all, Req req, boolean wrapped) {
		int grade = req.intParam("grade", 0);
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : all) {
			int s = num(str(c, "score"));
			if (grade == 0 || grade == 5 && s >= 4 || grade == 3 && (s == 2 || s == 3) || grade == 1 && s <= 1) {
				JsonObject x = c.deepCopy();
				x.addProperty("grade", str(c, "score"));
				x.addProperty("comment_time", str(c, "commTime"));
				x.addProperty("res_url", str(c, "pic"));
				out.add(x);
			}
		}
		List<JsonObject> pg = page(out, req);
		if (!wrapped) {
			return ok(pg);
		}
		JsonObject o = new JsonObject();
		o.add("comments", GSON.toJsonTree(pg));
		return ok(o);
	}
}
