/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the order calls: app/order/* (lists, detail, cancel, confirm, refund, comment), the group
 * orders' ones under app/oto/, and app/goods/getMyGoodsCommList.do.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Orders: lists, details, cancel, confirm, refund, comments.
 * Status: 10 unpaid, 20 to ship, 30 to receive, 40 to comment, 50 done, 200 refund asked, 400 cancelled.
 * The app's calls move an order 10→400 (cancel), 30→40 (confirm), 20→200 (refund), 40→50 (comment); what the
 * payment provider and the merchant do (10→20 paid, 20→30 shipped) only a test's call does: markPaid, ship.
 * Mall orders come from submitOrder.do (CartApi), group orders from app/oto/takeOrder.do via createGroupOrder.
 */
public class OrderApi {

	/** An order; the goods lines are the JsonObjects CartApi.orderLines makes. */
	public static class Order {
		public String id, mdf, orderNumber, userId, payMethod, orderTime, remark;
		public boolean group;
		public volatile String status = "10", payStatus = "0", transComp = "", transNumber = "", refundReason;
		public String companyId, companyName;
		public JsonObject address;
		public double freight, total;
		public final List<Line> goods = new ArrayList<Line>();

		int count() {
			int n = 0;
			for (Line l : goods) {
				n += l.quantity;
			}
			return n;
		}
	}

	public static class Line {
		public String goodsId, mainGoodsMdf, subGoodsMdf, goodsName, pic, attrName, avalue;
		public double price;
		public int quantity;
	}

	/** Orders by user id, newest first. */
	public static final Map<String, List<Order>> orders = new ConcurrentHashMap<String, List<Order>>();
	/** Goods comments made through orderComment.do, newest first (CommodityCommentBean field names). */
	public static final List<JsonObject> comments = new CopyOnWriteArrayList<JsonObject>();

	public static List<Order> orders(User u) {
		return orders.computeIfAbsent(u.id, k -> new CopyOnWriteArrayList<Order>());
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	private static Order newOrder(User u, JsonObject address, String payType) {
		Order o = new Order();
		o.id = newId();
		o.mdf = "OM" + o.id;
		o.orderNumber = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
		o.userId = u.id;
		o.payMethod = payType;
		o.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		o.address = address;
		return o;
	}

	/** A mall order of the given lines (see CartApi.orderLines), unpaid. */
	static Order createMallOrder(User u, JsonObject address, String payType, List<JsonObject> lines, double freight,
			String remark) {
		Order o = newOrder(u, address, payType);
		o.remark = remark;
		o.companyId = str(lines.get(0), "companyId");
		o.companyName = str(lines.get(0), "companyName");
		double sum = 0;
		for (JsonObject j : lines) {
			Line l = new Line();
			l.goodsId = str(j, "goodsId");
			l.mainGoodsMdf = str(j, "mainGoodsMdf");
			l.subGoodsMdf = str(j, "subGoodsMdf");
			l.goodsName = str(j, "goodsName");
			l.pic = str(j, "pic");
			l.attrName = str(j, "attrName");
			l.avalue = str(j, "avalue");
			l.price = j.get("price").getAsDouble();
			l.quantity = j.get("quantity").getAsInt();
			sum += l.price * l.quantity;
			o.goods.add(l);
		}
		o.freight = freight;
		o.total = Math.round((sum + freight) * 100) / 100.0;
		orders(u).add(0, o);
		return o;
	}

	/** As submitOrder.do does it (for a test): a mall order of sub goods "mdf1,mdf2" in counts "n1,n2". */
	public static Order createMallOrder(User u, JsonObject address, String payType, String subGoodsMdf,
			String subGoodsCount) {
		List<JsonObject> lines = CartApi.orderLines(u, subGoodsMdf, subGoodsCount);
		return createMallOrder(u, address, payType, lines, CartApi.freight(lines), "");
	}

	/**
	 * For app/oto/takeOrder.do: a group order of one goods, unpaid, free of freight. address is the
	 * ReceiptAddressBean-shaped object (name, cellphone, areaValue, address); payType "0" Alipay, "1" WeChat.
	 * The answer's orderNumber and total (money(total)) are takeOrder.do's ordernumber and totalMoney.
	 */
	public static Order createGroupOrder(User u, JsonObject address, String payType, String goodsMdf,
			String goodsName, String pic, String shopName, double price, int quantity) {
		Order o = newOrder(u, address, payType);
		o.group = true;
		o.companyName = shopName;
		Line l = new Line();
		l.mainGoodsMdf = goodsMdf;
		l.subGoodsMdf = goodsMdf;
		l.goodsName = goodsName;
		l.pic = pic;
		l.price = price;
		l.quantity = quantity;
		l.attrName = "";
		l.avalue = "";
		o.goods.add(l);
		o.total = Math.round(price * quantity * 100) / 100.0;
		orders(u).add(0, o);
		return o;
	}

	public static Order byNumber(User u, String orderNumber) {
		for (Order o : orders(u)) {
			if (o.orderNumber.equals(orderNumber)) {
				return o;
			}
		}
		return null;
	}

	static Order byMdf(User u, String mdf) {
		for (Order o : orders(u)) {
			if (o.mdf.equals(mdf)) {
				return o;
			}
		}
		return null;
	}

	static Order byId(User u, String id) {
		for (Order o : orders(u)) {
			if (o.id.equals(id)) {
				return o;
			}
		}
		return null;
	}

	/** The payment provider's notice (a test's call): the unpaid order becomes paid, to be shipped. */
	public static void markPaid(Order o) {
		o.payStatus = "2";
		o.status = "20";
	}

	/** The merchant ships the paid order (a test's call). */
	public static void ship(Order o, String transComp, String transNumber) {
		o.transComp = transComp;
		o.transNumber = transNumber;
		o.status = "30";
	}

	/** Comments posted on the goods whose mainGoodsMdf is given, newest first (for goodsDetailComment.do). */
	public static List<JsonObject> goodsComments(String mainGoodsMdf) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject c : comments) {
			if (str(c, "mainGoodsMdf").equals(mainGoodsMdf)) {
				out.add(c);
			}
		}
		return out;
	}

	static void register() {
		route("app/order/myOrder.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			String status = req.param("status");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Order o : orders(u)) {
				if (!o.group && (status.isEmpty() || status.equals(o.status)
						|| status.equals("200") && o.status.startsWith("2") && o.status.length() == 3)) {
					rows.add(row(o));
				}
			}
			return ok(page(rows, req));
		});
		route("app/order/orderDetail.do", req -> detail(req, byMdf(req.user(), req.param("orderMdf"))));
		route("app/oto/getOrderDetail.do", req -> detail(req, byId(req.user(), req.param("orderId"))));
		Handler cancel = req -> {
			Order o = order(req);
			if (o == null) {
				return fail("订单不存在");
			}
			// Unpaid orders, and cash-on-delivery ones not yet shipped, can be cancelled.
			if (!o.status.equals("10") && !(o.status.equals("20") && o.payMethod.equals("2"))) {
				return fail("该订单不能取消");
			}
			o.status = "400";
			return okMsg("订单已取消");
		};
		route("app/order/cancleOrder.do", cancel);
		route("app/oto/cancleOrder.do", cancel);
		Handler confirm = req -> {
			Order o = order(req);
			if (o == null) {
				return fail("订单不存在");
			}
			if (!o.status.equals("30")) {
				return fail("订单尚未发货");
			}
			o.status = "40";
			return okMsg("确认收货成功");
		};
		route("app/order/confirmReceipt.do", confirm);
		route("app/oto/confirmReceipt.do", confirm);
		Handler refund = req -> {
			Order o = order(req);
			if (o == null) {
				return fail("订单不存在");
			}
			if (!o.status.equals("20") && !o.status.equals("30")) {
				return fail("该订单不能申请退款");
			}
			if (req.param("reason").trim().isEmpty()) {
				return fail("请输入退款理由");
			}
			o.refundReason = req.param("reason");
			o.status = "200";
			return okMsg("退款申请已提交");
		};
		route("app/order/applyRefund.do", refund);
		route("app/oto/applyRefund.do", refund);
		route("app/order/orderComment.do", OrderApi::comment);
		route("app/goods/getMyGoodsCommList.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			List<JsonObject> mine = new ArrayList<JsonObject>();
			for (JsonObject c : comments) {
				if (str(c, "userId").equals(u.id)) {
					mine.add(c);
				}
			}
			return ok(page(mine, req));
		});
	}

	static Map<String, Object> okMsg(String message) {
		Map<String, Object> m = ok();
		m.put("showMessage", message);
		return m;
	}

	/** The request's user's order named by mainOrderMdf (or orderId for the oto calls). */
	static Order order(Req req) {
		User u = req.user();
		if (u == null) {
			return null;
		}
		Order o = byMdf(u, req.param("mainOrderMdf"));
		return o == null && !req.param("orderId").isEmpty() ? byId(u, req.param("orderId")) : o;
	}

	/** A list row (OrderBean): one per order, showing its first goods. */
	static Map<String, Object> row(Order o) {
		Line first = o.goods.get(0);
		StringBuilder goodsMdf = new StringBuilder();
		for (Line l : o.goods) {
			goodsMdf.append(goodsMdf.length() == 0 ? "" : ",").append(l.mainGoodsMdf);
		}
		Map<String, Object> r = new java.util.LinkedHashMap<String, Object>();
		r.put("id", o.id);
		r.put("mdf", o.mdf);
		r.put("goodsMdf", goodsMdf.toString());
		r.put("goodsName", first.goodsName);
		r.put("goodsPictur", first.pic);
		r.put("price", money(first.price));
		r.put("goodscount", String.valueOf(o.count()));
		r.put("attrName", first.attrName);
		r.put("attrValue", first.avalue);
		r.put("companyName", o.companyName);
		r.put("order_number", o.orderNumber);
		r.put("order_type", o.group ? "1" : "0");
		r.put("totalprice", o.total);
		r.put("totalmoney", o.total);
		r.put("first_money", 0);
		r.put("trans_method", "1");
		r.put("order_time", o.orderTime);
		r.put("trans_number", o.transNumber);
		r.put("status", o.status);
		r.put("pay_method", o.payMethod);
		r.put("pay_status", o.payStatus);
		return r;
	}

	/** OrderDetailBean; for a group order also the flat goods keys the app reads. */
	static Object detail(Req req, Order o) {
		if (req.user() == null) {
			return fail("请先登录");
		}
		if (o == null) {
			return fail("订单不存在");
		}
		JsonObject d = new JsonObject();
		d.addProperty("ordermdf", o.mdf);
		d.addProperty("status", o.status);
		d.addProperty("order_number", o.orderNumber);
		d.addProperty("trans_method", "1");
		d.addProperty("order_time", o.orderTime);
		d.addProperty("pay_method", o.payMethod);
		d.addProperty("pay_status", o.payStatus);
		d.addProperty("total_money", money(o.total));
		d.addProperty("trans_number", o.transNumber);
		d.addProperty("trans_comp", o.transComp);
		d.addProperty("name", str(o.address, "name"));
		d.addProperty("cellphone", str(o.address, "cellphone"));
		d.addProperty("order_address", str(o.address, "areaValue"));
		d.addProperty("detail_address", str(o.address, "areaValue").replace(",", "") + str(o.address, "address"));
		d.addProperty("pay_rate", "");
		d.addProperty("shopmdf", o.companyId == null ? "" : o.companyId);
		d.addProperty("shopname", o.companyName);
		d.addProperty("express_money", o.freight == 0 ? "0" : money(o.freight));
		d.addProperty("use_scores", "0");
		d.addProperty("voucher_title", "");
		JsonArray goods = new JsonArray();
		for (Line l : o.goods) {
			JsonObject g = new JsonObject();
			g.addProperty("attr_name", l.attrName);
			g.addProperty("goodsname", l.goodsName);
			g.addProperty("subgoodsmdf", l.subGoodsMdf);
			g.addProperty("avalue", l.avalue);
			g.addProperty("pic_url", l.pic);
			g.addProperty("subtotal", money(l.price * l.quantity));
			g.addProperty("subOrderid", o.id + "-" + goods.size());
			g.addProperty("price", money(l.price));
			g.addProperty("quantity", String.valueOf(l.quantity));
			goods.add(g);
		}
		d.add("goods", goods);
		if (o.group) {
			JsonObject g = goods.get(0).getAsJsonObject();
			for (String k : new String[] { "quantity", "goodsname", "price", "subtotal", "pic_url" }) {
				d.add(k, g.get(k));
			}
		}
		return ok(d);
	}

	/** orderComment.do: one comment per goods of commentJson, photos img0..; the order is then done. */
	static Object comment(Req req) {
		User u = req.user();
		if (u == null) {
			return fail("请先登录");
		}
		JsonObject json;
		try {
			json = JsonParser.parseString(req.param("commentJson")).getAsJsonObject();
		} catch (RuntimeException e) {
			return fail("评价内容有误");
		}
		Order o = byMdf(u, str(json, "orderMdf"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (!o.status.equals("40")) {
			return fail("该订单不能评价");
		}
		StringBuilder pics = new StringBuilder();
		for (int i = 0; req.files.containsKey("img" + i); i++) {
			pics.append(pics.length() == 0 ? "" : ",").append(Images.keep(req.files.get("img" + i)));
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (com.google.gson.JsonElement e : json.getAsJsonArray("commentList")) {
			JsonObject item = e.getAsJsonObject();
			Line line = null;
			for (Line l : o.goods) {
				if (l.mainGoodsMdf.equals(str(item, "goodsMdf"))) {
					line = l;
				}
			}
			if (line == null) {
				continue;
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", newId());
			c.addProperty("goodId", line.goodsId);
			c.addProperty("goodsName", line.goodsName);
			c.addProperty("mainGoodsMdf", line.mainGoodsMdf);
			c.addProperty("userId", u.id);
			String name = u.nickname == null || u.nickname.isEmpty() ? u.phone : u.nickname;
			c.addProperty("userName", name);
			c.addProperty("username", name);
			c.addProperty("head_url", u.headImg);
			c.addProperty("isAno", req.param("isAno"));
			c.addProperty("is_ano", req.param("isAno"));
			c.addProperty("commTime", time);
			c.addProperty("comment_time", time);
			c.addProperty("content", str(item, "content"));
			c.addProperty("score", str(item, "score"));
			c.addProperty("grade", str(item, "score"));
			c.addProperty("avalue", line.avalue);
			c.addProperty("pic", pics.toString());
			c.addProperty("imgs", pics.toString());
			comments.add(0, c);
		}
		o.status = "50";
		return okMsg("评价成功");
	}
}
