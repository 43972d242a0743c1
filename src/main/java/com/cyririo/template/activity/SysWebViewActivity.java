package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyririo.template.BaseActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.moegr.escn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/**
 * A web page in the system web view: the extra URL, its links followed in the view, its title in the
 * title bar. Extras, all strings: share "true" puts 分享 in the title bar, a chooser for sending the
 * title and address, with the picture at shareicon (fetched into the cache folder, given through
 * the file provider) when there is one; type "评论", sent for handbook entries (the entry is in
 * HandbookInfoActivity's statics), shows the bar leading to CommentHandbookActivity (whose RESULT_OK
 * reloads the page) and ErrorHandbookActivity; toolbar "1" or "true" (a menu entry's navihide) hides
 * the title bar.
 */
public class SysWebViewActivity extends BaseActivity {

	private static final int REQUEST_COMMENT = 1;

	private WebView webview;
	private TextView head_title;
	private String shareicon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_layout);
		Intent extras = getIntent();
		String toolbar = extras.getStringExtra("toolbar");
		if ("1".equals(toolbar) || "true".equals(toolbar)) {
			findViewById(R.id.head_bar).setVisibility(View.GONE);
		}
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		findViewById(R.id.head_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				head_title.setText(title);
			}
		});

		if ("true".equals(extras.getStringExtra("share"))) {
			shareicon = extras.getStringExtra("shareicon");
			findViewById(R.id.head_action_btn).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.head_text_action)).setText(R.string.web_share);
			findViewById(R.id.head_action_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
		}
		if ("评论".equals(extras.getStringExtra("type"))) {
			findViewById(R.id.handbook_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.action_comment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(SysWebViewActivity.this, CommentHandbookActivity.class), REQUEST_COMMENT);
				}
			});
			findViewById(R.id.action_correct).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SysWebViewActivity.this, ErrorHandbookActivity.class));
				}
			});
		}
		webview.loadUrl(extras.getStringExtra("URL"));
	}

	/** Sends the page's title and address, with the share icon when it can be fetched. */
	private void share() {
		final Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, head_title.getText().toString());
		send.putExtra(Intent.EXTRA_TEXT, head_title.getText() + " " + webview.getUrl());
		if (shareicon == null || shareicon.equals("")) {
			startActivity(Intent.createChooser(send, getString(R.string.web_share_to)));
			return;
		}
		new AsyncHttpClient().get(shareicon, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				File icon = new File(getCacheDir(), "share/" + Uri.parse(shareicon).getLastPathSegment());
				icon.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(icon)) {
					out.write(responseBody);
					send.setType("image/*");
					send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SysWebViewActivity.this, getPackageName() + ".fileprovider", icon));
					send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} catch (IOException e) {
					e.printStackTrace();
				}
				startActivity(Intent.createChooser(send, getString(R.string.web_share_to)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				startActivity(Intent.createChooser(send, getString(R.string.web_share_to)));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
			webview.reload();
		}
	}

	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
