/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the house and job calls: app/house/* (and each house's detail page), app/job/* and
 * app/comm/getEnumList.do.
 */
package server;

import static server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Houses, jobs and resumes. Catalogue: "houseClassifys" (parent = the id asked for), "houses" (each
 * with its detail page's address in "detail", served here),
 * "recruitments", "jobWanted", "jobClassifys" (pid, ftype 10 industry / 20 job), "enums" (jobSalary, workTime).
 * Per user: one resume; published job-wanted posts and applications to recruitments are kept here too.
 * Code tables follow the app: sex "0" 女 / "1" 男, highestDegree 10..70, dates yyyy-MM-dd.
 */
public class JobsApi {

	/** Each user's resume (UserResumeBean fields), by user id. */
	static final Map<String, JsonObject> resumes = new ConcurrentHashMap<String, JsonObject>();
	/** Job-wanted posts (WorkBean list fields plus WorkJobWantBean detail fields), newest last. */
	static final List<JsonObject> wanted = new ArrayList<JsonObject>();
	/** Applications: recruitId, userId and the resume sent. */
	static final List<JsonObject> applications = new ArrayList<JsonObject>();

	static void register() {
		wanted.addAll(list("jobWanted"));

		route("app/house/houseClassifyList.do", req -> ok(NewsApi.children("houseClassifys", req.param("id"))));

		route("app/house/articleHouseList.do", req -> {
			String type = req.param("type");
			String keyword = req.param("keyword").trim();
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject h : list("houses")) {
				if ((type.isEmpty() || type.equals(str(h, "classifyId")))
						&& (keyword.isEmpty() || str(h, "title").contains(keyword) || str(h, "address").contains(keyword))) {
					out.add(h);
				}
			}
			return ok(page(out, req));
		});

		route("app/house/articleHouseDetail.do", req -> {
			JsonObject h = find("houses", req.param("id"));
			return h == null ? fail("房源不存在") : ok(h);
		});

		// each house's detail page, at the address its "detail" gives: the house's description as a small HTML page
		for (JsonObject h : list("houses")) {
			route(str(h, "detail").replaceFirst(".*/wisdomWanan/", ""), req -> "<html><body><h3>" + str(h, "title")
					+ "</h3><p>" + str(h, "intro") + "</p></body></html>");
		}

		route("app/job/getRecruitJobList.do", req -> {
			String keyword = req.param("keyword").trim();
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject r : list("recruitments")) {
				if (keyword.isEmpty() || str(r, "job_name").contains(keyword) || str(r, "company_name").contains(keyword)) {
					out.add(r);
				}
			}
			return ok(page(out, req));
		});

		route("app/job/getWantedJobList.do", req -> {
			String keyword = req.param("keyword").trim();
			List<JsonObject> out = new ArrayList<JsonObject>();
			synchronized (wanted) {
				for (int i = wanted.size() - 1; i >= 0; i--) {
					JsonObject w = wanted.get(i);
					if (keyword.isEmpty() || str(w, "resume_name").contains(keyword) || str(w, "user_name").contains(keyword)) {
						out.add(w);
					}
				}
			}
			return ok(page(out, req));
		});

		route("app/job/getWantedInfo.do", req -> {
			String id = req.params.containsKey("id") ? req.param("id") : req.param("resumeId");
			synchronized (wanted) {
				for (JsonObject w : wanted) {
					if (str(w, "resume_id").equals(id)) {
						return ok(w);
					}
				}
			}
			return fail("求职信息不存在");
		});

		route("app/job/getJobClassifyList.do", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : list("jobClassifys")) {
				if (str(c, "pid").equals(req.param("pid")) && str(c, "ftype").equals(req.param("ftype"))) {
					out.add(c);
				}
			}
			return ok(page(out, req));
		});

		route("app/comm/getEnumList.do", req -> {
			JsonElement e = data.getAsJsonObject("enums").get(req.param("type"));
			return ok(e == null ? new JsonArray() : e);
		});

		route("app/job/getResume.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			return ok(resumes.get(u.id));
		});

		route("app/job/sendResume.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			String check = check(req);
			if (check != null) {
				return fail(check);
			}
			saveResume(u, req);
			return message("简历保存成功");
		});

		route("app/job/sendResumeWanted.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			String check = req.param("resumeName").trim().isEmpty() ? "请输入求职信息标题" : check(req);
			if (check != null) {
				return fail(check);
			}
			JsonObject r = saveResume(u, req);
			JsonObject w = wantedPost(u, r, req.param("resumeName"));
			synchronized (wanted) {
				wanted.add(w);
			}
			return message("发布成功");
		});

		route("app/job/sendResumeSend.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			if (find("recruitments", "recruit_id", req.param("recruitId")) == null) {
				return fail("职位不存在");
			}
			String check = check(req);
			if (check != null) {
				return fail(check);
			}
			apply(u, req.param("recruitId"), saveResume(u, req));
			return message("投递成功");
		});

		route("app/job/sendResumeSendFast.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			if (find("recruitments", "recruit_id", req.param("recruitId")) == null) {
				return fail("职位不存在");
			}
			JsonObject r = resumes.get(u.id);
			if (r == null) {
				return fail("请先完善简历");
			}
			apply(u, req.param("recruitId"), r);
			return message("投递成功");
		});
	}

	private static Map<String, Object> message(String text) {
		Map<String, Object> m = ok();
		m.put("showMessage", text);
		return m;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The first missing resume field, as the app names it, or null. */
	private static String check(Req req) {
		String[][] need = { { "relName", "请输入姓名" }, { "sex", "请选择性别" }, { "phone", "请输入手机号" },
				{ "birthDay", "请选择出生年月" }, { "nowAreaId", "请选择现居住地" }, { "workTime", "请选择工作年限" },
				{ "wantAreaId", "请选择期望地点" }, { "jobId", "请选择期望工作" }, { "industryId", "请选择期望行业" },
				{ "jobSalary", "请选择期望薪资" }, { "highestDegree", "请选择学历" }, { "schoolName", "请输入毕业学校" },
				{ "major", "请输入专业" }, { "gradTime", "请选择毕业时间" }, { "workExperience", "请填写工作经历" },
				{ "workExp", "请输入工作经验" }, { "projectExp", "请输入项目经验" } };
		for (String[] n : need) {
			if (req.param(n[0]).trim().isEmpty()) {
				return n[1];
			}
		}
		return null;
	}

	/** Creates or updates the user's resume from the 17 fields the forms send. */
	private static JsonObject saveResume(User u, Req req) {
		JsonObject old = resumes.get(u.id);
		JsonObject r = new JsonObject();
		String id = old != null ? str(old, "resumeId") : newId();
		r.addProperty("resumeId", id);
		r.addProperty("resumeName", req.params.containsKey("resumeName") ? req.param("resumeName")
				: old != null ? str(old, "resumeName") : "");
		for (String f : new String[] { "relName", "sex", "phone", "birthDay", "nowAreaId", "workTime", "wantAreaId",
				"jobId", "industryId", "jobSalary", "highestDegree", "schoolName", "major", "gradTime", "workExp",
				"projectExp" }) {
			r.addProperty(f, req.param(f));
		}
		r.addProperty("nowAreaValue", areaValue(req.param("nowAreaId")));
		r.addProperty("wantAreaValue", areaValue(req.param("wantAreaId")));
		r.addProperty("jobValue", cname("jobClassifys", req.param("jobId")));
		r.addProperty("industryValue", cname("jobClassifys", req.param("industryId")));
		r.addProperty("jobSalaryValue", enumValue("jobSalary", req.param("jobSalary")));
		r.addProperty("workTimeValue", enumValue("workTime", req.param("workTime")));
		r.addProperty("createTime", old != null ? str(old, "createTime") : today());
		JsonArray exps = new JsonArray();
		for (JsonElement e : JsonParser.parseString(req.param("workExperience")).getAsJsonArray()) {
			JsonObject x = e.getAsJsonObject();
			x.addProperty("id", newId());
			x.addProperty("wantId", id);
			exps.add(x);
		}
		r.add("workExperience", exps);
		resumes.put(u.id, r);
		return r;
	}

	/** A job-wanted post from a resume: the list row's fields and the detail screen's. */
	private static JsonObject wantedPost(User u, JsonObject r, String title) {
		String id = newId();
		int degree = Integer.parseInt(str(r, "highestDegree"));
		JsonObject w = new JsonObject();
		w.addProperty("resume_id", id);
		w.addProperty("resume_name", title);
		w.addProperty("user_id", u.id);
		w.addProperty("user_name", str(r, "relName"));
		w.addProperty("sex", Integer.parseInt(str(r, "sex")));
		w.addProperty("birth_day", str(r, "birthDay"));
		w.addProperty("phone", str(r, "phone"));
		w.addProperty("job_salary", str(r, "jobSalaryValue"));
		w.addProperty("want_area_value", str(r, "wantAreaValue"));
		w.addProperty("now_area_value", str(r, "nowAreaValue"));
		w.addProperty("now_area_id", str(r, "nowAreaId"));
		w.addProperty("now_address", str(r, "nowAreaValue"));
		w.addProperty("highest_degree", degree);
		w.addProperty("work_time", str(r, "workTimeValue"));
		w.addProperty("update_time", today());
		JsonObject info = new JsonObject();
		info.addProperty("want_id", id);
		info.addProperty("resume_id", id);
		info.addProperty("job_id", str(r, "jobId"));
		info.addProperty("job_value", str(r, "jobValue"));
		info.addProperty("industry_id", str(r, "industryId"));
		info.addProperty("industry_vlaue", str(r, "industryValue"));
		info.addProperty("want_area_id", str(r, "wantAreaId"));
		info.addProperty("want_area_value", str(r, "wantAreaValue"));
		info.addProperty("job_salary", str(r, "jobSalaryValue"));
		info.addProperty("school_name", str(r, "schoolName"));
		info.addProperty("major", str(r, "major"));
		info.addProperty("grad_time", str(r, "gradTime"));
		info.addProperty("highest_degree", degree);
		info.addProperty("work_exp", str(r, "workExp"));
		info.addProperty("project_exp", str(r, "projectExp"));
		w.add("wantInfo", info);
		w.add("workExps", r.get("workExperience").deepCopy());
		return w;
	}

	private static void apply(User u, String recruitId, JsonObject resume) {
		JsonObject a = new JsonObject();
		a.addProperty("recruitId", recruitId);
		a.addProperty("userId", u.id);
		a.add("resume", resume.deepCopy());
		synchronized (applications) {
			applications.add(a);
		}
	}

	private static String cname(String list, String id) {
		JsonObject o = find(list, id);
		return o == null ? "" : str(o, "cname");
	}

	private static String enumValue(String type, String id) {
		for (JsonElement e : data.getAsJsonObject("enums").getAsJsonArray(type)) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return str(e.getAsJsonObject(), "cname");
			}
		}
		return "";
	}

	/** "prov,city,county" for an area id of data.json's "areas", as the app's address picker writes it. */
	static String areaValue(String id) {
		String out = "";
		JsonObject a = find("areas", id);
		for (int i = 0; a != null && i < 5; i++) {
			out = out.isEmpty() ? str(a, "aname") : str(a, "aname") + "," + out;
			String parent = "";
			for (String f : new String[] { "pid", "parentId", "parent_id", "parent" }) {
				if (parent.isEmpty()) {
					parent = str(a, f);
				}
			}
			a = parent.isEmpty() ? null : find("areas", parent);
		}
		return out;
	}

	// ---- for tests ----

	/** The user's saved resume, or null. */
	public static JsonObject resumeOf(String userId) {
		return resumes.get(userId);
	}

	/** The resumes sent to a recruitment. */
	public static List<JsonObject> applicationsTo(String recruitId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		synchronized (applications) {
			for (JsonObject a : applications) {
				if (str(a, "recruitId").equals(recruitId)) {
					out.add(a.getAsJsonObject("resume"));
				}
			}
		}
		return out;
	}
}
