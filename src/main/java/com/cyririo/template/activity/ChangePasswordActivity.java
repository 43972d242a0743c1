/*
 * Checks three password fields on the device, then posts the old and new password with the shared
 * token. The progress dialog is a field, replaced on each request and dismissed by either
 * callback. Only an erron of "0" sets result 1 and finishes. On any other code, an unreadable
 * reply or a network failure, the screen stays open with the fields as typed.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * Change password (from the settings and the personal tab): the old password and the new one twice
 * to the account's changePassword. Once changed the user must log in again, so the screen returns
 * result 1, on which its callers log the user out.
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText old_password, new_password, new_password2;
	private UProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepsd_layout);

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("修改密码");
		findViewById(R.id.head_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		new_password2 = (EditText) findViewById(R.id.new_password2);
		findViewById(R.id.action_changepsd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPass = old_password.getText().toString();
				String newPass = new_password.getText().toString();
				// isEmpty is used, not trim, so a password of spaces passes. Example: old "abc",
				// new "x", confirm "y" passes this check, fails the next one, and no request is
				// sent.
				if (oldPass.isEmpty() || newPass.isEmpty()) {
					Toast.makeText(ChangePasswordActivity.this, "请填写原密码和新密码", Toast.LENGTH_SHORT).show();
				} else if (!newPass.equals(new_password2.getText().toString())) {
					Toast.makeText(ChangePasswordActivity.this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				} else {
					// new_password2 is only compared here on the device. The server receives the
					// new password once.
					changePassword(oldPass, newPass);
				}
			}
		});
	}

	private void changePassword(String oldPass, String newPass) {
		progressDialog = new UProgressDialog(this, "正在提交..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("oldpassword", oldPass);
		params.put("newpassword", newPass);
		new AsyncHttpClient().post("https://api.forum.example/index.php?m=user&c=userInfo&a=changePassword", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						progressDialog.dismiss();
						try {
							String response = CommonUtils.getResponse(responseBody);
							Toast.makeText(ChangePasswordActivity.this, CommonJsonUtil.getMsg(response), Toast.LENGTH_SHORT).show();
							if (CommonJsonUtil.getErron(response).equals("0")) {
								// 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so callers
								// must test for 1 itself. Leaving by the back button gives
								// RESULT_CANCELED.
								setResult(1);
								finish();
							}
						} catch (Exception e) {
							// A body that the helpers cannot read ends here. No result is set, and
							// the screen stays open.
							e.printStackTrace();
							Toast.makeText(ChangePasswordActivity.this, "修改失败，请稍候重试..", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// The dialog is dismissed first so that it does not outlive a failed
						// request.
						progressDialog.dismiss();
						Toast.makeText(ChangePasswordActivity.this, "网络异常，请稍候重试...", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
