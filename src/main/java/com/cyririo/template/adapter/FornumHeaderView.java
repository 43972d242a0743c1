/*
 * Fills a forum thread's header view from the first entry of a list of post maps. It sets the
 * title, author, date, level icon and avatar, and it wires up the like and dislike buttons, which
 * post to a server and bump the counts shown. The post's message parts and attachments are
 * flattened into one marked-up string, split back into text and image pieces, and added to the
 * content container as TextViews with animated smileys or as ImageViews that open a pager. The
 * vote counts are read from and written back to static fields on FornumActivity, and the session
 * token comes from HomeFragmentActivity. Create the object first, then call returnHeadView; each
 * call adds views again and keeps raising the image ID counter.
 */
package com.cyririo.template.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.modules.ForumTopBean;
import com.cyririo.template.modules.SmileyGroupBean;
import com.cyririo.template.utils.CommonJsonUtil;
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

import org.apache.http.Header;

/**
 * Helper that binds data into an already-inflated header layout. It holds references to that
 * layout's child views between the binding call and the click callbacks it registers.
 */
public class FornumHeaderView {
    //Meta
    private SimpleDraweeView avatar_d;
    ImageView ico_author_level;
    private TextView tv_title;
    private TextView tv_author;
    private TextView tv_dateline;
    private Context context;
    /**
     * Post maps, of which only index 0 is read. The keys used are title, author, dateline, level,
     * avatarUrl, authorid, tid, message and attachments.
     */
    private List<HashMap<String, Object>> mList;
    /**
     * Smiley table used both ways: smiley image URLs are mapped to their text codes while the
     * message is built, and the codes are then mapped to local GIF assets while the text is
     * rendered.
     */
    List<SmileyGroupBean.SmileyBean> smileyBeans;
    private View headerview;
    //赞和吐槽控件
    private ImageView iv_dolike;
    private TextView tv_like_count;
    private ImageView iv_donotlike;
    private TextView tv_notlike_count;
    /**
     * Time of the last avatar tap in milliseconds. It starts at 0, so the first tap always counts
     * as far enough from the previous one.
     */
    private long last_time;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    DisplayImageOptions options;
    DisplayImageOptions options_avatar;
    /**
     * View ID for the next content image. It starts at 10 because ImageOnClickListener subtracts
     * 10 from the clicked view's ID to find the URL's index in the shared list.
     */
    private int img_tag = 10;
    /**
     * 内容的容器
     */
    private LinearLayout layout_content;

    /**
     * 等级的Drawable集合
     */
    private int[] level = {
            R.mipmap.level_1, R.mipmap.level_2,
            R.mipmap.level_3, R.mipmap.level_4,
            R.mipmap.level_5, R.mipmap.level_6,
            R.mipmap.level_7, R.mipmap.level_8,
            R.mipmap.level_9, R.mipmap.level_10,
            R.mipmap.level_11, R.mipmap.level_12,
            R.mipmap.level_13, R.mipmap.level_14,
            R.mipmap.level_15, R.mipmap.level_16,
            R.mipmap.level_17, R.mipmap.level_18,
            R.mipmap.level_19, R.mipmap.level_20
    };

    /**
     * Stores the inputs and builds two image option sets. The content options cache in memory and
     * on disk, scale EXACTLY, and use one placeholder for loading, empty and failed images. The
     * avatar options cache only in memory and decode as RGB_565.
     */
    public FornumHeaderView(Context context, View headerview, List<HashMap<String, Object>> mList, List<SmileyGroupBean.SmileyBean> smileyBeans) {
        this.context = context;
        this.headerview = headerview;
        this.mList = mList;
        this.smileyBeans = smileyBeans;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.iconloading)// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.iconloading) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.iconloading) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY) //设置图片以如何的编码方式显示
                .build(); // 构建完成
        options_avatar = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_avatar)// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 构建完成
    }


    /**
     * Looks up the child views, binds them only when the list has an entry, and returns the same
     * headerview it was given.
     */
    @SuppressLint("NewApi")
    public View returnHeadView() {
        //Meta
        tv_title = (TextView) headerview.findViewById(R.id.tv_title);
        tv_title.setTypeface(Typeface.MONOSPACE);
        tv_author = (TextView) headerview.findViewById(R.id.tv_author);
        tv_author.setTypeface(Typeface.MONOSPACE);
        tv_dateline = (TextView) headerview.findViewById(R.id.tv_dateline);
        tv_dateline.setTypeface(Typeface.MONOSPACE);
        avatar_d = (SimpleDraweeView) headerview.findViewById(R.id.avatar_d);
        layout_content = (LinearLayout) headerview.findViewById(R.id.layout_content);
        ico_author_level = (ImageView) headerview.findViewById(R.id.ico_author_level);
        iv_dolike = (ImageView) headerview.findViewById(R.id.iv_dolike);
        tv_like_count = (TextView) headerview.findViewById(R.id.tv_like_count);
        iv_donotlike = (ImageView) headerview.findViewById(R.id.iv_donotlike);
        tv_notlike_count = (TextView) headerview.findViewById(R.id.tv_notlike_count);
        // On a null or empty list the views are looked up but left as inflated, with no listeners
        // and no content added.
        if (mList != null && mList.size() >= 1) {
            // The vote counts come from FornumActivity's static strings, not from the map. A
            // successful vote writes them back there, so a rebuilt header shows the updated count.
            tv_like_count.setText(FornumActivity.recommend_add);
            tv_notlike_count.setText(FornumActivity.recommend_sub);
            tv_title.setText(mList.get(0).get("title").toString());
            tv_author.setText(mList.get(0).get("author").toString());
            tv_dateline.setText(mList.get(0).get("dateline").toString());
            //设置等级图标
            int levelindex = Integer.parseInt(mList.get(0).get("level").toString());
            if (levelindex > level.length) {
                ico_author_level.setVisibility(View.VISIBLE);
                ico_author_level.setImageResource(level[19]);
            } else if (levelindex == 0) {
                ico_author_level.setVisibility(View.GONE);
            } else {
                ico_author_level.setVisibility(View.VISIBLE);
                ico_author_level.setImageResource(level[levelindex - 1]);
            }
//            设置头像,设置打开个人中心
            avatar_d.setImageURI(Uri.parse(mList.get(0).get("avatarUrl").toString()));
            // Debounces avatar taps. A tap less than 300 ms after the previous one only records
            // its time, and every tap resets last_time. Taps at 1000 and 1200 open the profile
            // once, and the second tap's d_time of 200 is ignored.
            avatar_d.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long current_time = System.currentTimeMillis();
                    long d_time = current_time - last_time;
                    System.out.println(d_time);
                    if (d_time < 300) {
                        last_time = current_time;
                    } else {
                        last_time = current_time;
                        Intent intent = new Intent();
                        // PersonalInfoActivity gets the author's uid, avatar URL and user name as
                        // string extras.
                        intent.putExtra("uid", mList.get(0).get("authorid").toString());
                        intent.putExtra("avtUrl", mList.get(0).get("avatarUrl").toString());
                        intent.putExtra("username", mList.get(0).get("author").toString());
                        intent.setClass(context, PersonalInfoActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
            // Each tap builds a new client and posts the token, the thread id and type "add". Taps
            // are not debounced, so every tap sends its own request.
            iv_dolike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("token", HomeFragmentActivity.token);
                    params.put("tid", mList.get(0).get("tid").toString());
                    params.put("type", "add");
                    client.post("https://api.board.example/index.php?m=forum&c=forumThread&a=addSub", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            System.out.println(statusCode);
                            // A callback with a status other than 200 shows the same network toast
                            // as onFailure.
                            if (statusCode == 200) {
                                try {
                                    String json = new String(responseBody, "UTF-8");
                                    // Removes a leading U+FEFF byte-order mark so the string
                                    // handed to CommonJsonUtil starts with the JSON itself.
                                    if (json.startsWith("\uFEFF")) {//去掉UTF-8 BOM
                                        json = json.substring(1);
                                    }
                                    String erron = CommonJsonUtil.getErron(json);
                                    String msg = CommonJsonUtil.getMsg(json);
                                    // An erron of "0" counts as success. The new count is computed
                                    // locally from the displayed text, so "12" becomes "13",
                                    // rather than read from the response. The server's msg is
                                    // shown whether or not the vote succeeded. If the displayed
                                    // count is not numeric, parseInt throws and the failure toast
                                    // appears.
                                    if (erron.equals("0")) {
                                        String temp = tv_like_count.getText().toString();
                                        tv_like_count.setText((Integer.parseInt(temp) + 1) + "");
                                        FornumActivity.recommend_add = tv_like_count.getText().toString();
                                    }
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context,"网络异常，请稍候重试..",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(context,"网络异常，请稍候重试..",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            // Mirrors the like handler with type "sub", updating tv_notlike_count and
            // FornumActivity.recommend_sub instead.
            iv_donotlike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("token", HomeFragmentActivity.token);
                    params.put("tid", mList.get(0).get("tid").toString());
                    params.put("type", "sub");
                    client.post("https://api.board.example/index.php?m=forum&c=forumThread&a=addSub", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            System.out.println(statusCode);
                            if (statusCode == 200) {
                                try {
                                    String json = new String(responseBody, "UTF-8");
                                    if (json.startsWith("\uFEFF")) {//去掉UTF-8 BOM
                                        json = json.substring(1);
                                    }
                                    String erron = CommonJsonUtil.getErron(json);
                                    String msg = CommonJsonUtil.getMsg(json);
                                    if (erron.equals("0")) {
                                        String temp = tv_notlike_count.getText().toString();
                                        tv_notlike_count.setText((Integer.parseInt(temp) + 1) + "");
                                        FornumActivity.recommend_sub = tv_notlike_count.getText().toString();
                                    }
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(context, "吐槽失败，请重试..", Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context,"网络异常，请稍候重试..",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            Toast.makeText(context,"网络异常，请稍候重试..",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            // Flattens the message parts into one string. Type "0" text is appended as is. Type
            // "1" images other than imgType "3" are wrapped as <img><imgType>url<img>. imgType "3"
            // smileys are replaced by the code of every smiley whose URL matches, and are dropped
            // if none matches. Parts of any other type are skipped.
            List<Map<String, String>> messageList = (ArrayList<Map<String, String>>) mList.get(0).get("message");
            ArrayList<String> imgUrl = new ArrayList<>();
            String msg = "";
            for (int i = 0; i < messageList.size(); i++) {
                String temp = messageList.get(i).get("msg");
                if (messageList.get(i).get("msgType").equals("0"))
                    msg += temp;
                else if (messageList.get(i).get("msgType").equals("1") && !messageList.get(i).get("imgType").equals("3")) {
                    msg += "<img><imgType>" + temp + "<img>";
                } else if (messageList.get(i).get("msgType").equals("1") && messageList.get(i).get("imgType").equals("3")) {
                    for (int j = 0; j < smileyBeans.size(); j++) {
                        if (temp.equals(smileyBeans.get(j).getUrl())) {
                            msg += smileyBeans.get(j).getCode();
                        }
                    }
                }
            }
            // Attachments are appended after every message part, so they always render at the end
            // of the post as images.
            List<Map<String, String>> attachmentsList = (ArrayList<Map<String, String>>) mList.get(0).get("attachments");
            for (int i = 0; i < attachmentsList.size(); i++){
                msg += "<img><imgType>" + attachmentsList.get(i).get("url") + "<img>";
            }
            List<ForumTopBean> fcbList = new ArrayList<>();
            // Splitting on the <img> marker gives alternating text and image pieces.
            // "hi<img><imgType>u<img>bye" becomes ["hi", "<imgType>u", "bye"]. Two images in a row
            // leave an empty text piece between them, and trailing empty pieces are dropped by
            // split. Text that itself contains the markers is split the same way.
            String[] sArray = msg.split("<img>");
            for (int i = 0; i < sArray.length; i++) {
                ForumTopBean cfb = new ForumTopBean();
                if (!sArray[i].contains("<imgType>")) {
                    cfb.setMsgtype("0");
                    cfb.setMsg(sArray[i]);
                } else if (sArray[i].contains("<imgType>")) {
                    sArray[i] = sArray[i].replace("<imgType>", "");
                    cfb.setMsgtype("1");
                    cfb.setMsg(sArray[i]);
                }
                fcbList.add(cfb);
            }
            for (int i = 0; i < fcbList.size(); i++) {
                if (fcbList.get(i).getMsgtype().equals("0")) {
                    TextView tv = new TextView(context);
                    // Text views take the piece index as their ID. Clicks on them never go through
                    // ImageOnClickListener, so these IDs are not used as image indexes.
                    tv.setId(i);
                    tv.setTypeface(Typeface.MONOSPACE);
                    tv.setOnLongClickListener(new TextCopyPasteListener());
                    SpannableStringBuilder sb = handler(tv, fcbList.get(i).getMsg(), smileyBeans);
                    // The link mask is set before setText because TextView applies it when the
                    // text is assigned, adding web links on top of the smiley spans.
                    tv.setAutoLinkMask(Linkify.WEB_URLS);
                    tv.setText(sb);
                    layout_content.addView(tv);
                } else if (fcbList.get(i).getMsgtype().equals("1")) {
                    ImageView imageView = new ImageView(context);
                    // The view is added before its layout params are read: a new ImageView has
                    // none until LinearLayout assigns its default LinearLayout.LayoutParams, and
                    // the cast below relies on that.
                    layout_content.addView(imageView);
                    imageView.setId(img_tag);
                    LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    para.gravity = Gravity.CENTER_HORIZONTAL;
                    // Each image box is a quarter of MyApplication.getHeight() tall and the full
                    // MyApplication.getWidth() wide, centred horizontally.
                    para.height = MyApplication.getHeight() / 4;
                    para.width = MyApplication.getWidth();
                    imageView.setLayoutParams(para);
                    imageView.setPadding(0, 10, 0, 0);
                    // Every image shares the same imgUrl list, which keeps growing as the loop
                    // runs, so a later click sees all the URLs from this call.
                    imageView.setOnClickListener(new ImageOnClickListener(imgUrl));
                    //开始显示内容图片
                    imageLoader.displayImage(fcbList.get(i).getMsg(), imageView, options, animateFirstListener);
                    // The URL's position in imgUrl equals the ID just assigned minus 10, provided
                    // this is the first call. The third image gets ID 12 and is stored at index 2.
                    imgUrl.add(fcbList.get(i).getMsg());
                    /**
                     * 图片ID递增，点击时由ID计算图片下标
                     */
                    img_tag++;
                }
            }
        }
        return headerview;
    }

    /**
     * @param gifTextView 显示的TextView
     * @param content     如果显示文字和表情,这个消息的String
     */
    private SpannableStringBuilder handler(final TextView gifTextView, String content, List<SmileyGroupBean.SmileyBean> smileys) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        for (int i = 0; i < smileys.size(); i++) {
            String str = smileys.get(i).getCode();
            Pattern p = Pattern.compile(Pattern.quote(str));
            Matcher m = p.matcher(content);
            while (m.find()) {
                try {
                    String key = smileys.get(i).getLocal();
                    InputStream is = context.getAssets().open(key);
                    sb.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(is, new AnimatedGifDrawable.UpdateListener() {
                        @Override
                        public void update() {
                            // Each animation frame redraws the TextView through postInvalidate,
                            // which may be called from threads other than the UI thread.
                            gifTextView.postInvalidate();
                        }
                    })), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb;
    }

    /**
     * Opens ImagePagerActivity on the full URL list, starting at position, with a fade-in
     * transition. The cast requires context to be an Activity, otherwise it throws
     * ClassCastException.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Fades an image in only the first time its URI finishes loading. The list is static, so once
     * a URL has faded in for any header in the process, later loads of it show without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap, as after a failed decode, skips both the fade and the record, so a
            // later successful load can still fade in.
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

    /**
     * 图片点击事件
     */
    private class ImageOnClickListener implements View.OnClickListener {
        private ArrayList<String> imgUrl;

        public ImageOnClickListener(ArrayList<String> imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public void onClick(View v) {
            //图片ID从10开始，减去10即为图片下标
            imageBrower(v.getId() - 10, imgUrl);
        }
    }

    /**
     * Long-press handler for text pieces. It highlights the pressed view, shows a copy dialog,
     * copies the view's plain text when confirmed, and restores a white background when the dialog
     * is dismissed. A new instance is created for each TextView, so the textView field always
     * refers to its own view.
     */
    private class TextCopyPasteListener implements View.OnLongClickListener {

        private TextView textView;

        @Override
        public boolean onLongClick(View arg0) {
            textView = (TextView) arg0;
            textView.setTypeface(Typeface.MONOSPACE);
            textView.setBackgroundResource(R.color.background);
            // toString drops the smiley spans and link spans, so the smiley codes themselves are
            // what gets copied.
            final String text = textView.getText().toString();
            final OperDialog dialog = new OperDialog(context, OperDialog.TYPE_COPY);
            dialog.show();
            dialog.setListener(new OperDialog.OperDialogListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    //将文本内容放到系统剪贴板里。
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager cm = (android.content.ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(text);
                    } else {
                        android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(text);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onDismiss() {
                    textView.setBackgroundResource(R.color.white);
                }
            });
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }
}
