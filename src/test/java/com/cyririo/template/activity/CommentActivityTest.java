/*
 * Opens CommentActivity and CommentSubActivity against the stub server and compares what they show
 * with what the server answers, read through DouJinActivityTest.post. Each test starts logged out,
 * and the tests that send log in first. The stubserver.down property is cleared after every test,
 * since a system property stays set for the whole JVM.
 */
package com.cyririo.template.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.LogIn;
import com.moegr.escn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The comments of a fan-work group (CommentActivity) and a comment's replies (CommentSubActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	private CommentActivity activity;
	private ListView list;

	@Before
	public void loggedOut() {
		LogIn.out();
	}

	@After
	public void serverUp() {
		System.clearProperty("stubserver.down");
	}

	/** Opens a group's comments as its reply count does (title, sourceid) and waits for them. */
	private void open(String sourceid) {
		Intent intent = new Intent().putExtra("title", "同人图").putExtra("sourceid", sourceid);
		activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.listview);
		// The list carries a load-more footer, so comments have arrived only once the adapter
		// counts more rows than footers.
		AppHost.waitUntil("the comments", () -> list.getAdapter().getCount() > list.getFooterViewsCount());
	}

	private static View row(ListView list, int position) {
		// Rows are built from the adapter with no convertView rather than read from the list's
		// children, so positions off screen can be checked as well.
		return list.getAdapter().getView(position, null, list);
	}

	private static void send(android.app.Activity screen, String text) {
		((EditText) screen.findViewById(R.id.et_comment)).setText(text);
		screen.findViewById(R.id.iv_send).performClick();
	}

	private static JSONArray comments(String form) throws Exception {
		// Every list request asks for top-level comments (comtype=1), ten to a page, and the
		// caller adds the page number and a sourceid or comid.
		return (JSONArray) DouJinActivityTest.post("/comment/list/escn", "comtype=1&size=10&" + form);
	}

	private static JSONObject counts(String comid) throws Exception {
		// Counts are asked for one comment, with sourceid left empty. The first entry of the
		// answer's list holds likesum, comcount and burysum.
		return ((JSONArray) DouJinActivityTest.post("/comment/source/escn", "isall=1&sourceid=&comid=" + comid)).getJSONObject(0);
	}

	@Test
	public void listsTheCommentsWithTheirCountsAndTheNextPageOnScrolling() throws Exception {
		open("escntongren1");
		// One footer and 11 rows mean a full first page of 10. Row 0 must be page 1's newest
		// comment, shown with the server's counts.
		assertEquals(1, list.getFooterViewsCount());
		int shown = list.getAdapter().getCount() - 1;
		assertEquals(10, shown);
		JSONObject newest = comments("page=1&sourceid=escntongren1").getJSONObject(0);
		View first = row(list, 0);
		assertEquals(newest.getString("content"), AppHost.text(first, R.id.top_msg));
		assertEquals(newest.getJSONArray("user").getJSONObject(0).getString("name"), AppHost.text(first, R.id.tv_author));
		assertEquals("同人图", AppHost.text(first, R.id.tv_title));
		assertEquals(counts(newest.getString("comid")).getString("likesum"), AppHost.text(first, R.id.tv_good));
		assertEquals(counts(newest.getString("comid")).getString("comcount"), AppHost.text(first, R.id.tv_reply));

		// the user scrolls to the last comment (and the footer under it), and the list comes to rest
		list.setSelection(shown - 1);
		// Once the footer is in view, an idle scroll state is sent by hand to the list's scroll
		// listener, since nothing in the test would fire it.
		AppHost.waitUntil("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The footer going away marks page 2 as loaded. For example, if page 2 holds 4 comments,
		// the adapter ends with 10 + 4 = 14 rows, and the last row shows page 2's last comment.
		AppHost.waitUntil("page 2", () -> list.getFooterViewsCount() == 0);
		int all = list.getAdapter().getCount();
		JSONArray page2 = comments("page=2&sourceid=escntongren1");
		assertEquals(10 + page2.size(), all);
		assertEquals(page2.getJSONObject(page2.size() - 1).getString("content"), AppHost.text(row(list, all - 1), R.id.top_msg));
	}

	@Test
	public void sendsACommentThatShowsFirstAndOpensItsReplies() throws Exception {
		LogIn.as("萌萌草", "grass2016");
		open("escntongren3");
		// before counts the footer too, so one new comment makes the count before + 1.
		int before = list.getAdapter().getCount();
		// An empty comment is refused at once with a toast.
		send(activity, "");
		assertEquals("吐槽内容不能为空", ShadowToast.getTextOfLatestToast());
		send(activity, "这套cos我也想试试");
		AppHost.waitUntil("the new comment", () -> list.getAdapter().getCount() == before + 1);
		assertEquals("吐槽成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("这套cos我也想试试", AppHost.text(row(list, 0), R.id.top_msg));
		assertEquals("萌萌草", AppHost.text(row(list, 0), R.id.tv_author));
		assertEquals("", ((EditText) activity.findViewById(R.id.et_comment)).getText().toString());
		assertEquals("这套cos我也想试试", comments("page=1&sourceid=escntongren3").getJSONObject(0).getString("content"));

		// The intent for the replies carries the new comment's text, its author, a like count of 0
		// and the group's sourceid.
		list.performItemClick(row(list, 0), 0, 0);
		Intent replies = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentSubActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals("这套cos我也想试试", replies.getStringExtra("top_msg"));
		assertEquals("萌萌草", replies.getStringExtra("tv_author"));
		assertEquals("0", replies.getStringExtra("tv_good"));
		assertEquals("escntongren3", replies.getStringExtra("sourceid"));
	}

	@Test
	public void theRepliesOfACommentALikeTheServerCountsAndAReplyToAReply() throws Exception {
		LogIn.as("星海旅人", "starsea123");
		open("escntongren1");
		list.performItemClick(row(list, 0), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		String comid = intent.getStringExtra("comid");
		JSONObject before = counts(comid);
		CommentSubActivity sub = Robolectric.buildActivity(CommentSubActivity.class, intent).setup().get();
		ListView replies = (ListView) sub.findViewById(R.id.listview);
		// Row 0 of the replies list is the comment itself, so a count above 1 means replies have
		// arrived, and the full list has comcount + 1 rows.
		AppHost.waitUntil("the replies", () -> replies.getAdapter().getCount() > 1);
		View header = replies.getChildAt(0);
		assertEquals(intent.getStringExtra("top_msg"), AppHost.text(header, R.id.top_msg));
		assertEquals(before.getIntValue("comcount") + 1, replies.getAdapter().getCount());
		JSONObject newest = comments("page=1&comid=" + comid).getJSONObject(0);
		assertEquals(newest.getString("content"), AppHost.text(row(replies, 1), R.id.top_msg));

		TextView good = (TextView) header.findViewById(R.id.tv_good);
		// A like on the header must raise both the shown count and the server's likesum by one,
		// while burysum stays the same.
		good.performClick();
		AppHost.waitUntil("the like", () -> good.getText().toString().equals(String.valueOf(before.getIntValue("likesum") + 1)));
		assertEquals(before.getIntValue("likesum") + 1, counts(comid).getIntValue("likesum"));
		assertEquals(before.getString("burysum"), counts(comid).getString("burysum"));

		String name = newest.getJSONArray("user").getJSONObject(0).getString("name");
		// Clicking a reply names it in the hint. The sent reply is prefixed with that name and
		// shows at row 1, under the header, which gives comcount + 2 rows.
		replies.performItemClick(row(replies, 1), 1, 0);
		assertEquals("回复 " + name, ((EditText) sub.findViewById(R.id.et_comment)).getHint().toString());
		send(sub, "好呀");
		AppHost.waitUntil("the reply", () -> replies.getAdapter().getCount() == before.getIntValue("comcount") + 2);
		assertEquals("回复 " + name + ": 好呀", AppHost.text(row(replies, 1), R.id.top_msg));
		assertEquals("星海旅人", AppHost.text(row(replies, 1), R.id.tv_author));
		assertEquals(before.getIntValue("comcount") + 1, counts(comid).getIntValue("comcount"));
	}

	@Test
	public void sendingLoggedOutOrWithAStaleSessionAddsNothing() throws Exception {
		open("escntongren2");
		int before = comments("page=1&sourceid=escntongren2").size();
		// Logged out, sending only opens the log-in screen.
		send(activity, "路过");
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The static log-in fields are set by hand with a token the server refuses. The send then
		// fails: the text stays in the input and page 1 keeps its size.
		HomeFragmentActivity.hasLogin = true;
		HomeFragmentActivity.token = "stale";
		send(activity, "路过");
		AppHost.waitUntil("the refusal", () -> "吐槽失败，请重试..".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("路过", ((EditText) activity.findViewById(R.id.et_comment)).getText().toString());
		assertEquals(before, comments("page=1&sourceid=escntongren2").size());
	}

	@Test
	public void aDownServerShowsNoCommentsAndClosesTheDialog() {
		// With the server down the list stays empty, but the loading dialog must still close.
		System.setProperty("stubserver.down", "true");
		Intent intent = new Intent().putExtra("title", "同人图").putExtra("sourceid", "escntongren1");
		activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		AppHost.waitUntil("the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
