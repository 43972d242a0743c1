/*
 * Shows one user's profile. The avatar and name come with the launching Intent and are drawn at
 * once. The other stats are fetched by a POST that carries the uid and the shared login token. The
 * response handler copies the JSON fields into String fields and then writes all ten into their
 * TextViews, so those strings pass data from parsing to display. A progress dialog shown before
 * the request is dismissed by either callback. Tapping the avatar opens ImagePagerActivity with a
 * one-item URL list, and resume and pause report page timing to the analytics agent.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class PersonalInfoActivity extends BaseActivity{

    private TextView head_title;
    private FrameLayout head_back_btn;
    /**
     * Raw body of the profile reply with any leading byte-order mark removed; it is written only
     * inside onSuccess.
     */
    private String response;

    /**
     * Status code parsed from the reply; "0" is the only value treated as success.
     */
    private String erron;
    private String msg;

    private CircleImageView avatar;
    private TextView username;
    private TextView user_subject;
    private TextView user_group;
    private TextView reg_time;
    private TextView online_time;
    private TextView last_visit;
    private TextView last_post;
    private TextView inter;
    private TextView mana;
    private TextView money;
    private TextView contribution;
    /**
     * Display values filled by the response handler; each starts empty, so a TextView shows
     * nothing if its value was never set.
     */
    private String user_subjectStr="";
    private String user_groupStr="";
    private String reg_timeStr="";
    private String online_timeStr="";
    private String last_visitStr="";
    private String last_postStr="";
    private String interStr="";
    private String manaStr="";
    private String moneyStr="";
    private String contributionStr="";

    /**
     * Profile inputs read from the launching Intent extras in onCreate; each is null if the caller
     * left that extra out.
     */
    private String uid="";
    private String avtUrl="";
    private String usernameStr="";
    /**
     * Time of the previous avatar tap in milliseconds; it starts at 0, so the first tap always
     * passes the 500 ms check.
     */
    private long last_time;

    private UProgressDialog progressDialog;

    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * This activity has its own listener instance, but the URI history the listener checks is
     * static and shared by every instance.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Extras are read before any view is set up because the avatar load and the name text
        // below depend on them.
        Intent intent=getIntent();
        uid=intent.getStringExtra("uid");
        avtUrl=intent.getStringExtra("avtUrl");
        usernameStr=intent.getStringExtra("username");

        progressDialog=new UProgressDialog(PersonalInfoActivity.this, "正在努力加载中..");
        progressDialog.show();

        // The default avatar covers loading, an empty URI and failure; RGB_565 stores two bytes
        // per pixel instead of four and has no alpha.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_avatar)
                .showImageForEmptyUri(R.mipmap.default_avatar)
                .showImageOnFail(R.mipmap.default_avatar)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap. Config. RGB_565)
                .build();

        setContentView(R.layout.activity_personal_info_layout);

        head_title=(TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("个人信息");

        head_back_btn=(FrameLayout) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new FrameLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        avatar=(CircleImageView) findViewById(R.id.avatar);
        username=(TextView) findViewById(R.id.username);
        username.setTypeface(Typeface.MONOSPACE);

        // Starts the async avatar load now, separately from the profile request; the listener
        // fades the image in only the first time this URI is shown.
        imageLoader.displayImage(avtUrl, avatar, options, animateFirstListener);
        username.setText(usernameStr);
        avatar.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ignore taps that follow the previous one within 500 ms
                long current_time=System.currentTimeMillis();
                long d_time=current_time-last_time;
                System.out.println(d_time);
                // Every tap updates last_time, even an ignored one, so a burst stays suppressed:
                // with taps at 1000, 1300 and 1700 ms, the first opens the viewer and the others
                // see gaps of 300 and 400 and are dropped.
                if(d_time<500){
                    last_time=current_time;
                }else{
                    last_time=current_time;
                    ArrayList<String> urls=new ArrayList<String>();
                    // Concatenating with "" turns a null avtUrl into the text "null" instead of a
                    // null entry.
                    urls.add(""+avtUrl);
                    imageBrower(0,urls);
                }
            }
        });

        user_subject=(TextView) findViewById(R.id.user_subject);
        user_subject.setTypeface(Typeface.MONOSPACE);

        user_group=(TextView) findViewById(R.id.user_group);
        user_group.setTypeface(Typeface.MONOSPACE);

        reg_time=(TextView) findViewById(R.id.reg_time);
        reg_time.setTypeface(Typeface.MONOSPACE);

        online_time=(TextView) findViewById(R.id.online_time);
        online_time.setTypeface(Typeface.MONOSPACE);

        last_visit=(TextView) findViewById(R.id.last_visit);
        last_visit.setTypeface(Typeface.MONOSPACE);

        last_post=(TextView) findViewById(R.id.last_post);
        last_post.setTypeface(Typeface.MONOSPACE);

        inter=(TextView) findViewById(R.id.inter);
        inter.setTypeface(Typeface.MONOSPACE);

        mana=(TextView) findViewById(R.id.mana);
        mana.setTypeface(Typeface.MONOSPACE);

        money=(TextView) findViewById(R.id.money);
        money.setTypeface(Typeface.MONOSPACE);

        contribution=(TextView) findViewById(R.id.contribution);
        contribution.setTypeface(Typeface.MONOSPACE);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        String url = "https://api.bbs.portal.example/index.php?m=user&c=userInfo&a=userInfo";
        Map<String,String> map = new HashMap<>();
        map.put("uid", uid);
        // The token is read from a static field on HomeFragmentActivity when the request is built,
        // so the request carries whatever value that field holds when this screen opens.
        map.put("token", HomeFragmentActivity.token);
        RequestParams params = new RequestParams(map);

        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("personal-->"+statusCode);
                // A non-200 status that still reaches onSuccess skips parsing and only shows the
                // failure toast.
                if(statusCode==200){
                    try {
                        response=new String(responseBody,"UTF-8");
                        // A leading U+FEFF byte-order mark is removed so the text starts at the
                        // JSON opening brace.
                        if (response.startsWith("\uFEFF")) {
                            response = response.substring(1);
                        }
                        msg=CommonJsonUtil.getMsg(response);
                        erron=CommonJsonUtil.getErron(response);
                        JSONObject jb= JSONObject.parseObject(response);
                        // On a non-zero code the server's msg is shown and the stat strings are
                        // left as they were.
                        if(erron.equals("0")){
                            JSONObject data=jb.getJSONObject("data");
                            user_subjectStr=data.getString("posts");
                            user_groupStr=data.getString("grouptitle");
                            reg_timeStr=data.getString("regdate");
                            online_timeStr=data.getString("oltime");
                            last_visitStr=data.getString("lastvisit");
                            last_postStr=data.getString("lastpost");
                            interStr=data.getString("credits");

                            // Extra credits arrive as a list of title/value pairs. Three are
                            // picked by exact title match and any other title is skipped. For a
                            // list with only the titles 金钱 and 贡献, manaStr keeps its empty
                            // default.
                            JSONArray extcredits=data.getJSONArray("extcredits");
                            for(int i=0;i<extcredits.size();i++){
                                String title=extcredits.getJSONObject(i).getString("title");
                                String value=extcredits.getJSONObject(i).getString("value");
                                if(title.equals("威望")){
                                    manaStr=value;
                                }else if(title.equals("金钱")){
                                    moneyStr=value;
                                }else if(title.equals("贡献")){
                                    contributionStr=value;
                                }
                            }

                        }else{
                            Toast.makeText(PersonalInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PersonalInfoActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
                    }
                    // These writes come after the try/catch, so they run on success, on a non-zero
                    // code and after a parse exception, showing whatever the strings held at that
                    // point.
                    user_subject.setText(user_subjectStr);
                    user_group.setText(user_groupStr);
                    reg_time.setText(reg_timeStr);
                    online_time.setText(online_timeStr);
                    last_visit.setText(last_visitStr);
                    last_post.setText(last_postStr);
                    inter.setText(interStr);
                    mana.setText(manaStr);
                    money.setText(moneyStr);
                    contribution.setText(contributionStr);
                }else{
                    Toast.makeText(PersonalInfoActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
                }
                // Dismissal is guarded by isShowing, so either callback can call it whether or not
                // the dialog is already gone.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                Toast.makeText(PersonalInfoActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Puts the URL list and start index into extras for ImagePagerActivity, plus an avatar flag
     * sent as the string "true" rather than a boolean.
     */
    protected void imageBrower(int position, ArrayList<String> urls2) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls2);
        intent.putExtra("image_index", position);
        intent.putExtra("avatar", "true");
        startActivity(intent);
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading in this process; later
     * loads of the same URI appear without animation. The history list is static so it outlives
     * each activity, synchronized so concurrent callbacks can use it, and never has entries
     * removed.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was loaded, so no animation runs and the URI is not
            // recorded.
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

    @Override
    public void onResume() {
        super.onResume();
        // Page start here pairs with the page end in onPause under the same name, so the analytics
        // agent can time this screen.
        MobclickAgent.onPageStart("PersonalInfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonalInfoActivity");
        MobclickAgent.onPause(this);
    }

}
