/*
 * Runs the community tab of the launched app and checks the screen against the server's own
 * answers. The test fetches the same endpoints itself through server() and compares tids, subjects
 * and counts with what the tab shows. Each test starts logged out, may log in with LogIn.as, opens
 * the tab through open(), and then drives menus, paging, the new-thread screen, long-press
 * moderation dialogs and the report screen. Started activities are captured rather than run, so
 * each is built from its intent, and results are fed back to home with receiveResult. Rows are
 * read through the list adapter, starting at position 1.
 */
package com.cyririo.template.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.LogIn;
import com.cyririo.template.SlideMenuWithActivityGroup;
import com.cyririo.template.activity.AccuseActivity;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.NewPostActivity;
import com.cyririo.template.modules.CommunityInfoBean;
import com.moegr.escn.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The forum tab from the start: header, sticky threads, menus and pages; a new thread; moderation and report. */
@RunWith(RobolectricTestRunner.class)
public class CommunityInfoFragmentTest {

	/**
	 * The base URL of the thread-list actions. serverList appends the action name and always posts
	 * for forum 41.
	 */
	private static final String LIST = "http://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=";

	private SlideMenuWithActivityGroup launcher;
	private HomeFragmentActivity home;
	private View tab;
	private ListView list;

	/**
	 * Clears the session before each test, so a log-in made by one test never carries into
	 * another.
	 */
	@Before
	public void loggedOut() {
		LogIn.out();
	}

	/**
	 * Launches the app, switches to the tab and keeps its root view for text(). It waits for more
	 * than one adapter row, which means at least one row beyond position 0.
	 */
	private void open() {
		launcher = AppHost.launch();
		home = AppHost.home(launcher);
		Fragment fragment = AppHost.tab(home, "社区");
		tab = fragment.getView();
		list = (ListView) tab.findViewById(R.id.listview);
		AppHost.waitUntil("the threads", () -> list.getAdapter().getCount() > 1);
	}

	/**
	 * Casts whatever the adapter returns, so a position that holds no thread bean fails here with
	 * a ClassCastException.
	 */
	private CommunityInfoBean row(int position) {
		return (CommunityInfoBean) list.getAdapter().getItem(position);
	}

	/** The tids the list shows, in order. */
	private List<String> tids() {
		// Starts at 1 because position 0 is not a thread row.
		List<String> tids = new ArrayList<>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			tids.add(row(i).getTid());
		}
		return tids;
	}

	private String text(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	/**
	 * setDoOutput makes HttpURLConnection send a POST. The form is written as UTF-8 bytes, and the
	 * Scanner's delimiter \A matches only at the start of input, so next() returns the whole body.
	 * A reply with an error status makes getInputStream throw, which fails the calling test.
	 */
	static JSONObject server(String url, String form) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			return JSONObject.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/**
	 * Prefixes every form with fid=41. For example, ("focusThreadList",
	 * "page=1&pagesize=2&order=top") posts "fid=41&page=1&pagesize=2&order=top" to LIST +
	 * "focusThreadList" and returns data.forumlist.
	 */
	private static JSONArray serverList(String action, String form) throws Exception {
		return server(LIST + action, "fid=41&" + form).getJSONObject("data").getJSONArray("forumlist");
	}

	/**
	 * Keeps only each thread's tid, in server order, so the result can be compared with tids() as
	 * a list.
	 */
	private static List<String> serverTids(String action, String form) throws Exception {
		List<String> tids = new ArrayList<>();
		for (Object thread : serverList(action, form)) {
			tids.add(((JSONObject) thread).getString("tid"));
		}
		return tids;
	}

	/** Long-presses the row at position and returns the dialog it opens. */
	private Dialog longPress(int position) {
		// Asserts that the listener consumed the press. getChildAt(position) matches the adapter
		// position only while the list is scrolled to its top.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position));
		return ShadowDialog.getLatestDialog();
	}

	/** The first row (from position 1) that is not sticky, by another author than uid. */
	private int plainRowBy(String notUid) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			// All three tests must hold for a row to be chosen. Passing "1001" skips rows written
			// by that author, and the loop throws an AssertionError if no row qualifies.
			if (row(i).getDisplayorder().equals("0") && !row(i).getAuthorid().equals(notUid) && row(i).getTid().startsWith("2")) {
				return i;
			}
		}
		throw new AssertionError("no plain row");
	}

	@Test
	public void headerStickyThreadsMenusPagesAndATapFromTheStart() throws Exception {
		open();
		// The header is checked against the menu endpoint: the tab's thread count must equal the
		// server's "threads" field.
		JSONObject header = server("http://api.forum.example/menu/data/escn", "menuid=main_1_1").getJSONObject("data");
		assertEquals("偶像梦幻祭", text(R.id.forum_name));
		assertEquals(header.getString("threads"), text(R.id.tv_attention_count));
		// The first of the server's two sticky threads must appear as the first sticky card.
		JSONObject sticky = serverList("focusThreadList", "page=1&pagesize=2&order=top").getJSONObject(0);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.top_layout).getVisibility());
		assertEquals(sticky.getString("subject"), text(R.id.tv_title1));
		// The list must show exactly the server's first page of 10 threads for an empty typeid, in
		// the same order.
		assertEquals(serverTids("viewthreadlist", "page=1&pagesize=10&typeid="), tids());

		tab.findViewById(R.id.btn_menu_good).performClick();
		List<String> digest = serverTids("viewthreadlist", "page=1&pagesize=10&typeid=digest");
		AppHost.waitUntil("the digest threads", () -> tids().equals(digest));
		// Besides reloading, choosing the digest menu swaps its icon to the selected drawable.
		assertEquals(R.mipmap.menu_good_select, shadowOf(((ImageView) tab.findViewById(R.id.btn_menu_good)).getDrawable()).getCreatedFromResId());
		tab.findViewById(R.id.btn_menu_new).performClick();
		// One 20-thread fetch gives pages 1 and 2 together. Right after the switch the tab holds
		// only the first 10, and after paging it must hold all 20.
		List<String> all = serverTids("viewthreadlist", "page=1&pagesize=20&typeid=");
		assertEquals(all.subList(0, 10), tids());

		// Scrolls to the last row, then calls the list's private scroll listener with an idle
		// state, which is what starts the page-2 load.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppHost.waitUntil("the list's end", () -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitUntil("page 2", () -> tids().equals(all));

		// Tapping row 1 starts the thread for a result, with its tid as the extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult thread = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(FornumActivity.class.getName(), thread.intent.getComponent().getClassName());
		assertEquals(row(1).getTid(), thread.intent.getStringExtra("tid"));
		// The first sticky thread's view count is read from the server before the result comes
		// back. Returning RESULT_OK must reload the sticky cards until tv_good1 shows that count.
		String views = server("http://api.board.example/index.php?m=forum&c=forumThread&a=viewThread", "tid=" + sticky.getString("tid"))
				.getJSONObject("data").getString("views");
		shadowOf(home).receiveResult(thread.intent, Activity.RESULT_OK, null);
		AppHost.waitUntil("the sticky threads reloaded", () -> text(R.id.tv_good1).equals(views));

		// the main screen closed (the app left) lets go of the tab's log-in receiver
		launcher.getLocalActivityManager().destroyActivity("home", true);
		assertFalse("no receiver of the tab left", shadowOf(home.getApplication()).getReceiversForIntent(new Intent("LOGINSUCCESS")).stream()
				.anyMatch(receiver -> receiver instanceof CommunityInfoFragment.Receiver));
	}

	@Test
	public void aNewThreadWithASmileyAndImagesShowsAtTheTop() throws Exception {
		// Puts two images in the public pictures folder. The sakura file is kept in a variable so
		// that it can be deleted in the middle of the test.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		Files.copy(new File("stubs/files/forum/stage.png").toPath(), new File(pictures, "stage.png").toPath());
		File sakura = new File(pictures, "sakura.png");
		Files.copy(new File("stubs/files/forum/sakura.png").toPath(), sakura.toPath());
		LogIn.as("萌萌草", "grass2016");
		open();
		tab.findViewById(R.id.btn_menu_nearby).performClick();
		tab.findViewById(R.id.head_action_btn).performClick();
		ShadowActivity.IntentForResult toPost = shadowOf(home).getNextStartedActivityForResult();
		// The new-thread screen receives the forum id 41 from the tab.
		assertEquals("41", toPost.intent.getStringExtra("fid"));
		NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, toPost.intent).setup().get();

		((EditText) post.findViewById(R.id.subject)).setText("舞台照片分享");
		EditText message = (EditText) post.findViewById(R.id.message);
		message.setText("今天的舞台");
		// The cursor is moved to the end of the message, so the smiley code is appended after the
		// text.
		message.setSelection(message.length());
		post.findViewById(R.id.btn_smiley).performClick();
		ViewPager pages = (ViewPager) post.findViewById(R.id.face_viewpager);
		AppHost.waitUntil("the smileys", () -> pages.getChildCount() == 1);
		GridView smileys = (GridView) pages.getChildAt(0);
		// Six smileys plus a delete key make 7 cells. Tapping cell 4 appends {:2_1:} at the
		// cursor.
		assertEquals("all six smileys and the delete key", 7, smileys.getAdapter().getCount());
		smileys.performItemClick(smileys.getAdapter().getView(4, null, smileys), 4, 4);
		assertEquals("今天的舞台{:2_1:}", message.getText().toString());
		post.findViewById(R.id.btn_img).performClick();
		post.findViewById(R.id.add1).performClick();
		// two photos chosen, then one of them unchosen: its slot empties
		sakura.delete();
		post.findViewById(R.id.add3).performClick();
		assertEquals(View.GONE, post.findViewById(R.id.photo2).getVisibility());
		assertEquals("已选择1张，最多可选择3张", ((TextView) post.findViewById(R.id.tips)).getText().toString());
		// The camera button adds a second photo, and photo2 shows again with a count of 2 of at
		// most 3.
		post.findViewById(R.id.btn_camera).performClick();
		assertEquals(View.VISIBLE, post.findViewById(R.id.photo2).getVisibility());
		assertEquals("已选择2张，最多可选择3张", ((TextView) post.findViewById(R.id.tips)).getText().toString());
		// Sending finishes the screen with RESULT_OK and a success toast. The wait is on
		// isFinishing because the send completes asynchronously.
		post.findViewById(R.id.head_action_btn).performClick();
		AppHost.waitUntil("the thread sent", post::isFinishing);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

		// Feeding the result back makes the tab reload until the new subject is the first thread
		// row.
		shadowOf(home).receiveResult(toPost.intent, Activity.RESULT_OK, null);
		AppHost.waitUntil("the new thread first", () -> row(1).getSubject().equals("舞台照片分享"));
		assertEquals(R.mipmap.menu_picture, shadowOf(((ImageView) tab.findViewById(R.id.btn_menu_nearby)).getDrawable()).getCreatedFromResId());
		// The server's copy of the new thread is checked. Its first post has a message part whose
		// imgType is "3" and exactly two attachments. The list row's timage is the first
		// attachment's URL, and that URL serves image/jpeg.
		JSONObject first = server("http://api.board.example/index.php?m=forum&c=forumThread&a=viewThread", "tid=" + row(1).getTid())
				.getJSONObject("data").getJSONArray("postlist").getJSONObject(0);
		assertEquals("3", first.getJSONArray("message").getJSONObject(1).getString("imgType"));
		JSONArray images = first.getJSONArray("attachments");
		assertEquals(2, images.size());
		assertEquals(images.getJSONObject(0).getString("url"), row(1).getTimage());
		HttpURLConnection image = (HttpURLConnection) new URL(row(1).getTimage()).openConnection();
		assertEquals("image/jpeg", image.getContentType());
	}

	@Test
	public void aNewThreadNeedsASubjectAMessageAndALogIn() throws Exception {
		// The screen is built straight from an intent with no log-in, since the @Before method
		// logged out.
		Intent intent = new Intent().putExtra("title", "偶像梦幻祭").putExtra("fid", "41");
		NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();
		((EditText) post.findViewById(R.id.message)).setText("只有内容");
		// With only a message filled in, sending stops at the missing-subject toast.
		post.findViewById(R.id.head_action_btn).performClick();
		assertEquals("请输入主题", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.subject)).setText("标题");
		// With both fields filled in but no session, sending starts LoginActivity and leaves the
		// post screen open.
		post.findViewById(R.id.head_action_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());
		assertFalse(post.isFinishing());
	}

	@Test
	public void aModeratorSticksUnsticksAndRemovesAUserWithoutTheRightIsRefusedAndReports() throws Exception {
		// This account passes the sticky and delete actions below, while the account used later is
		// refused.
		LogIn.as("星海旅人", "starsea123");
		open();
		// a thread stuck from the image threads: the list reloads the latest threads, and the image menu shows its own again
		tab.findViewById(R.id.btn_menu_nearby).performClick();
		List<String> images = serverTids("viewthreadlist", "page=1&pagesize=10&typeid=image");
		AppHost.waitUntil("the image threads", () -> tids().equals(images));
		// Picks a plain row that someone other than 1001 wrote, from the image-thread list.
		int position = plainRowBy("1001");
		String tid = row(position).getTid();
		String subject = row(position).getSubject();
		longPress(position).findViewById(R.id.btn_top).performClick();
		AppHost.waitUntil("the thread sticky", () -> "置顶成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The thread must be among the server's two sticky threads and then appear on one of the
		// tab's sticky cards.
		assertTrue(serverTids("focusThreadList", "page=1&pagesize=2&order=top").contains(tid));
		AppHost.waitUntil("its sticky card", () -> AppHost.texts(tab.findViewById(R.id.top_layout)).contains(subject));
		List<String> latest = serverTids("viewthreadlist", "page=1&pagesize=10&typeid=");
		// After sticking a thread the tab reloads the latest threads, even though the image menu
		// was selected.
		AppHost.waitUntil("the latest threads", () -> tids().equals(latest));
		tab.findViewById(R.id.btn_menu_nearby).performClick();
		// This is checked without a wait, so the image list has to be on screen as soon as the
		// menu is tapped.
		assertEquals(images, tids());
		tab.findViewById(R.id.btn_menu_new).performClick();
		// The card to long-press is whichever one holds the subject: top1 if its title matches,
		// otherwise top2.
		int card = subject.equals(text(R.id.tv_title1)) ? R.id.top1 : R.id.top2;
		assertTrue("the long-press is all it does", tab.findViewById(card).performLongClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_top).performClick();
		// The wait needs both the unstick toast and top2 hidden, so the card layout is updated,
		// not only the server.
		AppHost.waitUntil("the card gone", () -> "取消置顶成功!".equals(ShadowToast.getTextOfLatestToast())
				&& tab.findViewById(R.id.top2).getVisibility() == View.GONE);

		// The list is on the latest threads again, so the row to delete is picked from it. It is
		// then removed through the dialog's delete button and the confirming alert.
		int removed = plainRowBy("1001");
		String gone = row(removed).getTid();
		longPress(removed).findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil("the thread removed", () -> "删帖成功!".equals(ShadowToast.getTextOfLatestToast()) && !tids().contains(gone));

		// Switching accounts without reopening the tab. The sticky attempt that follows must be
		// refused with the failure toast.
		LogIn.as("萌萌草", "grass2016");
		longPress(plainRowBy("1002")).findViewById(R.id.btn_top).performClick();
		AppHost.waitUntil("the refusal", () -> "置顶失败，请稍候重试..".equals(ShadowToast.getTextOfLatestToast()));
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(tab.findViewById(R.id.swipe_container), "mListener")).onRefresh();
		AppHost.waitUntil("the list again", () -> ReflectionHelpers.getField(home.getSupportFragmentManager().findFragmentByTag("tab1"), "perm").equals("0"));
		position = plainRowBy("1002");
		Dialog dialog = longPress(position);
		// With perm at "0", the long-press dialog hides the sticky button but still offers the
		// report button.
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_top).getVisibility());
		dialog.findViewById(R.id.btn_accuse).performClick();
		Intent toAccuse = shadowOf(home).getNextStartedActivity();
		assertEquals(row(position).getTid(), toAccuse.getStringExtra("tid"));

		AccuseActivity accuse = Robolectric.buildActivity(AccuseActivity.class, toAccuse).setup().get();
		// An empty reason is refused with a toast before anything is sent.
		accuse.findViewById(R.id.btn_accuse_send).performClick();
		assertEquals("举报理由不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) accuse.findViewById(R.id.reason)).setText("广告");
		accuse.findViewById(R.id.btn_accuse_send).performClick();
		AppHost.waitUntil("the report taken", accuse::isFinishing);
		assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		// putExtra changes toAccuse itself, swapping in the deleted thread's tid. The server
		// refuses that report, and the screen stays open.
		accuse = Robolectric.buildActivity(AccuseActivity.class, toAccuse.putExtra("tid", gone)).setup().get();
		((EditText) accuse.findViewById(R.id.reason)).setText("广告");
		accuse.findViewById(R.id.btn_accuse_send).performClick();
		AppHost.waitUntil("the refusal", () -> "主题不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(accuse.isFinishing());
	}
}
