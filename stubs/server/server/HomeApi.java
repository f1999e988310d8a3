/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the home tab's calls: app/ad/getAds.do, app/promotions/getSpecialActiv.do,
 * app/article/getTodayHeadLineInfo.do and app/area/getAreaByFlag.do.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home tab: ads, promotions, today's headlines, areas.
 *
 * data.json keys read here:
 *   "ads"            AdsBean items; every screen with a banner adds its own under its flag (index_top is the home's).
 *   "promotionGoods" this part's: the goods of a promotion as PanicCommodityBean items, each with the "flag" of its
 *                    promotion (rxtj = 热销推荐 on the home tab) and "act_id"; goods_name is there too for the
 *                    goods grids that bind CommodityBean.
 *   "articles"       BaseInfoBean items (plus "content" and "areaId"); the headlines are those with flag jrtt.
 *   "areas"          shared with the address picker (id, aname, nlevel, pid = the parent's id); the home reads a county's
 *                    towns, nlevel "3" with the NewAreaBean fields, whose pid is the id of the area with that "code".
 */
public class HomeApi {

	static void register() {
		route("app/ad/getAds.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject ad : list("ads")) {
				if (str(ad, "flag").equals(req.param("flag"))) {
					out.add(ad);
				}
			}
			if (req.param("flag").equals("integralMall_top")) {
				// the score shop reads its banner as data.integralMall_top
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				d.put("integralMall_top", out);
				return ok(d);
			}
			return ok(out);
		});
		route("app/promotions/getSpecialActiv.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject g : list("promotionGoods")) {
				if (str(g, "flag").equals(req.param("flag"))) {
					out.add(g);
				}
			}
			return ok(page(out, req));
		});
		route("app/article/getTodayHeadLineInfo.do", req -> {
			// "areaId " (with its space) is the home's area choice: "0" or none is the whole county; an area
			// keeps the county-wide articles and its own.
			String area = req.param("areaId ");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject a : list("articles")) {
				String at = str(a, "areaId");
				if (str(a, "flag").equals(req.param("flag"))
						&& (area.isEmpty() || area.equals("0") || at.isEmpty() || at.equals(area))) {
					a.remove("content");
					out.add(a);
				}
			}
			Collections.sort(out, (x, y) -> str(y, "create_time").compareTo(str(x, "create_time")));
			return ok(page(out, req));
		});
		route("app/area/getAreaByFlag.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			JsonObject county = find("areas", "code", req.param("flag"));
			if (county != null) {
				for (JsonObject a : list("areas")) {
					if (str(a, "pid").equals(str(county, "id"))) {
						out.add(a);
					}
				}
			}
			return ok(out);
		});
	}
}
