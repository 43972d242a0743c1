package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * The servers' work: the in-memory state (seeded from stubs/data/), the route table, and what the
 * routes share: the answer shapes ({"erron":"0" on success, "msg", "data"}) and the users and their
 * session tokens. Each *Routes class adds the routes of one part of the servers.
 */
class Routes {

	final JSONObject data;
	private final Map<String, Function<StubServer.Request, JSONObject>> routes = new HashMap<>();
	/** Session tokens given at log-in, to the uid they stand for. */
	private final Map<String, String> tokens = new HashMap<>();

	Routes(JSONObject data) {
		this.data = data;
		MusicRoutes.addTo(this);
		AccountRoutes.addTo(this);
		HandbookRoutes.addTo(this);
		ForumThreadRoutes.addTo(this);
		MenuRoutes.addTo(this);
		HomeRoutes.addTo(this);
		ForumSectionRoutes.addTo(this);
		ForumListRoutes.addTo(this);
		PersonalRoutes.addTo(this);
		CommentRoutes.addTo(this);
	}

	void add(String route, Function<StubServer.Request, JSONObject> handler) {
		routes.put(route, handler);
	}

	/** The answer to a request, or null when no route has its path. */
	synchronized JSONObject answer(StubServer.Request request) {
		Function<StubServer.Request, JSONObject> route = routes.get(request.route);
		return route == null ? null : route.apply(request);
	}

	static JSONObject ok(Object data) {
		JSONObject answer = new JSONObject(true);
		answer.put("erron", "0");
		answer.put("msg", "");
		answer.put("data", data);
		return answer;
	}

	static JSONObject error(String msg) {
		JSONObject answer = new JSONObject(true);
		answer.put("erron", "1");
		answer.put("msg", msg);
		return answer;
	}

	/** Page n (from 1) of size entries of a list; empty past its end. */
	static JSONArray page(List<?> all, int n, int size) {
		JSONArray page = new JSONArray();
		for (int i = Math.max(0, (n - 1) * size); i < all.size() && i < n * size; i++) {
			page.add(all.get(i));
		}
		return page;
	}

	JSONArray users() {
		return data.getJSONArray("users");
	}

	/** The user with this value of field (uid, username, email), or null. */
	JSONObject user(String field, String value) {
		for (int i = 0; i < users().size(); i++) {
			if (users().getJSONObject(i).getString(field).equals(value)) {
				return users().getJSONObject(i);
			}
		}
		return null;
	}

	/** A new session token for the user. */
	String newToken(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.getString("uid"));
		return token;
	}

	/** The user whose session the token is, or null for no or an unknown token. */
	JSONObject userByToken(String token) {
		String uid = tokens.get(token);
		return uid == null ? null : user("uid", uid);
	}
}
