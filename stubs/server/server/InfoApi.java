/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers app/appcenter/baseinfo.do, app/article/articleDetail.do, app/job/getRecruitInfo.do and
 * app/collection/collect.do.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * About us, article detail, recruitment detail, collect.
 *
 * data.json keys read here: "baseinfo" (one object: phone, weixin, weibo, qrcode, copyright), "articles",
 * "recruitments". Collections are kept here per user; the screens that show a collected state or list the
 * collections read them through isCollected() and collections().
 */
public class InfoApi {

	/** One collection of a user: what (collectType: 10 article, 20 goods, 50 recruitment, 60 shop, 80 group) and which. */
	public static class Collected {
		public final String id = newId();
		public final String collectType;
		public final String linkId;
		public final String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		Collected(String collectType, String linkId) {
			this.collectType = collectType;
			this.linkId = linkId;
		}
	}

	private static final Map<String, List<Collected>> collections = new ConcurrentHashMap<String, List<Collected>>();

	/** A user's collections, oldest first; the list itself (synchronize on it to change it, e.g. to remove one). */
	public static List<Collected> collections(String userId) {
		return collections.computeIfAbsent(userId, k -> new ArrayList<Collected>());
	}

	/** Whether the user (null: nobody logged in) has collected linkId under collectType. */
	public static boolean isCollected(User u, String collectType, String linkId) {
		return u != null && collected(u.id, collectType, linkId) != null;
	}

	private static Collected collected(String userId, String collectType, String linkId) {
		List<Collected> l = collections(userId);
		synchronized (l) {
			for (Collected c : l) {
				if (c.collectType.equals(collectType) && c.linkId.equals(linkId)) {
					return c;
				}
			}
		}
		return null;
	}

	static void register() {
		route("app/appcenter/baseinfo.do", req -> ok(data.get("baseinfo")));
		route("app/article/articleDetail.do", req -> {
			JsonObject a = find("articles", req.param("id"));
			if (a == null) {
				return fail("该资讯不存在");
			}
			a.addProperty("isCollect", isCollected(req.user(), "10", req.param("id")) ? "1" : "0");
			return ok(a);
		});
		route("app/job/getRecruitInfo.do", req -> {
			JsonObject r = find("recruitments", req.param("id"));
			if (r == null) {
				return fail("该招聘信息不存在");
			}
			r.addProperty("isCollect", isCollected(req.user(), "50", req.param("id")) ? "1" : "0");
			return ok(r);
		});
		route("app/collection/collect.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			List<Collected> l = collections(u.id);
			Map<String, Object> answer = ok();
			synchronized (l) {
				Collected c = collected(u.id, req.param("collectType"), req.param("linkId"));
				if (c == null) {
					l.add(new Collected(req.param("collectType"), req.param("linkId")));
					answer.put("showMessage", "收藏成功");
				} else {
					l.remove(c);
					answer.put("showMessage", "取消收藏成功");
				}
			}
			return answer;
		});
	}
}
