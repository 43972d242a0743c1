package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home feed's servers (stubs/data/home.json): the banners, the activity images and the
 * recommended threads, built from the forum's threads; and the search, which matches the words
 * against the threads' subjects and messages and pages through the matches.
 */
class HomeRoutes {

	/** Threads on a page of search results (no page size is sent; the stub's forum is small). */
	static final int SEARCH_PAGESIZE = 2;

	static void addTo(Routes routes) {
		routes.add("/guides/banners/escn", request -> Routes.ok(routes.data.getJSONObject("home").getJSONArray("banners")));
		routes.add("/index.php?index.activityandrecommend.actandrecList", request -> {
			JSONObject home = routes.data.getJSONObject("home");
			JSONArray recommended = new JSONArray();
			for (Object tid : home.getJSONArray("recommend")) {
				JSONObject thread = ForumThreadRoutes.listed(ForumThreadRoutes.thread(routes, (String) tid));
				thread.put("title", thread.getString("subject"));
				recommended.add(thread);
			}
			JSONObject answer = new JSONObject(true);
			answer.put("activitylist", Routes.page(home.getJSONArray("activities"), 1, number(request.param("activity_size"))));
			answer.put("recommendlist", Routes.page(recommended, number(request.param("recommendpage")),
					number(request.param("recommendpagesize"))));
			return Routes.ok(answer);
		});
		routes.add("/index.php?search.search.searchForum", request -> {
			String words = request.param("kw").trim();
			if (words.isEmpty()) {
				return Routes.error("请输入搜索内容");
			}
			List<JSONObject> found = new ArrayList<>();
			for (Object stored : routes.data.getJSONArray("threads")) {
				JSONObject thread = (JSONObject) stored;
				if (thread.getString("subject").contains(words) || thread.getString("message").contains(words)) {
					found.add(thread);
				}
			}
			JSONObject answer = Routes.ok(Routes.page(newestFirst(found), number(request.param("page")), SEARCH_PAGESIZE));
			answer.put("totalPage", String.valueOf(pages(found.size(), SEARCH_PAGESIZE)));
			return answer;
		});
	}

	/** The threads as a list shows them, the latest reply first. */
	private static JSONArray newestFirst(List<JSONObject> threads) {
		threads.sort((a, b) -> b.getString("lastpost").compareTo(a.getString("lastpost")));
		JSONArray listed = new JSONArray();
		for (JSONObject thread : threads) {
			listed.add(ForumThreadRoutes.listed(thread));
		}
		return listed;
	}

	private static int pages(int count, int size) {
		return size <= 0 ? 0 : (count + size - 1) / size;
	}

	private static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
