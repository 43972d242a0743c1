/*
 * Builds the rows of a forum thread list from one HashMap per post. Position 0 becomes a header
 * built by FornumHeaderView, and every later position becomes a reply row assembled from the map's
 * author, level, avatar, floor, date, message, attachment and quote fields. The constructor
 * records the first post's authorid as the thread starter and flattens the smiley groups read from
 * assets into one list. getView uses that list to turn smiley image URLs back into codes, and
 * handler turns the codes into animated GIF spans. Reply buttons write the reply context into
 * static fields of FornumActivity before toggling the soft keyboard. Avatar and image clicks share
 * one timestamp for debouncing.
 */
package com.cyririo.template.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.facebook.drawee.view.SimpleDraweeView;
import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.AccuseActivity;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.modules.SmileyGroupBean;
import com.cyririo.template.views.OperDialog;
import com.cyririo.template.views.gif.AnimatedGifDrawable;
import com.cyririo.template.views.gif.AnimatedImageSpan;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class FornumAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * One map per post. Index 0 is the thread's opening post, and its authorid and tid are read by
	 * every row.
	 */
	private List<HashMap<String, Object>> mList;
	/**
	 * All smileys from every group, concatenated in group order. getView uses it for URL-to-code
	 * lookup and handler uses it for code-to-GIF lookup.
	 */
	private List<SmileyGroupBean.SmileyBean> smileyBeans;
	/**
	 * Badge drawables for levels 1 to 20. Level n maps to level[n-1], so level 7 shows level[6].
	 */
	private int level[] = { R.mipmap.level_1, R.mipmap.level_2, R.mipmap.level_3,
			R.mipmap.level_4, R.mipmap.level_5, R.mipmap.level_6,
			R.mipmap.level_7, R.mipmap.level_8, R.mipmap.level_9,
			R.mipmap.level_10, R.mipmap.level_11, R.mipmap.level_12,
			R.mipmap.level_13, R.mipmap.level_14, R.mipmap.level_15,
			R.mipmap.level_16, R.mipmap.level_17, R.mipmap.level_18,
			R.mipmap.level_19, R.mipmap.level_20 };
	private EditText postmessage;
	private InputMethodManager inputMethodManager;
	/**
	 * Time of the last accepted or ignored tap. It is shared by the avatar listener (500 ms
	 * window) and the image listener (300 ms window), so a tap on one can suppress a quick tap on
	 * the other.
	 */
	private long last_time;
	/**
	 * Set only in the constructor, so posts added to the list later never change it. It stays
	 * empty when the list starts empty.
	 */
	String uid = "";

	public FornumAdapter(Context context, List<HashMap<String, Object>> list,
			EditText postmessage) {
		this.mInflater = LayoutInflater.from(context);
		this.inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		this.context = context;
		this.mList = list;
		// Guards the get(0) against an empty list.
		if (mList.size() >= 1) {
			uid = mList.get(0).get("authorid").toString();
		}
		this.postmessage = postmessage;

		// Options for post and attachment images: one placeholder for loading, empty URI and
		// failure, cached in memory and on disk, and stretched exactly to the view.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.iconloading)
				.showImageForEmptyUri(R.mipmap.iconloading)
				.showImageOnFail(R.mipmap.iconloading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// Avatar variant: default avatar placeholders and RGB_565 decoding, which uses 2 bytes per
		// pixel instead of 4.
		options_avatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_avatar)
				.showImageForEmptyUri(R.mipmap.default_avatar)
				.showImageOnFail(R.mipmap.default_avatar).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

		// If the asset cannot be read, getFromAssets returns an empty string instead of throwing.
		String smileyStr = getFromAssets(context, "smiley/smiley.json");
		List<SmileyGroupBean> smileyGroupBeanList = JSONArray.parseArray(
				smileyStr, SmileyGroupBean.class);
		smileyBeans = new ArrayList<>();
		// Copies each group's smileys in order. A smiley listed in two groups therefore appears
		// twice and can match twice in later lookups.
		for (int i = 0; i < smileyGroupBeanList.size(); i++) {
			List<SmileyGroupBean.SmileyBean> tempList = smileyGroupBeanList
					.get(i).getSmiley();
			for (int j = 0; j < tempList.size(); j++) {
				smileyBeans.add(tempList.get(j));
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	/**
	 * Rows read mList directly by position, so getItem and getItemId are not used to expose data.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Each call inflates a fresh layout and ignores the recycled convertView, so row state never
	 * carries over between positions. Any position that is not positive returns convertView
	 * unchanged.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			convertView = mInflater.inflate(R.layout.fornum_item_header,
					null);
			FornumHeaderView fornumHeaderView = new FornumHeaderView(context,
					convertView, mList, smileyBeans);
			convertView = fornumHeaderView.returnHeadView();
			ImageView newreply = (ImageView) convertView
					.findViewById(R.id.newreply);
			newreply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A reply from the header is type 0: the quoted author, message and date are
					// cleared, and the notice goes to the opening post's author.
					postmessage.setHint("回复:"
							+ mList.get(position).get("author").toString());
					FornumActivity.replytype = 0;
					FornumActivity.replyauthor = "";
					FornumActivity.replymessage = "";
					FornumActivity.replydate = "";
					FornumActivity.noticetoUid = mList.get(position)
							.get("authorid").toString();
					// toggleSoftInput shows the keyboard if it is hidden and hides it if it is
					// shown.
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		} else {
			if (position > 0) {
				convertView = mInflater.inflate(R.layout.fornum_item, null);

				LinearLayout layout_content_d = (LinearLayout) convertView
						.findViewById(R.id.layout_content_d);

				ImageView btn_reply = (ImageView) convertView
						.findViewById(R.id.btn_reply);
				ImageView btn_mnu_d = (ImageView) convertView
						.findViewById(R.id.btn_mnu_d);
				SimpleDraweeView avatar_d = (SimpleDraweeView) convertView
						.findViewById(R.id.avatar_d);
				ImageView ico_author_d = (ImageView) convertView
						.findViewById(R.id.ico_author_d);
				ImageView ico_author_level = (ImageView) convertView
						.findViewById(R.id.ico_author_level);
				// 确定是否为楼主
				if (mList.get(position).get("authorid").toString().equals(uid)) {
					ico_author_d.setVisibility(View.VISIBLE);
				} else {
					ico_author_d.setVisibility(View.GONE);
				}
				// parseInt throws NumberFormatException if the level is not numeric. Tracing
				// values: 25 is over 20 and shows level[19], 0 hides the badge, and 7 shows
				// level[6].
				int levelindex = Integer.parseInt(mList.get(position)
						.get("level").toString());

				if (levelindex > level.length) {
					ico_author_level.setVisibility(View.VISIBLE);
					ico_author_level.setImageResource(level[19]);
				} else if (levelindex == 0) {
					ico_author_level.setVisibility(View.GONE);
				} else {
					ico_author_level.setVisibility(View.VISIBLE);
					ico_author_level.setImageResource(level[levelindex - 1]);
				}
				TextView tv_author_d = (TextView) convertView
						.findViewById(R.id.tv_author_d);
				tv_author_d.setTypeface(Typeface.MONOSPACE);
				TextView tv_position_d = (TextView) convertView
						.findViewById(R.id.tv_position_d);
				tv_position_d.setTypeface(Typeface.MONOSPACE);
				TextView tv_last_reply_time_d = (TextView) convertView
						.findViewById(R.id.tv_last_reply_time_d);
				tv_last_reply_time_d.setTypeface(Typeface.MONOSPACE);
				// The avatar is loaded by the drawee view itself, not by imageLoader.
				avatar_d.setImageURI(Uri.parse(mList.get(position)
						.get("avatarUrl").toString()));

				avatar_d.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Example: with taps at 1000, 1400 and 1800 ms after an earlier accepted
						// tap at 0, each gap is 400 ms, so both later taps are ignored. Each
						// ignored tap still moves last_time forward, so steady rapid tapping never
						// opens the profile.
						long current_time = System.currentTimeMillis();
						long d_time = current_time - last_time;
						System.out.println(d_time);
						if (d_time < 500) {
							last_time = current_time;
							return;
						} else {
							last_time = current_time;
							Intent intent = new Intent();
							intent.putExtra("uid",
									mList.get(position).get("authorid")
											.toString());
							intent.putExtra("avtUrl",
									mList.get(position).get("avatarUrl")
											.toString());
							intent.putExtra("username",
									mList.get(position).get("author")
											.toString());
							intent.setClass(context,
									PersonalInfoActivity.class);
							context.startActivity(intent);
						}
					}

				});

				tv_author_d.setText(mList.get(position).get("author")
						.toString());

				tv_position_d.setText("第"
						+ mList.get(position).get("floor").toString() + "楼");

				tv_last_reply_time_d.setText(mList.get(position)
						.get("dateline").toString());

				// Segments with msgType "0" are text and are appended as-is. Segments with imgType
				// "3" are smileys whose URL is looked up and replaced by its code, so handler can
				// render it. Other images add nothing to the text and are shown below as
				// ImageViews.
				List<Map<String, String>> messageList = (ArrayList<Map<String, String>>) mList
						.get(position).get("message");
				String msg = "";
				for (int i = 0; i < messageList.size(); i++) {
					if (messageList.get(i).get("msgType").equals("0")) {
						msg += messageList.get(i).get("msg");
					} else {
						if (messageList.get(i).get("imgType").equals("3")) {
							for (int j = 0; j < smileyBeans.size(); j++) {
								if (smileyBeans.get(j).getUrl()
										.equals(messageList.get(i).get("msg"))) {
									msg += smileyBeans.get(j).getCode();
								}
							}
						}
					}
				}

				// The text view is created per row and its id is set to the row position.
				TextView textView = new TextView(context);

				textView.setTypeface(Typeface.MONOSPACE);
				textView.setId(position);
				// handler needs the plain text that the spans index into, so msg is fully
				// assembled before this call.
				SpannableStringBuilder sb = handler(textView, msg, smileyBeans);
				// the mask goes first: setText is what turns web addresses into links
				textView.setAutoLinkMask(Linkify.WEB_URLS);
				textView.setText(sb);

				textView.setOnLongClickListener(new TextCopyPasteListener());

				layout_content_d.addView(textView);

				// Each image segment that is not a smiley gets an ImageView one fifth of the
				// screen height tall. After the third image num is 3 and the loop stops, so a post
				// with five images shows only the first three.
				int num = 0;
				ArrayList<String> imgUrls = new ArrayList<String>();
				for (int i = 0; i < messageList.size(); i++) {
					if (!messageList.get(i).get("msgType").equals("0")
							&& !messageList.get(i).get("imgType").equals("3")) {
						ImageView imageView = new ImageView(context);
						layout_content_d.addView(imageView);
						// The id equals this image's index in imgUrls. Every listener holds the
						// same growing list, so a tap opens the viewer on the full set at the
						// tapped image.
						imageView.setId(num);
						// addView has already given the view default LinearLayout params. Calling
						// getLayoutParams before addView would return null.
						ViewGroup.LayoutParams para = imageView.getLayoutParams();
						para.height = MyApplication.getHeight() / 5;
						imageView.setLayoutParams(para);
						imageView.setPadding(0, 10, 0, 0);
						imageLoader.displayImage(
								messageList.get(i).get("msg"), imageView,
								options, animateFirstListener);
						imgUrls.add(messageList.get(i).get("msg"));
						imageView.setOnClickListener(new ImageOnClickListener(
								imgUrls));
						num++;
					}
					if (num > 2) {
						break;
					}
				}

				/* 附件图片加载 */
				List<Map<String, String>> attachmentsList = (ArrayList<Map<String, String>>) mList
						.get(position).get("attachments");
				ArrayList<String> attachmentsImg = new ArrayList<String>();
				// Unlike message images, attachments have no cap. Each view's id matches its index
				// in attachmentsImg, which is shared by all of the row's attachment listeners.
				for (int i = 0; i < attachmentsList.size(); i++) {
					ImageView imageView = new ImageView(context);
					layout_content_d.addView(imageView);
					imageView.setId(i);
					ViewGroup.LayoutParams para = imageView.getLayoutParams();
					para.height = MyApplication.getHeight() / 5;
					imageView.setLayoutParams(para);
					imageView.setPadding(0, 10, 0, 0);
					imageLoader.displayImage(attachmentsList.get(i)
							.get("url"), imageView, options,
							animateFirstListener);
					attachmentsImg.add(attachmentsList.get(i).get("url"));
					imageView.setOnClickListener(new ImageOnClickListener(
							attachmentsImg));
				}

				LinearLayout layout_reply_d = (LinearLayout) convertView
						.findViewById(R.id.layout_reply_d);
				TextView replytext = (TextView) convertView
						.findViewById(R.id.replytext);
				replytext.setTypeface(Typeface.MONOSPACE);

				List<Map<String, String>> blockList = (ArrayList<Map<String, String>>) mList
						.get(position).get("block");
				// The quote area is hidden when there is no quoted block. Otherwise each text
				// segment overwrites replytext, so only the last msgType "0" segment is shown.
				if (blockList.size() <= 0) {
					layout_reply_d.setVisibility(View.GONE);
				} else {
					layout_reply_d.setVisibility(View.VISIBLE);
					for (int i = 0; i < blockList.size(); i++) {
						if (blockList.get(i).get("msgType").equals("0")) {
							replytext.setText(blockList.get(i).get("msg"));
						}
					}
				}

				btn_reply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						postmessage.setHint("回复:"
								+ mList.get(position).get("author").toString());
						// A reply from a row is type 1 and quotes this post's author and date. The
						// quoted message keeps only text segments, so smileys and images are
						// dropped, unlike the displayed msg.
						FornumActivity.replytype = 1;
						FornumActivity.replyauthor = mList.get(position)
								.get("author").toString();
						FornumActivity.replydate = mList.get(position)
								.get("dateline").toString();
						List<Map<String, String>> messageList = (ArrayList<Map<String, String>>) mList
								.get(position).get("message");
						String replymessage = "";
						for (int i = 0; i < messageList.size(); i++) {
							if (messageList.get(i).get("msgType").equals("0")) {
								replymessage += messageList.get(i).get("msg");
							}
						}
						FornumActivity.replymessage = replymessage;
						FornumActivity.noticetoUid = mList.get(position)
								.get("authorid").toString();
						inputMethodManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						System.out.println("reply-->" + position);
					}
				});
				btn_mnu_d.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new dialog is built for each tap. Its listener is attached before show
						// so the accuse button works from the first display.
						final OperDialog dialog = new OperDialog(context, OperDialog.TYPE_ACCUSE);
						dialog.setListener(new OperDialog.OperDialogListener() {
							@Override
							public void onDismiss() {
							}

							@Override
							public void onClick(View v) {
								// Only the accuse button is handled: it opens the report screen for
								// the thread shown.
								switch (v.getId()) {
								case R.id.btn_accuse:
									Intent intent = new Intent(context, AccuseActivity.class);
									intent.putExtra("tid", mList.get(0).get("tid").toString());
									context.startActivity(intent);
									dialog.dismiss();
									break;
								default:
									break;
								}
							}
						});
						dialog.show();
					}

				});
			}
		}
		return convertView;
	}

	/**
	 * 从assets目录中读取json文件
	 */
	private String getFromAssets(Context context, String fileName) {
		// Stays empty when opening or reading fails. The buffer is sized by available() and filled
		// by one read call.
		String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			in.close();
			result = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * For each smiley code, finds every literal occurrence in content and spans it with the GIF
	 * from the smiley's local asset path. Example: a 4-character code found at index 3 is spanned
	 * from 3 to 7. The update listener posts an invalidate so the text view redraws as frames
	 * change.
	 */
	private SpannableStringBuilder handler(final TextView gifTextView,
			String content, List<SmileyGroupBean.SmileyBean> list) {
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		for (int i = 0; i < list.size(); i++) {
			// the smiley code is matched literally
			Pattern p = Pattern
					.compile(Pattern.quote(list
							.get(i)
							.getCode()));
			Matcher m = p.matcher(content);
			while (m.find()) {
				String tempText = m.group();
				System.out.println("find-->" + tempText);
				// A failure for one match is printed and leaves that code as plain text. The other
				// matches still get spans.
				try {
					String gif = list.get(i).getLocal();
					InputStream is = context.getAssets().open(gif);
					sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(
							is, new AnimatedGifDrawable.UpdateListener() {
								@Override
								public void update() {
									gifTextView.postInvalidate();
								}
							})), m.start(), m.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return sb;
	}

	/**
	 * A long press tints the text view and opens a copy dialog. Dismissing the dialog restores the
	 * white background. Any dialog click copies the view's text, which toString reduces to plain
	 * characters without the spans.
	 */
	private class TextCopyPasteListener implements View.OnLongClickListener {
		private TextView textView;

		@Override
		public boolean onLongClick(View arg0) {
			textView = (TextView) arg0;
			textView.setBackgroundResource(R.color.background);
			final String text = textView.getText().toString();
			final OperDialog dialog = new OperDialog(context, OperDialog.TYPE_COPY);
			dialog.show();
			dialog.setListener(new OperDialog.OperDialogListener() {

				@Override
				public void onDismiss() {
					textView.setBackgroundResource(R.color.white);
				}

				@Override
				public void onClick(View v) {
					// The content ClipboardManager requires Honeycomb or later. Older devices use
					// the android.text version.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager cm = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(text);
					} else {
						android.text.ClipboardManager cm = (android.text.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(text);
					}
					dialog.dismiss();
				}
			});
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}

	/**
	 * Opens the image viewer at the tapped view's id within the URL list this listener holds. A
	 * tap within 300 ms of the previous avatar or image tap is ignored but still updates
	 * last_time.
	 */
	private class ImageOnClickListener implements View.OnClickListener {
		private ArrayList<String> imgUrl;

		public ImageOnClickListener(ArrayList<String> imgUrl) {
			this.imgUrl = imgUrl;
		}

		@Override
		public void onClick(View v) {
			long current_time = System.currentTimeMillis();
			long d_time = current_time - last_time;
			System.out.println(d_time);
			if (d_time < 300) {
				last_time = current_time;
				return;
			} else {
				last_time = current_time;
				imageBrower(v.getId(), imgUrl);// 图片预览
			}
		}
	}

	/**
	 * The context is cast to Activity for the fade-in transition, so the adapter must be
	 * constructed with an Activity context or this throws ClassCastException.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
	}

	/**
	 * Field initializers run before the constructor body, so imageLoader and animateFirstListener
	 * already exist when getView first runs.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	DisplayImageOptions options;

	DisplayImageOptions options_avatar;

	/**
	 * The URI list is static and synchronized, so it is shared by every adapter in the process. A
	 * URI fades in over 500 ms only the first time it finishes loading successfully. Later loads
	 * show without animation, and failed loads with a null bitmap are not recorded.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
