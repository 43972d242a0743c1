/*
 * Shows the settings screen: cache size and clearing, an update check, the about and password
 * screens, and logout for a signed-in user. Clicks on all rows go through one listener class,
 * which drops quick repeats using the shared last_time and then branches on the view id. Cache
 * clearing runs on a background thread and reports through handler with codes 0, 1 and -1. Logging
 * out, from its row or after the password screen returns result 1, clears the session fields held
 * in HomeFragmentActivity and finishes with a result code for the caller.
 */
package com.cyririo.template.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.DataCleanManager;
import com.cyririo.template.views.UProgressDialog;

import java.io.File;

public class SettingActivity extends BaseActivity {

	private FrameLayout head_back_btn;
	private TextView head_title;
	private LinearLayout user_layout;
	private RelativeLayout item_message_layout, item_cache_layout,
			item_about_layout, item_checkupdate_layout, item_changepsd_layout,
			item_logout_layout;
	private TextView tv_size_cache, textview1, textview2, textview3;

	long last_time;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0: every measured cache folder totals zero bytes after deletion, so the size
			// label is reset.
			case 0:
				tv_size_cache.setText("0.0B");
				Toast.makeText(SettingActivity.this, "清理缓存成功",
						Toast.LENGTH_SHORT).show();
				break;
			// Code 1: deletion ran but some bytes remain.
			case 1:
				Toast.makeText(SettingActivity.this, "清理缓存失败，请稍候重试",
						Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(SettingActivity.this, "未知的错误发生了，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_layout);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("设置");

		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new SettingOnClick());

		user_layout = (LinearLayout) findViewById(R.id.user_layout);
		// Account rows follow the static login flag as read at creation; it is not checked again
		// while the screen is open.
		if (HomeFragmentActivity.hasLogin) {
			user_layout.setVisibility(View.VISIBLE);
		} else {
			user_layout.setVisibility(View.GONE);
		}
		
		textview1 = (TextView) findViewById(R.id.text1);
		textview2 = (TextView) findViewById(R.id.text2);
		textview3 = (TextView) findViewById(R.id.setting_version_title);
		textview1.setTypeface(Typeface.MONOSPACE);
		textview2.setTypeface(Typeface.MONOSPACE);
		textview3.setTypeface(Typeface.MONOSPACE);
		
		item_message_layout = (RelativeLayout) findViewById(R.id.item_message_layout);
		item_message_layout.setOnClickListener(new SettingOnClick());

		item_cache_layout = (RelativeLayout) findViewById(R.id.item_cache_layout);
		item_cache_layout.setOnClickListener(new SettingOnClick());

		item_about_layout = (RelativeLayout) findViewById(R.id.item_about_layout);
		item_about_layout.setOnClickListener(new SettingOnClick());

		item_checkupdate_layout = (RelativeLayout) findViewById(R.id.item_checkupdate_layout);
		item_checkupdate_layout.setOnClickListener(new SettingOnClick());

		item_changepsd_layout = (RelativeLayout) findViewById(R.id.item_changepsd_layout);
		item_changepsd_layout.setOnClickListener(new SettingOnClick());

		item_logout_layout = (RelativeLayout) findViewById(R.id.item_logout_layout);
		item_logout_layout.setOnClickListener(new SettingOnClick());

		tv_size_cache = (TextView) findViewById(R.id.tv_size_cache);
		tv_size_cache.setTypeface(Typeface.MONOSPACE);
		// Kept as the label when measuring throws, since the exception below is only printed.
		tv_size_cache.setText("0.0B");
		try {
			// Sums the image folder under the external cache dir with three more folders, each
			// added only if it exists; 1024 and 2048 bytes in two folders give 3072 before
			// getFormatSize makes the label.
			long l = DataCleanManager.getFolderSize(new File(getApplicationContext()
					.getExternalCacheDir(), "uil-images"));
			File f1 = new File(Environment.getExternalStorageDirectory()
					.toString() + "/MoeGr_Escn/temp_images");
			if (f1.exists()) {
				l += DataCleanManager.getFolderSize(f1);
			}
			File f2 = new File(Environment.getExternalStorageDirectory()
					.toString() + "/MoeGr_Escn/temp_data");
			if (f2.exists()) {
				l += DataCleanManager.getFolderSize(f2);
			}
			File f3 = new File("/data/data/com.moegr.escn/cache/image_manager_disk_cache");
			if (f3.exists()) {
				l += DataCleanManager.getFolderSize(f3);
			}
			tv_size_cache.setText(DataCleanManager.getFormatSize(l));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 is the password screen. Its result 1 clears the session fields as logout does,
		// without touching saved preferences, and passes result 1 on to the caller.
		if (requestCode == 0 && resultCode == 1) {
			HomeFragmentActivity.hasLogin = false;
			HomeFragmentActivity.avtUrl = "";
			HomeFragmentActivity.token = "";
			HomeFragmentActivity.uid = "";
			HomeFragmentActivity.username = "";
			setResult(1);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Each row gets its own instance, but last_time belongs to the activity, so a tap on any row
	 * within 300 ms of the last tap on any row is dropped and still moves the window.
	 */
	private class SettingOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			long current_time = System.currentTimeMillis();
			long d_time = current_time - last_time;
			System.out.println(d_time);
			if (d_time < 300) {
				last_time = current_time;
			} else {
				last_time = current_time;
				switch (v.getId()) {
				case R.id.head_back_btn:
					finish();
					break;
				case R.id.item_about_layout:
					Intent aboutIntent = new Intent();
					aboutIntent.setClass(SettingActivity.this,
							AboutUsActivity.class);
					startActivity(aboutIntent);
					break;
				case R.id.item_cache_layout:
					final UProgressDialog progressDialog = new UProgressDialog(
							SettingActivity.this, "正在清理..");
					progressDialog.show();
					// Deleting and re-measuring touch the file system off the UI thread and report
					// only through handler.
					new Thread() {
						@Override
						public void run() {
							try {
								System.out.println(getApplicationContext()
										.getExternalCacheDir().toString()
										+ "/uil-images");
								DataCleanManager.deleteFolderFile(
										getApplicationContext()
												.getExternalCacheDir()
												.toString() + "/uil-images",
										false);
								DataCleanManager.deleteFolderFile(
										Environment.getExternalStorageDirectory()
												.toString()
												+ "/MoeGr_Escn/temp_images", false);
								DataCleanManager.deleteFolderFile(
										Environment.getExternalStorageDirectory()
												.toString()
												+ "/MoeGr_Escn/temp_data", false);
								DataCleanManager.deleteFolderFile(
										"/data/data/com.moegr.escn/cache/image_manager_disk_cache",
										false);
								// Re-measures the same four folders as onCreate; success is judged
								// by a total of exactly zero bytes, not by the delete calls.
								long l = DataCleanManager
										.getFolderSize(new File(getApplicationContext()
												.getExternalCacheDir(), "uil-images"));
								File f1 = new File(
										Environment
												.getExternalStorageDirectory()
												.toString()
												+ "/MoeGr_Escn/temp_images");
								if (f1.exists()) {
									l += DataCleanManager.getFolderSize(f1);
								}
								File f2 = new File(
										Environment
												.getExternalStorageDirectory()
												.toString()
												+ "/MoeGr_Escn/temp_data");
								if (f2.exists()) {
									l += DataCleanManager.getFolderSize(f2);
								}
								File f3 = new File(
										"/data/data/com.moegr.escn/cache/image_manager_disk_cache");
								if (f3.exists()) {
									l += DataCleanManager.getFolderSize(f3);
								}
								if (l == 0) {
									handler.sendEmptyMessage(0);
								} else {
									handler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								// Any exception while deleting or measuring reports code -1.
								handler.sendEmptyMessage(-1);
							}
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}.start();

					break;
				case R.id.item_checkupdate_layout:

					final UProgressDialog dialog = new UProgressDialog(
							SettingActivity.this, "正在检查更新,请稍后..");
					dialog.show();

					// With auto popup off, the listener decides what to show, and the check may
					// run on any network.
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent
							.setUpdateListener(new UmengUpdateListener() {
								@Override
								public void onUpdateReturned(int updateStatus,
										UpdateResponse updateInfo) {
									// Any status not listed falls to default, which does nothing.
									switch (updateStatus) {
									case 0: // has update
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
										UmengUpdateAgent.showUpdateDialog(
												SettingActivity.this,
												updateInfo);
										break;
									case 1: // has no update
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
										Toast.makeText(SettingActivity.this,
												"您已经是最新版了！",
												Toast.LENGTH_SHORT).show();
										break;
									case 3: // time out
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
										Toast.makeText(SettingActivity.this,
												"连接超时,请稍候重试..",
												Toast.LENGTH_SHORT).show();
										break;
									default:
										break;
									}
								}
							});
					// The listener is set before update is called so the reply reaches it.
					UmengUpdateAgent.update(SettingActivity.this);
					break;
				case R.id.item_message_layout:
					Toast.makeText(SettingActivity.this, "click",
							Toast.LENGTH_SHORT).show();
					break;
				case R.id.item_changepsd_layout:
					Intent changepsdIntent = new Intent();
					changepsdIntent.setClass(SettingActivity.this,
							ChangePasswordActivity.class);
					// Request code 0 is what onActivityResult matches.
					startActivityForResult(changepsdIntent, 0);
					break;
				case R.id.item_logout_layout:
					// Logout clears the static session fields and removes the saved password and
					// token. It then broadcasts the LOGINSUCCESS action, whose url extra carries
					// the just-cleared avatar value, and ends with result 2.
					HomeFragmentActivity.hasLogin = false;
					HomeFragmentActivity.avtUrl = "";
					HomeFragmentActivity.token = "";
					HomeFragmentActivity.uid = "";
					HomeFragmentActivity.username = "";
					getSharedPreferences("APP_CYRIRIO", MODE_PRIVATE).edit().remove("password").remove("token").commit();
					Intent intent = new Intent("LOGINSUCCESS");
					intent.putExtra("url", HomeFragmentActivity.avtUrl);
					sendBroadcast(intent);
					setResult(2);
					finish();
					break;

				default:
					break;
				}
			}
		}

	}

}
