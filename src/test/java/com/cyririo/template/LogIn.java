package com.cyririo.template;

import android.widget.EditText;

import com.cyririo.template.activity.LoginActivity;
import com.moegr.escn.R;

import org.robolectric.Robolectric;

/** Logs in as a user does: name and password typed into LoginActivity, the log-in button, then the screen closes. */
public final class LogIn {

	private LogIn() {
	}

	public static void as(String name, String password) {
		LoginActivity login = tap(name, password);
		AppHost.waitUntil("the log-in", login::isFinishing);
	}

	/** A new log-in screen with name and password typed and the button tapped. */
	public static LoginActivity tap(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.action_dologin).performClick();
		return login;
	}

	/** No one logged in (the log-in state is static, so it outlives a test). */
	public static void out() {
		HomeFragmentActivity.hasLogin = false;
		HomeFragmentActivity.token = HomeFragmentActivity.uid = HomeFragmentActivity.avtUrl = HomeFragmentActivity.username = "";
	}
}
