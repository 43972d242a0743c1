package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The forum server's threads (stubs/data/threads.json): a thread with its posts, each joined to its
 * author (views counted); a reply, which becomes the thread's next floor (quoting the floor it
 * answers) and a notice for the user it answers (PersonalRoutes); like and dislike (addSub). Replying
 * and rating need a session token.
 */
class ForumThreadRoutes {

	static void addTo(Routes routes) {
		routes.add("/index.php?forum.forumThread.viewThread", request -> {
			JSONObject thread = thread(routes, request.param("tid"));
			if (thread == null) {
				return Routes.error("主题不存在或已被删除");
			}
			thread.put("views", plusOne(thread, "views"));
			JSONObject answer = new JSONObject(true);
			for (String field : new String[] { "tid", "fid", "forumname", "subject", "views", "replies", "recommend_add",
					"recommend_sub" }) {
				answer.put(field, thread.getString(field));
			}
			JSONArray posts = new JSONArray();
			for (Object stored : thread.getJSONArray("posts")) {
				JSONObject post = new JSONObject(true);
				post.putAll((JSONObject) stored);
				JSONObject author = routes.user("uid", post.getString("authorid"));
				post.put("author", author.getString("username"));
				post.put("avatarUrl", author.getString("avtUrl"));
				post.put("level", author.getString("level"));
				posts.add(post);
			}
			answer.put("postlist", posts);
			return Routes.ok(answer);
		});
		routes.add("/index.php?forum.forumThread.reply", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) {
				return Routes.error("请先登录");
			}
			JSONObject thread = thread(routes, request.param("tid"));
			if (thread == null) {
				return Routes.error("主题不存在或已被删除");
			}
			if (request.param("message").trim().isEmpty()) {
				return Routes.error("回复内容不能为空");
			}
			JSONArray posts = thread.getJSONArray("posts");
			String now = now();
			JSONObject post = new JSONObject(true);
			post.put("pid", String.valueOf(lastPid(routes) + 1));
			post.put("floor", plusOne(posts.getJSONObject(posts.size() - 1), "floor"));
			post.put("authorid", user.getString("uid"));
			post.put("dateline", now);
			post.put("message", parts(routes, request.param("message")));
			post.put("attachments", new JSONArray());
			JSONArray block = new JSONArray();
			if (request.param("replytype").equals("1")) {
				block.add(part("0", request.param("replyauthor") + " 发表于 " + request.param("replydate") + "\n"
						+ request.param("replymessage"), null));
			}
			post.put("block", block);
			posts.add(post);
			thread.put("replies", plusOne(thread, "replies"));
			thread.put("lastpost", now);
			thread.put("lastposter", user.getString("username"));
			PersonalRoutes.notice(routes, request.param("noticetouid"), user, thread, request.param("replytype").equals("1"), now);
			JSONObject answer = Routes.ok(post);
			answer.put("msg", "回复成功");
			return answer;
		});
		routes.add("/index.php?forum.forumThread.addSub", request -> {
			if (routes.userByToken(request.param("token")) == null) {
				return Routes.error("请先登录");
			}
			JSONObject thread = thread(routes, request.param("tid"));
			if (thread == null) {
				return Routes.error("主题不存在或已被删除");
			}
			String type = request.param("type");
			if (!type.equals("add") && !type.equals("sub")) {
				return Routes.error("参数错误");
			}
			thread.put("recommend_" + type, plusOne(thread, "recommend_" + type));
			JSONObject answer = Routes.ok(null);
			answer.put("msg", type.equals("add") ? "顶成功" : "踩成功");
			return answer;
		});
	}

	/** The time now, as the forum writes its dates. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** A thread as a list shows it: its fields without its posts. */
	static JSONObject listed(JSONObject thread) {
		JSONObject row = new JSONObject(true);
		row.putAll(thread);
		row.remove("posts");
		return row;
	}

	/** The thread with this tid, or null. */
	static JSONObject thread(Routes routes, String tid) {
		JSONArray threads = routes.data.getJSONArray("threads");
		for (int i = 0; i < threads.size(); i++) {
			if (threads.getJSONObject(i).getString("tid").equals(tid)) {
				return threads.getJSONObject(i);
			}
		}
		return null;
	}

	/** A post's text as the app reads it: text parts, and an image part (imgType 3) for each smiley code in it. */
	static JSONArray parts(Routes routes, String text) {
		JSONArray smileys = routes.data.getJSONArray("smileys");
		JSONArray parts = new JSONArray();
		int from = 0;
		while (from < text.length()) {
			int at = text.length();
			JSONObject smiley = null;
			for (int i = 0; i < smileys.size(); i++) {
				int found = text.indexOf(smileys.getJSONObject(i).getString("code"), from);
				if (found >= 0 && found < at) {
					at = found;
					smiley = smileys.getJSONObject(i);
				}
			}
			if (at > from) {
				parts.add(part("0", text.substring(from, at), null));
			}
			if (smiley == null) {
				break;
			}
			parts.add(part("1", smiley.getString("url"), "3"));
			from = at + smiley.getString("code").length();
		}
		return parts;
	}

	private static JSONObject part(String msgType, String msg, String imgType) {
		JSONObject part = new JSONObject(true);
		part.put("msgType", msgType);
		part.put("msg", msg);
		if (imgType != null) {
			part.put("imgType", imgType);
		}
		return part;
	}

	private static int lastPid(Routes routes) {
		int last = 0;
		for (Object thread : routes.data.getJSONArray("threads")) {
			for (Object post : ((JSONObject) thread).getJSONArray("posts")) {
				last = Math.max(last, ((JSONObject) post).getIntValue("pid"));
			}
		}
		return last;
	}

	private static String plusOne(JSONObject record, String field) {
		return String.valueOf(record.getIntValue(field) + 1);
	}
}
