/*
 * Robolectric tests of the music tab from the app's start: albums come from the stub server, a
 * track tap goes through MusicListAdapter to the bound NewMusicService, and the tab's play, skip
 * and seek controls drive that service's MediaPlayer. start() must run first in each test, since
 * it fills the fields every helper reads. Waits poll on texts and drawables the service updates
 * asynchronously, and the @After method turns the server back on for later tests.
 */
package com.cyririo.template.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.SlideMenuWithActivityGroup;
import com.cyririo.template.adapter.MusicListAdapter;
import com.cyririo.template.service.NewMusicService;
import com.moegr.escn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The music tab from the app's start: albums from the server, tracks played by NewMusicService, the controls. */
@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {

	/**
	 * Set by start() and null until then, so text(), playImage() and playTrack() must not run
	 * earlier.
	 */
	private SlideMenuWithActivityGroup launcher;
	private HomeFragmentActivity home;
	private View tab;
	private ListView albums;

	@After
	public void serverUp() {
		System.clearProperty("stubserver.down");
	}

	private void start() {
		launcher = AppHost.launch();
		home = AppHost.home(launcher);
		// the tab's own views: the other tabs have views with the same ids
		tab = AppHost.tab(home, "音乐").getView();
		albums = (ListView) tab.findViewById(R.id.music_listview);
	}

	private String text(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private int playImage() {
		// The resource the play button's drawable came from: selector_pause while playing,
		// selector_play while paused.
		return shadowOf(((ImageView) tab.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId();
	}

	/** Opens album row and taps its track, then waits until the service says what plays. */
	private ListView playTrack(int row, int track, String name) {
		// row and track are child indices, so they count only laid-out rows.
		View album = albums.getChildAt(row);
		// A tap on the album image expands its track list.
		album.findViewById(R.id.img).performClick();
		ListView tracks = (ListView) album.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, tracks.getVisibility());
		// The service reaches the adapter only after an asynchronous binding, so the wait keeps
		// the track tap from coming first.
		AppHost.waitUntil("the service", () -> ((MusicListAdapter) albums.getAdapter()).getService() != null);
		tracks.performItemClick(tracks.getChildAt(track), track, track);
		AppHost.waitUntil("playing " + name, () -> text(R.id.tv_music_name).equals("正在播放：" + name));
		return tracks;
	}

	@Test
	public void albumsFromTheServerPlayPauseSkipAndSeek() throws Exception {
		start();
		AppHost.waitUntil("the albums", () -> albums.getChildCount() == 2);
		tab.findViewById(R.id.head_back_btn).performClick();
		assertTrue("the avatar opens the slide menu", SlideMenuWithActivityGroup.mSlideMenu.isOpen());
		SlideMenuWithActivityGroup.mSlideMenu.close(false);

		// The second album's first track.
		ListView tracks = playTrack(1, 0, "海风之歌");
		assertEquals("00:05", text(R.id.tv_total));
		assertEquals(R.drawable.selector_pause, playImage());
		// The playing track's name is tinted #7ac5d3 when its row is inflated again.
		assertEquals(Color.parseColor("#7ac5d3"),
				((TextView) tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.tv_name)).getCurrentTextColor());
		NewMusicService service = ((MusicListAdapter) albums.getAdapter()).getService();
		// The service's private player is read to check playback directly.
		MediaPlayer player = ReflectionHelpers.getField(service, "player");
		assertTrue(player.isPlaying());

		// Pausing takes effect at once, while resuming is waited for.
		tab.findViewById(R.id.iv_play).performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.selector_play, playImage());
		tab.findViewById(R.id.iv_play).performClick();
		AppHost.waitUntil("resumed", () -> playImage() == R.drawable.selector_pause);
		assertTrue(player.isPlaying());

		tab.findViewById(R.id.iv_next).performClick();
		assertFalse("the tap returns before the track is fetched", player.isPlaying());
		AppHost.waitUntil("the next track", () -> text(R.id.tv_music_name).equals("正在播放：星夜归途"));
		AppHost.waitUntil("its length", () -> text(R.id.tv_total).equals("00:06"));
		tab.findViewById(R.id.iv_pre).performClick();
		tab.findViewById(R.id.iv_pre).performClick();
		AppHost.waitUntil("two tracks back, across the album", () -> text(R.id.tv_music_name).equals("正在播放：森林小径"));

		// paused, so that the time shown stays where the seek put it
		tab.findViewById(R.id.iv_play).performClick();
		assertFalse(player.isPlaying());
		SeekBar seek = (SeekBar) tab.findViewById(R.id.sb_time);
		// The listener is called as for a user drag to progress 50; the waits expect the player at
		// 2000 ms or more and the time shown as 00:02.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
		AppHost.waitUntil("the seek to the middle", () -> player.getCurrentPosition() >= 2000);
		AppHost.waitUntil("the time played", () -> text(R.id.tv_current).equals("00:02") && seek.getProgress() == 50);

		// the screen turned, so made again: the old tab's receivers and its service binding go with it
		assertEquals(2, GameFragmentTest.receivers(MusicFragment.class, home));
		launcher.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, GameFragmentTest.receivers(MusicFragment.class, home));
		// The destroyed tab unbinds its one service connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

		// destroyed, as Android does once no one is bound to it, the service frees the player and its clock stops
		service.onDestroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		// Broadcasts are counted before and after a real 1.5 s wait; an unchanged count shows the
		// service sends no more updates.
		int sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		Thread.sleep(1500);
		assertEquals(sent, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void afterAFailedFirstLoadARefreshLoadsAndPlays() throws Exception {
		System.setProperty("stubserver.down", "true");
		start();
		// Taken right after start, so its closing marks the end of the failed load.
		Dialog loading = ShadowDialog.getLatestDialog();
		AppHost.waitUntil("the failed load", () -> !loading.isShowing());
		assertEquals(0, albums.getAdapter().getCount());

		System.clearProperty("stubserver.down");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) tab.findViewById(R.id.swipe_container);
		// SwipeRefreshLayout keeps its listener in the private mListener field; calling it makes
		// the same call a pull gesture does.
		SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
		pull.onRefresh();
		AppHost.waitUntil("the albums", () -> albums.getChildCount() == 2);
		// The first album's second track, played once the refresh has loaded the albums.
		playTrack(0, 1, "森林小径");
		assertEquals("00:04", text(R.id.tv_total));
	}
}
