/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the news and info-list calls: app/article/listArtClassifys.do and listArticle.do, app/comment/*,
 * app/company/getCompanyClassFlagList.do and app/oto/otoShopList.do by class flag.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * News and info lists: article classes by flag ("articleClassifys", parent = the flag asked for),
 * articles ("articles"), article comments ("articleComments" plus what users publish), and the company class
 * flags ("companyClassFlags", parent = the flag asked for) that the info lists build their tabs from.
 */
public class NewsApi {

	/** Comments published on articles (commentType 10), newest last. */
	static final List<JsonObject> comments = new ArrayList<JsonObject>();

	static void register() {
		comments.addAll(list("articleComments"));

		route("app/article/listArtClassifys.do", req -> ok(children("articleClassifys", req.param("flag"))));

		route("app/article/listArticle.do", req -> {
			String classifyId = req.param("classifyId");
			String keyword = req.param("keyword").trim();
			String area = req.param("areaId ");
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject a : list("articles")) {
				if (!classifyId.isEmpty() && !classifyId.equals(str(a, "classifyId"))) {
					continue;
				}
				if (!keyword.isEmpty() && !str(a, "title").contains(keyword)) {
					continue;
				}
				if (!area.isEmpty() && !area.equals("0") && !str(a, "areaId").isEmpty() && !area.equals(str(a, "areaId"))) {
					continue;
				}
				out.add(a);
			}
			return ok(page(out, req));
		});

		route("app/comment/getComment.do", req -> {
			String articleId = req.param("articleId");
			List<JsonObject> out = new ArrayList<JsonObject>();
			synchronized (comments) {
				for (int i = comments.size() - 1; i >= 0; i--) {
					if (str(comments.get(i), "articleId").equals(articleId)) {
						out.add(comments.get(i));
					}
				}
			}
			return ok(page(out, req));
		});

		route("app/comment/publishComment.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			String text = req.param("comText").trim();
			if (text.isEmpty()) {
				return fail("请输入评论内容");
			}
			JsonObject article = article(req.param("articleId"));
			if (article == null) {
				return fail("文章不存在");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", newId());
			c.addProperty("articleId", req.param("articleId"));
			c.addProperty("comment_user", u.nickname != null && !u.nickname.isEmpty() ? u.nickname : u.phone);
			c.addProperty("userId", u.id);
			c.addProperty("headUrl", u.headImg);
			c.addProperty("com_text", text);
			c.addProperty("com_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			c.addProperty("likeCount", 0);
			synchronized (comments) {
				comments.add(c);
				// The article's own count goes up, so every screen reading "articles" shows it.
				article.addProperty("commentNumber", article.get("commentNumber").getAsInt() + 1);
			}
			Map<String, Object> m = ok();
			m.put("showMessage", "评论成功");
			return m;
		});

		route("app/company/getCompanyClassFlagList.do", req -> ok(children("companyClassFlags", req.param("flag"))));

		// The info lists ask otoShopList.do by a class flag (classifyFlag); the local-shop screens' calls
		// (by classifyId, without classifyFlag) go on to the shops' own answer registered before this.
		Handler shops = routes.get("app/oto/otoShopList.do");
		route("app/oto/otoShopList.do", req -> shops != null && !req.params.containsKey("classifyFlag") ? shops.handle(req)
				: ok(page(companies(req), req)));
	}

	/** The shops of a class flag ("shops" items with that classifyFlag), keyword and area as sent. */
	static List<JsonObject> companies(Req req) {
		String flag = req.param("classifyFlag");
		String keyword = req.param("keyword").trim();
		String area = req.param("areaId ");
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject s : list("shops")) {
			if (!s.has("classifyFlag") || !flag.isEmpty() && !flag.equals(str(s, "classifyFlag"))
					|| !keyword.isEmpty() && !str(s, "shopName").contains(keyword)
					|| !area.isEmpty() && !area.equals("0") && !str(s, "areaId").isEmpty() && !area.equals(str(s, "areaId"))) {
				continue;
			}
			JsonObject c = new JsonObject();
			for (String f : new String[] { "id", "shopName", "phone", "logoPic", "address", "score", "isIndex" }) {
				c.addProperty(f, str(s, f));
			}
			c.addProperty("distance", "");
			out.add(c);
		}
		return out;
	}

	/** The items of a data.json list whose "parent" is the given flag. */
	static List<JsonObject> children(String name, String flag) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list(name)) {
			if (str(o, "parent").equals(flag)) {
				out.add(o);
			}
		}
		return out;
	}

	/** The article itself in data.json (not a copy), or null. */
	static JsonObject article(String id) {
		for (JsonElement e : data.getAsJsonArray("articles")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The comments users published on an article, for tests. */
	public static List<JsonObject> commentsOf(String articleId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		synchronized (comments) {
			for (JsonObject c : comments) {
				if (str(c, "articleId").equals(articleId)) {
					out.add(c);
				}
			}
		}
		return out;
	}
}
