package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * The menus server (menu/data/&lt;gameid&gt;, on each host that the app asks): a menu's data by its
 * menuid, from stubs/data/menu_&lt;menuid&gt;.json; an unknown menu is refused.
 */
class MenuRoutes {

	static void addTo(Routes routes) {
		routes.add("/menu/data/escn", request -> {
			JSONObject menu = routes.data.getJSONObject("menu_" + request.param("menuid"));
			return menu == null ? Routes.error("没有这个菜单") : Routes.ok(menu);
		});
	}
}
