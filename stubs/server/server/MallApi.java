package server;

import static server.StubServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mall: categories, goods, goods detail and comments, promotions, search, add to cart (issue 8).
 * Catalogue: "classifies" (first level, and second level with "parentId"), "goods" (main goods with their
 * "subList" specs and stock, "attrValue", "roundPic", "details"), "goodsComments" (by mainGoodsMdf, grade
 * "5"/"3"/"1"), "promotions" (unix-second dates, the "goodsIds" they sell at "discount"), and the company
 * class flags ("companyClassFlags", parent = the flag asked for) that the flag goods lists take their tabs from.
 */
public class MallApi {

	/** The cart lines of each user, by user id. */
	static final Map<String, List<JsonObject>> carts = new ConcurrentHashMap<String, List<JsonObject>>();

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
		route("app/promotions/getSpecialActiv.do", MallApi::specialActiv);
		route("app/promotions/getPromtList.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject p : list("promotions")) {
				p.addProperty("status", status(p));
				p.remove("goodsIds");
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
			if (g == null || !actGoods(p).contains(str(g, "id"))) {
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
		route("app/company/getCompanyClassFlagList.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject o : list("companyClassFlags")) {
				if (str(o, "parent").equals(req.param("flag"))) {
					out.add(o);
				}
			}
			return ok(out);
		});
		route("app/shopping/addcart.do", MallApi::addCart);
	}

	/** The cart lines of a user (the list itself: the cart calls read and change it). */
	public static List<JsonObject> cart(String userId) {
		return carts.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<JsonObject>());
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

	/** The goods of a promotion by its flag, at its price; flag "rxtj" is the hot sale: every goods by sales. */
	static Object specialActiv(Req req) {
		String flag = req.param("flag");
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (flag.equals("rxtj")) {
			for (JsonObject g : list("goods")) {
				out.add(brief(g));
			}
			Collections.sort(out, Comparator.comparing((JsonObject g) -> -g.get("saleCount").getAsInt()));
		} else {
			JsonObject p = find("promotions", "flag", flag);
			if (p != null) {
				double discount = Double.parseDouble(str(p, "discount"));
				for (String id : actGoods(p)) {
					JsonObject g = brief(find("goods", id));
					g.addProperty("act_id", str(p, "id"));
					g.addProperty("price", String.format("%.2f", Double.parseDouble(str(g, "maxPrice")) * discount));
					out.add(g);
				}
			}
		}
		return ok(page(out, req));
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
		List<JsonObject> lines = cart(u.id);
		synchronized (lines) {
			for (JsonObject line : lines) {
				if (str(line, "subGoodsMdf").equals(str(sub, "mdf"))) {
					int total = line.get("quantity").getAsInt() + quantity;
					if (total > sub.get("amount").getAsInt()) {
						return fail("库存不足");
					}
					line.addProperty("quantity", total);
					return added();
				}
			}
			if (quantity > sub.get("amount").getAsInt()) {
				return fail("库存不足");
			}
			JsonObject line = new JsonObject();
			line.addProperty("cartId", newId());
			line.addProperty("goodsId", str(g, "id"));
			line.addProperty("mainGoodsMdf", str(g, "mainGoodsMdf"));
			line.addProperty("subGoodsMdf", str(sub, "mdf"));
			line.addProperty("goodsName", str(g, "goodsName"));
			line.addProperty("img", str(sub, "pic"));
			line.addProperty("goodsprice", Double.parseDouble(str(sub, "promotion_price")));
			line.addProperty("quantity", quantity);
			line.addProperty("attrName", str(sub, "attr_name"));
			line.addProperty("gstandard", str(sub, "avalue"));
			line.addProperty("companyId", str(g, "companyId"));
			line.addProperty("companyName", str(g, "companyName"));
			lines.add(line);
		}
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

	/**
	 * Whether the request's user has collected linkId under collectType. The collections are kept by collect.do
	 * (InfoApi, issue 4), which is not there yet: until it is, nothing counts as collected.
	 */
	static boolean collected(Req req, String type, String linkId) {
		return false;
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

	static List<String> actGoods(JsonObject p) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : p.getAsJsonArray("goodsIds")) {
			ids.add(e.getAsString());
		}
		return ids;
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
