/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the cart and checkout calls: app/shopping/myCart.do and delcart.do, app/express/expressPrice.do,
 * app/order/submitOrder.do and the payment calls under app/pay, app/alipay and app/wxpay.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cart and checkout: the cart, freight, order submission, payment charges.
 * Each user's cart is a list of lines (what app/shopping/addcart.do adds through add(..)). Freight rule of
 * expressPrice.do and submitOrder.do: 10 yuan for each shop whose goods come to less than 99 yuan, free from
 * 99 yuan on; it needs one of the user's addresses.
 */
public class CartApi {

	public static final double FREIGHT = 10, FREE_FROM = 99;

	/** A cart line, with the field names of the app's ShopCarCommodityBean. */
	public static class Line {
		public String cartId, goodsId, mainGoodsMdf, subGoodsMdf, companyId, companyName, goodsName, img;
		public double goodsprice;
		public int quantity;
		public String attrName, gstandard;
	}

	/** Cart lines by user id, oldest first. */
	public static final Map<String, List<Line>> carts = new ConcurrentHashMap<String, List<Line>>();

	public static List<Line> cart(User u) {
		return carts.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<Line>());
	}

	/**
	 * Adds goods to the user's cart (the same sub goods again adds to its line's quantity); returns the line's
	 * cartId.
	 */
	public static synchronized String add(User u, String goodsId, String mainGoodsMdf, String subGoodsMdf,
			String companyId, String companyName, String goodsName, String img, double price, int quantity,
			String attrName, String gstandard) {
		for (Line l : cart(u)) {
			if (l.subGoodsMdf.equals(subGoodsMdf)) {
				l.quantity += quantity;
				return l.cartId;
			}
		}
		Line l = new Line();
		l.cartId = newId();
		l.goodsId = goodsId;
		l.mainGoodsMdf = mainGoodsMdf;
		l.subGoodsMdf = subGoodsMdf;
		l.companyId = companyId;
		l.companyName = companyName;
		l.goodsName = goodsName;
		l.img = img;
		l.goodsprice = price;
		l.quantity = quantity;
		l.attrName = attrName;
		l.gstandard = gstandard;
		cart(u).add(l);
		return l.cartId;
	}

	/** Adds the sub goods of data.json "goods" whose mdf is given; null when there is none. */
	public static String add(User u, String subGoodsMdf, int quantity) {
		JsonObject[] gs = goods(subGoodsMdf);
		if (gs == null) {
			return null;
		}
		JsonObject g = gs[0], s = gs[1];
		return add(u, str(g, "id"), str(g, "mainGoodsMdf"), subGoodsMdf, str(g, "companyId"), str(g, "companyName"),
				str(g, "goodsName"), str(s, "pic"), price(s), quantity, str(s, "attr_name"), str(s, "avalue"));
	}

	/** The goods of data.json and its sub goods whose mdf is given, or null. */
	static JsonObject[] goods(String subGoodsMdf) {
		for (JsonObject g : list("goods")) {
			JsonElement subs = g.get("subList");
			if (subs == null || !subs.isJsonArray()) {
				continue;
			}
			for (JsonElement s : subs.getAsJsonArray()) {
				if (str(s.getAsJsonObject(), "mdf").equals(subGoodsMdf)) {
					return new JsonObject[] { g, s.getAsJsonObject() };
				}
			}
		}
		return null;
	}

	static double price(JsonObject sub) {
		String p = str(sub, "promotion_price");
		return Double.parseDouble(p.isEmpty() ? str(sub, "price") : p);
	}

	static void register() {
		route("app/shopping/myCart.do", CartApi::myCart);
		route("app/shopping/delcart.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			List<String> ids = Arrays.asList(req.param("cartId").split(","));
			List<Line> gone = new ArrayList<Line>();
			for (Line l : cart(u)) {
				if (ids.contains(l.cartId)) {
					gone.add(l);
				}
			}
			if (gone.isEmpty()) {
				return fail("商品不在购物车中");
			}
			cart(u).removeAll(gone);
			return okMsg("删除成功");
		});
		route("app/express/expressPrice.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			List<JsonObject> lines = orderLines(u, req.param("subGoodsMdfStr"), req.param("subGoodsCountStr"));
			if (lines == null) {
				return fail("商品不存在");
			}
			if (AddressScoreApi.address(u, req.param("addressId")) == null) {
				return fail("请选择收货地址");
			}
			JsonObject o = new JsonObject();
			double fee = freight(lines);
			o.addProperty("totalFee", fee == Math.rint(fee) ? (Number) (long) fee : (Number) fee);
			return ok(o);
		});
		route("app/order/submitOrder.do", CartApi::submitOrder);
		route("app/pay/payOrder.do", req -> {
			OrderApi.Order o = unpaid(req);
			if (o == null) {
				return fail(req.user() == null ? "请先登录" : "订单不存在或已支付");
			}
			// A Ping++ charge for the order's channel (its payType: 0 Alipay, 1 WeChat).
			JsonObject charge = new JsonObject();
			charge.addProperty("id", "ch_" + o.orderNumber);
			charge.addProperty("object", "charge");
			charge.addProperty("livemode", false);
			charge.addProperty("channel", "1".equals(o.payMethod) ? "wx" : "alipay");
			charge.addProperty("order_no", o.orderNumber);
			charge.addProperty("amount", Math.round(o.total * 100));
			charge.addProperty("currency", "cny");
			charge.addProperty("subject", req.param("subject"));
			charge.addProperty("body", req.param("body"));
			charge.addProperty("paid", false);
			return ok(charge);
		});
		route("app/alipay/payOrder.do", req -> {
			OrderApi.Order o = unpaid(req);
			if (o == null) {
				return fail(req.user() == null ? "请先登录" : "订单不存在或已支付");
			}
			JsonObject a = new JsonObject();
			a.addProperty("out_trade_no", o.orderNumber);
			a.addProperty("subject", o.goods.get(0).goodsName);
			a.addProperty("body", "商品共：" + o.count() + "件");
			a.addProperty("total_fee", OrderApi.money(o.total));
			a.addProperty("partner", "2088000000000000");
			a.addProperty("seller_id", "pay@example.com");
			a.addProperty("notify_url", "http://203.0.113.1/wisdomWanan/app/alipay/notify.do");
			a.addProperty("service", "mobile.securitypay.pay");
			a.addProperty("_input_charset", "utf-8");
			a.addProperty("payment_type", "1");
			a.addProperty("sign_type", "RSA");
			a.addProperty("private_key", "");
			return ok(a);
		});
		route("app/wxpay/payOrder.do", req -> {
			OrderApi.Order o = unpaid(req);
			if (o == null) {
				return fail(req.user() == null ? "请先登录" : "订单不存在或已支付");
			}
			JsonObject w = new JsonObject();
			w.addProperty("notify_url", "http://203.0.113.1/wisdomWanan/app/wxpay/notify.do");
			w.addProperty("out_trade_no", o.orderNumber);
			w.addProperty("total_fee", Math.round(o.total * 100));
			w.addProperty("key", "0123456789abcdef0123456789abcdef");
			w.addProperty("appid", "wx0000000000000000");
			w.addProperty("mch_id", "1000000000");
			w.addProperty("spbill_create_ip", "127.0.0.1");
			return ok(w);
		});
		route("app/alipay/wapPayOrder.do", req -> "<html><head><meta charset=\"utf-8\"><title>支付宝支付</title></head><body>"
				+ "<h3>支付宝 手机网站支付</h3><p>订单号：" + req.param("WIDout_trade_no") + "</p><p>商品："
				+ req.param("goodsTitle") + "</p><p>" + req.param("WIDsubject") + "</p><p>应付金额："
				+ req.param("WIDtotal_fee") + "元</p><button>确认付款</button></body></html>");
		Handler score = req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			JsonObject o = new JsonObject();
			o.addProperty("score", u.score);
			o.addProperty("scoreExchangeUpper", 10);
			o.addProperty("scoreExchangeRatio", 100);
			return ok(o);
		};
		// PayActivity posts to ".../wisdomWanan//app/mallScore/getScoreInfo" (double slash, no .do).
		route("/app/mallScore/getScoreInfo", score);
		route("app/mallScore/getScoreInfo", score);
	}

	static Map<String, Object> okMsg(String message) {
		Map<String, Object> m = ok();
		m.put("showMessage", message);
		return m;
	}

	/** The user's cart grouped by shop (ShopCarShopBean), whole on page 1 and [] after it. */
	static Object myCart(Req req) {
		User u = req.user();
		if (u == null) {
			return fail("请先登录");
		}
		Map<String, Map<String, Object>> shops = new LinkedHashMap<String, Map<String, Object>>();
		if (req.intParam("page", 1) == 1) {
			for (Line l : cart(u)) {
				Map<String, Object> shop = shops.get(l.companyId);
				if (shop == null) {
					shop = new LinkedHashMap<String, Object>();
					shop.put("companyId", l.companyId);
					shop.put("companyName", l.companyName);
					shop.put("goods", new ArrayList<Line>());
					shops.put(l.companyId, shop);
				}
				((List<Line>) shop.get("goods")).add(l);
			}
		}
		return ok(new ArrayList<Map<String, Object>>(shops.values()));
	}

	/**
	 * The ordered goods as order lines (goodsId, mainGoodsMdf, subGoodsMdf, goodsName, pic, price, quantity,
	 * attrName, avalue, companyId, companyName), priced from data.json "goods", else from the user's cart line;
	 * null when a sub goods is unknown.
	 */
	static List<JsonObject> orderLines(User u, String mdfStr, String countStr) {
		String[] mdfs = mdfStr.split(",");
		String[] counts = countStr.split(",");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = 0; i < mdfs.length; i++) {
			JsonObject line = new JsonObject();
			JsonObject[] gs = goods(mdfs[i]);
			if (gs != null) {
				line.addProperty("goodsId", str(gs[0], "id"));
				line.addProperty("mainGoodsMdf", str(gs[0], "mainGoodsMdf"));
				line.addProperty("goodsName", str(gs[0], "goodsName"));
				line.addProperty("pic", str(gs[1], "pic"));
				line.addProperty("price", price(gs[1]));
				line.addProperty("attrName", str(gs[1], "attr_name"));
				line.addProperty("avalue", str(gs[1], "avalue"));
				line.addProperty("companyId", str(gs[0], "companyId"));
				line.addProperty("companyName", str(gs[0], "companyName"));
			} else {
				Line l = null;
				for (Line c : cart(u)) {
					if (c.subGoodsMdf.equals(mdfs[i])) {
						l = c;
					}
				}
				if (l == null) {
					return null;
				}
				line.addProperty("goodsId", l.goodsId);
				line.addProperty("mainGoodsMdf", l.mainGoodsMdf);
				line.addProperty("goodsName", l.goodsName);
				line.addProperty("pic", l.img);
				line.addProperty("price", l.goodsprice);
				line.addProperty("attrName", l.attrName);
				line.addProperty("avalue", l.gstandard);
				line.addProperty("companyId", l.companyId);
				line.addProperty("companyName", l.companyName);
			}
			line.addProperty("subGoodsMdf", mdfs[i]);
			int n;
			try {
				n = Integer.parseInt(counts[i].trim());
			} catch (RuntimeException e) {
				return null;
			}
			if (n < 1) {
				return null;
			}
			line.addProperty("quantity", n);
			out.add(line);
		}
		return out;
	}

	/** The rule in this class's comment. */
	static double freight(List<JsonObject> lines) {
		Map<String, Double> byShop = new LinkedHashMap<String, Double>();
		for (JsonObject l : lines) {
			byShop.merge(str(l, "companyId"), l.get("price").getAsDouble() * l.get("quantity").getAsInt(), Double::sum);
		}
		double fee = 0;
		for (double sum : byShop.values()) {
			if (sum < FREE_FROM) {
				fee += FREIGHT;
			}
		}
		return fee;
	}

	static Object submitOrder(Req req) {
		User u = req.user();
		if (u == null) {
			return fail("请先登录");
		}
		JsonObject address = AddressScoreApi.address(u, req.param("addressId"));
		if (address == null) {
			return fail("请选择收货地址");
		}
		String payType = req.param("payType");
		if (!payType.equals("0") && !payType.equals("1") && !payType.equals("2")) {
			return fail("请选择支付方式");
		}
		List<JsonObject> lines = orderLines(u, req.param("subGoodsMdf"), req.param("subGoodsCount"));
		if (lines == null || lines.isEmpty()) {
			return fail("商品不存在");
		}
		OrderApi.Order o = OrderApi.createMallOrder(u, address, payType, lines, freight(lines), req.param("remark"));
		List<String> ordered = Arrays.asList(req.param("subGoodsMdf").split(","));
		for (Line l : cart(u)) {
			if (ordered.contains(l.subGoodsMdf)) {
				cart(u).remove(l);
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("totalMoney", OrderApi.money(o.total));
		d.addProperty("ordernumber", o.orderNumber);
		Map<String, Object> answer = ok(d);
		answer.put("showMessage", "下单成功");
		return answer;
	}

	/** The request's user's order named by orderNo, while it is still unpaid; else null. */
	static OrderApi.Order unpaid(Req req) {
		User u = req.user();
		OrderApi.Order o = u == null ? null : OrderApi.byNumber(u, req.param("orderNo"));
		return o != null && o.status.equals("10") ? o : null;
	}
}
