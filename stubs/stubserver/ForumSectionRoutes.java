package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The forum section's server: a report on a thread, recorded with its reason and reporter (section
 * "reports"); a report on an unknown thread is refused.
 */
class ForumSectionRoutes {

	static void addTo(Routes routes) {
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
			report.put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			if (routes.data.getJSONArray("reports") == null) {
				routes.data.put("reports", new JSONArray());
			}
			routes.data.getJSONArray("reports").add(report);
			JSONObject answer = Routes.ok(null);
			answer.put("msg", "举报成功，我们会尽快处理");
			return answer;
		});
	}
}
