/*
 * Shows the signed-in user's profile page and lets the user change their avatar. Avatar, nickname
 * and a message indicator are read from static session fields on HomeFragmentActivity, and three
 * rows open the activity for each section. A settings popup offers editing profile info, changing
 * the password, or logging out. Changing the avatar runs as a chain of activity results: the
 * picker popup starts the camera or gallery, then a crop step, then a multipart upload whose
 * success shows the local file. Fields such as imageUri, datePath and isCut carry state between
 * these separate callbacks, and onCreateView must run before onActivityCreated because the latter
 * uses the views it stores.
 */
package com.cyririo.template.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.ChangePasswordActivity;
import com.cyririo.template.activity.CollectActivity;
import com.cyririo.template.activity.DynamicsActivity;
import com.cyririo.template.activity.LoginActivity;
import com.cyririo.template.activity.MyMessageActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.PictureUtil;
import com.cyririo.template.utils.SelectPhotoUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.SelectPicPopupWindow;
import com.cyririo.template.views.UProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class PersonalFragment extends Fragment {

	private TextView user_info_nickname,personal_center_message_text,personal_center_dynamic_text,personal_center_collect_text;
	private CircleImageView user_avatar;
	private RelativeLayout personal_center_dynamic,personal_center_message,personal_center_collect;
	/**
	 * One shared loader instance; the options below enable its memory cache, which is why a
	 * successful upload clears that cache.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreateView; the default avatar shows while loading, for an empty URL and on
	 * failure.
	 */
	DisplayImageOptions options;
	/**
	 * Fades an image in only the first time its URL is displayed.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener(); 
	private PopupWindow popupWindow;
	private View contentView; 
	private SelectPicPopupWindow picPopupWindow;
	private View mainView;
	/**
	 * Fixed file image.jpg at the external storage root; the camera writes here, the crop
	 * overwrites it in place, and request 12 uploads the same path.
	 */
	private Uri imageUri;
	/**
	 * Points to the downscaled gallery copy under temp_images, which the crop then overwrites in
	 * place.
	 */
	private Uri selectUri;
	private Context context;
	/**
	 * Millisecond timestamp taken when the gallery is chosen; it names the file "image" + datePath
	 * both when saving in case 11 and when uploading in case 13, so it must not change in between.
	 */
	private String datePath;
	private Date date;
	/**
	 * onActivityResult matches the literal values 10 to 13, which equal these four codes, plus 0
	 * for the password change.
	 */
	private int  take_photo = 10,
			select_photo = 11,
			crop_take_photo=12,
			crop_select_photo = 13;
	private LinearLayout title;
	private UProgressDialog progressDialog;
	private FrameLayout head_personalcenter_setting;
	/**
	 * True after a successful upload so onResume keeps the local bitmap instead of reloading the
	 * avatar URL; any navigation click resets it.
	 */
	private boolean isCut=false;
	/**
	 * Time of the last row tap, shared by all three rows; it starts at 0, so the first tap always
	 * passes the 300 ms check.
	 */
	long last_time; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is used for inflating the popup and naming intent targets; the
		// fragment's own startActivity launches them.
		context = MyApplication.getInstance();
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_avatar)
			.showImageForEmptyUri(R.mipmap.default_avatar)
			.showImageOnFail(R.mipmap.default_avatar).cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true)
			.build();
		View view = inflater.inflate(R.layout.personal_layout, container, false);
		head_personalcenter_setting = (FrameLayout) view.findViewById(R.id.head_personalcenter_setting);
		title = (LinearLayout) view.findViewById(R.id.title);
		user_avatar = (CircleImageView) view.findViewById(R.id.user_avatar);
		user_info_nickname = (TextView) view.findViewById(R.id.user_info_nickname);
		user_info_nickname.setTypeface(Typeface.MONOSPACE);
		personal_center_dynamic = (RelativeLayout) view.findViewById(R.id.personal_center_dynamic);
		personal_center_message = (RelativeLayout) view.findViewById(R.id.personal_center_message);
		personal_center_collect = (RelativeLayout) view.findViewById(R.id.personal_center_collect);
		personal_center_message_text = (TextView) view.findViewById(R.id.personal_center_message_text);
		personal_center_message_text.setTypeface(Typeface.MONOSPACE);
		// "[new]" is added when the post and private-message counters sum to non-zero; the same
		// check repeats in onActivityCreated and onResume so the label refreshes.
		if(HomeFragmentActivity.mypostInt+HomeFragmentActivity.pmInt!=0){
			personal_center_message_text.setText("我的消息 [new]");
		}else{
			personal_center_message_text.setText("我的消息");
		}
		personal_center_dynamic_text = (TextView) view.findViewById(R.id.personal_center_dynamic_text);
		personal_center_dynamic_text.setTypeface(Typeface.MONOSPACE);
		personal_center_collect_text = (TextView) view.findViewById(R.id.personal_center_collect_text);
		personal_center_collect_text.setTypeface(Typeface.MONOSPACE);
		// Kept so both popups can find R.id.mainview after this method returns.
		mainView = view;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"image.jpg"));
		imageLoader.displayImage(HomeFragmentActivity.avtUrl, user_avatar,options, animateFirstListener);
		user_info_nickname.setText(HomeFragmentActivity.username);
		if(HomeFragmentActivity.mypostInt+HomeFragmentActivity.pmInt!=0){
			personal_center_message_text.setText("我的消息 [new]");
		}else{
			personal_center_message_text.setText("我的消息");
		}
		// Must run before the settings listener is set, since that listener uses popupWindow.
		initPopWindow();
		
		head_personalcenter_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first avoids showing an already visible window again; it is then
				// shown below the title bar.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(title);
			}
		});
		
		user_avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A new picker popup is made on every tap, wired to itemsOnClick.
				picPopupWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
				picPopupWindow.showAtLocation((View) mainView.findViewById(R.id.mainview),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		personal_center_dynamic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps under 300 ms after the previous one are ignored but still move last_time
				// forward. Example: taps at 1000, 1200 and 1600 ms give gaps of 200 (ignored) and
				// 400 (opens).
				isCut=false;
				long current_time;
				current_time=System.currentTimeMillis();
				long d_time = current_time-last_time;
				System.out.println(d_time);
				if(d_time<300){
					last_time=current_time;
				}else{
					last_time=current_time;
					Intent intent = new Intent();
					intent.setClass(context, DynamicsActivity.class);
					startActivity(intent);
				}
				
			}
		});
		// Same 300 ms rule, and because last_time is shared, a tap here soon after a tap on
		// another row is also ignored.
		personal_center_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isCut=false;
				long current_time;
				current_time=System.currentTimeMillis();
				long d_time = current_time-last_time;
				System.out.println(d_time);
				if(d_time<300){
					last_time=current_time;
				}else{
					last_time=current_time;
					Intent intent = new Intent();
					intent.setClass(context, MyMessageActivity.class);
					startActivity(intent); 
				}
				
			}
		});
		// Same shared 300 ms rule as the other two rows.
		personal_center_collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isCut=false;
				long current_time;
				current_time=System.currentTimeMillis();
				long d_time = current_time-last_time;
				System.out.println(d_time);
				if(d_time<300){
					last_time=current_time;
				}else{
					last_time=current_time;
					Intent intent = new Intent();
					intent.setClass(context, CollectActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	
	
	private void initPopWindow() {
		contentView = LayoutInflater.from(context).inflate(R.layout.popup_personal_center, null);
		// 根据layout布局获取popupWindow实例，同样根据宽高设置
		popupWindow = new PopupWindow(mainView.findViewById(R.id.mainview));
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置popupWindow要填充的view
		popupWindow.setContentView(contentView);
		// popupWindow弹出时，影响其后的控件，也是焦点的转移，
		// false，可以操作其他控件，但是点击其他地方不消失
		// true，不可以操作其他控件，但是点击其他地方可消失
		popupWindow.setFocusable(true);
		// 把背景设置为透明
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout modify_info = (LinearLayout)contentView.findViewById(R.id.modify_info);
		LinearLayout modify_password = (LinearLayout)contentView.findViewById(R.id.modify_password);
		LinearLayout logout = (LinearLayout)contentView.findViewById(R.id.logout);
		// One listener class handles all three items, dispatching on the view id.
		modify_info.setOnClickListener(new PopupOnClickListener());
		modify_password.setOnClickListener(new PopupOnClickListener());
		logout.setOnClickListener(new PopupOnClickListener());
	}
	
	
//为弹出窗口实现监听类
	private class PopupOnClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Clearing isCut makes the next onResume reload the avatar from its URL.
				isCut=false;
				switch (v.getId()) {
				case R.id.modify_info:
					{
						popupWindow.dismiss();
						Intent intent = new Intent();
						// Passes the current uid, avatar URL and username so the edit screen
						// starts filled in.
						intent.putExtra("uid", HomeFragmentActivity.uid);
						intent.putExtra("avtUrl", HomeFragmentActivity.avtUrl);
						intent.putExtra("username", HomeFragmentActivity.username);
						intent.setClass(context, PersonalInfoActivity.class);
						startActivity(intent);
						break;
					}
				case R.id.modify_password:
					{
						popupWindow.dismiss();
						Intent intent = new Intent();
						intent.setClass(context, ChangePasswordActivity.class);
						// Request code 0; case 0 in onActivityResult logs out when this screen
						// returns result code 1.
						startActivityForResult(intent, 0);
						break;
					}
				case R.id.logout:
					{
						popupWindow.dismiss();
						// Logout empties every static session field, broadcasts LOGINSUCCESS with
						// an empty url, and then opens login through the host activity with code
						// 4, so that result goes to the activity and not to this fragment.
						HomeFragmentActivity.token = "";
						HomeFragmentActivity.uid = "";
						HomeFragmentActivity.avtUrl = "";
						HomeFragmentActivity.username = "";
						HomeFragmentActivity.hasLogin = false;
						context.sendBroadcast(new Intent("LOGINSUCCESS").putExtra("url", ""));
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						getActivity().startActivityForResult(intent, 4);
						break;
					}
				default:
					break;
				}
			}
	}

	// 实现OnClickListener接口重写onClick，这个方法
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The picker is closed before either choice starts its activity.
			picPopupWindow.dismiss();
			switch (v.getId()) {
				case R.id.take_photo:
					
						// The camera writes the full-size photo to imageUri instead of returning
						// it in the intent.
						Intent openCameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定图片输出地址
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								imageUri);
						startActivityForResult(openCameraIntent, take_photo);
					
					break;
				case R.id.select_from_gallery:
					// A fresh timestamp per pick gives each gallery copy its own file name.
					date= new Date();
					datePath = ""+date.getTime();
					// Below API 19 the media store picker is used. From API 19 the document picker
					// is used, and its URI is resolved to a path by SelectPhotoUtils in case 11.
					if (Build.VERSION.SDK_INT < 19) {
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(intent, select_photo);
				    } else {
				        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				        intent.addCategory(Intent.CATEGORY_OPENABLE);
				        intent.setType("image/*");
				        startActivityForResult(intent, select_photo);
				    }
					break;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		   // The four photo cases form a two-step chain: 10 and 11 start a crop, and 12 and 13
		   // upload the cropped file.
		   switch (requestCode) {
				case 0:{
					// Result code 1 from the password screen runs the same logout sequence as the
					// popup's logout item.
					if(resultCode==1){
						HomeFragmentActivity.token = "";
						HomeFragmentActivity.uid = "";
						HomeFragmentActivity.avtUrl = "";
						HomeFragmentActivity.username = "";
						HomeFragmentActivity.hasLogin = false;
						context.sendBroadcast(new Intent("LOGINSUCCESS").putExtra("url", ""));
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						getActivity().startActivityForResult(intent, 4);
					}
					break;
				}
				case 10: 
					// RESULT_OK is a static constant, read here through the activity instance.
					if(getActivity().RESULT_OK == resultCode){
						System.out.println(imageUri);
						// Crops the camera file in place to 500×500 and returns with code 12.
						cropImage(imageUri,500,500,crop_take_photo);
					}		
					break;
				case 11:
					if(getActivity().RESULT_OK == resultCode){
						System.out.println(data.getData());
						// Need to check if Android 4.4 or up
						if (Build.VERSION.SDK_INT >= 19) {						
							// The picked image is resolved to a file path, downscaled, and saved
							// under temp_images as "image" + datePath. selectUri is then built for
							// that name with ".jpg" appended.
							String img_path_2 = SelectPhotoUtils.getPath(context, data.getData());
							Bitmap smallBitmap = PictureUtil.getSmallBitmap(img_path_2);
							PictureUtil.savePhotoToSDCard(smallBitmap, Environment.getExternalStorageDirectory()+"/MoeGr_Escn/temp_images", "image"+datePath);
							selectUri= Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/MoeGr_Escn/temp_images","image"+datePath+".jpg"));
							System.out.println(selectUri);
						} else {
							//compress
							Uri originalUri = data.getData();
							// On older versions the file path is read from the DATA column of the
							// first row that the content resolver returns.
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = context.getContentResolver().query(originalUri, proj, null, null, null);
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String img_path_2 = cursor.getString(column_index);
							cursor.close();
							Bitmap smallBitmap = PictureUtil.getSmallBitmap(img_path_2);
							PictureUtil.savePhotoToSDCard(smallBitmap, 
									Environment.getExternalStorageDirectory()+"/MoeGr_Escn/temp_images", "image"+datePath);
							selectUri= Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/MoeGr_Escn/temp_images","image"+datePath+".jpg"));
						}
						// Gallery images are cropped to 300×300 and return with code 13.
						cropImage(selectUri,300,300,crop_select_photo);
					}	
					break;
				case 12:
					if(getActivity().RESULT_OK == resultCode){
						// Same file as imageUri, because the crop wrote its output over the camera
						// photo.
						String image_real_path=Environment.getExternalStorageDirectory()+"/image.jpg";
						try {
							uploadAvater(image_real_path);
						} catch (IllegalArgumentException e1) {
							e1.printStackTrace();
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
							// The dialog already exists here, because uploadAvater shows it before
							// params.put can throw.
							progressDialog.dismiss();
							Toast.makeText(context,"上传失败,请重试..", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 13:
					if(getActivity().RESULT_OK == resultCode){
						// Must match the file that selectUri named in case 11, since the crop
						// overwrote that file.
						String image_real_path=Environment.getExternalStorageDirectory()+"/MoeGr_Escn/temp_images/"+"image"+datePath+".jpg";
						try {
							uploadAvater(image_real_path);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							progressDialog.dismiss();
							Toast.makeText(context,"上传失败,请重试..", Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
	}
	
	/**
	 * Shows a progress dialog, then posts the session token and the image file as a multipart
	 * request. The handler shows the local file on success and closes the dialog in every outcome.
	 * A missing file throws FileNotFoundException from params.put, and the caller handles it.
	 */
	private void uploadAvater(final String img_path) throws IllegalArgumentException, FileNotFoundException{
		progressDialog = new UProgressDialog(getActivity(),"上传头像中,请稍候..");
		progressDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		File file1 = new File(img_path);
		params.put("avatar", file1, "image/jpg"); 
		httpClient.post("https://api.community.example/index.php?m=user&c=userInfo&a=avatarUpload", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println(statusCode);
						if(statusCode==200){
							try {
								String response = new String(responseBody,"UTF-8");
								// Removes a leading byte-order mark so the JSON helpers can parse
								// the body.
								if (response.startsWith("\ufeff")) {
									response = response.substring(1);
								}
								String erron = CommonJsonUtil.getErron(response);
								String msg = CommonJsonUtil.getMsg(response);
								// An erron of "0" means success. The memory cache is cleared so a
								// cached bitmap for the old avatar URL is not shown again, and the
								// uploaded file is decoded straight into the view. The server
								// message is shown as a toast whether the upload succeeded or not.
								if (erron.equals("0")) {
									isCut=true;
									imageLoader.clearMemoryCache();
									Bitmap bitmap = BitmapFactory.decodeFile(img_path);
									user_avatar.setImageBitmap(bitmap);
								}
								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								Toast.makeText(context,"上传失败,请重试..", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}

						}else{
							Toast.makeText(context,"连接错误,请重试..", Toast.LENGTH_SHORT).show();
						}
						// Reached after every branch above, so the dialog closes on success, on a
						// server error and on a parse error.
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(context,"无网络访问,请稍候重试..", Toast.LENGTH_SHORT).show();
						if(progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}

				});
	}
	
	
	/**
	 * Sends a square 1:1 crop request that writes its output back to the input URI, overwriting
	 * the source file. Because return-data is false, callers read the result from that file and
	 * not from the result intent.
	 */
	public void cropImage(Uri uri,int outputX,int outputY,int requestCode){
    	Intent intent = new Intent("com.android.camera.action.CROP");
    	intent.setDataAndType(uri,"image/*");
    	intent.putExtra("crop","true");
    	intent.putExtra("aspectX",1);// 裁剪框比例
    	intent.putExtra("aspectY",1);
    	intent.putExtra("outputX",outputX);// 输出图片大小
    	intent.putExtra("outputY",outputY);
    	intent.putExtra("scale", true);
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
    	startActivityForResult(intent, requestCode);
    }

	 
	@Override
	public void onResume() {
		super.onResume();
		// After a successful upload the local bitmap stays in place, because the URL could still
		// give the old image.
		if(!isCut){
			imageLoader.displayImage(HomeFragmentActivity.avtUrl, user_avatar,options, animateFirstListener);
		}
		user_info_nickname.setText(HomeFragmentActivity.username);
		if(HomeFragmentActivity.mypostInt+HomeFragmentActivity.pmInt!=0){
			personal_center_message_text.setText("我的消息 [new]");
		}else{
			personal_center_message_text.setText("我的消息");
		}
		// Analytics page tracking starts here and ends in onPause.
		MobclickAgent.onPageStart("PersonalFragment");		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PersonalFragment");
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URLs lasts across fragment instances for the whole
		 * process. The synchronized wrapper guards concurrent access.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only an image seen for the first time fades in over 500 ms; later loads of the
				// same URL appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
