package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal area of the forum server (stubs/data/personal.json): a user's thread notices (a reply
 * to the user's thread or floor, recorded by ForumThreadRoutes), the system messages to the user,
 * the unread counts of both (reading a list marks it read), the user's threads and replies from the
 * forum's threads, and the user's favourite threads and forum sections (listed and deleted). Each needs a
 * session token.
 */
class PersonalRoutes {

	static void addTo(Routes routes) {
		routes.add("/index.php?user.userMsg.notice", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) {
				return Routes.error("请先登录");
			}
			JSONArray notices = new JSONArray();
			for (JSONObject notice : mine(routes, "notices", "uid", user)) {
				JSONObject row = new JSONObject(true);
				JSONObject author = routes.user("uid", notice.getString("authorid"));
				row.put("tid", notice.getString("tid"));
				row.put("author", author.getString("username"));
				row.put("authorid", author.getString("uid"));
				row.put("authoravatar", author.getString("avtUrl"));
				row.put("note", notice.getString("note"));
				row.put("dateline", notice.getString("dateline"));
				row.put("news", notice.getString("news"));
				notices.add(0, row);
				notice.put("news", "0");
			}
			return Routes.ok(notices);
		});
		routes.add("/index.php?user.userMsg.pm", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) {
				return Routes.error("请先登录");
			}
			// every message here is an announcement (filter announcepm): its sender and text in one field
			JSONArray pms = new JSONArray();
			for (JSONObject pm : mine(routes, "pms", "touid", user)) {
				JSONObject row = new JSONObject(true);
				row.put("id", pm.getString("id"));
				row.put("message", pm.getString("author") + "&nbsp; " + pm.getString("text"));
				row.put("authorid", "0");
				row.put("authoravatar", pm.getString("authoravatar"));
				row.put("dateline", pm.getString("dateline"));
				pms.add(0, row);
				pm.put("new", "0");
			}
			return Routes.ok(pms);
		});
		routes.add("/index.php?user.userMsg.msgNume", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) {
				return Routes.error("请先登录");
			}
			JSONObject counts = new JSONObject(true);
			counts.put("mypost", unread(mine(routes, "notices", "uid", user), "news"));
			counts.put("pm", unread(mine(routes, "pms", "touid", user), "new"));
			return Routes.ok(counts);
		});
		routes.add("/index.php?forum.forumMyThread.myThread", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) {
				return Routes.error("请先登录");
			}
			JSONArray threads = new JSONArray();
			for (Object thread : routes.data.getJSONArray("threads")) {
				JSONObject first = ((JSONObject) thread).getJSONArray("posts").getJSONObject(0);
				if (first.getString("authorid").equals(user.getString("uid"))) {
					threads.add(row(routes, (JSONObject) thread, ((JSONObject) thread).getString("dateline")));
				}
			}
			return Routes.ok(newestFirst(threads));
		});
		routes.add("/index.php?user.userMsg.noticereply", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) {
				return Routes.error("请先登录");
			}
			JSONArray replies = new JSONArray();
			for (Object thread : routes.data.getJSONArray("threads")) {
				JSONArray posts = ((JSONObject) thread).getJSONArray("posts");
				for (int i = 1; i < posts.size(); i++) {
					if (posts.getJSONObject(i).getString("authorid").equals(user.getString("uid"))) {
						replies.add(row(routes, (JSONObject) thread, posts.getJSONObject(i).getString("dateline")));
					}
				}
			}
			return Routes.ok(newestFirst(replies));
		});
		routes.add("/index.php?home.favorite.favoriteList", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) { // refused with an empty list: its callers read data.favoriteList before erron
				JSONObject refusal = Routes.error("请先登录");
				refusal.put("data", new JSONObject().fluentPut("favoriteList", new JSONArray()));
				return refusal;
			}
			boolean threads = request.param("type").equals("thread");
			JSONArray list = new JSONArray();
			for (JSONObject favorite : mine(routes, "favorites", "uid", user)) {
				JSONObject thread = ForumThreadRoutes.thread(routes, favorite.getString("id"));
				if (!favorite.getString("idtype").equals(threads ? "tid" : "fid") || threads && thread == null) {
					continue; // the other type, or a thread since removed
				}
				JSONObject row = threads ? row(routes, thread, null) : forum(routes, favorite.getString("id"));
				row.put("favid", favorite.getString("favid"));
				list.add(0, row);
			}
			JSONObject answer = new JSONObject(true);
			answer.put("favoriteList", list);
			return Routes.ok(answer);
		});
		routes.add("/index.php?home.favorite.favoriteDel", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) {
				return Routes.error("请先登录");
			}
			for (JSONObject favorite : mine(routes, "favorites", "uid", user)) {
				if (favorite.getString("favid").equals(request.param("favorite"))) {
					routes.data.getJSONObject("personal").getJSONArray("favorites").remove(favorite);
					JSONObject answer = Routes.ok(null);
					answer.put("msg", "删除成功");
					return answer;
				}
			}
			return Routes.error("收藏不存在");
		});
	}

	/** Records a notice for the user a reply is to (not for one's own thread or floor). */
	static void notice(Routes routes, String touid, JSONObject replier, JSONObject thread, boolean toFloor, String dateline) {
		if (routes.user("uid", touid) == null || touid.equals(replier.getString("uid"))) {
			return;
		}
		JSONObject notice = new JSONObject(true);
		notice.put("uid", touid);
		notice.put("tid", thread.getString("tid"));
		notice.put("authorid", replier.getString("uid"));
		notice.put("note", (toFloor ? "回复了您在此帖的发言 " : "回复了您的帖子 ") + thread.getString("subject"));
		notice.put("dateline", dateline);
		notice.put("news", "1");
		routes.data.getJSONObject("personal").getJSONArray("notices").add(notice);
	}

	/** The records of a list of personal.json whose field names the user, oldest first. */
	private static List<JSONObject> mine(Routes routes, String list, String field, JSONObject user) {
		List<JSONObject> mine = new ArrayList<>();
		for (Object record : routes.data.getJSONObject("personal").getJSONArray(list)) {
			if (((JSONObject) record).getString(field).equals(user.getString("uid"))) {
				mine.add((JSONObject) record);
			}
		}
		return mine;
	}

	private static String unread(List<JSONObject> records, String flag) {
		int count = 0;
		for (JSONObject record : records) {
			count += record.getString(flag).equals("0") ? 0 : 1;
		}
		return String.valueOf(count);
	}

	/** A thread as the personal lists show it; dateline is the thread's, or the reply's when given. */
	private static JSONObject row(Routes routes, JSONObject thread, String dateline) {
		JSONObject row = new JSONObject(true);
		for (String field : new String[] { "tid", "fid", "dateline", "views", "replies", "subject", "forumname" }) {
			row.put(field, thread.getString(field));
		}
		row.put("author", routes.user("uid", thread.getJSONArray("posts").getJSONObject(0).getString("authorid"))
				.getString("username"));
		if (dateline != null) {
			row.put("dateline", dateline);
		}
		return row;
	}

	private static JSONArray newestFirst(JSONArray rows) {
		rows.sort((a, b) -> ((JSONObject) b).getString("dateline").compareTo(((JSONObject) a).getString("dateline")));
		return rows;
	}

	/** A forum section as the favourites show it: from stubs/data/forums.json, counted from its threads. */
	private static JSONObject forum(Routes routes, String fid) {
		JSONObject forum = new JSONObject(true);
		forum.put("fid", fid);
		for (Object group : routes.data.getJSONArray("forums")) {
			for (Object section : ((JSONObject) group).getJSONArray("childrens")) {
				if (((JSONObject) section).getString("fid").equals(fid)) {
					forum.put("icon", ((JSONObject) section).getString("imgurl"));
					forum.put("forumname", ((JSONObject) section).getString("title"));
					forum.put("gameid", ((JSONObject) section).getString("gameid"));
				}
			}
		}
		ForumListRoutes.count(routes, forum);
		return forum;
	}
}
