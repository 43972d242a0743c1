/*
 * Opens FornumActivity on threads from the stub server and checks the first post, floors, smileys,
 * images, like and dislike, replies, copy and report, and the messages for a missing thread or a
 * down server. server reads the thread straight from the server, so counts can be compared before
 * and after, and each such read counts a view too. Tests start logged out, and stubserver.down is
 * cleared after each one, since a system property stays set for the whole JVM.
 */
package com.cyririo.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.LogIn;
import com.cyririo.template.views.gif.AnimatedImageSpan;
import com.moegr.escn.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A thread from the stub server: its posts with smileys and images, like and dislike, replies, copy and report. */
@RunWith(RobolectricTestRunner.class)
public class FornumActivityTest {

	private FornumActivity activity;
	private ListView list;

	@Before
	public void loggedOut() {
		LogIn.out();
	}

	@After
	public void serverUp() {
		System.clearProperty("stubserver.down");
	}

	/** Opens the thread as the forum section does (title, tid, perm) and waits for its posts. */
	private void open(String tid) {
		Intent intent = new Intent().putExtra("title", "偶像梦幻祭").putExtra("tid", tid).putExtra("perm", "0");
		activity = Robolectric.buildActivity(FornumActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.listview);
		// The adapter is set only once the thread has loaded, so it is checked for null before any
		// child row is looked at.
		AppHost.waitUntil("the thread", () -> list.getAdapter() != null && list.getChildCount() > 0);
	}

	private View row(int position) {
		// Row n of the adapter is floor n + 1. The first post, at position 0, is read from the
		// list's first child instead.
		return list.getAdapter().getView(position, null, list);
	}

	private void send(String message) {
		((EditText) activity.findViewById(R.id.postmessage)).setText(message);
		activity.findViewById(R.id.btn_send).performClick();
	}

	/** The thread as the server holds it now (this load counts a view too). */
	static JSONObject server(String tid) throws Exception {
		// It posts tid as the form, as DouJinActivityTest.post does, and returns the answer's data
		// object, which is the thread.
		HttpURLConnection http = (HttpURLConnection) new URL(
				"http://api.board.example/index.php?m=forum&c=forumThread&a=viewThread").openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("tid=" + tid).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			return JSONObject.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
		}
	}

	@Test
	public void readsTheFirstPostAndFloorsWithSmileysAndImages() throws Exception {
		// The first read returns views. Opening the screen counts one more view and the second
		// read another, so that read returns views + 2.
		int views = server("101").getIntValue("views");
		open("101");
		assertEquals(views + 2, server("101").getIntValue("views"));
		assertEquals("偶像梦幻祭", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
		assertTrue(list.getAdapter().getCount() >= 3);

		View header = list.getChildAt(0);
		assertEquals("新人报到，第一次上舞台", AppHost.text(header, R.id.tv_title));
		assertEquals("萌萌草", AppHost.text(header, R.id.tv_author));
		// The level badge is checked by the resource its drawable was created from.
		assertEquals(R.mipmap.level_2, shadowOf(((ImageView) header.findViewById(R.id.ico_author_level)).getDrawable()).getCreatedFromResId());
		Spanned first = (Spanned) ((TextView) header.findViewById(0)).getText();
		assertEquals("大家好，我是新来的，今天第一次上舞台[微笑]", first.toString());
		AnimatedImageSpan[] smileys = first.getSpans(0, first.length(), AnimatedImageSpan.class);
		assertEquals(1, smileys.length);
		// The text keeps the smiley's trailing four-character bracketed code, and the one span
		// covers it, starting 4 characters before the end.
		assertEquals(first.length() - 4, first.getSpanStart(smileys[0]));
		assertEquals(48, smileys[0].getDrawable().getIntrinsicWidth());
		assertEquals("请多关照！", ((TextView) header.findViewById(2)).getText().toString());

		// A click on the header's image view opens the pager with that post's single image at
		// index 0.
		header.findViewById(10).performClick();
		Intent pager = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(Arrays.asList("http://api.board.example/files/forum/stage.png"), pager.getSerializableExtra("image_urls"));
		assertEquals(0, pager.getIntExtra("image_index", -1));

		View moderator = row(1);
		assertEquals("星海旅人", AppHost.text(moderator, R.id.tv_author_d));
		assertEquals("第2楼", AppHost.text(moderator, R.id.tv_position_d));
		// Floor 2 shows no author mark and no quote block. Floor 3 shows the author mark and
		// quotes floor 2 with its name, time and text.
		assertEquals(View.GONE, moderator.findViewById(R.id.ico_author_d).getVisibility());
		assertEquals(View.GONE, moderator.findViewById(R.id.layout_reply_d).getVisibility());
		assertEquals(R.mipmap.level_5, shadowOf(((ImageView) moderator.findViewById(R.id.ico_author_level)).getDrawable()).getCreatedFromResId());
		Spanned welcome = (Spanned) ((TextView) ((LinearLayout) moderator.findViewById(R.id.layout_content_d)).getChildAt(0)).getText();
		assertEquals("欢迎欢迎，舞台很漂亮[大笑]", welcome.toString());
		assertEquals(1, welcome.getSpans(0, welcome.length(), AnimatedImageSpan.class).length);

		View starter = row(2);
		assertEquals("第3楼", AppHost.text(starter, R.id.tv_position_d));
		assertEquals(View.VISIBLE, starter.findViewById(R.id.ico_author_d).getVisibility());
		assertEquals("星海旅人 发表于 2016-05-18 23:05\n欢迎欢迎，舞台很漂亮", AppHost.text(starter, R.id.replytext));
		((LinearLayout) starter.findViewById(R.id.layout_content_d)).getChildAt(1).performClick();
		// The second piece of floor 3's content is its image, and clicking it opens the pager on
		// that image.
		pager = shadowOf(activity).getNextStartedActivity();
		assertEquals(Arrays.asList("http://api.board.example/files/forum/sakura.png"), pager.getSerializableExtra("image_urls"));
	}

	@Test
	public void likeAndDislikeNeedALogInThenCountUp() throws Exception {
		open("103");
		View header = list.getChildAt(0);
		TextView likes = (TextView) header.findViewById(R.id.tv_like_count);
		TextView dislikes = (TextView) header.findViewById(R.id.tv_notlike_count);
		// Both counts are read from the screen before any click, and the like count must match the
		// server's recommend_add.
		int like = Integer.parseInt(likes.getText().toString());
		int dislike = Integer.parseInt(dislikes.getText().toString());
		assertEquals(server("103").getString("recommend_add"), likes.getText().toString());

		// Logged out, a like is refused with the log-in toast, and the shown count stays the same.
		header.findViewById(R.id.iv_dolike).performClick();
		AppHost.waitUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(String.valueOf(like), likes.getText().toString());

		LogIn.as("萌萌草", "grass2016");
		header.findViewById(R.id.iv_dolike).performClick();
		AppHost.waitUntil("the like", () -> likes.getText().toString().equals(String.valueOf(like + 1)));
		// Each click also updates the static recommend_add or recommend_sub field, and the
		// server's counts each rise by one.
		assertEquals(String.valueOf(like + 1), FornumActivity.recommend_add);
		header.findViewById(R.id.iv_donotlike).performClick();
		AppHost.waitUntil("the dislike", () -> dislikes.getText().toString().equals(String.valueOf(dislike + 1)));
		assertEquals(String.valueOf(dislike + 1), FornumActivity.recommend_sub);
		JSONObject thread = server("103");
		assertEquals(like + 1, thread.getIntValue("recommend_add"));
		assertEquals(dislike + 1, thread.getIntValue("recommend_sub"));

		// Once a like or dislike has been made, finishing the thread reports RESULT_OK to its
		// caller.
		activity.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void repliesToTheThreadAndToAFloorShowAsNewFloors() throws Exception {
		LogIn.as("星海旅人", "starsea123");
		open("102");
		// floors is the row count before replying, so the new floor lands at position floors and
		// is numbered floors + 1.
		int floors = list.getAdapter().getCount();
		int replies = server("102").getIntValue("replies");

		send("大家记得看版规[大笑]");
		AppHost.waitUntil("the new floor", () -> list.getAdapter().getCount() == floors + 1
				&& AppHost.texts(list).contains("大家记得看版规[大笑]"));
		// The smiley code in the sent text becomes one smiley span, and the new floor has no quote
		// block.
		Spanned reply = (Spanned) ((TextView) ((LinearLayout) row(floors).findViewById(R.id.layout_content_d)).getChildAt(0)).getText();
		assertEquals(1, reply.getSpans(0, reply.length(), AnimatedImageSpan.class).length);
		assertEquals("第" + (floors + 1) + "楼", AppHost.text(row(floors), R.id.tv_position_d));
		assertEquals(View.GONE, row(floors).findViewById(R.id.layout_reply_d).getVisibility());
		assertEquals("", ((EditText) activity.findViewById(R.id.postmessage)).getText().toString());
		// After sending, the input is empty and the server counts one more reply.
		assertEquals(replies + 1, server("102").getIntValue("replies"));

		// Replying on floor 2 puts its author in the hint. The next send becomes floor floors + 2,
		// quotes that floor, and turns its URL into a single link span.
		row(1).findViewById(R.id.btn_reply).performClick();
		assertEquals("回复:萌萌草", ((EditText) activity.findViewById(R.id.postmessage)).getHint().toString());
		send("好的，版规在 http://api.board.example/rules");
		AppHost.waitUntil("the quoting floor", () -> list.getAdapter().getCount() == floors + 2);
		assertEquals("萌萌草 发表于 2016-03-02 12:40\n收到", AppHost.text(row(floors + 1), R.id.replytext));
		Spanned linked = (Spanned) ((TextView) ((LinearLayout) row(floors + 1).findViewById(R.id.layout_content_d)).getChildAt(0)).getText();
		URLSpan[] links = linked.getSpans(0, linked.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("http://api.board.example/rules", links[0].getURL());
		// replytype is back to 0 once the quoting reply is sent.
		assertEquals(0, FornumActivity.replytype);
		assertEquals(replies + 2, server("102").getIntValue("replies"));

		// The back button also returns RESULT_OK after replies were added.
		activity.findViewById(R.id.head_back_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void replyingLoggedOutLeadsToTheLogInAndChangesNothing() throws Exception {
		open("101");
		int replies = server("101").getIntValue("replies");
		// Logged out, sending only opens the log-in screen. No reply reaches the server, and
		// finishing gives RESULT_CANCELED.
		send("路过");
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(replies, server("101").getIntValue("replies"));
		activity.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void aReplyWithoutTextOrWithAStaleSessionIsRefused() throws Exception {
		LogIn.as("萌萌草", "grass2016");
		open("103");
		int replies = server("103").getIntValue("replies");
		// Text of only spaces is refused at once with a toast.
		send("  ");
		assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
		// With a stale token the send ends in the log-in toast. The text stays in the input and
		// the server's reply count is unchanged.
		HomeFragmentActivity.token = "stale";
		send("还有吗");
		AppHost.waitUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("还有吗", ((EditText) activity.findViewById(R.id.postmessage)).getText().toString());
		assertEquals(replies, server("103").getIntValue("replies"));
	}

	@Test
	public void copiesTextAndReportsAFloor() {
		open("101");
		TextView first = (TextView) list.getChildAt(0).findViewById(0);
		// A long press on the first post's text opens a dialog. Its copy button puts the whole
		// text on the clipboard, smiley code included, and closes the dialog.
		first.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("大家好，我是新来的，今天第一次上舞台[微笑]", clipboard.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The floor menu's report item opens AccuseActivity with the thread's tid, and sending a
		// reason makes that screen finish.
		row(1).findViewById(R.id.btn_mnu_d).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_accuse).performClick();
		Intent report = shadowOf(activity).getNextStartedActivity();
		assertEquals("101", report.getStringExtra("tid"));
		AccuseActivity accuse = Robolectric.buildActivity(AccuseActivity.class, report).setup().get();
		((EditText) accuse.findViewById(R.id.reason)).setText("刷屏");
		accuse.findViewById(R.id.btn_accuse_send).performClick();
		AppHost.waitUntil("the report taken", accuse::isFinishing);
	}

	@Test
	public void aMissingThreadOrADownServerIsToldAndListsNothing() {
		Intent intent = new Intent().putExtra("title", "我的帖子").putExtra("tid", "999");
		activity = Robolectric.buildActivity(FornumActivity.class, intent).setup().get();
		// An unknown tid shows the not-found toast, and the list is given no adapter.
		AppHost.waitUntil("the refusal", () -> "主题不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ((ListView) activity.findViewById(R.id.listview)).getAdapter());

		// The same intent with tid 101, but with the server down, shows the network toast and
		// still no adapter.
		System.setProperty("stubserver.down", "true");
		activity = Robolectric.buildActivity(FornumActivity.class, intent.putExtra("tid", "101")).setup().get();
		AppHost.waitUntil("the failure", () -> "网络异常，请稍候重试..".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, ((ListView) activity.findViewById(R.id.listview)).getAdapter());
	}
}
