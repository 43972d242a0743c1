/*
 * Tests the web page screen with the extras its callers pass, and the handbook comment and
 * correction screens it opens. Before each test, the handbook's static fields and the stored
 * username are set as a tap in the handbook would leave them. open builds the intent from
 * name/value pairs, and screens are followed through the intents they start. Server failures are
 * switched on with the stubserver.down property, which is cleared after each test. send treats any
 * toast as the server's answer, so callers reset the toasts before sending.
 */
package com.cyririo.template.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyririo.template.AppHost;
import com.moegr.escn.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The web page screen with the extras of its callers, and the handbook comment and correction screens it leads to, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SysWebViewActivityTest {

	/**
	 * The page address every test loads and expects to see loaded.
	 */
	private static final String ENTRY = "http://api.handbook.example/files/pets/1.html";

	@Before
	public void entryTapped() {
		// as HandbookInfoActivity's grid tap leaves them, with 星海旅人's name kept from the log-in
		HandbookInfoActivity.pets_name = "小火龙";
		HandbookInfoActivity.pets_url = ENTRY;
		HandbookInfoActivity.comment_game = "7";
		// commit writes synchronously, so the name is stored before any screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("APP_CYRIRIO", Context.MODE_PRIVATE).edit()
				.putString("username", "星海旅人").commit();
	}

	@After
	public void serverUp() {
		System.clearProperty("stubserver.down");
	}

	/** The screen as a caller starts it: extras in pairs (name, value). */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras come in name/value pairs, so their count must be even.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	/** Types the message and sends it, then waits for the server's answer. */
	private static void send(Activity form, String message) {
		((EditText) form.findViewById(R.id.message)).setText(message);
		form.findViewById(R.id.action_dosend).performClick();
		// Any toast ends the wait. An earlier toast still counted would end it at once.
		AppHost.waitUntil("the answer", () -> ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void handbookEntryIsShownAndCommentedReloadingThePage() {
		SysWebViewActivity web = open(SysWebViewActivity.class, "type", "评论", "share", "true", "URL", ENTRY);
		WebView page = (WebView) web.findViewById(R.id.webview);
		// Type "评论" with share "true" must load the address and show both the handbook bar and the
		// share button. The title comes from the chrome client's callback.
		assertEquals(ENTRY, shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "小火龙 - 图鉴");
		assertEquals("小火龙 - 图鉴", ((TextView) web.findViewById(R.id.head_title)).getText().toString());
		assertTrue(shown(web, R.id.handbook_bar) && shown(web, R.id.head_action_btn));

		web.findViewById(R.id.action_comment).performClick();
		// The comment screen is started for a result, which is delivered back at the end of the
		// test.
		ShadowActivity.IntentForResult toComment = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(CommentHandbookActivity.class.getName(), toComment.intent.getComponent().getClassName());
		CommentHandbookActivity comment = Robolectric.buildActivity(CommentHandbookActivity.class, toComment.intent).setup().get();
		assertEquals("小火龙", ((TextView) comment.findViewById(R.id.head_title)).getText().toString());
		// The comment form must prefill the name saved in preferences.
		assertEquals("星海旅人", ((EditText) comment.findViewById(R.id.nickname)).getText().toString());

		comment.findViewById(R.id.action_dosend).performClick();
		assertEquals("an empty comment is not sent", "请输入评论内容", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// With the server down, the comment must fail with a toast and the form must stay open.
		System.setProperty("stubserver.down", "true");
		send(comment, "喷火好帅");
		assertEquals("评论失败,请重试..", ShadowToast.getTextOfLatestToast());
		assertFalse(comment.isFinishing());
		ShadowToast.reset();
		System.clearProperty("stubserver.down");
		send(comment, "喷火好帅");
		assertEquals("评论成功..", ShadowToast.getTextOfLatestToast());
		assertTrue(comment.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

		shadowOf(web).receiveResult(toComment.intent, Activity.RESULT_OK, null);
		// A RESULT_OK from the comment must reload the page exactly once.
		assertEquals("the page reloads to show the comment", 1, shadowOf(page).getReloadInvocations());
	}

	@Test
	public void handbookEntryIsCorrected() {
		SysWebViewActivity web = open(SysWebViewActivity.class, "type", "评论", "share", "true", "URL", ENTRY);
		web.findViewById(R.id.action_correct).performClick();
		Intent toCorrect = shadowOf(web).getNextStartedActivity();
		assertEquals(ErrorHandbookActivity.class.getName(), toCorrect.getComponent().getClassName());
		ErrorHandbookActivity correct = Robolectric.buildActivity(ErrorHandbookActivity.class, toCorrect).setup().get();
		// The correction form must show the address of the page being corrected.
		assertEquals(ENTRY, ((TextView) correct.findViewById(R.id.urlname)).getText().toString());

		correct.findViewById(R.id.action_dosend).performClick();
		assertEquals("请输入纠错信息", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		send(correct, "火系写成了水系");
		assertEquals("纠错已提交，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(correct.isFinishing());
	}

	@Test
	public void shareSendsTitleAddressAndIconOrWithoutServerTheTextAlone() throws Exception {
		String icon = "http://api.app.example/files/music/album1.png";
		SysWebViewActivity web = open(SysWebViewActivity.class, "URL", ENTRY, "share", "true", "shareicon", icon, "type", "");
		WebView page = (WebView) web.findViewById(R.id.webview);
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "小火龙");
		web.findViewById(R.id.head_action_btn).performClick();
		AppHost.waitUntil("the chooser", () -> shadowOf(web).peekNextStartedActivity() != null);
		// The chooser wraps the ACTION_SEND intent in EXTRA_INTENT. Its text is the page title, a
		// space, then the address.
		Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("小火龙 " + ENTRY, send.getStringExtra(Intent.EXTRA_TEXT));
		// the icon, fetched into the cache folder, goes out through the file provider
		assertEquals(Uri.parse("content://com.moegr.escn.fileprovider/share/album1.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The icon is downloaded into cache/share, and its bytes must match the stub's file.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/music/album1.png")),
				Files.readAllBytes(new File(web.getCacheDir(), "share/album1.png").toPath()));

		// With the server down, the icon cannot be fetched, so the share falls back to plain text
		// alone.
		System.setProperty("stubserver.down", "true");
		web.findViewById(R.id.head_action_btn).performClick();
		AppHost.waitUntil("the chooser", () -> shadowOf(web).peekNextStartedActivity() != null);
		send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("小火龙 " + ENTRY, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void otherPagesHaveNoHandbookBarAndAMenuEntryCanHideTheTitleBar() {
		// a guide page (type "", share "true"): share only; back steps back through the page's history
		SysWebViewActivity guide = open(SysWebViewActivity.class, "URL", ENTRY, "type", "", "share", "true");
		assertFalse(shown(guide, R.id.handbook_bar));
		assertTrue(shown(guide, R.id.head_action_btn));
		WebView page = (WebView) guide.findViewById(R.id.webview);
		// When the page has history, back must step back through it instead of finishing the
		// screen.
		shadowOf(page).setCanGoBack(true);
		guide.onBackPressed();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(guide.isFinishing());

		// a handbook menu link with navihide "1", in the X5 branch's screen
		X5WebViewActivity more = open(X5WebViewActivity.class, "type", "", "URL", ENTRY, "toolbar", "1");
		assertEquals(ENTRY, shadowOf((WebView) more.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, more.findViewById(R.id.head_bar).getVisibility());
		assertFalse(shown(more, R.id.handbook_bar));
	}
}
