package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The forum's section list: forumListTree gives the groups of stubs/data/forums.json with their
 * sections ("childrens"), each counted from the threads (threads, and posts made today and
 * yesterday). A section's thread pages (viewthreadlist) are ForumSectionRoutes'. While the system
 * property stubserver.forumsBusy is "true", forumListTree answers an error code, as a busy server.
 */
class ForumListRoutes {

	static void addTo(Routes routes) {
		routes.add("/index.php?forum.forumList.forumListTree", request -> {
			if (Boolean.getBoolean("stubserver.forumsBusy")) {
				return Routes.error("服务器繁忙");
			}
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
