/*
 * Shows one story chapter: a title, a thread line and a list of content entries, plus previous and
 * next arrows that load neighbouring chapters. getDetail first looks for a cached JSON response
 * keyed by the chapter id. If none is cached it calls refreshData, which posts the id to the
 * detail endpoint, parses the same data.content and data.relation shape, fills the views and
 * writes the raw response to the cache. Pull-to-refresh always goes to the network and reloads the
 * chapter held in the id field.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.adapter.StoryDetailAdapter;
import com.cyririo.template.modules.StoryContentBean;
import com.cyririo.template.modules.StoryRelation;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.util.List;

import org.apache.http.Header;

public class StoryDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Prefix of the cache file name; the chapter id is appended, so each chapter gets its own
     * cache entry.
     */
    private final String tempFilename = "storydetail_act_escn_";
    ListView mListView;
    StoryDetailAdapter mAdapter;
    SwipeRefreshLayout mRefreshLayout;
    UProgressDialog progressDialog;
    /**
     * The chapter on screen. It starts as the intent's "id" extra and is replaced by
     * relation.current's id after each successful load.
     */
    String id;
    ImageView iv_pre, iv_next;
    CustomFontTextView tv_title, tv_detail;
    List<StoryContentBean> mList;
    /**
     * Previous, current and next chapter links from the last parsed response; the arrow handlers
     * read their ids from here.
     */
    StoryRelation storyRelation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storydetail_layout);
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("剧情详细");
        id = getIntent().getStringExtra("id");
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.google_green,
                R.color.google_red,
                R.color.google_yellow);
        FrameLayout head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (CustomFontTextView) findViewById(R.id.tv_title);
        tv_detail = (CustomFontTextView) findViewById(R.id.tv_detail);
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_pre.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.list_story);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reads the id field at swipe time, so it reloads whichever chapter was last
                // loaded and skips the cache.
                refreshData(id);
            }
        });
        getDetail(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pre:
                // The arrow is shown only when the last load gave this link an id.
                getDetail(storyRelation.getPre().getId());
                break;

            case R.id.iv_next:
                getDetail(storyRelation.getNext().getId());
                break;
        }
    }


    private void getDetail(String id) {
        // A new dialog is created on every call; refreshData's callbacks dismiss whichever dialog
        // progressDialog points to when the response arrives.
        progressDialog = new UProgressDialog(this, "正在努力加载中..");
        progressDialog.show();
        // A null result falls through to refreshData, which fetches the chapter and then caches
        // it.
        String fileStr = CommonUtils.readFile(AppTypeConfig.APPDATA, tempFilename + id);
        if (fileStr != null) {
            System.out.println("-->" + fileStr);
            JSONObject jb = JSONObject.parseObject(fileStr);
            // The expected layout is {"data":{"content":[...],"relation":{...}}}; content becomes
            // the list rows and relation the navigation links.
            mList = JSONArray.parseArray(jb.getJSONObject("data").getString("content"), StoryContentBean.class);
            storyRelation = JSONObject.parseObject(jb.getJSONObject("data").getString("relation"), StoryRelation.class);
            System.out.println("-->" + mList);
            System.out.println("-->" + storyRelation);
            mAdapter = new StoryDetailAdapter(this);
            mAdapter.setData(mList);
            mListView.setAdapter(mAdapter);
            // An arrow is shown only when its link exists and has an id. For example, a response
            // with a null pre hides iv_pre.
            if (storyRelation.getPre() != null && storyRelation.getPre().getId() != null) {
                iv_pre.setVisibility(View.VISIBLE);
            } else {
                iv_pre.setVisibility(View.GONE);
            }
            if (storyRelation.getNext() != null && storyRelation.getNext().getId() != null) {
                iv_next.setVisibility(View.VISIBLE);
            } else {
                iv_next.setVisibility(View.GONE);
            }
            if (storyRelation.getCurrent() != null) {
                // Updating the field here makes a later pull-to-refresh reload this chapter rather
                // than the one first opened.
                this.id = storyRelation.getCurrent().getId();
                tv_title.setText(storyRelation.getCurrent().getTitle());
                tv_detail.setText(storyRelation.getCurrent().getThread());
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            // The dialog shown above stays up until a network callback dismisses it.
            refreshData(id);
        }
    }

    private void refreshData(final String id) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("id", id);
        // AsyncHttpResponseHandler delivers its callbacks on the looper of the thread that created
        // it, here the UI thread, so the views can be updated directly.
        httpClient.post("http://api.story.example/escn/story/detail", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = CommonUtils.getResponse(responseBody);
                    System.out.println("-->" + response);
                    JSONObject jb = JSONObject.parseObject(response);
                    // A parse failure or a missing key jumps to the catch, which leaves the
                    // earlier list and links on screen and skips the cache write.
                    mList = JSONArray.parseArray(jb.getJSONObject("data").getString("content"), StoryContentBean.class);
                    storyRelation = JSONObject.parseObject(jb.getJSONObject("data").getString("relation"), StoryRelation.class);
                    System.out.println("-->" + mList);
                    System.out.println("-->" + storyRelation);
                    mAdapter = new StoryDetailAdapter(StoryDetailActivity.this);
                    mAdapter.setData(mList);
                    mListView.setAdapter(mAdapter);
                    if (storyRelation.getPre() != null && storyRelation.getPre().getId() != null) {
                        iv_pre.setVisibility(View.VISIBLE);
                    } else {
                        iv_pre.setVisibility(View.GONE);
                    }
                    if (storyRelation.getNext() != null && storyRelation.getNext().getId() != null) {
                        iv_next.setVisibility(View.VISIBLE);
                    } else {
                        iv_next.setVisibility(View.GONE);
                    }
                    if (storyRelation.getCurrent() != null) {
                        tv_title.setText(storyRelation.getCurrent().getTitle());
                        tv_detail.setText(storyRelation.getCurrent().getThread());
                        StoryDetailActivity.this.id = storyRelation.getCurrent().getId();
                    }
                    // The cache key uses the id that was requested, not the current id from the
                    // response, so the next getDetail for that same id finds this file.
                    CommonUtils.saveData(AppTypeConfig.APPDATA, tempFilename + id, response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This runs after the try, so the dialog and the refresh spinner are cleared even
                // when parsing fails.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure leaves the previous content in place and writes nothing to the cache;
                // only the dialog and the spinner are cleared.
                System.out.println("onFailure-->" + statusCode);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                mRefreshLayout.setRefreshing(false);
            }
        });

    }
}
