/*
 * Exercises the personal-area screens against a stub server: thread-reply notices and their unread
 * counts, the polled notification, system messages, the user's threads and replies, and
 * favourites. Screens are built directly with Robolectric and followed through the intents they
 * start. Lists are read through the pull-to-refresh wrapper, where position 0 is the header. Users
 * are switched with LogIn.as, and some tests change server state, such as a posted reply or a
 * deleted favourite, that later reads in the same test expect. Setting the property
 * stubserver.down is expected to make server calls fail; the after-method clears it along with the
 * log-in.
 */
package com.cyririo.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.LogIn;
import com.cyririo.template.personalfragment.CollectCommunityFragment;
import com.cyririo.template.personalfragment.CollectThreadFragment;
import com.cyririo.template.personalfragment.MyReplyFragment;
import com.cyririo.template.personalfragment.MyThreadFragment;
import com.cyririo.template.service.NotificationService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.moegr.escn.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal area against the stub server: messages, unread counts, my threads and replies, favourites. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {

	@After
	public void logOutAndServerUp() {
		LogIn.out();
		System.clearProperty("stubserver.down");
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that from started last, opened with the intent it was given. */
	private static Activity follow(Activity from) {
		// Consumes the next started intent and builds the activity class it names with that
		// intent. An unknown class name fails the test as an AssertionError.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The list under root, once it shows rows (row 1 is the first: the pull-to-refresh header is row 0). */
	private static ListView rows(View root) {
		ListView list = ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Visibility plus an adapter is taken as the sign that loading has finished. The list
		// stays hidden or without an adapter until then.
		AppHost.waitUntil("the rows", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		return list;
	}

	private static String row(ListView list, int position) {
		// Each row's texts come from a view rendered fresh with a null convertView, so they do not
		// depend on what is on screen. The texts are joined with "|" for matching by prefix.
		return String.join("|", AppHost.texts(list.getAdapter().getView(position, null, list)));
	}

	/** The position of the first row whose texts (joined by "|") start so. */
	private static int find(ListView list, String start) {
		// Scans every adapter position, header included, and returns the first match. It fails
		// when no row matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list, i).startsWith(start)) {
				return i;
			}
		}
		throw new AssertionError("no row " + start);
	}

	private static <F extends Fragment> View tab(Activity screen, Class<F> type) {
		// Returns the view of the first attached support fragment of the given class. A tab not
		// yet added fails the test.
		for (Fragment fragment : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	private static void reply(String tid, String message) {
		// Opens the thread with a title and tid, notes its post count once loaded, and sends the
		// message. It then waits for exactly one more post, for example 5 posts becoming 6.
		FornumActivity thread = open(FornumActivity.class, new Intent().putExtra("title", "偶像梦幻祭").putExtra("tid", tid));
		ListView posts = (ListView) thread.findViewById(R.id.listview);
		AppHost.waitUntil("the thread", () -> posts.getAdapter() != null);
		int floors = posts.getAdapter().getCount();
		((EditText) thread.findViewById(R.id.postmessage)).setText(message);
		thread.findViewById(R.id.btn_send).performClick();
		AppHost.waitUntil("the reply", () -> posts.getAdapter().getCount() == floors + 1);
	}

	/** The unread counts the server holds for the logged-in user. */
	private static JSONObject counts() throws Exception {
		// POSTs the static token as the form body and returns the "data" object of the JSON
		// answer. The \A delimiter makes the Scanner read the whole body as one token.
		HttpURLConnection http = (HttpURLConnection) new URL(
				"http://api.bbs.forum.example/index.php?m=user&c=userMsg&a=msgNume").openConnection();
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("token=" + HomeFragmentActivity.token).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = http.getInputStream()) {
			return JSONObject.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
		}
	}

	@Test
	public void aReplyByAnotherUserIsCountedNotifiedAndShownAsANotice() throws Exception {
		AppHost.launch();
		// Launching the app must start the notification service.
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		LogIn.as("星海旅人", "starsea123");
		// One user replies to thread 101, so the thread's author must then have a positive
		// "mypost" count.
		reply("101", "欢迎常来");
		LogIn.as("萌萌草", "grass2016");
		assertTrue(counts().getIntValue("mypost") > 0);

		// Timer threads are counted before the service starts. Destroying the service must bring
		// the count back to this number.
		long timers = timerThreads();
		ServiceController<NotificationService> polls = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		AppHost.waitUntil("the unread count", () -> HomeFragmentActivity.mypostInt > 0);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 must open the thread-notice screen.
		Notification notice = shadowOf(manager).getNotification(0);
		assertEquals(ThreadMsgActivity.class.getName(),
				shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		MyMessageActivity messages = open(MyMessageActivity.class, null);
		messages.findViewById(R.id.item_threadmsg_layout).performClick();
		Activity notices = follow(messages);
		// Opening the notices must reset the static unread count to 0. The server check below
		// shows the server's count is reset as well.
		assertEquals(0, HomeFragmentActivity.mypostInt);
		ListView list = rows(notices.getWindow().getDecorView());
		// Row 1 is the first real row and must name the replier and the thread.
		assertTrue(row(list, 1), row(list, 1).startsWith("星海旅人|回复了您的帖子 新人报到，第一次上舞台|"));
		assertEquals("0", counts().getString("mypost"));
		list.performItemClick(null, 1, 0);
		assertEquals("101", shadowOf(notices).getNextStartedActivity().getStringExtra("tid"));

		// started again, then stopped: no poll is left running
		polls.startCommand(0, 2).destroy();
		AppHost.waitUntil("the polls stopped", () -> timerThreads() == timers);
	}

	private static long timerThreads() {
		// java.util.Timer names its threads "Timer-" plus a number by default. Counting by that
		// prefix also counts timers started by any other code.
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
	}

	@Test
	public void aSystemMessageOpensItsDetail() {
		LogIn.as("萌萌草", "grass2016");
		MyMessageActivity messages = open(MyMessageActivity.class, null);
		messages.findViewById(R.id.item_systemmsg_layout).performClick();
		Activity pms = follow(messages);
		ListView list = rows(pms.getWindow().getDecorView());
		list.performItemClick(null, 1, 0);
		Activity detail = follow(pms);
		// subList(1, 5) skips the first text of the content view and checks the next four in
		// order.
		assertEquals("[系统消息, 萌游姬, 欢迎加入萌游姬！发帖前请先阅读版规。, 2016-01-15 12:00]",
				AppHost.texts(detail.findViewById(android.R.id.content)).subList(1, 5).toString());
	}

	@Test
	public void myThreadsAndAReplyJustPostedOpenTheirThreads() {
		LogIn.as("星海旅人", "starsea123");
		reply("101", "我也来回复一下");
		DynamicsActivity dynamics = open(DynamicsActivity.class, null);
		ListView threads = rows(tab(dynamics, MyThreadFragment.class));
		// The rules thread must be listed after the user's own thread, which is checked by
		// comparing row positions.
		assertTrue(find(threads, "【版规】发帖须知|") > find(threads, "晒晒我的樱花截图|萌游杂谈|星海旅人|2016-05-20 20:47|查看 "));
		threads.performItemClick(null, find(threads, "晒晒我的樱花截图|"), 0);
		Intent thread = shadowOf(dynamics).getNextStartedActivity();
		assertEquals("萌游杂谈/103", thread.getStringExtra("title") + "/" + thread.getStringExtra("tid"));

		dynamics.findViewById(R.id.tv_tab2).performClick();
		ListView replies = rows(tab(dynamics, MyReplyFragment.class));
		// The replies tab must list, as its first row, the thread just replied to.
		assertTrue(row(replies, 1), row(replies, 1).startsWith("新人报到，第一次上舞台|偶像梦幻祭|萌萌草|"));
	}

	@Test
	public void aFavouriteDeletedGoesAndDeletingItAgainIsRefused() {
		LogIn.as("星海旅人", "starsea123");
		CollectActivity collect = open(CollectActivity.class, null);
		// A second screen is opened before the deletion, so its list keeps the favourite that is
		// about to be deleted.
		CollectActivity stale = open(CollectActivity.class, null);
		ListView list = rows(tab(collect, CollectThreadFragment.class));
		ListView staleList = rows(tab(stale, CollectThreadFragment.class));
		int count = list.getAdapter().getCount();
		assertTrue(row(list, 1).startsWith("晒晒我的樱花截图|"));
		list.performItemClick(null, 1, 0);
		assertEquals("103", shadowOf(collect).getNextStartedActivity().getStringExtra("tid"));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		// The count must drop by exactly one, for example 3 becoming 2. A freshly opened screen
		// must then show the next favourite first.
		AppHost.waitUntil("the deletion", () -> list.getAdapter().getCount() == count - 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(row(rows(tab(open(CollectActivity.class, null), CollectThreadFragment.class)), 1).startsWith("新人报到"));

		// Deleting the same favourite from the stale list must be refused by the server and leave
		// that list's count unchanged.
		staleList.getOnItemLongClickListener().onItemLongClick(staleList, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		AppHost.waitUntil("the refusal", () -> "收藏不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count, staleList.getAdapter().getCount());

		collect.findViewById(R.id.tv_tab2).performClick();
		GridView forums = (GridView) tab(collect, CollectCommunityFragment.class).findViewById(R.id.community_grid);
		AppHost.waitUntil("the forums", () -> forums.getAdapter() != null);
		// The first forum in the grid must open the sub-community screen with its title and fid
		// and an empty typeid.
		forums.performItemClick(null, 0, 0);
		Intent forum = shadowOf(collect).getNextStartedActivity();
		assertEquals(SubCommunityInfoActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals("偶像梦幻祭/41/", forum.getStringExtra("title") + "/" + forum.getStringExtra("fid") + "/" + forum.getStringExtra("typeid"));
	}

	@Test
	public void loggedOutOrWithTheServerDownTheListsSayWhyAndRetry() {
		ThreadMsgActivity notices = open(ThreadMsgActivity.class, null);
		// Logged out, the notices screen must refuse with a toast and show its no-data icon.
		AppHost.waitUntil("the refusal", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, notices.findViewById(R.id.nodataico).getVisibility());
		ShadowToast.reset();
		open(CollectActivity.class, null);
		// Each of the two favourites tabs shows its own refusal toast, hence the count of 2.
		AppHost.waitUntil("both favourites tabs refused", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		LogIn.as("萌萌草", "grass2016");
		System.setProperty("stubserver.down", "true");
		View mine = tab(open(DynamicsActivity.class, null), MyThreadFragment.class);
		// With the server down, the threads tab shows its no-network icon. Tapping that icon after
		// the server is back must retry and load the rows.
		AppHost.waitUntil("the failure", () -> mine.findViewById(R.id.nonetico).getVisibility() == View.VISIBLE);
		System.clearProperty("stubserver.down");
		mine.findViewById(R.id.nonetico).performClick();
		find(rows(mine), "新人报到，第一次上舞台|");
	}
}
