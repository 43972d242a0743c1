/*
 * Builds a home screen that shows a banner slider, three activity image tiles and four post cards,
 * and fills them from three separate HTTP POST requests. onCreateView inflates and binds the views
 * and shows a loading dialog. onActivityCreated then sets up slider touch handling, registers a
 * login broadcast receiver and starts getViewPagerData, getData and getOfficeData; a pull to
 * refresh runs all three again. Each response callback stores its parsed bean list in a field and
 * updates the views, and onClick reads those same lists by index to choose which thread to open.
 * Only getData's callbacks close the loading dialog, and the receiver registered in
 * onActivityCreated is unregistered in onDestroyView.
 */
package com.cyririo.template.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.SlideMenuWithActivityGroup;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.SearchAllActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.activity.X5WebViewActivity;
import com.cyririo.template.modules.CommunityInfoBean;
import com.cyririo.template.modules.IndexHeaderBean;
import com.cyririo.template.modules.IndexRecommendBean;
import com.cyririo.template.modules.IndexViewPagerBean;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;
import com.cyririo.template.views.imageview.SquareImageView;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.cyririo.template.views.viewpager.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.InfiniteViewPager;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as its own listener for slider clicks, slider page changes and card clicks, so all tap
 * routing happens in onSliderClick and onClick below.
 */
public class NewIndexFragment extends Fragment implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener, View.OnClickListener {

    private TextView head_title;
    private FrameLayout head_back_btn;
    private SliderLayout mSlider;
    /**
     * Header avatar: it starts as the placeholder icon and is replaced by the user's avatar if
     * already logged in or when the login broadcast arrives.
     */
    CircleImageView iv_head_back;

    /**
     * Activity tiles: fl_imgN is the clickable frame, siv_imgN its picture and ctv_imgN its
     * caption, and tile N shows indexHeaderBeans entry N-1.
     */
    SquareImageView siv_img1,siv_img2,siv_img3;
    /**
     * Text views for the four post cards; the digit in each name tells which card (top1 to top4)
     * the view belongs to.
     */
    CustomFontTextView ctv_img1,ctv_img2,ctv_img3,
            tv_author1,tv_author2,tv_author3,tv_author4,tv_title1,tv_title2,tv_title3,tv_title4,
            top_msg1,top_msg2,top_msg3,top_msg4,
            tv_good1,tv_good2,tv_good3,tv_good4,tv_reply1,tv_reply2,tv_reply3,tv_reply4;
    FrameLayout fl_img1,fl_img2,fl_img3;

    /**
     * Card frames: top1 and top2 show communityInfoBeans entries 0 and 1, and top3 and top4 show
     * indexRecommendBeans entries 0 and 1.
     */
    FrameLayout top1,top2,top3,top4;
    CircleImageView top1_avatar,top2_avatar,top3_avatar,top4_avatar;

    /**
     * Shown in onCreateView and dismissed only from getData's success or failure callback.
     */
    UProgressDialog progressDialog;

    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Image options used only for the header avatar, both at startup and in Receiver.
     */
    DisplayImageOptions options;

    /**
     * Each list stays null until its request succeeds and is replaced on every refresh; onClick
     * checks null and size, so taps before loading do nothing.
     */
    private List<IndexViewPagerBean> indexViewPagerBeans;
    private List<IndexHeaderBean> indexHeaderBeans;
    private List<CommunityInfoBean> communityInfoBeans;
    private List<IndexRecommendBean> indexRecommendBeans;
    /**
     * Kept in a field so onDestroyView can unregister the same instance that onActivityCreated
     * registered.
     */
    private Receiver receiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.newindex_layout, container, false);
        // The avatar placeholder shows while loading, for an empty URI and on failure. RGB_565
        // uses two bytes per pixel instead of four, and the bitmaps are cached in memory only, not
        // on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.user_ico) // resource or drawable
                .showImageForEmptyUri(R.mipmap.user_ico) // resource or drawable
                .showImageOnFail(R.mipmap.user_ico) // resource or drawable
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        head_title = (TextView) view.findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("今日焦点");

        // The dialog opens before any request starts; it closes when getData finishes, whatever
        // the other two requests are doing.
        progressDialog = new UProgressDialog(getActivity(), "正在努力加载中..");
        progressDialog.show();

        // Must run before the requests start, because their callbacks write straight into the
        // fields bound here.
        initView(view);

        head_back_btn = (FrameLayout) view.findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shared slide menu through its static reference; the two flags are
                // passed as they stand.
                SlideMenuWithActivityGroup.mSlideMenu.open(false,true);
            }
        });

        mSlider = (SliderLayout)view.findViewById(R.id.slider);
        // Makes the banner twice as wide as it is tall: a screen width of 1080 px gives a 1080 by
        // 540 slider.
        RelativeLayout.LayoutParams rsParams = new RelativeLayout.LayoutParams(MyApplication.getWidth(), (MyApplication.getWidth()) / 2);
        mSlider.setLayoutParams(rsParams);

        PagerIndicator pagerIndicator = (PagerIndicator) view.findViewById(R.id.custom_indicator);

        mSlider.setCustomIndicator(pagerIndicator);
        mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mSlider.setCustomAnimation(new DescriptionAnimation());
        mSlider.setDuration(3500);
        // Registers this fragment for page changes, but the three page-change callbacks below are
        // empty.
        mSlider.addOnPageChangeListener(this);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
        mRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.google_green,
                R.color.google_red,
                R.color.google_yellow);

        iv_head_back = (CircleImageView) view.findViewById(R.id.iv_head_back);
        iv_head_back.setImageResource(R.mipmap.user_ico);

        ImageView head_action_image = (ImageView) view.findViewById(R.id.head_ico_action);
        head_action_image.setImageResource(R.mipmap.btn_search_nav);
        FrameLayout head_action_btn = (FrameLayout) view.findViewById(R.id.head_action_btn);

        // Shows the header action button as a search button that opens SearchAllActivity.
        head_action_btn.setVisibility(View.VISIBLE);
        head_action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchAllActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The slider's inner pager exists only after onCreateView has set up mSlider, which is why
        // this is done here and not earlier.
        InfiniteViewPager vp = mSlider.getViewPager();

        if (vp != null) {
            // Disable pull-to-refresh while the slider is being dragged
            vp.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event){
                    System.out.println("-->TOUCH");
                    // While the finger moves, pull to refresh is turned off, so a sideways drag on
                    // the banner cannot start a refresh. On release or cancel it is turned back on
                    // and auto cycling restarts.
                    switch(event.getAction()){
                        case MotionEvent.ACTION_MOVE:
                            mRefreshLayout.setEnabled(false);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mRefreshLayout.setEnabled(true);
                            mSlider.startAutoCycle();
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the pager still handles the
                    // touch and swiping keeps working.
                    return false;

                }
            });
        }

        // A LOGINSUCCESS broadcast updates the header avatar through Receiver while the view
        // exists.
        IntentFilter filter = new IntentFilter("LOGINSUCCESS");
        receiver = new Receiver();
        getActivity().registerReceiver(receiver, filter);

        // The three requests run at the same time and can finish in any order; each callback
        // updates only its own views and list field.
        getViewPagerData();
        getData();
        getOfficeData();

        // Uses the static login state, so a user who logged in before this screen opened sees
        // their avatar at once.
        if (HomeFragmentActivity.hasLogin) {
            UILUtils.display(HomeFragmentActivity.avtUrl, iv_head_back, options);
        }

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getViewPagerData();
                getData();
                getOfficeData();
                // The requests are asynchronous, so the spinner stops here at once, before any
                // response has arrived.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated; without it, broadcasts would keep
        // reaching a receiver whose avatar view is gone.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Binds every card view by id and makes this fragment the click listener for the two community
     * cards, the three tiles and the two recommend cards; onClick matches on these ids.
     */
    private void initView(View view) {
        top1 = (FrameLayout)view.findViewById(R.id.top1);
        tv_author1 = (CustomFontTextView) view.findViewById(R.id.tv_author1);
        tv_title1 = (CustomFontTextView) view.findViewById(R.id.tv_title1);
        tv_good1 = (CustomFontTextView) view.findViewById(R.id.tv_good1);
        tv_reply1 = (CustomFontTextView) view.findViewById(R.id.tv_reply1);
        top_msg1 = (CustomFontTextView) view.findViewById(R.id.top_msg1);
        top1_avatar = (CircleImageView) view.findViewById(R.id.top1_avatar);
        top1.setOnClickListener(this);

        top2 = (FrameLayout) view.findViewById(R.id.top2);
        tv_author2 = (CustomFontTextView) view.findViewById(R.id.tv_author2);
        tv_title2 = (CustomFontTextView) view.findViewById(R.id.tv_title2);
        tv_good2 = (CustomFontTextView) view.findViewById(R.id.tv_good2);
        tv_reply2 = (CustomFontTextView) view.findViewById(R.id.tv_reply2);
        top_msg2 = (CustomFontTextView) view.findViewById(R.id.top_msg2);
        top2_avatar = (CircleImageView) view.findViewById(R.id.top2_avatar);
        top2.setOnClickListener(this);

        fl_img1 = (FrameLayout) view.findViewById(R.id.fl_img1);
        fl_img2 = (FrameLayout) view.findViewById(R.id.fl_img2);
        fl_img3 = (FrameLayout) view.findViewById(R.id.fl_img3);
        siv_img1 = (SquareImageView) view.findViewById(R.id.siv_img1);
        siv_img2 = (SquareImageView) view.findViewById(R.id.siv_img2);
        siv_img3 = (SquareImageView) view.findViewById(R.id.siv_img3);
        ctv_img1 = (CustomFontTextView) view.findViewById(R.id.ctv_img1);
        ctv_img2 = (CustomFontTextView) view.findViewById(R.id.ctv_img2);
        ctv_img3 = (CustomFontTextView) view.findViewById(R.id.ctv_img3);

        fl_img1.setOnClickListener(this);
        fl_img2.setOnClickListener(this);
        fl_img3.setOnClickListener(this);

        top3 = (FrameLayout) view.findViewById(R.id.top3);
        tv_author3 = (CustomFontTextView) view.findViewById(R.id.tv_author3);
        tv_title3 = (CustomFontTextView) view.findViewById(R.id.tv_title3);
        tv_good3 = (CustomFontTextView) view.findViewById(R.id.tv_good3);
        tv_reply3 = (CustomFontTextView) view.findViewById(R.id.tv_reply3);
        top_msg3 = (CustomFontTextView) view.findViewById(R.id.top_msg3);
        top3_avatar = (CircleImageView) view.findViewById(R.id.top3_avatar);
        top3.setOnClickListener(this);

        top4 = (FrameLayout)view.findViewById(R.id.top4);
        tv_author4 = (CustomFontTextView) view.findViewById(R.id.tv_author4);
        tv_title4 = (CustomFontTextView) view.findViewById(R.id.tv_title4);
        tv_good4 = (CustomFontTextView) view.findViewById(R.id.tv_good4);
        tv_reply4 = (CustomFontTextView) view.findViewById(R.id.tv_reply4);
        top_msg4 = (CustomFontTextView) view.findViewById(R.id.top_msg4);
        top4_avatar = (CircleImageView) view.findViewById(R.id.top4_avatar);
        top4.setOnClickListener(this);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The bundle keys are set in getViewPagerData. A "thread" banner opens FornumActivity with
        // param as the tid; any other type opens url in a web view.
        if (slider.getBundle().get("type").toString().equals("thread")) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FornumActivity.class);
            intent.putExtra("tid",slider.getBundle().get("param").toString());
            intent.putExtra("title", "偶像梦幻祭");
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            // MyApplication.isX5 chooses between the X5 web view activity and the system web view
            // activity.
            if (MyApplication.isX5) {
                intent.setClass(getActivity(), X5WebViewActivity.class);
            } else {
                intent.setClass(getActivity(), SysWebViewActivity.class);
            }
            // Appending "" turns the bundle value into a String; a missing url becomes the text
            // "null".
            intent.putExtra("URL", slider.getBundle().get("url") + "");
            intent.putExtra("share", "true");
            intent.putExtra("type","");
            startActivity(intent);
        }
    }

    /**
     * Empty methods that the page-change listener interface requires; slider scrolling starts no
     * action here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top1:
                // Each card checks that its list has an entry at its index; for example, with one
                // community item, tapping top2 does nothing.
                if (communityInfoBeans != null && communityInfoBeans.size() >= 1) {
                    Intent top1Intent = new Intent();
                    top1Intent.putExtra("title", communityInfoBeans.get(0).getForumname());
                    top1Intent.putExtra("tid", communityInfoBeans.get(0).getTid());
                    top1Intent.setClass(getActivity(), FornumActivity.class);
                    startActivity(top1Intent);
                }
                break;
            case R.id.top2:
                if (communityInfoBeans != null && communityInfoBeans.size() >= 2) {
                    Intent top2Intent = new Intent();
                    top2Intent.putExtra("title", communityInfoBeans.get(1).getForumname());
                    top2Intent.putExtra("tid", communityInfoBeans.get(1).getTid());
                    top2Intent.setClass(getActivity(), FornumActivity.class);
                    startActivity(top2Intent);
                }
                break;
            case R.id.fl_img1:
                if (indexHeaderBeans != null && indexHeaderBeans.size() >= 1) {
                    Intent intent = new Intent();
                    intent.putExtra("title", indexHeaderBeans.get(0).getTitle());
                    // The tiles pass the activity bean's url value as the "tid" extra to
                    // FornumActivity.
                    intent.putExtra("tid",indexHeaderBeans.get(0).getUrl());
                    intent.setClass(getActivity(), FornumActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fl_img2:
                if (indexHeaderBeans != null && indexHeaderBeans.size() >= 2) {
                    Intent intent = new Intent();
                    intent.putExtra("title", indexHeaderBeans.get(1).getTitle());
                    intent.putExtra("tid",indexHeaderBeans.get(1).getUrl());
                    intent.setClass(getActivity(), FornumActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fl_img3:
                if (indexHeaderBeans != null && indexHeaderBeans.size() >= 3) {
                    Intent intent = new Intent();
                    intent.putExtra("title", indexHeaderBeans.get(2).getTitle());
                    intent.putExtra("tid",indexHeaderBeans.get(2).getUrl());
                    intent.setClass(getActivity(), FornumActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.top3:
                // top3 and top4 use the recommend list from getData, not the community list used
                // by top1 and top2.
                if (indexRecommendBeans != null && indexRecommendBeans.size() >= 1) {
                    Intent top3Intent = new Intent();
                    top3Intent.putExtra("title", indexRecommendBeans.get(0).getForumname());
                    top3Intent.putExtra("tid", indexRecommendBeans.get(0).getTid());
                    top3Intent.setClass(getActivity(), FornumActivity.class);
                    startActivity(top3Intent);
                }
                break;
            case R.id.top4:
                if (indexRecommendBeans != null && indexRecommendBeans.size() >= 2) {
                    Intent top4Intent = new Intent();
                    top4Intent.putExtra("title", indexRecommendBeans.get(1).getForumname());
                    top4Intent.putExtra("tid", indexRecommendBeans.get(1).getTid());
                    top4Intent.setClass(getActivity(), FornumActivity.class);
                    startActivity(top4Intent);
                }
                break;
        }
    }

    /**
     * Fetches the banner list and turns each entry into a slide. The response is parsed without
     * checking the status code, and any parse error is caught.
     */
    private void getViewPagerData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.post("http://api.forum-portal.example/guides/banners/escn",new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = CommonUtils.getResponse(responseBody);
                    JSONObject jb = JSONObject.parseObject(response);
                    // Reads the "data" field of the response as an array of banner beans and
                    // replaces the list field.
                    indexViewPagerBeans = JSONArray.parseArray(jb.getString("data"), IndexViewPagerBean.class);
                    List<TextSliderView> textSliderViews = new ArrayList<>();
                    for (int i = 0;i < indexViewPagerBeans.size() ;i++) {
                        String url = indexViewPagerBeans.get(i).getLink();
                        TextSliderView textSliderView = new TextSliderView(getActivity());
                        // Each slide shows the bean's title as its caption and its image, and
                        // passes its taps to onSliderClick.
                        textSliderView
                                .description(indexViewPagerBeans.get(i).getTitle())
                                .image(indexViewPagerBeans.get(i).getImage())
                                .setOnSliderClickListener(NewIndexFragment.this);

                        // add your extra information
                        textSliderView.bundle(new Bundle());
                        // The url, type and param stored in each slide's bundle are read back in
                        // onSliderClick when the slide is tapped.
                        textSliderView.getBundle()
                                .putString("url", url);
                        textSliderView.getBundle()
                                .putString("type", indexViewPagerBeans.get(i).getType());
                        textSliderView.getBundle()
                                .putString("param", indexViewPagerBeans.get(i).getParam());

                        textSliderViews.add(textSliderView);
                    }
                    // Adds the slides to the slider as it stands at this point.
                    mSlider.addSliders(textSliderViews);
                } catch (Exception e) {
                    // A bad response is only logged; the slider and the list keep whatever they
                    // held before.
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, so the banner keeps its current slides.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Fetches the community threads shown in cards top1 and top2.
     */
    private void getOfficeData() {

        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        // Sends the static login token. Page 1 with pagesize 2 asks for two threads, one for each
        // card.
        params.put("token", HomeFragmentActivity.token);
        params.put("page", "1");
        params.put("pagesize","2");
        params.put("typeid","1");
        params.put("fid","47");

        client.post("https://api.bbs.forum-portal.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is parsed; with any other success status the cards keep their
                // current state.
                if (statusCode == 200) {
                    try {
                        final String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        System.out.println("getOfficeData jb-->"+jb.toString());
                        // The threads are read from data.forumlist and stored in
                        // communityInfoBeans, which onClick uses for top1 and top2.
                        communityInfoBeans = JSONArray.parseArray(jb.getJSONObject("data").getString("forumlist"), CommunityInfoBean.class);
                        //1.先数量
                        if (communityInfoBeans.size() == 0) {
                            // GONE removes the empty cards from the layout, so the rest of the
                            // page moves up.
                            top1.setVisibility(View.GONE);
                            top2.setVisibility(View.GONE);
                        } else if (communityInfoBeans.size() == 1) {
                            top1.setVisibility(View.VISIBLE);
                            top2.setVisibility(View.GONE);
                            tv_author1.setText(communityInfoBeans.get(0).getAuthor());
                            tv_title1.setText(communityInfoBeans.get(0).getSubject());
                            tv_good1.setText(communityInfoBeans.get(0).getRecommend_add());
                            tv_reply1.setText(communityInfoBeans.get(0).getReplies());
                            top_msg1.setText(communityInfoBeans.get(0).getMessage());
                            UILUtils.displayavaImage(communityInfoBeans.get(0).getAuthoravatar(), top1_avatar);
                        } else if (communityInfoBeans.size() >= 2) {
                            top1.setVisibility(View.VISIBLE);
                            top2.setVisibility(View.VISIBLE);
                            tv_author1.setText(communityInfoBeans.get(0).getAuthor());
                            tv_title1.setText(communityInfoBeans.get(0).getSubject());
                            tv_good1.setText(communityInfoBeans.get(0).getRecommend_add());
                            tv_reply1.setText(communityInfoBeans.get(0).getReplies());
                            top_msg1.setText(communityInfoBeans.get(0).getMessage());
                            UILUtils.displayavaImage(communityInfoBeans.get(0).getAuthoravatar(), top1_avatar);
                            tv_author2.setText(communityInfoBeans.get(1).getAuthor());
                            tv_title2.setText(communityInfoBeans.get(1).getSubject());
                            tv_good2.setText(communityInfoBeans.get(1).getRecommend_add());
                            tv_reply2.setText(communityInfoBeans.get(1).getReplies());
                            top_msg2.setText(communityInfoBeans.get(1).getMessage());
                            UILUtils.displayavaImage(communityInfoBeans.get(1).getAuthoravatar(),top2_avatar);
                        }
                    } catch (Exception e) {
                        // A parse error, such as a missing "data" object, is only logged; cards
                        // filled earlier keep their old content.
                        e.printStackTrace();
                    }
                }
            }

            // Failure is ignored here; the dialog is closed by getData's callbacks.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Fetches the activity tiles and the recommended posts in one request, fills both sections and
     * closes the loading dialog.
     */
    private void getData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("blockid","escn");
        // Asks for three activities, one per tile. recommendpagesize asks for up to 20 posts, but
        // only the first two are shown.
        params.put("activity_size","3");
        params.put("recommendpage","1");
        params.put("recommendpagesize","20");

        client.post("http://api.bbs.forum-portal.example/index.php?m=index&c=activityandrecommend&a=actandrecList", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        final String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        System.out.println("jb-->"+jb);
                        // The activity list and the recommend list both come from the same "data"
                        // object.
                        indexHeaderBeans = JSONArray.parseArray(jb.getJSONObject("data").getString("activitylist"), IndexHeaderBean.class);
                        indexRecommendBeans = JSONArray.parseArray(jb.getJSONObject("data").getString("recommendlist"),IndexRecommendBean.class);
                        //1.先数量
                        if (indexHeaderBeans.size() == 0) {
                            // Tiles use INVISIBLE, not GONE, so they keep their place in the row;
                            // with two activities, tile three is blank but the first two stay
                            // where they are.
                            fl_img1.setVisibility(View.INVISIBLE);
                            fl_img2.setVisibility(View.INVISIBLE);
                            fl_img3.setVisibility(View.INVISIBLE);
                        } else if (indexHeaderBeans.size() == 1) {
                            fl_img1.setVisibility(View.VISIBLE);
                            fl_img2.setVisibility(View.INVISIBLE);
                            fl_img3.setVisibility(View.INVISIBLE);
                            UILUtils.displayImage(indexHeaderBeans.get(0).getPic(),siv_img1);
                            ctv_img1.setText(indexHeaderBeans.get(0).getTitle());
                        } else if (indexHeaderBeans.size() == 2) {
                            fl_img1.setVisibility(View.VISIBLE);
                            fl_img2.setVisibility(View.VISIBLE);
                            fl_img3.setVisibility(View.INVISIBLE);
                            UILUtils.displayImage(indexHeaderBeans.get(0).getPic(),siv_img1);
                            UILUtils.displayImage(indexHeaderBeans.get(1).getPic(),siv_img2);
                            ctv_img1.setText(indexHeaderBeans.get(0).getTitle());
                            ctv_img2.setText(indexHeaderBeans.get(1).getTitle());
                        } else if (indexHeaderBeans.size() >= 3) {
                            fl_img1.setVisibility(View.VISIBLE);
                            fl_img2.setVisibility(View.VISIBLE);
                            fl_img3.setVisibility(View.VISIBLE);
                            UILUtils.displayImage(indexHeaderBeans.get(0).getPic(),siv_img1);
                            UILUtils.displayImage(indexHeaderBeans.get(1).getPic(),siv_img2);
                            UILUtils.displayImage(indexHeaderBeans.get(2).getPic(),siv_img3);
                            ctv_img1.setText(indexHeaderBeans.get(0).getTitle());
                            ctv_img2.setText(indexHeaderBeans.get(1).getTitle());
                            ctv_img3.setText(indexHeaderBeans.get(2).getTitle());
                        }

                        // Recommend cards collapse with GONE, as the community cards do.
                        if (indexRecommendBeans.size() == 0) {
                            top3.setVisibility(View.GONE);
                            top4.setVisibility(View.GONE);
                        } else if (indexRecommendBeans.size() == 1) {
                            top3.setVisibility(View.VISIBLE);
                            top4.setVisibility(View.GONE);
                            tv_author3.setText(indexRecommendBeans.get(0).getAuthor());
                            tv_title3.setText(indexRecommendBeans.get(0).getTitle());
                            tv_good3.setText(indexRecommendBeans.get(0).getRecommend_add());
                            tv_reply3.setText(indexRecommendBeans.get(0).getReplies());
                            top_msg3.setText(indexRecommendBeans.get(0).getMessage());
                            UILUtils.displayavaImage(indexRecommendBeans.get(0).getAuthoravatar(),top3_avatar);
                        } else if (indexRecommendBeans.size() >= 2) {
                            top3.setVisibility(View.VISIBLE);
                            top4.setVisibility(View.VISIBLE);
                            tv_author3.setText(indexRecommendBeans.get(0).getAuthor());
                            tv_title3.setText(indexRecommendBeans.get(0).getTitle());
                            tv_good3.setText(indexRecommendBeans.get(0).getRecommend_add());
                            tv_reply3.setText(indexRecommendBeans.get(0).getReplies());
                            top_msg3.setText(indexRecommendBeans.get(0).getMessage());
                            UILUtils.displayavaImage(indexRecommendBeans.get(0).getAuthoravatar(),top3_avatar);
                            tv_author4.setText(indexRecommendBeans.get(1).getAuthor());
                            tv_title4.setText(indexRecommendBeans.get(1).getTitle());
                            tv_good4.setText(indexRecommendBeans.get(1).getRecommend_add());
                            tv_reply4.setText(indexRecommendBeans.get(1).getReplies());
                            top_msg4.setText(indexRecommendBeans.get(1).getMessage());
                            UILUtils.displayavaImage(indexRecommendBeans.get(1).getAuthoravatar(),top4_avatar);
                        }
                    } catch (Exception e) {
                        // A parse error is only logged; the dialog is still closed just below.
                        e.printStackTrace();
                    }
                }

                // Runs for every success callback, 200 or not, and even after a parse error, so
                // the dialog never stays open because of bad data.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure also closes the dialog, so the user is not left on the loading screen;
                // the sections keep whatever they held.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }






    /**
     * Handles the LOGINSUCCESS broadcast registered in onActivityCreated.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Loads the avatar from the broadcast's "url" extra into the header, with the
            // placeholder options.
            UILUtils.display(intent.getStringExtra("url"), iv_head_back, options);
        }
    }
}
