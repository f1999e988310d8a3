/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers the account calls: app/user/retrievePassword.do, getUserInfo.do, editUserInfo.do, saveAvatar.do,
 * user_protocol.do and app/appcenter/commitFeedback.do.
 */
package server;

import static server.StubServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Account: password reset, user info, nickname, avatar, feedback, the user agreement. */
public class AccountApi {

	/** Feedback as commitFeedback.do got it: the form fields, plus "userId" when a user sent it. */
	public static final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();

	static void register() {
		route("app/user/retrievePassword.do", req -> {
			String phone = req.param("username");
			String code = codes.get(phone + "/30");
			if (code == null || !code.equals(req.param("regCode"))) {
				return fail("验证码错误");
			}
			User u = usersByPhone.get(phone);
			if (u == null) {
				return fail("该手机号未注册");
			}
			u.md5 = req.param("password").toLowerCase();
			codes.remove(phone + "/30");
			return message(ok(""), "重置成功");
		});
		route("app/user/getUserInfo.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("sex", 0);
			d.put("score", u.score);
			d.put("collectCount", InfoApi.collections(u.id).size());
			d.put("voucherCount", 0);
			d.put("name", "");
			d.put("phone", u.phone);
			d.put("nickname", u.nickname == null ? "" : u.nickname);
			d.put("email", "");
			d.put("username", u.phone);
			d.put("head_img", u.headImg);
			d.put("isResume", "0");
			return ok(d);
		});
		route("app/user/editUserInfo.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			u.nickname = req.param("nickname");
			return message(ok(""), "修改成功");
		});
		route("app/user/saveAvatar.do", req -> {
			User u = req.user();
			if (u == null) {
				return fail("请先登录");
			}
			if (req.files.isEmpty()) {
				return fail("请选择头像");
			}
			// the app names the file part by its local path, so any part name is taken
			u.headImg = Images.keep(req.files.values().iterator().next());
			return message(ok(""), "头像上传成功");
		});
		route("app/appcenter/commitFeedback.do", req -> {
			if (req.param("content").isEmpty()) {
				return fail("请输入反馈内容");
			}
			Map<String, String> f = new LinkedHashMap<String, String>(req.params);
			User u = req.user();
			if (u != null) {
				f.put("userId", u.id);
			}
			synchronized (feedback) {
				feedback.add(f);
			}
			return message(ok(""), "提交成功,感谢您的反馈");
		});
		route("app/user/user_protocol.do", req -> "<html><head><meta charset=\"utf-8\"><title>用户使用手册</title></head><body>"
				+ "<h3>智慧万安用户使用手册</h3>"
				+ "<p>一、注册用户须使用本人手机号码，并妥善保管账号和密码。</p>"
				+ "<p>二、用户在本平台发布的评论、反馈等内容须真实合法，不得侵犯他人权益。</p>"
				+ "<p>三、平台依法保护用户的个人信息，未经用户同意不向第三方提供。</p>"
				+ "<p>四、用户注册即表示同意本手册的全部内容。</p>"
				+ "</body></html>");
	}

	static Map<String, Object> message(Map<String, Object> answer, String message) {
		answer.put("showMessage", message);
		return answer;
	}
}
