/*
 * Opens the search screen the way the home tab's search button does, then searches, pages through
 * the results and taps one. Every search goes through searchFor, which sleeps past the screen's
 * 500 ms double-tap guard before clicking. Paging is triggered by scrollToEnd, which selects the
 * last row and reports an idle scroll to the pull-to-refresh wrapper. Row counts and items skip
 * the list's header and footer views, so the indexes used are result positions.
 */
package com.cyririo.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.modules.CommunityInfoBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.moegr.escn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search screen from the home tab's search button: the threads found, page by page; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class SearchAllActivityTest {

	private SearchAllActivity search;
	private ListView list;

	/** Opens the search screen as the home tab's search button does. */
	private void open() {
		HomeFragmentActivity home = AppHost.home(AppHost.launch());
		// The home tab is found by its label, and its head button must start SearchAllActivity.
		AppHost.tab(home, "首页").getView().findViewById(R.id.head_action_btn).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchAllActivity.class.getName(), intent.getComponent().getClassName());
		search = Robolectric.buildActivity(SearchAllActivity.class, intent).setup().get();
		list = ((PullToRefreshListView) search.findViewById(R.id.all_list)).getRefreshableView();
	}

	/** Waits as long as the screen's guard against double taps (500 ms) drops a tap. */
	private static void sleepPastTheTapGuard() {
		try {
			Thread.sleep(550);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private void searchFor(String words) {
		((EditText) search.findViewById(R.id.search_view)).setText(words);
		sleepPastTheTapGuard();
		search.findViewById(R.id.search_btn).performClick();
	}

	private int rows() {
		// The adapter count includes header and footer views. For example, 4 positions with one
		// header and one footer are 2 results.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its end, as a user's scroll that stops there. */
	private void scrollToEnd() {
		// Selecting the last result, running the main looper, then reporting SCROLL_STATE_IDLE
		// stands in for a fling that stops at the end. Without the idle report no further page is
		// requested.
		list.setSelection(list.getHeaderViewsCount() + rows() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((PullToRefreshListView) search.findViewById(R.id.all_list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private CommunityInfoBean row(int i) {
		// Offsets by the header count so that i = 0 is the first result.
		return (CommunityInfoBean) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	@Test
	public void wordsFindThreadsPageByPageAndATapOpensOne() {
		open();
		// An empty search must be refused with a toast.
		searchFor("");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		searchFor("【公告】");
		// The first page must hold 2 results and the second must add 1. The no-more-data toast
		// follows, and row(2) is the third result.
		AppHost.waitUntil("page 1", () -> rows() == 2);
		scrollToEnd();
		AppHost.waitUntil("page 2", () -> rows() == 3);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals("【公告】新版本更新说明", row(2).getSubject());

		sleepPastTheTapGuard();
		// The position equal to the header count is the first result, which must open the thread
		// with tid 301 and its forum name as title.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent opened = shadowOf(search).getNextStartedActivity();
		assertEquals(FornumActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("301", opened.getStringExtra("tid"));
		assertEquals("官方公告", opened.getStringExtra("title"));
	}

	@Test
	public void laterPagesKeepTheWordsAndANewSearchShowsTheFooterAgain() {
		open();
		searchFor("【公告】");
		// the words edited while the results load: page 2 is still of the search shown
		((EditText) search.findViewById(R.id.search_view)).setText("樱花");
		AppHost.waitUntil("page 1", () -> rows() == 2);
		// Once no more pages remain, one footer is removed, so the count drops by one from this
		// value.
		int footers = list.getFooterViewsCount();
		scrollToEnd();
		AppHost.waitUntil("page 2", () -> list.getFooterViewsCount() == footers - 1);
		assertEquals(3, rows());
		// Every result on both pages must still match the words searched, not the edited text.
		for (int i = 0; i < rows(); i++) {
			assertTrue(row(i).getSubject().contains("【公告】"));
		}

		// A new search must restore the load-more footer removed at the end of the last one.
		searchFor("【公告】");
		AppHost.waitUntil("page 1 again", () -> rows() == 2);
		assertEquals("the load-more footer is back", footers, list.getFooterViewsCount());
	}
}
