/*
 * Registers the account routes on a Routes table, where each handler reads the request's params
 * and answers with Routes.ok or Routes.error. Log-in checks the stored password and hands back a
 * token from routes.newToken; changePassword and avatarUpload find the user by that token and
 * change the returned user object in place. Register adds a user whose uid is one more than the
 * largest stored uid, and at least 1001: for stored uids 1002 and 1005 the new one is "1006".
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The account server: log-in, registering, the forgotten password, a user's profile, changing the password and the avatar. */
class AccountRoutes {

	static final String DEFAULT_AVATAR = "http://api.forum.example/files/avatar/default.png";
	/** Where uploaded avatars go; the server serves them at /files/avatar/. */
	static final File UPLOADS = new File("target/stubs/files/avatar");
	/** The profile fields that userInfo answers (never the password or the email). */
	private static final String[] PROFILE = { "uid", "username", "avtUrl", "posts", "grouptitle", "regdate", "oltime",
			"lastvisit", "lastpost", "credits", "extcredits" };

	static void addTo(Routes routes) {
		routes.add("/login.php", request -> {
			JSONObject user = routes.user("username", request.param("username"));
			if (user == null) {
				return Routes.error("用户不存在");
			}
			if (!user.getString("password").equals(request.param("password"))) {
				return Routes.error("密码错误");
			}
			JSONObject session = new JSONObject(true);
			session.put("uid", user.getString("uid"));
			session.put("username", user.getString("username"));
			session.put("avtUrl", user.getString("avtUrl"));
			session.put("token", routes.newToken(user));
			return Routes.ok(session);
		});
		routes.add("/register.php", request -> register(routes, request));
		routes.add("/user/forget/escn", request -> {
			String email = request.param("email");
			if (routes.user("email", email) == null) {
				return Routes.error("该邮箱未注册");
			}
			JSONObject answer = Routes.ok(null);
			answer.put("msg", "重置密码邮件已发送到 " + email);
			return answer;
		});
		routes.add("/index.php?user.userInfo.userInfo", request -> {
			JSONObject user = routes.user("uid", request.param("uid"));
			if (user == null) {
				return Routes.error("用户不存在");
			}
			JSONObject profile = new JSONObject(true);
			for (String field : PROFILE) {
				profile.put(field, user.get(field));
			}
			return Routes.ok(profile);
		});
		routes.add("/index.php?user.userInfo.changePassword", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) {
				return Routes.error("请先登录");
			}
			if (!user.getString("password").equals(request.param("oldpassword"))) {
				return Routes.error("原密码错误");
			}
			if (request.param("newpassword").isEmpty()) {
				return Routes.error("请填写新密码");
			}
			user.put("password", request.param("newpassword"));
			JSONObject answer = Routes.ok(null);
			answer.put("msg", "密码修改成功，请重新登录");
			return answer;
		});
		routes.add("/index.php?user.userInfo.avatarUpload", request -> avatarUpload(routes, request));
	}

	/** The uploaded avatar replaces the user's: saved under a new name (so no cache holds it), served at /files/avatar/. */
	private static JSONObject avatarUpload(Routes routes, StubServer.Request request) {
		JSONObject user = routes.userByToken(request.param("token"));
		if (user == null) {
			return Routes.error("请先登录");
		}
		List<byte[]> avatar = request.files.get("avatar");
		if (avatar == null || avatar.get(0).length == 0) {
			return Routes.error("请选择头像图片");
		}
		String name = user.getString("uid") + "_" + System.currentTimeMillis() + ".jpg";
		try {
			UPLOADS.mkdirs();
			Files.write(new File(UPLOADS, name).toPath(), avatar.get(0));
		} catch (IOException e) {
			return Routes.error("头像保存失败");
		}
		user.put("avtUrl", "http://api.forum.example/files/avatar/" + name);
		JSONObject data = new JSONObject(true);
		data.put("avtUrl", user.getString("avtUrl"));
		JSONObject answer = Routes.ok(data);
		answer.put("msg", "头像修改成功");
		return answer;
	}

	/** A new account, with the default avatar and a newcomer's profile, once name, email and passwords pass. */
	private static JSONObject register(Routes routes, StubServer.Request request) {
		String username = request.param("username");
		String email = request.param("email");
		String password = request.param("password");
		if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
			return Routes.error("请填写用户名、邮箱和密码");
		}
		if (!password.equals(request.param("password2"))) {
			return Routes.error("两次输入的密码不一致");
		}
		if (routes.user("username", username) != null) {
			return Routes.error("用户名已被注册");
		}
		if (routes.user("email", email) != null) {
			return Routes.error("该邮箱已被注册");
		}
		int uid = 1000;
		for (int i = 0; i < routes.users().size(); i++) {
			uid = Math.max(uid, routes.users().getJSONObject(i).getIntValue("uid"));
		}
		Date now = new Date();
		JSONObject user = new JSONObject(true);
		user.put("uid", String.valueOf(uid + 1));
		user.put("username", username);
		user.put("password", password);
		user.put("email", email);
		user.put("avtUrl", DEFAULT_AVATAR);
		user.put("level", "1");
		user.put("posts", "0");
		user.put("grouptitle", "新手上路");
		user.put("regdate", new SimpleDateFormat("yyyy-MM-dd").format(now));
		user.put("oltime", "0");
		user.put("lastvisit", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
		user.put("lastpost", "");
		user.put("credits", "0");
		JSONArray extcredits = new JSONArray();
		for (String title : new String[] { "威望", "金钱", "贡献" }) {
			JSONObject credit = new JSONObject(true);
			credit.put("title", title);
			credit.put("value", "0");
			extcredits.add(credit);
		}
		user.put("extcredits", extcredits);
		routes.users().add(user);
		JSONObject data = new JSONObject(true);
		data.put("uid", user.getString("uid"));
		data.put("username", username);
		JSONObject answer = Routes.ok(data);
		answer.put("msg", "注册成功，请登录");
		return answer;
	}
}
