/*
 * Posts the typed name and password while a progress dialog is shown. On an erron of "0" it reads
 * uid, avatar url and name from data, and the token through CommonJsonUtil. It writes them into
 * HomeFragmentActivity's statics, then saves them and broadcasts before returning. Any other code
 * shows the server's msg and keeps the screen open. The register and forgotten-password screens
 * open on top of this one, so closing them comes back here.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;

import org.apache.http.Header;

/**
 * Log-in: name and password to login.php. On success the shared log-in state is set, the name,
 * password and token are kept in the APP_CYRIRIO preferences (for the next start's auto-login), the
 * LOGINSUCCESS broadcast carries the avatar url, and the screen returns RESULT_OK. It leads to
 * registering and to the forgotten password.
 */
public class LoginActivity extends BaseActivity {

	private EditText username;
	private EditText password;
	private UProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("登 录");
		FrameLayout head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		// Fills in the name saved by the last successful log-in. The password field starts empty.
		username.setText(getSharedPreferences("APP_CYRIRIO", MODE_PRIVATE).getString("username", ""));

		Button action_dologin = (Button) findViewById(R.id.action_dologin);
		action_dologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no empty-field check here. Blank values are sent as they are, and the
				// server's reply decides the outcome.
				login(username.getText().toString(), password.getText().toString());
			}
		});
		findViewById(R.id.to_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		findViewById(R.id.to_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
			}
		});
	}

	private void login(final String name, final String pass) {
		progressDialog = new UProgressDialog(this, "正在登录..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("username", name);
		params.put("password", pass);
		new AsyncHttpClient().post("https://api.forum.example/login.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progressDialog.dismiss();
				try {
					String response = CommonUtils.getResponse(responseBody);
					if (!CommonJsonUtil.getErron(response).equals("0")) {
						Toast.makeText(LoginActivity.this, CommonJsonUtil.getMsg(response), Toast.LENGTH_SHORT).show();
						return;
					}
					// The username static comes from the server's data, while the preferences keep
					// the name as typed.
					JSONObject data = JSONObject.parseObject(response).getJSONObject("data");
					HomeFragmentActivity.uid = data.getString("uid");
					HomeFragmentActivity.avtUrl = data.getString("avtUrl");
					HomeFragmentActivity.username = data.getString("username");
					HomeFragmentActivity.token = CommonJsonUtil.getToken(response);
					HomeFragmentActivity.hasLogin = true;
					SharedPreferences.Editor editor = getSharedPreferences("APP_CYRIRIO", MODE_PRIVATE).edit();
					editor.putString("username", name);
					editor.putString("password", pass);
					editor.putString("token", HomeFragmentActivity.token);
					// commit writes at once, before the broadcast and finish, so anything started
					// by either one reads the new values.
					editor.commit();
					// Receivers get the avatar url in the "url" extra. The other values are
					// already in the statics.
					Intent intent = new Intent("LOGINSUCCESS");
					intent.putExtra("url", HomeFragmentActivity.avtUrl);
					sendBroadcast(intent);
					// RESULT_OK keeps HomeFragmentActivity on its current tab. When it started
					// this screen with its log-in request code, any other exit, the back button
					// included, sends it to the first tab.
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					// A reply without data, or one the helpers cannot read, ends here with a
					// generic toast and no result set.
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "登录失败，请稍候重试..", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络异常，请稍候重试...", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
