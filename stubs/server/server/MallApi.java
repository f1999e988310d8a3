/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the mall's calls: app/goods/* (categories, lists, detail, comments), app/promotions/getPromtList.do
 * and getActGoodsDetail.do, app/shopping/addcart.do.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Mall: categories, goods, goods detail and comments, promotions, search, add to cart.
 * Catalogue: "classifies" (first level, and second level with "parentId"), "goods" (main goods with their
 * "subList" specs and stock, "attrValue", "roundPic", "details"), "goodsComments" (by mainGoodsMdf, grade
 * "5"/"3"/"1"), "promotions" (unix-second dates; their goods are the "promotionGoods" with their flag and act_id,
 * which HomeApi's getSpecialActiv.do lists, sold here at the promotion's "discount"). The flag goods lists take
 * their tabs from getCompanyClassFlagList.do (NewsApi, "companyClassFlags"); the cart lines are CartApi's.
 */
public class MallApi {

	static void register() {
		route("app/goods/classifyFirst.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : list("classifies")) {
				if (!c.has("parentId")) {
					out.add(c);
				}
			}
			return ok(out);
		});
		route("app/goods/classifySec.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : list("classifies")) {
				if (str(c, "parentId").equals(req.param("firstClaId"))) {
					out.add(c);
				}
			}
			return ok(out);
		});
		route("app/goods/goodsList.do", MallApi::goodsList);
		route("app/promotions/getPromtList.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject p : list("promotions")) {
				p.addProperty("status", status(p));
				p.remove("discount");
				out.add(p);
			}
			return ok(page(out, req));
		});
		route("app/promotions/getActGoodsDetail.do", req -> {
			JsonObject p = find("promotions", req.param("actId"));
			if (p == null) {
				return fail("活动不存在");
			}
			if (status(p).equals("1")) {
				return fail("活动尚未开始");
			}
			if (status(p).equals("3")) {
				return fail("活动已结束");
			}
			JsonObject g = find("goods", "mainGoodsMdf", req.param("goodsMainMdf"));
			if (g == null || !sells(p, str(g, "mainGoodsMdf"))) {
				return fail("商品不存在");
			}
			double discount = Double.parseDouble(str(p, "discount"));
			for (JsonElement e : g.getAsJsonArray("subList")) {
				JsonObject sub = e.getAsJsonObject();
				sub.addProperty("promotion_price", String.format("%.2f", Double.parseDouble(str(sub, "price")) * discount));
			}
			return ok(detail(g, req));
		});
		route("app/goods/goodsDetailBase.do", req -> {
			JsonObject g = req.params.containsKey("mainGoodsMdf") ? find("goods", "mainGoodsMdf", req.param("mainGoodsMdf"))
					: find("goods", req.param("goodsId"));
			if (g == null) {
				return fail("商品不存在");
			}
			return ok(detail(g, req));
		});
		route("app/goods/goodsDetailIntro.do", req -> {
			JsonObject g = find("goods", "mainGoodsMdf", req.param("mainGoodsMdf"));
			if (g == null) {
				return fail("商品不存在");
			}
			JsonObject o = new JsonObject();
			o.addProperty("details", str(g, "details"));
			return ok(o);
		});
		route("app/goods/goodsDetailComment.do", req -> {
			String grade = req.param("grade");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : comments(req.param("mainGoodsMdf"))) {
				if (grade.isEmpty() || grade.equals("0") || grade.equals(str(c, "grade"))) {
					out.add(c);
				}
			}
			JsonObject o = new JsonObject();
			o.add("comments", GSON.toJsonTree(page(out, req)));
			return ok(o);
		});
		route("app/shopping/addcart.do", MallApi::addCart);
	}

	static Object goodsList(Req req) {
		String classifyId = req.param("classifyId");
		String flag = req.param("classifyFlag");
		String shopId = req.param("shopId");
		String area = req.param("areaId ");
		String keyword = req.param("keyword").trim();
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject g : list("goods")) {
			if (!classifyId.isEmpty() && !classifyId.equals(str(g, "classifyId"))
					&& !classifyId.equals(parentOf(str(g, "classifyId")))) {
				continue;
			}
			if (!flag.isEmpty() && !flag.equals(str(g, "classifyFlag"))) {
				continue;
			}
			if (!shopId.isEmpty() && !shopId.equals(str(g, "companyId"))) {
				continue;
			}
			if (!area.isEmpty() && !area.equals("0") && !str(g, "areaId").isEmpty() && !area.equals(str(g, "areaId"))) {
				continue;
			}
			if (!keyword.isEmpty() && !str(g, "goods_name").contains(keyword)) {
				continue;
			}
			out.add(brief(g));
		}
		String[] sort = req.param("sort").split("_");
		Comparator<JsonObject> by = null;
		if (sort[0].equals("1")) {
			by = Comparator.comparing((JsonObject g) -> g.get("saleCount").getAsInt());
		} else if (sort[0].equals("2")) {
			by = Comparator.comparing((JsonObject g) -> Double.parseDouble(str(g, "price")));
		} else if (sort[0].equals("3")) {
			by = Comparator.comparing((JsonObject g) -> Integer.parseInt(str(g, "commentCount")));
		}
		if (by != null) {
			Collections.sort(out, sort.length > 1 && sort[1].equals("1") ? by.reversed() : by);
		}
		JsonObject o = new JsonObject();
		o.add("goods", GSON.toJsonTree(page(out, req)));
		return ok(o);
	}

	static Object addCart(Req req) {
		User u = req.user();
		if (u == null) {
			return fail("请先登录");
		}
		JsonObject g = find("goods", "mainGoodsMdf", req.param("mainGoodsMdf"));
		JsonObject sub = null;
		if (g != null) {
			for (JsonElement e : g.getAsJsonArray("subList")) {
				if (str(e.getAsJsonObject(), "mdf").equals(req.param("subGoodsMdf"))) {
					sub = e.getAsJsonObject();
				}
			}
		}
		int quantity = req.intParam("quantity", 0);
		if (sub == null || quantity < 1) {
			return fail("商品不存在");
		}
		for (CartApi.Line line : CartApi.cart(u)) {
			if (line.subGoodsMdf.equals(str(sub, "mdf"))) {
				quantity += line.quantity;
			}
		}
		if (quantity > sub.get("amount").getAsInt()) {
			return fail("库存不足");
		}
		CartApi.add(u, str(sub, "mdf"), req.intParam("quantity", 0));
		return added();
	}

	private static Object added() {
		Map<String, Object> m = ok();
		m.put("showMessage", "加入购物车成功");
		return m;
	}

	/** A goods item as the lists show it: without its specs, attributes and description. */
	static JsonObject brief(JsonObject g) {
		JsonObject o = g.deepCopy();
		o.remove("subList");
		o.remove("attrValue");
		o.remove("details");
		o.addProperty("commentCount", String.valueOf(comments(str(g, "mainGoodsMdf")).size()));
		o.addProperty("orderCount", str(g, "saleCount"));
		return o;
	}

	/** The detail of a goods item: its comment count, first comments and whether this user collected it. */
	static JsonObject detail(JsonObject g, Req req) {
		List<JsonObject> cs = comments(str(g, "mainGoodsMdf"));
		g.addProperty("commentCount", String.valueOf(cs.size()));
		g.add("goodComments", GSON.toJsonTree(cs.subList(0, Math.min(2, cs.size()))));
		g.addProperty("flag", collected(req, "20", str(g, "id")) ? "1" : "0");
		g.remove("details");
		return g;
	}

	/** Whether the request's user has collected linkId under collectType (collect.do, InfoApi). */
	static boolean collected(Req req, String type, String linkId) {
		return InfoApi.isCollected(req.user(), type, linkId);
	}

	static List<JsonObject> comments(String mainGoodsMdf) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : list("goodsComments")) {
			if (str(c, "mainGoodsMdf").equals(mainGoodsMdf)) {
				out.add(c);
			}
		}
		return out;
	}

	static String parentOf(String classifyId) {
		JsonObject c = find("classifies", classifyId);
		return c == null ? "" : str(c, "parentId");
	}

	/** Whether the promotion sells the goods (its "promotionGoods", which getSpecialActiv.do lists by flag). */
	static boolean sells(JsonObject p, String mainGoodsMdf) {
		for (JsonObject g : list("promotionGoods")) {
			if (str(g, "act_id").equals(str(p, "id")) && str(g, "mainGoodsMdf").equals(mainGoodsMdf)) {
				return true;
			}
		}
		return false;
	}

	/** "1" not started, "2" running, "3" ended, by the promotion's unix-second dates. */
	static String status(JsonObject p) {
		long now = System.currentTimeMillis() / 1000;
		if (now < Long.parseLong(str(p, "act_startdate"))) {
			return "1";
		}
		return now <= Long.parseLong(str(p, "act_enddate")) ? "2" : "3";
	}
}
