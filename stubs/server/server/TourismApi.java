/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the tourism calls: app/hotSpots/*, app/route/*, app/agency/* and app/tips/*.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Tourism and travel. */
public class TourismApi {

	static void register() {
		// 景点: TourismListActivity (ViewSpotBean) and InfoListActivity / its search (NewCompanyBean, classifyFlag=lvyou.jingdian)
		route("app/hotSpots/getHotSpotsListByPage.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject s : list("spots")) {
				if (inArea(s, req) && matches(req, str(s, "title"), str(s, "littleTitle"))) {
					out.add(asCompany(s, "title", "picUrl", "content"));
				}
			}
			return ok(page(out, req));
		});
		// also CompanyDetailActivity with flag 2 (NewGroupCommodityBean)
		route("app/hotSpots/queryHotSpotsById.do", req -> {
			JsonObject s = find("spots", req.param("id"));
			return s == null ? fail("景点不存在") : ok(asCompany(s, "title", "picUrl", "content"));
		});
		route("app/route/getRouteListByPage.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : list("routes")) {
				r.remove("schedules");
				out.add(r);
			}
			return ok(page(out, req));
		});
		// data: the route's own fields (commFiles), travelRoute, and one scheduleModel per day with its spots
		route("app/route/queryRouteById.do", req -> {
			JsonObject r = find("routes", req.param("id"));
			if (r == null) {
				return fail("线路不存在");
			}
			JsonArray models = new JsonArray();
			for (JsonElement e : r.remove("schedules").getAsJsonArray()) {
				JsonObject day = e.getAsJsonObject();
				JsonArray spots = new JsonArray();
				for (JsonElement id : day.remove("spots").getAsJsonArray()) {
					JsonObject s = find("spots", id.getAsString());
					JsonObject spot = new JsonObject();
					spot.addProperty("id", str(s, "id"));
					spot.addProperty("spotName", str(s, "title"));
					spot.addProperty("picUrl", str(s, "picUrl"));
					spots.add(spot);
				}
				JsonObject model = new JsonObject();
				model.add("schedule", day);
				model.add("spots", spots);
				models.add(model);
			}
			JsonObject data = r.deepCopy();
			data.add("travelRoute", r);
			data.add("scheduleModels", models);
			return ok(data);
		});
		// 旅行社 (type 20) and 农家乐 (type 10): no type from TourismListActivity means all of them
		route("app/agency/getAgencyListByAppPage.do", req -> {
			String type = req.param("type");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject a : list("agencies")) {
				if ((type.isEmpty() || type.equals(str(a, "type"))) && matches(req, str(a, "title"), str(a, "address"))) {
					a.remove("content");
					out.add(asCompany(a, "title", "picUrl", ""));
				}
			}
			return ok(page(out, req));
		});
		// TravelAgencyDetailActivity (TravelAgencyBean + content) and CompanyDetailActivity with flag 1
		route("app/agency/queryAgencyById.do", req -> {
			JsonObject a = find("agencies", req.param("id"));
			return a == null ? fail("旅行社不存在") : ok(asCompany(a, "title", "picUrl", "content"));
		});
		route("app/tips/getTipsListByAppPage.do", req -> {
			List<JsonObject> out = list("tips");
			for (JsonObject t : out) {
				t.remove("page");
			}
			return ok(page(out, req));
		});
		// the page a tip's link_url opens in the web view
		route("app/tips/page.do", req -> {
			JsonObject t = find("tips", req.param("id"));
			return "<html><body>" + (t == null ? "<p>页面不存在</p>" : str(t, "page")) + "</body></html>";
		});
	}

	/** "areaId " (the key as the app sends it) filters by areaCode; "0" or none is every area. */
	private static boolean inArea(JsonObject o, Req req) {
		String area = req.param("areaId ").trim();
		return area.isEmpty() || area.equals("0") || area.equals(str(o, "areaCode"));
	}

	/** The search screen's keyword, if any, in one of the texts. */
	private static boolean matches(Req req, String... texts) {
		String keyword = req.param("keyword").trim();
		if (keyword.isEmpty()) {
			return true;
		}
		for (String t : texts) {
			if (t.contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The item with, besides its own fields, the shop fields that the shop screens read from the same answers
	 * (NewCompanyBean in InfoListActivity, NewGroupCommodityBean in CompanyDetailActivity).
	 */
	private static JsonObject asCompany(JsonObject o, String name, String pic, String description) {
		o.addProperty("shopName", str(o, name));
		o.addProperty("logoPic", str(o, pic));
		o.addProperty("resUrl", str(o, pic));
		if (!description.isEmpty()) {
			o.addProperty("description", str(o, description));
		}
		if (!o.has("distance")) {
			o.addProperty("distance", "");
		}
		if (o.has("comment")) {
			o.addProperty("commentCount", String.valueOf(o.get("comment").getAsJsonArray().size()));
		} else {
			o.add("comment", new JsonArray());
			o.addProperty("commentCount", "0");
		}
		return o;
	}
}
