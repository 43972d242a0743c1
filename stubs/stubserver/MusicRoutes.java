package stubserver;

import com.alibaba.fastjson.JSONArray;

/** The music server: albums and their tracks, per game. */
class MusicRoutes {

	static void addTo(Routes routes) {
		routes.add("/music/list", request -> {
			JSONArray albums = routes.data.getJSONObject("music").getJSONArray(request.param("gameid"));
			return Routes.ok(albums == null ? new JSONArray() : albums);
		});
	}
}
