package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The comments server (comment/&lt;action&gt;/escn, on each host that the app asks), seeded from
 * stubs/data/comments.json: "list" holds the comments, each on a source (a fan-work group is
 * "escntongren&lt;id&gt;") and under a parent (0 for a comment, else the comment it replies to);
 * "sources" holds the like (likesum, 顶) and dislike (burysum, 踩) counts of each source. A comment
 * needs a session token; like and dislike (burydig, option dig or bury) count on a comment (comid)
 * or a source (sourceid). Lists are newest first, in pages.
 */
class CommentRoutes {

	static void addTo(Routes routes) {
		JSONObject comments = routes.data.getJSONObject("comments");
		JSONArray list = comments.getJSONArray("list");
		JSONObject sources = comments.getJSONObject("sources");
		routes.add("/comment/list/escn", request -> {
			// a comment's replies (comid), else the comments on a source
			boolean replies = !request.param("comid").isEmpty();
			JSONArray found = new JSONArray();
			for (int i = list.size() - 1; i >= 0; i--) {
				JSONObject comment = list.getJSONObject(i);
				if (replies ? comment.getString("parentid").equals(request.param("comid"))
						: comment.getString("parentid").equals("0") && comment.getString("sourceid").equals(request.param("sourceid"))) {
					found.add(comment);
				}
			}
			JSONArray page = new JSONArray();
			for (Object comment : Routes.page(found, Integer.parseInt(request.param("page")), Integer.parseInt(request.param("size")))) {
				page.add(shown(routes, list, (JSONObject) comment));
			}
			return Routes.ok(page);
		});
		routes.add("/comment/source/escn", request -> {
			// the counts of each comid asked for, else of each sourceid, in the order asked
			JSONArray counts = new JSONArray();
			if (!request.param("comid").isEmpty()) {
				for (String comid : request.param("comid").split(",")) {
					counts.add(count("comid", comid, replies(list, comid), comment(list, comid)));
				}
				return Routes.ok(counts);
			}
			for (String sourceid : request.param("sourceid").split(",")) {
				if (sourceid.isEmpty()) {
					continue;
				}
				int comcount = 0;
				for (int i = 0; i < list.size(); i++) {
					JSONObject comment = list.getJSONObject(i);
					if (comment.getString("sourceid").equals(sourceid)
							&& (request.param("isall").equals("1") || comment.getString("parentid").equals("0"))) {
						comcount++;
					}
				}
				counts.add(count("sourceid", sourceid, comcount, sources.getJSONObject(sourceid)));
			}
			return Routes.ok(counts);
		});
		routes.add("/comment/add/escn", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) {
				return Routes.error("请先登录");
			}
			String parentid = request.param("parentid").isEmpty() ? "0" : request.param("parentid");
			if (request.param("sourceid").isEmpty() || !parentid.equals("0") && comment(list, parentid) == null) {
				return Routes.error("评论对象不存在");
			}
			if (request.param("content").trim().isEmpty()) {
				return Routes.error("评论内容不能为空");
			}
			JSONObject comment = new JSONObject(true);
			comment.put("comid", String.valueOf(list.isEmpty() ? 1 : list.getJSONObject(list.size() - 1).getIntValue("comid") + 1));
			comment.put("parentid", parentid);
			comment.put("replyid", request.param("replyid").isEmpty() ? 0 : Integer.parseInt(request.param("replyid")));
			comment.put("sourceid", request.param("sourceid"));
			comment.put("userid", user.getString("uid"));
			comment.put("content", request.param("content"));
			comment.put("likesum", "0");
			comment.put("burysum", "0");
			comment.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
			list.add(comment);
			return Routes.ok(shown(routes, list, comment));
		});
		routes.add("/comment/burydig/escn", request -> {
			String option = request.param("option");
			if (!option.equals("dig") && !option.equals("bury")) {
				return Routes.error("参数错误");
			}
			JSONObject counted;
			if (!request.param("comid").isEmpty()) {
				counted = comment(list, request.param("comid"));
			} else if (!request.param("sourceid").isEmpty()) {
				counted = sources.getJSONObject(request.param("sourceid"));
				if (counted == null) {
					counted = new JSONObject(true);
					counted.put("likesum", "0");
					counted.put("burysum", "0");
					sources.put(request.param("sourceid"), counted);
				}
			} else {
				counted = null;
			}
			if (counted == null) {
				return Routes.error("评论对象不存在");
			}
			String field = option.equals("dig") ? "likesum" : "burysum";
			counted.put(field, String.valueOf(counted.getIntValue(field) + 1));
			return Routes.ok(counted);
		});
	}

	/** A comment as the app reads it: its counts, its author (as a one-user list) and no peer reviews. */
	private static JSONObject shown(Routes routes, JSONArray list, JSONObject comment) {
		JSONObject shown = new JSONObject(true);
		shown.putAll(comment);
		shown.remove("userid");
		shown.put("comcount", String.valueOf(replies(list, comment.getString("comid"))));
		shown.put("peerevalsum", 0);
		JSONObject author = routes.user("uid", comment.getString("userid"));
		JSONObject user = new JSONObject(true);
		user.put("name", author.getString("username"));
		user.put("headurl", author.getString("avtUrl"));
		user.put("userid", author.getString("uid"));
		JSONArray users = new JSONArray();
		users.add(user);
		shown.put("user", users);
		shown.put("peereval", new JSONArray());
		return shown;
	}

	/** The counts of a comment or source: its replies or comments, and its likes and dislikes (none when it has no record). */
	private static JSONObject count(String key, String id, int comcount, JSONObject counted) {
		JSONObject count = new JSONObject(true);
		count.put(key, id);
		count.put("comcount", String.valueOf(comcount));
		count.put("likesum", counted == null ? "0" : counted.getString("likesum"));
		count.put("burysum", counted == null ? "0" : counted.getString("burysum"));
		return count;
	}

	private static JSONObject comment(JSONArray list, String comid) {
		for (int i = 0; i < list.size(); i++) {
			if (list.getJSONObject(i).getString("comid").equals(comid)) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	private static int replies(JSONArray list, String comid) {
		int replies = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.getJSONObject(i).getString("parentid").equals(comid)) {
				replies++;
			}
		}
		return replies;
	}
}
