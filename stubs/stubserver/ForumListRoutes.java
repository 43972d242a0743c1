package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The forum's section list and thread lists: forumListTree gives the groups of stubs/data/forums.json
 * with their sections ("childrens"), each counted from the threads (threads, and posts made today and
 * yesterday); viewthreadlist gives a page of a section's threads ("threads" section), of one typeid or
 * of all when typeid is empty, sticky threads first, then the latest replied, with the number of pages
 * (totalPage) and whether the token's user moderates (perm "1").
 */
class ForumListRoutes {

	static void addTo(Routes routes) {
		routes.add("/index.php?forum.forumList.forumListTree", request -> {
			JSONArray groups = new JSONArray();
			for (Object stored : routes.data.getJSONArray("forums")) {
				JSONObject group = new JSONObject(true);
				group.putAll((JSONObject) stored);
				JSONArray sections = new JSONArray();
				for (Object child : group.getJSONArray("childrens")) {
					JSONObject section = new JSONObject(true);
					section.putAll((JSONObject) child);
					count(routes, section);
					sections.add(section);
				}
				group.put("childrens", sections);
				groups.add(group);
			}
			JSONObject data = new JSONObject(true);
			data.put("forumlist", groups);
			return Routes.ok(data);
		});
		routes.add("/index.php?forum.forumThreadList.viewthreadlist", request -> {
			String fid = request.param("fid");
			String typeid = request.param("typeid");
			List<JSONObject> threads = new ArrayList<>();
			for (Object stored : routes.data.getJSONArray("threads")) {
				JSONObject thread = (JSONObject) stored;
				if (thread.getString("fid").equals(fid) && (typeid.isEmpty() || thread.getString("typeid").equals(typeid))) {
					threads.add(thread);
				}
			}
			threads.sort((a, b) -> a.getIntValue("displayorder") != b.getIntValue("displayorder")
					? b.getIntValue("displayorder") - a.getIntValue("displayorder")
					: b.getString("lastpost").compareTo(a.getString("lastpost")));
			int pagesize = request.param("pagesize").isEmpty() ? 10 : Integer.parseInt(request.param("pagesize"));
			int page = request.param("page").isEmpty() ? 1 : Integer.parseInt(request.param("page"));
			JSONArray forumlist = new JSONArray();
			for (int i = (page - 1) * pagesize; i < Math.min(page * pagesize, threads.size()); i++) {
				JSONObject row = new JSONObject(true);
				row.putAll(threads.get(i));
				row.remove("posts");
				forumlist.add(row);
			}
			JSONObject data = new JSONObject(true);
			data.put("forumlist", forumlist);
			JSONObject answer = Routes.ok(data);
			answer.put("totalPage", String.valueOf((threads.size() + pagesize - 1) / pagesize));
			JSONObject user = routes.userByToken(request.param("token"));
			answer.put("perm", user != null && "版主".equals(user.getString("grouptitle")) ? "1" : "0");
			return answer;
		});
	}

	/** Puts a section's counts: its threads, and its posts dated today and yesterday. */
	static void count(Routes routes, JSONObject section) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new Date());
		String yesterday = day.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		int threads = 0, todayposts = 0, yesterdayposts = 0;
		for (Object stored : routes.data.getJSONArray("threads")) {
			JSONObject thread = (JSONObject) stored;
			if (thread.getString("fid").equals(section.getString("fid"))) {
				threads++;
				for (Object post : thread.getJSONArray("posts")) {
					String dateline = ((JSONObject) post).getString("dateline");
					todayposts += dateline.startsWith(today) ? 1 : 0;
					yesterdayposts += dateline.startsWith(yesterday) ? 1 : 0;
				}
			}
		}
		section.put("threads", String.valueOf(threads));
		section.put("todayposts", String.valueOf(todayposts));
		section.put("yesterdayposts", String.valueOf(yesterdayposts));
	}
}
