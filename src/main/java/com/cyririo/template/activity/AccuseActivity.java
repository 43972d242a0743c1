/*
 * Sends a report on one thread. The send button first checks that the reason is not blank. accuse
 * then posts the token, tid and reason while a progress dialog is shown. The server's msg is
 * toasted in every readable reply. An erron of "0" closes the screen; any other code leaves it
 * open, with the reason kept, so the user can edit it and send again.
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
 * Reports a thread (extra tid) from the forum section's long-press: a reason and a send button. The
 * server's msg is shown; the screen closes once the report is taken.
 */
public class AccuseActivity extends BaseActivity {

	/**
	 * Read once in onCreate and sent unchanged with every report made from this screen.
	 */
	private String tid;
	private EditText reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accuse_layout);
		tid = getIntent().getStringExtra("tid");
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(R.string.accuse_title);
		findViewById(R.id.head_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		reason = (EditText) findViewById(R.id.reason);
		reason.setTypeface(Typeface.MONOSPACE);
		findViewById(R.id.btn_accuse_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// trim is used only for the check. A reason made only of spaces is refused, but
				// accuse gets the text as typed, outer spaces included.
				if (reason.getText().toString().trim().equals("")) {
					Toast.makeText(AccuseActivity.this, "举报理由不能为空", Toast.LENGTH_SHORT).show();
				} else {
					accuse(reason.getText().toString());
				}
			}
		});
	}

	private void accuse(String message) {
		final UProgressDialog progressDialog = new UProgressDialog(this, "正在举报..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		// The token is read when the report is sent, from the shared log-in state in
		// HomeFragmentActivity.
		params.put("token", HomeFragmentActivity.token);
		params.put("tid", tid);
		params.put("reason", message);
		new AsyncHttpClient().post("https://api.board.example/index.php?m=forum&c=forumThread&a=report", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						progressDialog.dismiss();
						// If getResponse or the JSON helpers cannot read the body, control lands
						// in the catch. It shows a generic failure toast instead of the server's
						// msg, and the screen stays open.
						try {
							String response = CommonUtils.getResponse(responseBody);
							Toast.makeText(AccuseActivity.this, CommonJsonUtil.getMsg(response), Toast.LENGTH_SHORT).show();
							if (CommonJsonUtil.getErron(response).equals("0")) {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(AccuseActivity.this, "举报失败，请稍候重试..", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Covers an error status or no connection. The dialog must be dismissed
						// here as well, or it would stay over the screen.
						progressDialog.dismiss();
						Toast.makeText(AccuseActivity.this, "网络异常，请稍候重试..", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
