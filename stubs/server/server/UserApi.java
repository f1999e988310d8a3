/*
 * Part of the stand-in for the app's backend server (see StubServer), which cannot be had here.
 * Answers registration and login: app/user/sendRegCode.do, userRegister.do and login.do.
 */
package server;

import static server.StubServer.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/** Users: the registration code, registration and login. */
public class UserApi {

	private static final Random random = new Random();

	static void register() {
		route("app/user/sendRegCode.do", req -> {
			String phone = req.param("username");
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(phone + "/" + req.param("optType"), code);
			// compact JSON: "showMessage":"…", followed by another key (LoginRegActivity reads it with a regex)
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("status", 1);
			m.put("showMessage", "验证码已发送");
			m.put("data", "");
			return m;
		});
		route("app/user/userRegister.do", req -> {
			String phone = req.param("username");
			String code = codes.get(phone + "/20");
			if (code == null || !code.equals(req.param("regCode"))) {
				return fail("验证码错误");
			}
			if (addUser(phone, md5(req.param("password"))) == null) {
				return fail("该手机号已注册");
			}
			codes.remove(phone + "/20");
			return ok("");
		});
		route("app/user/login.do", req -> {
			User u = usersByPhone.get(req.param("username"));
			if (u == null || !u.md5.equalsIgnoreCase(req.param("password"))) {
				return fail("用户名或密码错误");
			}
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			d.put("userid", u.id);
			d.put("ticket", u.ticket);
			return ok(d);
		});
	}
}
