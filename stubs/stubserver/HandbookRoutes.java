package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The handbook's servers. The guide's posts (guides/doclist, by slug, page and size, sticky first
 * when asked), the pets by category (escn/guide pets_list_all), the stories (escn/story/list by
 * type, escn/story/detail with the chapters before and after), the atlas (api-atlas: a game's
 * tabs and their filter fields; data: a tab's entries that match the picks, a page of them), from
 * the sections handbook_guides, handbook_pets, handbook_story and handbook_atlas. A comment on an
 * entry (gameid and name) and a correction of an entry's page (gameid and url) are kept in memory,
 * in the sections handbook_comments and handbook_corrections.
 */
class HandbookRoutes {

	static void addTo(Routes routes) {
		routes.add("/index.php?api_memo.comment", request -> {
			if (request.param("content").trim().isEmpty()) {
				return Routes.error("评论内容不能为空");
			}
			return Routes.ok(keep(routes, "handbook_comments", request, "gameid", "name", "content", "username"));
		});
		routes.add("/index.php?api_feedback.post", request -> {
			if (request.param("message").trim().isEmpty()) {
				return Routes.error("请填写纠错信息");
			}
			JSONObject answer = Routes.ok(keep(routes, "handbook_corrections", request, "gameid", "url", "username", "uid", "message"));
			answer.put("msg", "纠错已提交，感谢您的反馈");
			return answer;
		});
		routes.add("/guides/doclist/escn", request -> {
			JSONArray posts = new JSONArray();
			for (Object post : routes.data.getJSONArray("handbook_guides")) {
				if (((JSONObject) post).getString("slug").equals(request.param("slug"))) {
					posts.add(post);
				}
			}
			// sticky posts first when asked; the sort is stable, so the rest keep their order
			if (request.param("show_sticky").equals("true")) {
				posts.sort((a, b) -> Boolean.compare(((JSONObject) b).getBooleanValue("sticky"), ((JSONObject) a).getBooleanValue("sticky")));
			}
			JSONObject data = new JSONObject(true);
			data.put("posts", page(posts, request.param("page"), request.param("size")));
			return Routes.ok(data);
		});
		routes.add("/escn/guide", request -> request.param("command").equals("pets_list_all")
				? Routes.ok(routes.data.getJSONArray("handbook_pets")) : Routes.error("未知的命令"));
		routes.add("/escn/story/list", request -> {
			JSONArray stories = routes.data.getJSONObject("handbook_story").getJSONArray(request.param("type"));
			return stories == null ? Routes.error("没有这类剧情") : Routes.ok(stories);
		});
		routes.add("/escn/story/detail", request -> story(routes.data.getJSONObject("handbook_story"), request.param("id")));
		routes.add("/index.php?api-atlas", request -> {
			JSONObject atlas = routes.data.getJSONObject("handbook_atlas").getJSONObject(request.param("gameid"));
			return atlas == null ? Routes.error("没有这个图谱") : Routes.ok(atlas.getJSONArray("nav"));
		});
		routes.add("/index.php?data", request -> {
			JSONObject atlas = routes.data.getJSONObject("handbook_atlas").getJSONObject(request.param("gameid"));
			JSONObject tab = null;
			for (int i = 0; atlas != null && i < atlas.getJSONArray("nav").size(); i++) {
				if (atlas.getJSONArray("nav").getJSONObject(i).getString("value").equals(request.param("name"))) {
					tab = atlas.getJSONArray("nav").getJSONObject(i);
				}
			}
			if (tab == null) {
				return Routes.error("没有这个分类");
			}
			JSONArray found = new JSONArray();
			for (Object entry : atlas.getJSONObject("data").getJSONArray(tab.getString("value"))) {
				if (matches((JSONObject) entry, tab.getJSONArray("cate"), request)) {
					found.add(entry);
				}
			}
			return Routes.ok(page(found, request.param("page"), request.param("pagesize")));
		});
	}

	/** Whether the entry has, for each filter field the request picks from ("a,b,"), one of the picked values. */
	private static boolean matches(JSONObject entry, JSONArray cates, StubServer.Request request) {
		for (int i = 0; i < cates.size(); i++) {
			String field = cates.getJSONObject(i).getString("value");
			List<String> picks = new ArrayList<>();
			for (String pick : request.param(field).split(",")) {
				if (!pick.isEmpty()) {
					picks.add(pick);
				}
			}
			if (!picks.isEmpty() && !picks.contains(entry.getString(field))) {
				return false;
			}
		}
		return true;
	}

	/** Page number (from 1) of the list at this size; all of it when either is missing. */
	private static JSONArray page(JSONArray list, String page, String size) {
		if (page.isEmpty() || size.isEmpty()) {
			return list;
		}
		return Routes.page(list, Integer.parseInt(page), Integer.parseInt(size));
	}

	/** A chapter's lines, with the chapters before and after it in its story (null at either end). */
	private static JSONObject story(JSONObject stories, String id) {
		for (String type : new String[] { "main", "active", "person" }) {
			for (Object story : stories.getJSONArray(type)) {
				JSONArray chapters = ((JSONObject) story).getJSONArray("list");
				for (int i = 0; i < chapters.size(); i++) {
					if (chapters.getJSONObject(i).getString("id").equals(id)) {
						JSONObject relation = new JSONObject(true);
						relation.put("pre", i > 0 ? chapters.get(i - 1) : null);
						relation.put("next", i < chapters.size() - 1 ? chapters.get(i + 1) : null);
						relation.put("current", chapters.get(i));
						JSONObject data = new JSONObject(true);
						data.put("content", stories.getJSONObject("content").getJSONArray(id));
						data.put("relation", relation);
						return Routes.ok(data);
					}
				}
			}
		}
		return Routes.error("没有这一章");
	}

	/** Adds the request's fields to the section's list, and returns the record with its number. */
	private static JSONObject keep(Routes routes, String section, StubServer.Request request, String... fields) {
		JSONArray list = routes.data.getJSONArray(section);
		if (list == null) {
			list = new JSONArray();
			routes.data.put(section, list);
		}
		JSONObject record = new JSONObject(true);
		record.put("id", String.valueOf(list.size() + 1));
		for (String field : fields) {
			record.put(field, request.param(field));
		}
		list.add(record);
		return record;
	}
}
