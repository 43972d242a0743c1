package stubserver;

import com.alibaba.fastjson.JSONObject;

/** The account server: log-in. */
class AccountRoutes {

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
	}
}
