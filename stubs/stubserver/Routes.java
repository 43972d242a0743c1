package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The servers' work: each route reads and changes the in-memory state (seeded from data.json) and
 * answers the JSON the app reads: {"erron":"0" on success, "msg", "data"}.
 */
class Routes {

	private final JSONObject data;
	private final Map<String, Function<StubServer.Request, JSONObject>> routes = new HashMap<>();

	Routes(JSONObject data) {
		this.data = data;
		routes.put("/music/list", this::musicList);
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

	/** The albums of a game, each with its tracks. */
	private JSONObject musicList(StubServer.Request request) {
		JSONArray albums = data.getJSONObject("music").getJSONArray(request.param("gameid"));
		return ok(albums == null ? new JSONArray() : albums);
	}
}
