package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The handbook's comment and correction servers: a comment on an entry (gameid and name) and a
 * correction of an entry's page (gameid and url) are kept in memory, in the sections
 * handbook_comments and handbook_corrections.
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
