/*
 * Drives the sections tab of the launched app under Robolectric. It waits for the section grid to
 * load, taps a section, builds the started SubCommunityInfoActivity from the captured intent, and
 * checks its thread list, paging, thread intent and report intent. Robolectric records started
 * activities instead of running them, so each screen is built here from its intent. The system
 * properties stubserver.down and stubserver.forumsBusy change how the server answers while a test
 * runs, and they are cleared after every test. Each load is awaited with AppHost.waitUntil before
 * anything is asserted.
 */
package com.cyririo.template.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.activity.AccuseActivity;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.SubCommunityInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.moegr.escn.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The forum-list tab from the app's start: the sections' grid, a section's threads (pages, a thread, a report). */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {

	/**
	 * JUnit makes a new instance for each test, so this starts null in every test. It is set
	 * either by openTab or by a test that launches the app itself.
	 */
	private HomeFragmentActivity home;
	private GridView grid;
	private ListView list;

	/**
	 * Runs after every test, including a failed one, so a property set in the middle of a test
	 * cannot change how the next test's server answers.
	 */
	@After
	public void serverUp() {
		System.clearProperty("stubserver.down");
		System.clearProperty("stubserver.forumsBusy");
	}

	/** Starts the app (unless started), opens the tab and waits for the sections. */
	private void openTab() {
		// This guard lets the offline test launch home itself and still call openTab afterwards
		// without starting the app a second time.
		if (home == null) {
			home = AppHost.home(AppHost.launch());
			AppHost.tab(home, "版块");
		}
		// The grid is read again on each call because the pull-to-refresh wrapper owns the real
		// GridView.
		grid = ((PullToRefreshGridView) home.findViewById(R.id.community_grid)).getRefreshableView();
		// Three sections are expected, and the wait needs both the adapter and three laid-out
		// children, because openSection taps through getChildAt.
		AppHost.waitUntil("the sections", () -> grid.getAdapter() != null && grid.getChildCount() == 3);
	}

	/** Taps the section at position and opens the screen it starts, waiting for its threads. */
	private SubCommunityInfoActivity openSection(int position) {
		// Uses position as both the index and the id. grid.getChildAt(position) equals the adapter
		// position only while the grid is not scrolled.
		grid.performItemClick(grid.getChildAt(position), position, position);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SubCommunityInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("all of the section's threads", "", intent.getStringExtra("typeid"));
		// The captured intent is turned into a real activity here, so the section screen runs its
		// own onCreate and loading.
		SubCommunityInfoActivity section = Robolectric.buildActivity(SubCommunityInfoActivity.class, intent).setup().get();
		list = ((PullToRefreshListView) section.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		AppHost.waitUntil("the threads", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return section;
	}

	/**
	 * Row indexes count the list's header row, so subject(1) is the first thread.
	 */
	private String subject(int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void sectionsOpenTheirThreadsWhichPageAndOpen() throws InterruptedException {
		openTab();
		// Each cell contributes two texts, its name and then its count of today's posts. That is
		// why the names sit at 0, 2 and 4 and the second section's count sits at 3.
		List<String> cells = AppHost.texts(grid);
		assertEquals(Arrays.asList("偶像梦幻祭", "攻略交流", "萌游杂谈"), Arrays.asList(cells.get(0), cells.get(2), cells.get(4)));
		assertEquals("今日 0", cells.get(3));

		SubCommunityInfoActivity section = openSection(1);
		assertEquals("攻略交流", ((TextView) section.findViewById(R.id.head_title)).getText().toString());
		// the header row, 10 threads (the latest first), the load-more footer, the pull footer
		assertEquals(13, list.getAdapter().getCount());
		assertEquals("练习室经验效率对比", subject(1));
		assertEquals("剧情第三章的隐藏对话", subject(2));

		PullToRefreshListView pull = (PullToRefreshListView) section.findViewById(R.id.pull_refresh_list);
		// The scroll is reported by hand: first visible 9 plus 4 visible reaches the total of 13,
		// which is the end of the list. The idle scroll state that follows then triggers the load
		// of page 2.
		pull.onScroll(list, 9, 4, 13);
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The count grows from 13 to 14, so page 2 adds exactly one thread. The toast then reports
		// that no further pages exist.
		AppHost.waitUntil("page 2", () -> list.getAdapter().getCount() == 14);
		assertEquals("【置顶】攻略区导读", subject(12));
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// The tapped row's thread id travels as the "tid" extra to FornumActivity.
		list.performItemClick(null, 12, 12);
		Intent thread = shadowOf(section).getNextStartedActivity();
		assertEquals(FornumActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals("901", thread.getStringExtra("tid"));

		// The long-press listener is called directly, and the dialog it opens offers the report
		// button. The report intent carries the pressed row's tid.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_accuse).performClick();
		Intent report = shadowOf(section).getNextStartedActivity();
		assertEquals(AccuseActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("911", report.getStringExtra("tid"));

		// another section, with no network: none of this one's threads (kept for it) under that name
		System.setProperty("stubserver.down", "true");
		Thread.sleep(500); // the grid drops taps under 500 ms apart
		// The first tap was more than 500 ms ago, so this one is not dropped, and it reaches the
		// third section while requests fail.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		SubCommunityInfoActivity other = Robolectric.buildActivity(SubCommunityInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Runs the main looper's pending tasks so the failed load has finished before the screen
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("萌游杂谈", ((TextView) other.findViewById(R.id.head_title)).getText().toString());
		// The rows still on screen must not carry over the second section's threads.
		assertFalse(AppHost.texts(other.findViewById(R.id.pull_refresh_list)).contains("练习室经验效率对比"));
	}

	@Test
	public void noNetworkRetriesAndAFailedRefreshKeepsTheGridTappable() {
		// Set before launch, so the very first load of the sections fails and the no-network icon
		// appears.
		System.setProperty("stubserver.down", "true");
		home = AppHost.home(AppHost.launch());
		AppHost.tab(home, "版块");
		View offline = home.findViewById(R.id.nonetico);
		AppHost.waitUntil("the no-network icon", () -> offline.getVisibility() == View.VISIBLE);

		System.clearProperty("stubserver.down");
		// Clears the failure and taps the icon to retry. openTab then finds home already set, so
		// it only waits for the three sections.
		offline.performClick();
		openTab();
		System.setProperty("stubserver.down", "true");
		PullToRefreshGridView pull = (PullToRefreshGridView) home.findViewById(R.id.community_grid);
		// The refresh listener is read from the private field so that the test can fire a refresh
		// the way a pull gesture would. Calling setRefreshing first puts the view in the
		// refreshing state that the listener must end.
		PullToRefreshBase.OnRefreshListener<GridView> refresh = ReflectionHelpers.getField(pull, "mOnRefreshListener");
		pull.setRefreshing();
		refresh.onRefresh(pull);
		// A refresh whose request fails must still end the refreshing state. Otherwise the grid
		// would stay stuck mid-refresh.
		AppHost.waitUntil("the failed refresh", () -> !pull.isRefreshing());
		System.clearProperty("stubserver.down");
		// and a refresh that the server answers with an error code
		System.setProperty("stubserver.forumsBusy", "true");
		pull.setRefreshing();
		refresh.onRefresh(pull);
		// An error code in the reply has to surface as the busy-server toast.
		AppHost.toast("服务器繁忙");
		System.clearProperty("stubserver.forumsBusy");
		// After both failed refreshes the grid must stay visible and still open a section, which
		// openSection proves by asserting the started intent.
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("萌游杂谈", ((TextView) openSection(2).findViewById(R.id.head_title)).getText().toString());
	}

	@Test
	public void theLoadMoreFooterIsNoRowToTap() {
		openTab();
		SubCommunityInfoActivity section = openSection(1);
		// scrolled to its end, as a user's fling
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Scrolling by a whole list height pushes past the last thread, as a fling would, so the
		// load-more footer at adapter position 11 comes into view.
		list.scrollListBy(list.getHeight());
		AppHost.waitUntil("the footer shown", () -> list.getLastVisiblePosition() >= 11);
		// getChildAt indexes visible children only, so the footer's child index is its adapter
		// position minus the first visible position.
		View footer = list.getChildAt(11 - list.getFirstVisiblePosition());
		float y = footer.getTop() + footer.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A raw down and up 50 ms apart at x = 10 in the footer's middle form a tap. The list's
		// own touch handling then decides whether this counts as an item click, which
		// performItemClick would bypass.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// One second of looper time lets any delayed click callback run before the check that
		// nothing was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(null, shadowOf(section).getNextStartedActivity());
	}
}
