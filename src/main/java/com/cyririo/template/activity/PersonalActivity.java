/*
 * Shows a personal-center screen whose avatar and name come from the login state held in static
 * fields of HomeFragmentActivity, and routes taps on its rows to other screens. On create it picks
 * a layout by screen size, registers a receiver for the "LOGINSUCCESS" broadcast, binds the views,
 * then posts the saved credentials to a login endpoint. A successful reply fills those static
 * fields, saves the token and sends "LOGINSUCCESS", so every registered receiver refreshes.
 * Tapping the avatar while logged in lets the user pick or shoot a square-cropped photo, which
 * uploadAvater posts with the token. While logged out, avatar and name taps open LoginActivity
 * with request 6, whose result onActivityResult handles.
 */
package com.cyririo.template.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.MyActionSheet;
import com.cyririo.template.views.UProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class PersonalActivity extends FragmentActivity {
	private ImageView user_avatar;
	private CustomFontTextView user_info_nickname;
	private RelativeLayout personal_center_dynamic;
	private RelativeLayout personal_center_message;
	private RelativeLayout personal_center_collect;
	private RelativeLayout personal_center_friend;
	private CustomFontTextView tv_version;
	private SharedPreferences sp;
	private PersonalOnClickListener personalOnClickListener;
	private UProgressDialog progressDialog;
	/**
	 * Path of the last photo returned by the picker; stays "" until a pick succeeds.
	 */
	private String img_path = "";
	private Receiver receiver;
	/**
	 * Shared by the gallery and camera pickers: editing on, rotation, in-picker camera and preview
	 * off, and a forced square crop of 500 by 500.
	 */
	FunctionConfig functionConfig = new FunctionConfig.Builder().setEnableEdit(true).setEnableCrop(true).setEnableRotate(false).setEnableCamera(false)
			.setCropSquare(true).setCropHeight(500).setCropWidth(500).setForceCrop(true).setForceCropEdit(false).setEnablePreview(false).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The large layout is used only when width is at least 1080 and density is exactly 2.0;
		// for example, 1080 at density 3.0 gets the default layout.
		if(MyApplication.screenWidth>=1080&&MyApplication.screenDensity==2.0){
			setContentView(R.layout.activity_personal_layout_large);
		}else{
			setContentView(R.layout.activity_personal_layout);
		}
		// Registering before autoLogin means this activity's own receiver also gets the broadcast
		// that its login reply sends.
		IntentFilter intentFilter = new IntentFilter("LOGINSUCCESS");
		receiver = new Receiver();
		registerReceiver(receiver, intentFilter);
		// The listener must exist before initView, which attaches it to each view.
		personalOnClickListener = new PersonalOnClickListener();
		initView();
		autoLogin();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 comes from the settings screen and request 6 from the login screen.
		switch (requestCode) {
		case 0:
			// Code 2 only resets the name and avatar; code 1 also resets them and then opens login
			// with request 6, so that result returns through case 6.
			if (resultCode == 2) {
				System.out.println("-->退出登录");
				user_info_nickname.setText("登 录");
				UILUtils.displayavaImage("", user_avatar);		
			} else if (resultCode == 1) {
				user_info_nickname.setText("登 录");
				UILUtils.displayavaImage("", user_avatar);
				Intent intent = new Intent();
				intent.setClass(PersonalActivity.this, LoginActivity.class);
				startActivityForResult(intent, 6);
			}
			break;
		case 6:
			// Only RESULT_OK refreshes, reading the avatar url and name from
			// HomeFragmentActivity's static fields.
			if (resultCode == RESULT_OK) {
				UILUtils.displayavaImage(HomeFragmentActivity.avtUrl, user_avatar);
				user_info_nickname.setText(HomeFragmentActivity.username);
			}
			break;
		}
	}

	private void initView() {
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		user_info_nickname = (CustomFontTextView) findViewById(R.id.user_info_nickname);
		user_avatar.setOnClickListener(personalOnClickListener);
		user_info_nickname.setOnClickListener(personalOnClickListener);
		personal_center_dynamic = (RelativeLayout) findViewById(R.id.personal_center_dynamic);
		personal_center_message = (RelativeLayout) findViewById(R.id.personal_center_message);
		personal_center_collect = (RelativeLayout) findViewById(R.id.personal_center_collect);
		personal_center_friend = (RelativeLayout) findViewById(R.id.personal_center_friend);
		tv_version = (CustomFontTextView) findViewById(R.id.tv_version);
		tv_version.setText(CommonUtils.getVersion(PersonalActivity.this));
		personal_center_dynamic.setOnClickListener(personalOnClickListener);
		personal_center_message.setOnClickListener(personalOnClickListener);
		personal_center_collect.setOnClickListener(personalOnClickListener);
		personal_center_friend.setOnClickListener(personalOnClickListener);
		// Initial state comes from the static hasLogin flag; autoLogin or the receiver may update
		// it later.
		if (HomeFragmentActivity.hasLogin) {
			UILUtils.displayavaImage(HomeFragmentActivity.avtUrl, user_avatar);
			user_info_nickname.setText(HomeFragmentActivity.username);
		} else {
			user_info_nickname.setText("登 录");
		}
	}

	private class PersonalOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back_btn:
				PersonalActivity.this.finish();
				break;
			case R.id.personal_center_message:
				Intent sysmsgIntent = new Intent();
				sysmsgIntent.setClass(PersonalActivity.this, SystemMsgActivity.class);
				startActivity(sysmsgIntent);
				break;
			case R.id.personal_center_dynamic:
				Intent dynamicsIntent = new Intent();
				dynamicsIntent.setClass(PersonalActivity.this, DynamicsActivity.class);
				startActivity(dynamicsIntent);
				break;
			// The friend row opens SettingActivity for a result with request 0, whose codes are
			// handled in onActivityResult.
			case R.id.personal_center_friend:
				Intent settingIntent = new Intent();
				settingIntent.setClass(PersonalActivity.this, SettingActivity.class);
				startActivityForResult(settingIntent, 0);
				break;
			case R.id.personal_center_collect:
				Intent collectIntent = new Intent();
				collectIntent.setClass(PersonalActivity.this, CollectActivity.class);
				startActivity(collectIntent);
				break;
			// Logged in: an action sheet where index 0 opens the gallery and index 1 the camera.
			// Logged out: the login screen.
			case R.id.user_avatar:
				if (HomeFragmentActivity.hasLogin) {
					MyActionSheet.createBuilder(PersonalActivity.this, getSupportFragmentManager()).setCancelButtonTitle("取消").setOtherButtonTitles("相册", "拍照").setCancelableOnTouchOutside(true)
							.setListener(new MyActionSheet.ActionSheetListener() {
								@Override
								public void onOtherButtonClick(MyActionSheet actionSheet, int index) {
									switch (index) {
									case 0:
										// GalleryFinal gets request code 2 for the gallery and 1
										// for the camera. A null or empty result list uploads
										// nothing; otherwise only the first photo's path is
										// uploaded.
										GalleryFinal.openGallerySingle(2, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
											@Override
											public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
												if (resultList != null && resultList.size() > 0) {
													img_path = resultList.get(0).getPhotoPath();
													System.out.println("-->" + img_path);
													uploadAvater(img_path);
												}
											}

											@Override
											public void onHanlderFailure(int requestCode, String errorMsg) {
												Toast.makeText(PersonalActivity.this, "选择图片失败，请重试..", Toast.LENGTH_SHORT).show();
											}

										});
										break;
									case 1:
										GalleryFinal.openCamera(1, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
											@Override
											public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
												if (resultList != null && resultList.size() > 0) {
													img_path = resultList.get(0).getPhotoPath();
													System.out.println("-->" + img_path);
													uploadAvater(img_path);
												}
											}

											@Override
											public void onHanlderFailure(int requestCode, String errorMsg) {
												Toast.makeText(PersonalActivity.this, "拍摄照片失败，请重试..", Toast.LENGTH_SHORT).show();
											}

										});
										break;
									}
								}

								@Override
								public void onDismiss(MyActionSheet actionSheet, boolean isCancel) {
								}
							}).show();
				} else {
					Intent loginIntent = new Intent();
					loginIntent.setClass(PersonalActivity.this, LoginActivity.class);
					startActivityForResult(loginIntent, 6);
				}
				break;
			case R.id.user_info_nickname:
				if (HomeFragmentActivity.hasLogin) {
					Intent intent = new Intent();
					// Passes uid, avatar url and name as extras.
					intent.putExtra("uid", HomeFragmentActivity.uid);
					intent.putExtra("avtUrl", HomeFragmentActivity.avtUrl);
					intent.putExtra("username", HomeFragmentActivity.username);
					intent.setClass(PersonalActivity.this, PersonalInfoActivity.class);
					startActivity(intent);
				} else {
					Intent loginIntent = new Intent();
					loginIntent.setClass(PersonalActivity.this, LoginActivity.class);
					startActivityForResult(loginIntent, 6);
				}

				break;
			}
		}
	}

	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The avatar comes from the broadcast's "url" extra, while the name follows hasLogin
			// as it stands when the broadcast arrives.
			UILUtils.displayavaImage(intent.getStringExtra("url"), user_avatar);
			user_info_nickname.setText(HomeFragmentActivity.hasLogin ? HomeFragmentActivity.username : "登 录");
		}
	}

	private void autoLogin() {
		// Credentials are read under "username" and "password"; when absent they default to "" and
		// are still posted.
		sp = getSharedPreferences("APP_CYRIRIO", MODE_PRIVATE);
		String username = sp.getString("username", "");
		String password = sp.getString("password", "");
		AsyncHttpClient httpClient = new AsyncHttpClient();
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		RequestParams params = new RequestParams(map);
		httpClient.post("https://api.forum.example/login.php", params, new AsyncHttpResponseHandler() {
			private String response;
			private String token;
			private String erron;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("onSuccess-->" + statusCode);
				if (statusCode == 200) {
					try {
						response = new String(responseBody, "UTF-8");
						if (response.startsWith("\ufeff")) {
							response = response.substring(1);
						}
						erron = CommonJsonUtil.getErron(response);
						final JSONObject jb = JSONObject.parseObject(response);
						// Only erron "0" is acted on. Other codes are ignored, and any parse
						// exception is caught and printed.
						if (erron.equals("0")) {
							token = CommonJsonUtil.getToken(response);
							// The uid, avtUrl and username are read from the reply's "data"
							// object.
							HomeFragmentActivity.uid = jb.getJSONObject("data").getString("uid");
							HomeFragmentActivity.avtUrl = jb.getJSONObject("data").getString("avtUrl");
							HomeFragmentActivity.username = jb.getJSONObject("data").getString("username");
							HomeFragmentActivity.token = token;
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("token", token);
							// commit writes the token synchronously before the broadcast goes out.
							editor.commit();
							HomeFragmentActivity.hasLogin = true;
							// The avatar url is sent as "url", the extra that Receiver reads.
							Intent intent = new Intent("LOGINSUCCESS");
							intent.putExtra("url", HomeFragmentActivity.avtUrl);
							sendBroadcast(intent);
							// hasLogin was just set true, so the first branch runs.
							if (HomeFragmentActivity.hasLogin) {
								UILUtils.displayavaImage(HomeFragmentActivity.avtUrl, user_avatar);
								user_info_nickname.setText(HomeFragmentActivity.username);
							} else {
								user_info_nickname.setText("登 录");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Failure leaves the screen in its current state.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	private void uploadAvater(final String img_path) {
		// The dialog is dismissed in both the success and failure callbacks.
		progressDialog = new UProgressDialog(PersonalActivity.this, "上传头像中,请稍候..");
		progressDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The token is the one stored in the static field by a login.
		params.put("token", HomeFragmentActivity.token);
		try {
			// If the file is not found, the exception is dropped and the request goes out with
			// only the token.
			params.put("avatar", new File(img_path), "image/jpg");
		} catch (FileNotFoundException e1) {
		}
		httpClient.post("https://api.forum.example/index.php?m=user&c=userInfo&a=avatarUpload", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println(statusCode);
				if (statusCode == 200) {
					try {
						String response = CommonUtils.getResponse(responseBody);
						String erron = CommonJsonUtil.getErron(response);
						String msg = CommonJsonUtil.getMsg(response);
						if (erron.equals("0")) {
							Toast.makeText(PersonalActivity.this, "头像上传成功!", Toast.LENGTH_SHORT).show();
							UILUtils.displayavaImage("file://"+img_path, user_avatar);
							ImageLoader.getInstance().clearMemoryCache(); 
							Fresco.getImagePipeline().clearCaches();
						}
						// The server's msg is toasted on every 200 reply, including right after
						// the success toast.
						Toast.makeText(PersonalActivity.this, msg, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(PersonalActivity.this, "上传失败,请重试..", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PersonalActivity.this, "连接错误,请重试..", Toast.LENGTH_SHORT).show();
				}
				// Guarded by isShowing, so dismissing an already closed dialog is skipped.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(PersonalActivity.this, "无网络访问,请稍候重试..", Toast.LENGTH_SHORT).show();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
}
