/*
 * Robolectric tests of the personal tab: one logs in, walks the rows and the settings pop-up, logs
 * out and comes back; the other replaces the avatar by camera and by gallery. On the avatar path
 * the test plays the host's part, answering each started camera, picker and crop intent by writing
 * a JPEG where the request asked and feeding the result back, then waiting for the upload toast. A
 * MediaScanner provider registered under the media store authority answers the call a camera
 * request makes. Static log-in state and the message flag are reset after each test so they do not
 * carry over.
 */
package com.cyririo.template.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.LogIn;
import com.cyririo.template.SlideMenuWithActivityGroup;
import com.cyririo.template.activity.ChangePasswordActivity;
import com.cyririo.template.activity.CollectActivity;
import com.cyririo.template.activity.DynamicsActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.MyMessageActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.moegr.escn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal tab (我的) from the app's start: its rows, its settings pop-up, a new avatar by camera or gallery. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest {

	private SlideMenuWithActivityGroup launcher;
	private HomeFragmentActivity home;
	private PersonalFragment tab;

	/**
	 * Runs after every test, so the static log-in and message flag never reach the next one.
	 */
	@After
	public void logOut() {
		LogIn.out();
		HomeFragmentActivity.mypostInt = 0;
	}

	/**
	 * Logs in before the launch, so the tabs are created with this account.
	 */
	private void start(String name, String password) {
		LogIn.as(name, password);
		launcher = AppHost.launch();
		home = AppHost.home(launcher);
		tab = (PersonalFragment) AppHost.tab(home, "我的");
	}

	/** Taps a view of the tab (or of its pop-up) and returns what it started. */
	private Intent tap(android.view.View view) throws InterruptedException {
		// Waits first so this tap is not dropped after the previous one; returns null if the tap
		// started nothing.
		Thread.sleep(300); // the rows drop taps under 300 ms apart
		view.performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void rowsAndThePopUpOpenTheirScreensAndLogOut() throws Exception {
		// Set before start so the message row is built with the [new] mark.
		HomeFragmentActivity.mypostInt = 2;
		start("萌萌草", "grass2016");
		assertEquals("萌萌草", ((TextView) home.findViewById(R.id.user_info_nickname)).getText().toString());
		assertEquals("我的消息 [new]", ((TextView) home.findViewById(R.id.personal_center_message_text)).getText().toString());
		assertEquals(DynamicsActivity.class.getName(), screen(tap(home.findViewById(R.id.personal_center_dynamic))));
		assertEquals(MyMessageActivity.class.getName(), screen(tap(home.findViewById(R.id.personal_center_message))));
		HomeFragmentActivity.mypostInt = 0; // as NotificationService sets it once the messages are read
		AppHost.comeBack();
		// With the flag at 0, the label drops its mark once the tab is shown again.
		assertEquals("我的消息", ((TextView) home.findViewById(R.id.personal_center_message_text)).getText().toString());
		assertEquals(CollectActivity.class.getName(), screen(tap(home.findViewById(R.id.personal_center_collect))));

		home.findViewById(R.id.head_personalcenter_setting).performClick();
		// The pop-up is taken as the latest popup window shown in the application.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Intent profile = tap(popup.getContentView().findViewById(R.id.modify_info));
		assertEquals(PersonalInfoActivity.class.getName(), screen(profile));
		// The profile screen gets uid 1002, the id of the logged-in account.
		assertEquals("1002", profile.getStringExtra("uid"));
		assertEquals(ChangePasswordActivity.class.getName(), screen(tap(popup.getContentView().findViewById(R.id.modify_password))));
		Intent login = tap(popup.getContentView().findViewById(R.id.logout));
		assertEquals(LoginActivity.class.getName(), screen(login));
		assertFalse(HomeFragmentActivity.hasLogin);
		// Logging out clears hasLogin and username and sends LOGINSUCCESS with an empty url, the
		// action the tabs listen to for log-in.
		assertEquals("", HomeFragmentActivity.username);
		java.util.List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent sent = broadcasts.get(broadcasts.size() - 1);
		assertEquals("LOGINSUCCESS", sent.getAction());
		assertEquals("", sent.getStringExtra("url"));
		// the log-in left without logging in: back on the tab, no name there and "登 录" in the menu
		shadowOf(home).receiveResult(login, Activity.RESULT_CANCELED, null);
		AppHost.comeBack();
		AppHost.tab(home, "我的");
		assertEquals("", ((TextView) home.findViewById(R.id.user_info_nickname)).getText().toString());
		// The nickname in the personal activity the launcher hosts.
		assertEquals("登 录", ((TextView) launcher.getLocalActivityManager().getActivity("personal").findViewById(R.id.user_info_nickname)).getText().toString());
	}

	/** The host's part: a camera, picker or crop screen answers with this file written as a photo. */
	private void answer(Intent request, File photo, Intent data) throws Exception {
		// Writes a 600×600 JPEG at quality 90 into the file, creating its folders, then delivers
		// RESULT_OK with data; the request intent tells the shadow which request code to answer.
		photo.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, data);
	}

	/**
	 * pick is the id of the pop-up's camera or gallery button.
	 */
	private void upload(int pick) throws Exception {
		home.findViewById(R.id.user_avatar).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(pick).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked.jpg");
		// A gallery pick carries no EXTRA_OUTPUT, so a picked file is written and returned as the
		// result's data; a camera request is answered by writing its output path with no data.
		if (output == null) {
			answer(request, picked, new Intent().setData(Uri.fromFile(picked)));
		} else {
			answer(request, new File(output.getPath()), null);
		}
		Intent crop = shadowOf(home).getNextStartedActivity();
		// Either path must then start the crop action, answered by writing to the crop's
		// EXTRA_OUTPUT.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		answer(crop, new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), null);
		AppHost.waitUntil("the upload", () -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The avatar shows a 600-pixel-wide bitmap, the size written for the crop.
		assertEquals(600, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.user_avatar)).getDrawable()).getBitmap().getWidth());
		// Cleared so the next upload's wait sees only its own toast.
		ShadowToast.reset();
	}

	/** The host's media provider: Android scans the file a camera is to write (a file:// output) through it. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider be created.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void anAvatarByCameraOrGalleryIsCroppedAndUploaded() throws Exception {
		// Registered under the media store authority before any camera request is made.
		org.robolectric.Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		// not 萌萌草, whose avatar the account tests expect unchanged on the shared stub server
		start("星海旅人", "starsea123");
		upload(R.id.take_photo);
		upload(R.id.select_from_gallery);
	}
}
