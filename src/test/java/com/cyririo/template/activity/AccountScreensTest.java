/*
 * Drives the account screens through Robolectric against the stub server. It checks what each
 * screen leaves behind: toasts, finishing and result codes, the static log-in fields on
 * HomeFragmentActivity, the saved preferences and the sent broadcast. Where a click only records a
 * started activity, the Intent taken from shadowOf(...).getNextStartedActivity() is handed to
 * start to open the next screen.
 */
package com.cyririo.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyririo.template.AppHost;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.LogIn;
import com.moegr.escn.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account screens against the stub server: log-in, register, forgotten password, a user's profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * Runs after every test so that the static log-in state one test sets does not carry into the
	 * next.
	 */
	@After
	public void logOut() {
		LogIn.out();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume to visible, so its views
		// exist and its first requests are under way before the test looks at it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void logInSetsTheSharedStateAndAWrongPasswordStays() {
		// A wrong password comes first: the refusal toast must appear and that log-in screen must
		// stay open. Only then is the right password tried, on a new screen.
		LoginActivity wrong = LogIn.tap("萌萌草", "grass2017");
		AppHost.toast("密码错误");
		assertFalse(wrong.isFinishing());

		LoginActivity login = LogIn.tap("萌萌草", "grass2016");
		// The log-in answer comes back asynchronously, so the test waits for the screen to finish
		// before reading its result code and the shared fields.
		AppHost.waitUntil("the log-in", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(HomeFragmentActivity.hasLogin);
		assertEquals("1002", HomeFragmentActivity.uid);
		assertEquals("萌萌草", HomeFragmentActivity.username);
		String avatar = "http://api.forum.example/files/avatar/1002.png";
		assertEquals(avatar, HomeFragmentActivity.avtUrl);
		SharedPreferences prefs = login.getSharedPreferences("APP_CYRIRIO", Activity.MODE_PRIVATE);
		// The three saved values are joined with slashes, so one comparison checks the name, the
		// password and a token equal to the static one.
		assertEquals("萌萌草/grass2016/" + HomeFragmentActivity.token,
				prefs.getString("username", "") + "/" + prefs.getString("password", "") + "/" + prefs.getString("token", ""));
		assertEquals(32, HomeFragmentActivity.token.length());
		// The success broadcast must be the first one the application sent in this test, and it
		// carries the avatar URL as its url extra.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("LOGINSUCCESS", sent.getAction());
		assertEquals(avatar, sent.getStringExtra("url"));
	}

	@Test
	public void registerATakenNameOrEmailIsRefusedANewAccountLogsIn() {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.to_register).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = start(RegisterActivity.class, toRegister);
		type(register, R.id.username, "星海旅人");
		type(register, R.id.email, "tide@mail.example");
		type(register, R.id.password, "tide2016");
		register.findViewById(R.id.action_doreg).performClick();
		// The first try is refused for a taken name. The second try keeps the password and uses a
		// free name with an email already in use, and it is refused as well, so the screen stays
		// open.
		AppHost.toast("用户名已被注册");
		type(register, R.id.username, "潮汐");
		type(register, R.id.email, "grass@mail.example");
		register.findViewById(R.id.action_doreg).performClick();
		AppHost.toast("该邮箱已被注册");
		assertFalse(register.isFinishing());

		// The third try pairs the free name with a free email, so the screen finishes and the new
		// account logs in with the default avatar.
		type(register, R.id.email, "tide@mail.example");
		register.findViewById(R.id.action_doreg).performClick();
		AppHost.toast("注册成功，请登录");
		assertTrue(register.isFinishing());
		AppHost.waitUntil("the log-in", LogIn.tap("潮汐", "tide2016")::isFinishing);
		assertEquals("http://api.forum.example/files/avatar/default.png", HomeFragmentActivity.avtUrl);
	}

	@Test
	public void forgottenPasswordForAKnownAndAnUnknownEmail() {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.to_forget).performClick();
		ForgetActivity forget = start(ForgetActivity.class, shadowOf(login).getNextStartedActivity());
		type(forget, R.id.email, "nobody@mail.example");
		forget.findViewById(R.id.action_dologin).performClick();
		AppHost.toast("该邮箱未注册");
		type(forget, R.id.email, "starsea@mail.example");
		forget.findViewById(R.id.action_dologin).performClick();
		AppHost.toast("修改密码邮件发送成功。");
	}

	@Test
	public void aProfileShowsTheServersFieldsAndItsAvatarFullScreen() {
		String avatar = "http://api.forum.example/files/avatar/1001.png";
		Intent intent = new Intent().putExtra("uid", "1001").putExtra("avtUrl", avatar).putExtra("username", "星海旅人");
		PersonalInfoActivity profile = start(PersonalInfoActivity.class, intent);
		// The fields arrive from the server later, and an empty registration time means they are
		// not filled yet.
		AppHost.waitUntil("the profile", () -> !text(profile, R.id.reg_time).isEmpty());
		// The ids and the expected list below are in the same order, so one list comparison checks
		// all eleven fields.
		int[] ids = { R.id.username, R.id.user_subject, R.id.user_group, R.id.reg_time, R.id.online_time, R.id.last_visit,
				R.id.last_post, R.id.inter, R.id.mana, R.id.money, R.id.contribution };
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			shown[i] = text(profile, ids[i]);
		}
		assertEquals(Arrays.asList("星海旅人", "2", "版主", "2015-03-02", "126", "2016-05-20 21:13", "2016-05-20 20:47", "860",
				"35", "420", "18"), Arrays.asList(shown));

		profile.findViewById(R.id.avatar).performClick();
		// The pager gets a one-element list, so its indicator reads 1/1, and a click on that page
		// closes it.
		Intent toPager = shadowOf(profile).getNextStartedActivity();
		assertEquals(Arrays.asList(avatar), toPager.getSerializableExtra("image_urls"));
		ImagePagerActivity pager = start(ImagePagerActivity.class, toPager);
		assertEquals("1/1", text(pager, R.id.indicator));
		((ViewPager) pager.findViewById(R.id.pager)).getChildAt(0).performClick();
		assertTrue(pager.isFinishing());

		// An unknown uid makes the profile screen show the not-found toast.
		start(PersonalInfoActivity.class, new Intent().putExtra("uid", "999"));
		AppHost.toast("用户不存在");
	}
}
