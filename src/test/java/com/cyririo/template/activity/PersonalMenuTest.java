/*
 * Drives the slide menu, hosted as a child of the launcher's activity group, through log-in,
 * auto-login on relaunch, log-out from settings, an avatar upload, the settings actions and a
 * lost-network alert. Each test gets the menu through start(), which launches the app and looks up
 * the child registered under "personal". Taps go to the menu's views, but the started intents are
 * read from the launcher, its parent. Results from child screens are handed back with
 * receiveResult in the order the platform would deliver them. LogIn.out runs after every test
 * because several tests expect to begin logged out.
 */
package com.cyririo.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.LogIn;
import com.cyririo.template.SlideMenuWithActivityGroup;
import com.moegr.escn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slide menu (PersonalActivity) from the app's start: log-in state, auto-login, the avatar, the settings. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMenuTest {

	/**
	 * Set by start() together with menu. A later start() replaces both, so code after it works on
	 * the fresh launch.
	 */
	private SlideMenuWithActivityGroup launcher;
	private PersonalActivity menu;

	@After
	public void logOut() {
		LogIn.out();
	}

	private void start() {
		launcher = AppHost.launch();
		// The menu is found by its id in the group's local activity manager. The cast fails if
		// something else is registered under that id.
		menu = (PersonalActivity) launcher.getLocalActivityManager().getActivity("personal");
	}

	private String nickname() {
		return ((TextView) menu.findViewById(R.id.user_info_nickname)).getText().toString();
	}

	/** Taps a view of the menu and returns what it started (through the launcher, its parent). */
	private Intent tap(int id) {
		menu.findViewById(id).performClick();
		// Reading the next started activity consumes it, so each tap's intent can be read only
		// once. It is null if the click started nothing.
		return shadowOf(launcher).getNextStartedActivity();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Runs the main thread for a second, time for a log-in that should not happen. */
	private static void idleASecond() {
		// The deadline is on the real clock, one second ahead. The condition given to waitUntil
		// turns true only once that time has passed.
		long end = System.currentTimeMillis() + 1000;
		AppHost.waitUntil("a second", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void menuLogsInAutoLogsInOnTheNextStartAndLogOutSticks() {
		start();
		// Logged out, the nickname view shows the log-in label, and tapping it must open the
		// log-in screen.
		assertEquals("登 录", nickname());
		assertEquals(LoginActivity.class.getName(), tap(R.id.user_info_nickname).getComponent().getClassName());
		LogIn.as("萌萌草", "grass2016");
		// The nickname shows up asynchronously once the log-in is done, so it is waited for rather
		// than asserted.
		AppHost.waitUntil("the nickname", () -> nickname().equals("萌萌草"));

		// After LogIn.out, a new launch must log the user back in on its own. This shows both in
		// the nickname and in the static hasLogin flag.
		LogIn.out();
		start();
		AppHost.waitUntil("the auto-login", () -> nickname().equals("萌萌草") && HomeFragmentActivity.hasLogin);

		// The row with the friend id opens settings. Its intent is kept so the settings result can
		// be delivered back to the menu.
		Intent toSettings = tap(R.id.personal_center_friend);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
		settings.findViewById(R.id.item_logout_layout).performClick();
		// Logging out in settings must finish it with result code 2. That code is given to the
		// menu by hand, and the menu must then fall back to the log-in label.
		assertEquals(2, shadowOf(settings).getResultCode());
		shadowOf(menu).receiveResult(toSettings, 2, null);
		assertEquals("登 录", nickname());

		// A further launch must stay logged out. idleASecond gives any auto-login a second to
		// happen before the checks run.
		start();
		idleASecond();
		assertFalse(HomeFragmentActivity.hasLogin);
		assertEquals("登 录", nickname());

		// Receivers for the log-in success action are counted before and after leaving. Exactly
		// one menu receiver must go, for example 2 becoming 1.
		long receivers = menuReceivers();
		AppHost.leave();
		assertEquals("the menu left unregisters its receiver", receivers - 1, menuReceivers());
	}

	/**
	 * Counts only the receivers registered on the application for that action whose class is the
	 * menu's own receiver. Other receivers on the same action are ignored.
	 */
	private static long menuReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("LOGINSUCCESS")).stream()
				.filter(receiver -> receiver instanceof PersonalActivity.Receiver).count();
	}

	@Test
	public void rowsOpenTheirScreens() {
		start();
		assertEquals(DynamicsActivity.class.getName(), tap(R.id.personal_center_dynamic).getComponent().getClassName());
		assertEquals(SystemMsgActivity.class.getName(), tap(R.id.personal_center_message).getComponent().getClassName());
		assertEquals(CollectActivity.class.getName(), tap(R.id.personal_center_collect).getComponent().getClassName());
		// The version row must show the app's version name as plain text.
		assertEquals("1.0", ((TextView) menu.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void aNewAvatarFromTheAlbumIsUploadedAndServed() throws Exception {
		// Writes a 500x500 JPEG into the shared pictures folder; the album pick is expected to
		// return this file. mkdirs is needed because the folder need not exist yet.
		File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.jpg");
		picture.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		LogIn.as("星海旅人", "starsea123");
		start();
		menu.findViewById(R.id.user_avatar).performClick();
		// The avatar tap opens an action sheet. Its album button is found by its text anywhere in
		// the window, and the sheet must be gone after the success toast.
		AppHost.waitUntil("the action sheet", () -> AppHost.texts(menu.getWindow().getDecorView()).contains("相册"));
		button(menu.getWindow().getDecorView(), "相册").performClick();
		AppHost.toast("头像修改成功");
		assertFalse(AppHost.texts(menu.getWindow().getDecorView()).contains("相册"));

		// Logging in again refreshes the static avatar URL. It must now point at this user's
		// avatar files.
		LogIn.as("星海旅人", "starsea123");
		assertTrue(HomeFragmentActivity.avtUrl.startsWith("http://api.forum.example/files/avatar/1001_"));
		// The served bytes must equal the picture file byte for byte, so the upload path must not
		// re-encode the JPEG.
		try (InputStream served = new URL(HomeFragmentActivity.avtUrl).openStream()) {
			assertTrue(java.util.Arrays.equals(Files.readAllBytes(picture.toPath()), readAll(served)));
		}
	}

	/**
	 * Copies the stream to its end in 8 KB chunks. read can return fewer bytes than the buffer
	 * holds and returns -1 at the end, which is why the count n is used.
	 */
	private static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Depth-first search for the first Button whose text is exactly equal to text. It returns null
	 * when nothing matches.
	 */
	private static View button(View view, String text) {
		if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = button(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void settingsCleanTheCacheFindNoUpdateAndChangeThePassword() throws Exception {
		LogIn.as("萌萌草", "grass2016");
		start();
		Intent toSettings = tap(R.id.personal_center_friend);
		// Seeds the external cache with a 2048-byte image and a 10-byte file. The settings screen
		// must show 2.00KB, since 2048 bytes is exactly 2 KB, and 0.0B after cleaning.
		File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
		new File(cache, "uil-images").mkdirs();
		Files.write(new File(cache, "uil-images/a.png").toPath(), new byte[2048]);
		Files.write(new File(cache, "music_list_escn").toPath(), new byte[10]);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
		assertEquals("2.00KB", ((TextView) settings.findViewById(R.id.tv_size_cache)).getText().toString());
		settings.findViewById(R.id.item_cache_layout).performClick();
		AppHost.toast("清理缓存成功");
		assertEquals("0.0B", ((TextView) settings.findViewById(R.id.tv_size_cache)).getText().toString());

		Thread.sleep(300);
		settings.findViewById(R.id.item_checkupdate_layout).performClick();
		AppHost.toast("您已经是最新版了！");
		Thread.sleep(300);
		settings.findViewById(R.id.item_about_layout).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertTrue(AppHost.texts(about.getWindow().getDecorView()).contains("版本 1.0"));

		Thread.sleep(300);
		settings.findViewById(R.id.item_changepsd_layout).performClick();
		Intent toChange = shadowOf(settings).getNextStartedActivity();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, toChange).setup().get();
		// The password form is checked step by step. Empty fields come first, then new passwords
		// that differ, then a wrong old password, each with its own toast, and only the last
		// attempt changes the password.
		change.findViewById(R.id.action_changepsd).performClick();
		AppHost.toast("请填写原密码和新密码");
		type(change, R.id.old_password, "grass2017");
		type(change, R.id.new_password, "grass2020");
		type(change, R.id.new_password2, "grass2021");
		change.findViewById(R.id.action_changepsd).performClick();
		AppHost.toast("两次输入的新密码不一致");
		type(change, R.id.new_password2, "grass2020");
		change.findViewById(R.id.action_changepsd).performClick();
		AppHost.toast("原密码错误");
		type(change, R.id.old_password, "grass2016");
		change.findViewById(R.id.action_changepsd).performClick();
		AppHost.toast("密码修改成功，请重新登录");
		// Success ends the form with result code 1 and finishes it.
		assertEquals(1, shadowOf(change).getResultCode());
		assertTrue(change.isFinishing());

		// Result 1 is passed up the chain by hand. Settings must finish and clear the log-in, and
		// the menu must then open the log-in screen.
		shadowOf(settings).receiveResult(toChange, 1, null);
		assertTrue(settings.isFinishing());
		assertFalse(HomeFragmentActivity.hasLogin);
		shadowOf(menu).receiveResult(toSettings, 1, null);
		assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		// A fresh settings screen hides the user section while logged out.
		assertFalse(Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.user_layout).isShown());

		// The server now refuses the old password and accepts the new one.
		LogIn.tap("萌萌草", "grass2016");
		AppHost.toast("密码错误");
		LogIn.as("萌萌草", "grass2020");
		// the stub server outlives the test: the old password back
		change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		type(change, R.id.old_password, "grass2020");
		type(change, R.id.new_password, "grass2016");
		type(change, R.id.new_password2, "grass2016");
		change.findViewById(R.id.action_changepsd).performClick();
		// The form finishing shows that the server took the change. That restores the password the
		// other tests log in with.
		AppHost.waitUntil("the password back", change::isFinishing);
	}

	@Test
	public void losingTheNetworkShowsTheAlert() {
		start();
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network, a connectivity broadcast must make the app show an alert
		// carrying the disconnection message.
		shadowOf(manager).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.waitUntil("the alert", () -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
				&& org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("网络连接断开，请检查网络", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
