/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the personal lists' calls: app/msg/*, app/collection/getCollectionList.do and
 * removeCollection.do, app/tools/listTools.do.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Personal lists: messages, collections, tools. */
public class PersonalApi {

	static void register() {
		route("app/msg/broadlist.do", req -> ok(page(messages(), req)));
		route("app/msg/broadcast.do", req -> {
			JsonObject m = find("messages", req.param("id"));
			return m == null ? fail("消息不存在") : ok(m);
		});
		route("app/msg/msgList.do", req -> {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>站内消息</title></head><body>");
			for (JsonObject m : messages()) {
				html.append("<div class=\"msg\"><h4>").append(str(m, "title")).append("</h4><p>")
						.append(str(m, "create_time")).append("</p><p>").append(str(m, "content")).append("</p></div>");
			}
			return html.append("</body></html>").toString();
		});
		route("app/collection/getCollectionList.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			String type = req.param("collectType");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			List<InfoApi.Collected> all = InfoApi.collections(u.id);
			synchronized (all) {
				all = new ArrayList<InfoApi.Collected>(all);
			}
			Collections.reverse(all);
			for (InfoApi.Collected c : all) {
				if (type.equals(c.collectType)) {
					Map<String, Object> row = row(c);
					if (row != null) {
						out.add(row);
					}
				}
			}
			return ok(page(out, req));
		});
		route("app/collection/removeCollection.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			List<String> ids = Arrays.asList(req.param("collectId").split(","));
			List<InfoApi.Collected> list = InfoApi.collections(u.id);
			synchronized (list) {
				list.removeIf(c -> ids.contains(c.id));
			}
			return AccountApi.message(ok(""), "删除成功");
		});
		route("app/tools/listTools.do", req -> ok(page(list("tools"), req)));
	}

	/** The broadcast messages, newest first. */
	static List<JsonObject> messages() {
		List<JsonObject> all = list("messages");
		all.sort((a, b) -> str(b, "create_time").compareTo(str(a, "create_time")));
		return all;
	}

	/** A collection as item_collect shows it, from the collected goods, shop or article; null if that is gone. */
	static Map<String, Object> row(InfoApi.Collected c) {
		String type = c.collectType;
		String linkId = c.linkId;
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("id", c.id);
		r.put("collect_type", type);
		r.put("link_id", linkId);
		r.put("collect_time", c.createTime);
		if ("20".equals(type)) {
			JsonObject g = find("goods", linkId);
			if (g == null) {
				return null;
			}
			r.put("title", str(g, "goods_name"));
			r.put("price", str(g, "price"));
			r.put("url", str(g, "pic"));
			r.put("company_name", str(g, "companyName"));
		} else if ("60".equals(type)) {
			JsonObject s = find("shops", linkId);
			if (s == null) {
				return null;
			}
			r.put("title", str(s, "shopName"));
			r.put("address", str(s, "address"));
			r.put("url", str(s, "logoPic"));
			r.put("star", s.has("score") ? (int) Double.parseDouble(str(s, "score")) : 0);
		} else if ("10".equals(type)) {
			JsonObject a = find("articles", linkId);
			if (a == null) {
				return null;
			}
			r.put("title", str(a, "title"));
			r.put("url", str(a, "pic"));
		}
		return r;
	}
}
