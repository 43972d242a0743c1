/*
 * Shows the menu entries with menuid "tongren" together with their comment, like and bury totals.
 * Loading is a two-step chain: getDouJin fetches the menu into mList and then calls getReply with
 * one combined source id string. getReply copies each stats entry onto the menu item at the same
 * index before giving mList to the adapter. Pull-to-refresh runs the whole chain again. The
 * spinner and dialog are cleared by whichever step ends the chain, whether by success or by error.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.adapter.DouJinAdapter;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import java.util.List;

import org.apache.http.Header;

/**
 * 同人馆界面
 */
public class DouJinActivity extends BaseActivity {

    private FrameLayout head_back_btn;
    private TextView head_title;

    SwipeRefreshLayout mRefreshLayout;

    ListView mListView;
    DouJinAdapter mAdapter;
    /**
     * Shared between the two requests: getDouJin fills it and getReply adds the stats to it.
     */
    List<CommunityMenuBean> mList;

    UProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doujin_layout);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("同 人");

        head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.google_green, R.color.google_red, R.color.google_yellow);

        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new DouJinAdapter(this);
        mListView.setAdapter(mAdapter);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDouJin();
            }
        });

        // Shown once before the first load; later refreshes rely only on the swipe spinner.
        progressDialog = new UProgressDialog(DouJinActivity.this,"正在努力加载中..");
        progressDialog.show();
        getDouJin();

    }

    private void getDouJin() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("menuid", "tongren");
        String url = "http://api.app.example/menu/data/escn";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        // The menu entries are read from the data.menu field of the response.
                        mList = JSONArray.parseArray(jb.getJSONObject("data").getString("menu"), CommunityMenuBean.class);
                        String sourceid = "";
                        for (int i = 0; i < mList.size(); i++) {
                            // Ids 3 and 7 give "escntongren3,escntongren7,", with a trailing
                            // comma. An empty menu gives an empty string.
                            sourceid += "escntongren" + mList.get(i).getId() + ",";
                        }
                        // The indicators stay active on purpose, because getReply clears them when
                        // the second request finishes.
                        getReply(sourceid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mRefreshLayout.setRefreshing(false);
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                }else{
                    mRefreshLayout.setRefreshing(false);
                    if (progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends every source id at once with isall "1" and an empty comid.
     */
    private void getReply(String sourceid) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("sourceid", sourceid);
        params.put("isall", "1");
        params.put("comid", "");
        String url = "http://api.app.example/comment/source/escn";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        JSONArray data = jb.getJSONArray("data");
                        for (int i = 0; i < data.size(); i++) {
                            // Stats are matched by position, so the response must list them in the
                            // same order as the menu. Extra stats entries are skipped, and menu
                            // items beyond the stats keep their old values.
                            if (i < mList.size()) {
                                mList.get(i).setComcount(data.getJSONObject(i).getString("comcount"));
                                mList.get(i).setBurysum(data.getJSONObject(i).getString("burysum"));
                                mList.get(i).setLikesum(data.getJSONObject(i).getString("likesum"));
                            }
                        }
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // If parsing fails, the menu is still shown, just without the counts.
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // This runs for every success status. After a non-200 response the adapter keeps
                // its previous data.
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
    }
}
