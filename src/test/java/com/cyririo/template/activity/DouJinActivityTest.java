/*
 * Opens DouJinActivity against the stub server and checks its group rows, tile grids, counts, like
 * and pull-to-refresh against what the server answers. post sends a form and returns the answer's
 * data field, and CommentActivityTest uses it too. The stubserver.down property is cleared after
 * each test, since it would otherwise stay set for the JVM.
 */
package com.cyririo.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.AppHost;
import com.moegr.escn.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The fan works (reached from the handbook tab's fourth row): groups with their tiles, counts, like and comments. */
@RunWith(RobolectricTestRunner.class)
public class DouJinActivityTest {

	private DouJinActivity activity;
	private ListView list;

	@After
	public void serverUp() {
		System.clearProperty("stubserver.down");
	}

	/** Opens the fan works as the handbook tab's fourth row does (no extras) and waits for the groups. */
	private void open() {
		activity = Robolectric.buildActivity(DouJinActivity.class, new Intent()).setup().get();
		list = (ListView) activity.findViewById(R.id.listView);
		AppHost.waitUntil("the groups", () -> list.getAdapter().getCount() > 0);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** A comments-server answer's data: path under api.app.example, and its form. */
	static Object post(String path, String form) throws Exception {
		// Calling setDoOutput(true) makes HttpURLConnection send the UTF-8 form as a POST body.
		HttpURLConnection http = (HttpURLConnection) new URL("http://api.app.example" + path).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body as one token. Only its data field is returned, untyped, for the caller to cast.
			return JSONObject.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).get("data");
		}
	}

	/** A fan-work group's counts as the server holds them. */
	private static JSONObject counts(String id) throws Exception {
		// Group n is source escntongren + n on the server. comid is left empty so that the first
		// entry holds the group's own counts.
		return ((JSONArray) post("/comment/source/escn", "isall=1&comid=&sourceid=escntongren" + id)).getJSONObject(0);
	}

	@Test
	public void showsTheGroupsWithTheirCountsTilesAndShowMore() throws Exception {
		open();
		assertEquals("同 人", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
		// There are three groups. The first shows 2 tiles collapsed and 4 after "show more", then
		// 2 again after it collapses, and the second group has nothing more to show.
		assertEquals(3, list.getAdapter().getCount());
		View pictures = row(0);
		assertEquals("同人图", AppHost.text(pictures, R.id.tv_name));
		assertEquals(counts("1").getString("likesum"), AppHost.text(pictures, R.id.tv_like));
		assertEquals(counts("1").getString("comcount"), AppHost.text(pictures, R.id.tv_reply));
		GridView grid = (GridView) pictures.findViewById(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("显示更多", AppHost.text(pictures, R.id.tv_more));
		pictures.findViewById(R.id.tv_more).performClick();
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals("收起更多", AppHost.text(pictures, R.id.tv_more));
		pictures.findViewById(R.id.tv_more).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("暂无更多", AppHost.text(row(1), R.id.tv_more));

		// The tile at index 1 of the collapsed grid opens its picture URL in SysWebViewActivity.
		View tile = grid.getAdapter().getView(1, null, grid);
		assertEquals("樱花季", AppHost.text(tile, R.id.tv_name));
		tile.findViewById(R.id.iv_image).performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(SysWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://api.app.example/files/doujin/2.png", page.getStringExtra("URL"));

		// The reply count opens the group's comments with the same title and sourceid that
		// CommentActivityTest opens with.
		pictures.findViewById(R.id.tv_reply).performClick();
		Intent comments = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("同人图", comments.getStringExtra("title"));
		assertEquals("escntongren1", comments.getStringExtra("sourceid"));
	}

	@Test
	public void aLikeIsCountedByTheServerAndAPullShowsTheNewCounts() throws Exception {
		open();
		JSONObject before = counts("2");
		int likes = before.getIntValue("likesum");
		View texts = row(1);
		TextView like = (TextView) texts.findViewById(R.id.tv_like);
		like.performClick();
		// The like must show in the row first, then on the server, where burysum must not change.
		AppHost.waitUntil("the like", () -> like.getText().toString().equals(String.valueOf(likes + 1)));
		assertEquals(likes + 1, counts("2").getIntValue("likesum"));
		assertEquals(before.getString("burysum"), counts("2").getString("burysum"));

		// someone else likes it too; a pull reloads the groups and their counts
		post("/comment/burydig/escn", "option=dig&sourceid=escntongren2");
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
		// SwipeRefreshLayout keeps its OnRefreshListener in a private field, so the test reads it
		// by reflection and calls onRefresh as a pull would. setRefreshing(true) comes first
		// because it does not call the listener, and the layout leaving that state marks the
		// reload as done.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		refresh.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		AppHost.waitUntil("the reload", () -> !refresh.isRefreshing());
		// The test's own like plus the direct one give likes + 2.
		assertEquals(String.valueOf(likes + 2), AppHost.text(row(1), R.id.tv_like));
	}

	@Test
	public void aDownServerShowsNoGroupsAndClosesTheDialog() {
		// With the server down the list stays empty, the dialog closes and the refresh indicator
		// is not left on.
		System.setProperty("stubserver.down", "true");
		activity = Robolectric.buildActivity(DouJinActivity.class, new Intent()).setup().get();
		AppHost.waitUntil("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
		assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
	}
}
