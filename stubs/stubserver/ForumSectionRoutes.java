/*
 * addTo first recomputes the forum tab's header counts (menu_main_1_1) and then registers the
 * routes. Each list starts from threads(), which keeps the stored threads of one fid and sorts
 * them by lastpost text, newest first, breaking ties by the pid of the last post. page() cuts out
 * the page asked for and gives totalPage as a rounded-up quotient: 21 threads at a pagesize of 10
 * gives (21 + 9) / 10 = 3. Adding or removing a thread recomputes the header counts, while
 * sticking only sets displayorder. A new thread's tid and pid are each one past the largest stored
 * value, and newThread treats a fid that has no threads as a section that does not exist.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The forum section's server (the forum tab): a forum's thread lists (all, or by typeid, or the
 * digest or image threads, newest first, in pages) with the user's moderation right (perm), its
 * sticky threads, a new thread (with its uploaded images, kept in target/stubs/files/forum/ and
 * served at /files/forum/), sticking, unsticking and removing (moderators; an author may remove
 * their own thread), and reports (section "reports"). The forum tab's header (menu main_1_1) gets
 * its counts from the threads.
 */
class ForumSectionRoutes {

	/** Where uploaded images are kept; StubServer serves /files/ from here after stubs/files/. */
	static final File UPLOADS = new File("target/stubs/files/forum");

	static void addTo(Routes routes) {
		counts(routes);
		routes.add("/index.php?forum.forumThreadList.viewthreadlist", request -> {
			List<JSONObject> threads = new ArrayList<>();
			String typeid = request.param("typeid");
			for (JSONObject thread : threads(routes, request.param("fid"))) {
				if (typeid.isEmpty() || typeid.equals(thread.getString("typeid"))
						|| typeid.equals("digest") && thread.getString("digest").equals("1")
						|| typeid.equals("image") && !thread.getString("timage").isEmpty()) {
					threads.add(thread);
				}
			}
			JSONObject user = routes.userByToken(request.param("token"));
			JSONObject answer = page(threads, request);
			answer.put("perm", user != null && moderator(user) ? "1" : "0");
			return answer;
		});
		routes.add("/index.php?forum.forumThreadList.focusThreadList", request -> {
			List<JSONObject> sticky = new ArrayList<>();
			for (JSONObject thread : threads(routes, request.param("fid"))) {
				if (thread.getIntValue("displayorder") > 0) {
					sticky.add(thread);
				}
			}
			sticky.sort((a, b) -> b.getIntValue("displayorder") - a.getIntValue("displayorder"));
			return page(sticky, request);
		});
		routes.add("/index.php?manage.thread.stick", request -> moderate(routes, request, "1"));
		routes.add("/index.php?manage.thread.stickCancel", request -> moderate(routes, request, "0"));
		routes.add("/index.php?manage.thread.remove", request -> moderate(routes, request, null));
		routes.add("/index.php?forum.forumNewThread.newThread", request -> {
			JSONObject user = routes.userByToken(request.param("token"));
			if (user == null) {
				return Routes.error("请先登录");
			}
			if (threads(routes, request.param("fid")).isEmpty()) {
				return Routes.error("版块不存在");
			}
			if (request.param("subject").trim().isEmpty() || request.param("message").trim().isEmpty()) {
				return Routes.error("标题和内容不能为空");
			}
			JSONObject answer = Routes.ok(newThread(routes, request, user));
			answer.put("msg", "发帖成功");
			return answer;
		});
		routes.add("/index.php?forum.forumThread.report", request -> {
			if (ForumThreadRoutes.thread(routes, request.param("tid")) == null) {
				return Routes.error("主题不存在或已被删除");
			}
			if (request.param("reason").trim().isEmpty()) {
				return Routes.error("举报理由不能为空");
			}
			JSONObject user = routes.userByToken(request.param("token"));
			JSONObject report = new JSONObject(true);
			report.put("tid", request.param("tid"));
			report.put("reason", request.param("reason"));
			report.put("uid", user == null ? "0" : user.getString("uid"));
			report.put("dateline", ForumThreadRoutes.now());
			if (routes.data.getJSONArray("reports") == null) {
				routes.data.put("reports", new JSONArray());
			}
			routes.data.getJSONArray("reports").add(report);
			JSONObject answer = Routes.ok(null);
			answer.put("msg", "举报成功，我们会尽快处理");
			return answer;
		});
	}

	/** The threads of forum fid, latest post first. */
	private static List<JSONObject> threads(Routes routes, String fid) {
		List<JSONObject> threads = new ArrayList<>();
		for (Object thread : routes.data.getJSONArray("threads")) {
			if (((JSONObject) thread).getString("fid").equals(fid)) {
				threads.add((JSONObject) thread);
			}
		}
		// within the same minute, the thread with the later post (the higher pid) first
		threads.sort((a, b) -> b.getString("lastpost").equals(a.getString("lastpost")) ? lastPid(b) - lastPid(a)
				: b.getString("lastpost").compareTo(a.getString("lastpost")));
		return threads;
	}

	private static int lastPid(JSONObject thread) {
		JSONArray posts = thread.getJSONArray("posts");
		return posts.getJSONObject(posts.size() - 1).getIntValue("pid");
	}

	/** One page (page, pagesize) of the threads, without their posts, with the number of pages. */
	private static JSONObject page(List<JSONObject> threads, StubServer.Request request) {
		int page = Math.max(1, Integer.parseInt(request.param("page")));
		int size = Integer.parseInt(request.param("pagesize"));
		JSONArray forumlist = new JSONArray();
		for (Object thread : Routes.page(threads, page, size)) {
			forumlist.add(ForumThreadRoutes.listed((JSONObject) thread));
		}
		JSONObject data = new JSONObject(true);
		data.put("forumlist", forumlist);
		JSONObject answer = Routes.ok(data);
		answer.put("totalPage", String.valueOf((threads.size() + size - 1) / size));
		return answer;
	}

	private static boolean moderator(JSONObject user) {
		return "版主".equals(user.getString("grouptitle"));
	}

	/** Sticks (displayorder "1") or unsticks ("0") a thread, or removes it (displayorder null). */
	private static JSONObject moderate(Routes routes, StubServer.Request request, String displayorder) {
		JSONObject user = routes.userByToken(request.param("token"));
		if (user == null) {
			return Routes.error("请先登录");
		}
		JSONObject thread = ForumThreadRoutes.thread(routes, request.param("tid"));
		if (thread == null) {
			return Routes.error("主题不存在或已被删除");
		}
		boolean author = displayorder == null && thread.getString("authorid").equals(user.getString("uid"));
		if (!moderator(user) && !author) {
			return Routes.error("没有权限");
		}
		if (displayorder == null) {
			routes.data.getJSONArray("threads").remove(thread);
			counts(routes);
		} else {
			thread.put("displayorder", displayorder);
		}
		return Routes.ok(null);
	}

	private static JSONObject newThread(Routes routes, StubServer.Request request, JSONObject user) {
		int tid = 0;
		int pid = 0;
		for (Object stored : routes.data.getJSONArray("threads")) {
			tid = Math.max(tid, ((JSONObject) stored).getIntValue("tid"));
			for (Object post : ((JSONObject) stored).getJSONArray("posts")) {
				pid = Math.max(pid, ((JSONObject) post).getIntValue("pid"));
			}
		}
		String fid = request.param("fid");
		JSONArray attachments = new JSONArray();
		List<byte[]> images = request.files.getOrDefault("uploadedfile[]", new ArrayList<>());
		UPLOADS.mkdirs();
		for (int i = 0; i < images.size(); i++) {
			String name = "upload_" + (tid + 1) + "_" + (i + 1) + ".jpg";
			try {
				Files.write(new File(UPLOADS, name).toPath(), images.get(i));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			JSONObject attachment = new JSONObject(true);
			attachment.put("url", "http://api.board.example/files/forum/" + name);
			attachments.add(attachment);
		}
		String now = ForumThreadRoutes.now();
		JSONObject post = new JSONObject(true);
		post.put("pid", String.valueOf(pid + 1));
		post.put("floor", "1");
		post.put("authorid", user.getString("uid"));
		post.put("dateline", now);
		post.put("message", ForumThreadRoutes.parts(routes, request.param("message")));
		post.put("attachments", attachments);
		post.put("block", new JSONArray());
		JSONObject thread = new JSONObject(true);
		thread.put("tid", String.valueOf(tid + 1));
		thread.put("fid", fid);
		thread.put("forumname", threads(routes, fid).get(0).getString("forumname"));
		thread.put("typeid", request.param("typeid"));
		thread.put("displayorder", "0");
		thread.put("digest", "0");
		thread.put("subject", request.param("subject"));
		thread.put("author", user.getString("username"));
		thread.put("authorid", user.getString("uid"));
		thread.put("authoravatar", user.getString("avtUrl"));
		thread.put("dateline", now);
		thread.put("lastpost", now);
		thread.put("lastposter", user.getString("username"));
		for (String count : new String[] { "views", "replies", "recommend_add", "recommend_sub" }) {
			thread.put(count, "0");
		}
		thread.put("message", request.param("message"));
		thread.put("timage", attachments.isEmpty() ? "" : attachments.getJSONObject(0).getString("url"));
		JSONArray posts = new JSONArray();
		posts.add(post);
		thread.put("posts", posts);
		routes.data.getJSONArray("threads").add(thread);
		counts(routes);
		JSONObject answer = new JSONObject(true);
		answer.put("tid", thread.getString("tid"));
		return answer;
	}

	/** The forum tab's header counts from its forum's threads: threads, and posts made today and yesterday. */
	private static void counts(Routes routes) {
		JSONObject header = routes.data.getJSONObject("menu_main_1_1");
		Calendar day = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		day.add(Calendar.DATE, -1);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		int todayposts = 0;
		int yesterdayposts = 0;
		List<JSONObject> threads = threads(routes, header.getString("fid"));
		for (JSONObject thread : threads) {
			for (Object post : thread.getJSONArray("posts")) {
				String dateline = ((JSONObject) post).getString("dateline");
				todayposts += dateline.startsWith(today) ? 1 : 0;
				yesterdayposts += dateline.startsWith(yesterday) ? 1 : 0;
			}
		}
		header.put("threads", String.valueOf(threads.size()));
		header.put("todayposts", String.valueOf(todayposts));
		header.put("yesterdayposts", String.valueOf(yesterdayposts));
	}
}
