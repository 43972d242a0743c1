/*
 * Shows a game's handbook as a tabbed grid of entries for the "gameid" passed in the launching
 * intent. onCreate first gets the tab description, reading it from a cache file under external
 * storage or, if there is none, posting to the server for it. It parses that JSON into the static
 * mList and then calls initArray, addBtn and loadHandData in that order. Each tab's entries come
 * from a per-tab cache file or the server and are bound to the grid through PetsBookAdapter;
 * pull-to-refresh always refetches the selected tab. The filter button opens
 * FilterHandbookActivity, whose result becomes per-category request parameters sent by filterData.
 * The selected tab index, resultList and the per-tab lists are shared by all these paths.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.adapter.PetsBookAdapter;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.NetUtils;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 游戏宠物百科页面
 */

public class HandbookInfoActivity extends BaseActivity {
    /**
     * Read from the "gameid" intent extra, sent with every request, and used as the prefix of
     * every cache file name. For example, gameid "12" and tab value "pet" give the files "12_nav",
     * "12_pet" and "12_pet_filter".
     */
    private String gameid;
    /**
     * Shown during first loads and filter requests; every response handler dismisses it only if it
     * is showing, so a handler that runs twice does no harm.
     */
    private UProgressDialog progressDialog;
    private FrameLayout head_back_btn, filterbtn;
    /**
     * Row that addBtn fills with one button per tab, or with a single centered label when there is
     * only one tab.
     */
    private LinearLayout mBtnRoot;
    private GridView petsgrid;
    /**
     * Pull-to-refresh wrapper; petsgrid is the GridView it contains, taken from
     * getRefreshableView.
     */
    private PullToRefreshGridView mPullToRefreshGridView;
    /**
     * Cache directory passed to CommonUtils.readFile and saveData together with a file name built
     * from gameid and the tab value.
     */
    private String localFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MoeGr_Escn/temp_data/";
    private PetsBookAdapter mAdapter;
    /**
     * One map per tab, holding the strings "value", "name" and "isComment" and a "cate" list. Each
     * category map in that list has "multi", "value", "name" and an "items" list of {value, name}.
     * It is rebuilt from scratch on each parse.
     */
    public static List<HashMap<String, Object>> mList;
    /**
     * Per tab, the raw "list" strings returned by the filter screen; it is set in onActivityResult
     * and cleared for the selected tab on pull-to-refresh.
     */
    public static List<ArrayList<String>> saveList;
    /**
     * Tab display names in mList order; a tab's index here is also its button id.
     */
    private ArrayList<String> tabNames;
    /**
     * Per tab, the filter parameters last built in onActivityResult, as one single-entry map per
     * category in cateList order.
     */
    private List<ArrayList<HashMap<String, String>>> allFilterList;
    /**
     * Index of the current tab into mList, tabNames, saveList and allFilterList; it also equals
     * the id of that tab's button.
     */
    private int selected = 0;
    /**
     * Entries currently bound to the grid; because the adapter is built from this same list, a
     * grid position indexes straight into it.
     */
    private List<HashMap<String, String>> resultList;
    /**
     * True while a pull-to-refresh request is running, so loadHandData does not open the dialog
     * over the refresh indicator; the data handlers reset it.
     */
    private boolean pull = false;
    /**
     * Set from the tapped entry and the current gameid just before the web screen opens; they are
     * public static so they outlive this instance.
     */
    public static String pets_name = "", comment_game = "", pets_img = "", pets_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameid = getIntent().getStringExtra("gameid");
        System.out.println("-->" + gameid);
        setContentView(R.layout.activity_handbookinfo_layout);
        head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnRoot = (LinearLayout) findViewById(R.id.btn_lay);
        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mPullToRefreshGridView);
        petsgrid = mPullToRefreshGridView.getRefreshableView();
        filterbtn = (FrameLayout) findViewById(R.id.filterbtn);
        // Hidden until the tab data has been parsed and the tabs built, because its click handler
        // reads mList; it is made visible again in both load paths.
        filterbtn.setVisibility(View.GONE);
        filterbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Debounce: a click less than 500 ms after the previous click is dropped, but it
                // still moves last_time. So with clicks at 0, 300 and 700 ms, the first passes
                // (last_time starts at 0), the second is dropped (delta 300) and the third is
                // dropped too (delta 400).
                long current_time = System.currentTimeMillis();
                long delta_time = current_time - last_time;
                System.out.println(delta_time);
                if (delta_time < 500) {
                    last_time = current_time; // 间隔时间段，防止连续点击
                } else {
                    last_time = current_time; // 上一次点击时间
                    Intent intent = new Intent();
                    // Guards against an empty mList so that get(selected) is not reached; the tab
                    // index is always sent, as a string.
                    if (mList.size() >= 1) {
                        intent.putExtra("value", mList.get(selected).get("value").toString());
                    }
                    intent.putExtra("selec", selected + "");
                    intent.setClass(HandbookInfoActivity.this, FilterHandbookActivity.class);
                    // Request code 0; onActivityResult checks only the result code.
                    startActivityForResult(intent, 0);
                }
            }
        });
        petsgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                long current_time = System.currentTimeMillis();
                long delta_time = current_time - last_time;
                System.out.println(delta_time);
                if (delta_time < 500) {
                    last_time = current_time; // 间隔时间段，防止连续点击
                } else {
                    last_time = current_time; // 上一次点击时间
                    // The tapped entry's name, image and link are stored in the static fields, and
                    // the link is also passed as the "URL" extra.
                    pets_name = resultList.get(position).get("Name");
                    pets_img = resultList.get(position).get("Image");
                    pets_url = resultList.get(position).get("Link");
                    comment_game = gameid;
                    Intent intent = new Intent();
                    // A tab whose "isComment" is "1" sends a fixed label in the "type" extra;
                    // every other tab sends an empty string.
                    if(mList.get(selected).get("isComment").toString().equals("1")){
                        intent.putExtra("type", "评论");
                    }else{
                        intent.putExtra("type", "");
                    }
                    intent.putExtra("share", "true");
                    intent.putExtra("URL", resultList.get(position).get("Link"));
                    // The MyApplication.isX5 flag chooses which web view activity is used; both
                    // receive the same extras.
                    if (MyApplication.isX5) {
                        intent.setClass(HandbookInfoActivity.this, X5WebViewActivity.class);
                    } else {
                        intent.setClass(HandbookInfoActivity.this, SysWebViewActivity.class);
                    }
                    startActivity(intent);
                }
            }


        });
        // getLoadingLayoutProxy(true, true) covers both the start and end loading layouts, so the
        // header and the footer use the monospace face.
        mPullToRefreshGridView.getLoadingLayoutProxy(true, true).setTextTypeface(Typeface.MONOSPACE);
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // With no tabs built (the tab list failed to load), a pull loads the screen again,
                // tab list first.
                if (allFilterList == null) {
                    // recreate() runs onCreate again, which retries the tab-list load from cache
                    // or network.
                    recreate();
                    return;
                }
                // Label text is the timelabel resource followed by the current date and time in
                // abbreviated form.
                String label = getResources().getString(R.string.timelabel)
                        + DateUtils.formatDateTime(HandbookInfoActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // pull is set before refreshData, so the data handlers know to close the refresh
                // indicator without the dialog having been shown.
                pull = true;
                // The selected tab's stored filter choices are dropped, because refreshData always
                // requests that tab unfiltered.
                saveList.get(selected).clear();
                allFilterList.get(selected).clear();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Always goes to the network and never reads the cache; the handlers write the
                // response over both of the tab's cache files.
                refreshData();
            }
        });
        // Created before any load starts so that every handler can dismiss it.
        progressDialog = new UProgressDialog(HandbookInfoActivity.this, "正在努力加载中..");
        // Cached tab-description JSON for this game; null means no cache exists yet, so the server
        // is asked.
        String navStr = CommonUtils.readFile(localFile, gameid + "_nav");
        if (navStr == null) {
            progressDialog.show();
            AsyncHttpClient mClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("gameid", gameid);
            // Only gameid is sent; the response describes the tabs and their filter categories.
            mClient.post("http://api.handbook.example/index.php?c=api-atlas", params, new AsyncHttpResponseHandler() {


                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    System.out.println("arg0" + arg0);
                    // Only status 200 is parsed.
                    if (arg0 == 200) {
                        String response;
                        try {
                            // 转化为字符串
                            response = new String(arg2, "UTF-8");
                            // UTF-8 转化时将bo转化为unicode字符出错,使用utf-8 BOM 解决
                            if (response.startsWith("\ufeff")) {
                                response = response.substring(1);
                            }
                            System.out.println(response);
                            JSONObject jb = JSONObject.parseObject(response);
                            System.out.println(jb.toString());
                            // Expected shape: {"data":[{value, name, isComment, cate:[{multi,
                            // value, name, items:[{value, name}]}]}]}. If "data" is missing, the
                            // size() call fails and the catch below dismisses the dialog.
                            JSONArray datasArray = jb.getJSONArray("data");
                            // 初始化mList
                            mList = new ArrayList<HashMap<String, Object>>();
                            // 初始化mList父
                            for (int i = 0; i < datasArray.size(); i++) {
                                HashMap<String, Object> datasMap = new HashMap<String, Object>();
                                datasMap.put("value", datasArray.getJSONObject(i).getString("value"));
                                datasMap.put("name", datasArray.getJSONObject(i).getString("name"));
                                datasMap.put("isComment", datasArray.getJSONObject(i).getString("isComment"));
                                JSONArray cateArray = datasArray.getJSONObject(i).getJSONArray("cate");
                                List<HashMap<String, Object>> cateList = new ArrayList<HashMap<String, Object>>();
                                for (int j = 0; j < cateArray.size(); j++) {
                                    HashMap<String, Object> cateMap = new HashMap<String, Object>();
                                    cateMap.put("multi", cateArray.getJSONObject(j).getString("multi"));
                                    cateMap.put("value", cateArray.getJSONObject(j).getString("value"));
                                    cateMap.put("name", cateArray.getJSONObject(j).getString("name"));
                                    JSONArray itemsArray = cateArray.getJSONObject(j).getJSONArray("items");
                                    List<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
                                    // 初始化mList孙
                                    for (int k = 0; k < itemsArray.size(); k++) {
                                        HashMap<String, String> itemsMap = new HashMap<String, String>();
                                        itemsMap.put("value", itemsArray.getJSONObject(k).getString("value"));
                                        itemsMap.put("name", itemsArray.getJSONObject(k).getString("name"));
                                        itemsList.add(itemsMap);
                                    }
                                    cateMap.put("items", itemsList);
                                    cateList.add(cateMap);
                                }
                                datasMap.put("cate", cateList);
                                mList.add(datasMap);
                            }
                            // initArray sizes saveList and allFilterList to the tab count, addBtn
                            // builds views from tabNames, and loadHandData reads mList.get(selected),
                            // so these calls must run in this order.
                            initArray();
                            addBtn();
                            filterbtn.setVisibility(View.VISIBLE);
                            // The response is cached only after parsing and tab building have
                            // succeeded, so a response that fails to parse is never written to
                            // disk.
                            CommonUtils.saveData(localFile, gameid + "_nav", response);
                            loadHandData();
                        } catch (Exception e) {
                            // On any parse failure the tabs are never built: allFilterList stays
                            // null, so the next pull recreates the activity, and the filter button
                            // stays hidden.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            // Cache path: the same parsing and setup run without any network call, and nothing is
            // saved because the JSON came from disk.
            String response = navStr;
            try {
                // UTF-8 转化时将bo转化为unicode字符出错,使用utf-8 BOM 解决
                if (response.startsWith("\ufeff")) {
                    response = response.substring(1);
                }
                System.out.println(response);
                JSONObject jb = JSONObject.parseObject(response);
                System.out.println(jb.toString());
                JSONArray datasArray = jb.getJSONArray("data");
                // 初始化mList
                mList = new ArrayList<HashMap<String, Object>>();
                // 初始化mList父
                for (int i = 0; i < datasArray.size(); i++) {
                    HashMap<String, Object> datasMap = new HashMap<String, Object>();
                    datasMap.put("value", datasArray.getJSONObject(i).getString("value"));
                    datasMap.put("name", datasArray.getJSONObject(i).getString("name"));
                    datasMap.put("isComment", datasArray.getJSONObject(i).getString("isComment"));
                    JSONArray cateArray = datasArray.getJSONObject(i).getJSONArray("cate");
                    List<HashMap<String, Object>> cateList = new ArrayList<HashMap<String, Object>>();
                    for (int j = 0; j < cateArray.size(); j++) {
                        HashMap<String, Object> cateMap = new HashMap<String, Object>();
                        cateMap.put("multi", cateArray.getJSONObject(j).getString("multi"));
                        cateMap.put("value", cateArray.getJSONObject(j).getString("value"));
                        cateMap.put("name", cateArray.getJSONObject(j).getString("name"));
                        JSONArray itemsArray = cateArray.getJSONObject(j).getJSONArray("items");
                        List<HashMap<String, String>> itemsList = new ArrayList<HashMap<String, String>>();
                        // 初始化mList孙
                        for (int k = 0; k < itemsArray.size(); k++) {
                            HashMap<String, String> itemsMap = new HashMap<String, String>();
                            itemsMap.put("value", itemsArray.getJSONObject(k).getString("value"));
                            itemsMap.put("name", itemsArray.getJSONObject(k).getString("name"));
                            itemsList.add(itemsMap);
                        }
                        cateMap.put("items", itemsList);
                        cateList.add(cateMap);
                    }
                    datasMap.put("cate", cateList);
                    mList.add(datasMap);
                }
                initArray();
                addBtn();
                filterbtn.setVisibility(View.VISIBLE);
                loadHandData();
            } catch (Exception e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }
            if (NetUtils.isNetworkConnected(HandbookInfoActivity.this)) {

            }
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Params: gameid, "name" set to the tab value, pagesize 3000, page 1, and one empty-valued
        // key per category. For example, categories "attr" and "rank" give attr="" and rank="",
        // which is the unfiltered request.
        AsyncHttpClient mClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("gameid", gameid);
        System.out.println(mList.get(selected).get("value").toString());
        params.put("name", mList.get(selected).get("value").toString());
        params.put("pagesize", "3000");
        params.put("page", "1");
        ArrayList<HashMap<String, Object>> cateList = (ArrayList<HashMap<String, Object>>) mList
                .get(selected).get("cate");
        for (int i = 0; i < cateList.size(); i++) {
            params.put(cateList.get(i).get("value").toString(), "");
        }
        mClient.post("http://api.handbook.example/index.php?c=data", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                System.out.println("arg0" + arg0);
                if (arg0 == 200) {

                    String response;
                    try {
                        // 转化为字符串
                        response = new String(arg2, "UTF-8");
                        // UTF-8 转化时将bo转化为unicode字符出错,使用utf-8 BOM 解决
                        if (response.startsWith("\ufeff")) {
                            response = response.substring(1);
                        }
                        JSONObject jb = JSONObject.parseObject(response);
                        System.out.println(jb.toString());
                        JSONArray dataArray = jb.getJSONArray("data");
                        // 初始化resultList
                        resultList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < dataArray.size(); i++) {
                            HashMap<String, String> dataMap = new HashMap<String, String>();
                            dataMap.put("Title", dataArray.getJSONObject(i).getString("Title"));
                            dataMap.put("Title_align", dataArray.getJSONObject(i).getString("Title_align"));
                            dataMap.put("Image", dataArray.getJSONObject(i).getString("Image"));
                            dataMap.put("Name", dataArray.getJSONObject(i).getString("Name"));
                            dataMap.put("SubName", dataArray.getJSONObject(i).getString("SubName"));
                            dataMap.put("Link", dataArray.getJSONObject(i).getString("Link"));
                            resultList.add(dataMap);
                        }
                        // A new adapter is built for each response instead of updating the old
                        // one.
                        mAdapter = new PetsBookAdapter(HandbookInfoActivity.this, resultList);
                        petsgrid.setAdapter(mAdapter);
                        // The unfiltered response is written to both the tab cache and its
                        // "_filter" cache, so switching back to this tab later shows the
                        // refreshed, unfiltered list.
                        CommonUtils.saveData(localFile, gameid + "_" + mList.get(selected).get("value").toString(),
                                response);
                        CommonUtils.saveData(localFile,
                                gameid + "_" + mList.get(selected).get("value").toString() + "_filter", response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Both handlers reset pull and close the refresh indicator, whether or not the
                // request came from a pull.
                pull = false;
                mPullToRefreshGridView.onRefreshComplete();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                pull = false;
                mPullToRefreshGridView.onRefreshComplete();
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadHandData() {
        // Reads the tab cache named gameid_value for the selected tab; null sends the same
        // unfiltered request that refreshData sends.
        String fileStr = CommonUtils.readFile(localFile, gameid + "_" + mList.get(selected).get("value").toString());

        if (fileStr == null) {
            // During a pull the dialog stays hidden, so only the refresh indicator shows.
            if (!progressDialog.isShowing() && !pull) {
                progressDialog.show();
            }
            AsyncHttpClient mClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("gameid", gameid);
            System.out.println(mList.get(selected).get("value").toString());
            params.put("name", mList.get(selected).get("value").toString());
            params.put("pagesize", "3000");
            params.put("page", "1");
            ArrayList<HashMap<String, Object>> cateList = (ArrayList<HashMap<String, Object>>) mList
                    .get(selected).get("cate");
            for (int i = 0; i < cateList.size(); i++) {
                params.put(cateList.get(i).get("value").toString(), "");
            }
            mClient.post("http://api.handbook.example/index.php?c=data", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    System.out.println("arg0" + arg0);
                    if (arg0 == 200) {

                        String response;
                        try {
                            // 转化为字符串
                            response = new String(arg2, "UTF-8");
                            // UTF-8 转化时将bo转化为unicode字符出错,使用utf-8 BOM 解决
                            if (response.startsWith("\ufeff")) {
                                response = response.substring(1);
                            }
                            JSONObject jb = JSONObject.parseObject(response);
                            System.out.println(jb.toString());
                            JSONArray dataArray = jb.getJSONArray("data");
                            // 初始化resultList
                            resultList = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < dataArray.size(); i++) {
                                HashMap<String, String> dataMap = new HashMap<String, String>();
                                dataMap.put("Title", dataArray.getJSONObject(i).getString("Title"));
                                dataMap.put("Title_align", dataArray.getJSONObject(i).getString("Title_align"));
                                dataMap.put("Image", dataArray.getJSONObject(i).getString("Image"));
                                dataMap.put("Name", dataArray.getJSONObject(i).getString("Name"));
                                dataMap.put("SubName", dataArray.getJSONObject(i).getString("SubName"));
                                dataMap.put("Link", dataArray.getJSONObject(i).getString("Link"));
                                resultList.add(dataMap);
                            }
                            mAdapter = new PetsBookAdapter(HandbookInfoActivity.this, resultList);
                            petsgrid.setAdapter(mAdapter);
                            // The response is saved under both names, as in refreshData, so
                            // filterData's tab-switch path finds a "_filter" file.
                            CommonUtils.saveData(localFile, gameid + "_" + mList.get(selected).get("value").toString(),
                                    response);
                            CommonUtils.saveData(localFile,
                                    gameid + "_" + mList.get(selected).get("value").toString() + "_filter", response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    pull = false;
                    mPullToRefreshGridView.onRefreshComplete();
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    pull = false;
                    mPullToRefreshGridView.onRefreshComplete();
                }
            });
        } else {
            // Cache path: the stored JSON is parsed and bound with no network call.
            String response = fileStr;
            try {
                // UTF-8 转化时将bo转化为unicode字符出错,使用utf-8 BOM 解决
                if (response.startsWith("\ufeff")) {
                    response = response.substring(1);
                }
                JSONObject jb = JSONObject.parseObject(response);
                System.out.println(jb.toString());
                JSONArray dataArray = jb.getJSONArray("data");
                // 初始化resultList
                resultList = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < dataArray.size(); i++) {
                    HashMap<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("Title", dataArray.getJSONObject(i).getString("Title"));
                    dataMap.put("Title_align", dataArray.getJSONObject(i).getString("Title_align"));
                    dataMap.put("Image", dataArray.getJSONObject(i).getString("Image"));
                    dataMap.put("Name", dataArray.getJSONObject(i).getString("Name"));
                    dataMap.put("SubName", dataArray.getJSONObject(i).getString("SubName"));
                    dataMap.put("Link", dataArray.getJSONObject(i).getString("Link"));
                    resultList.add(dataMap);
                }
                mAdapter = new PetsBookAdapter(HandbookInfoActivity.this, resultList);
                petsgrid.setAdapter(mAdapter);
                // The "_filter" file is overwritten with this unfiltered data, so a tab switch
                // after this shows the plain list and not an older filtered one.
                CommonUtils.saveData(localFile, gameid + "_" + mList.get(selected).get("value").toString() + "_filter",
                        response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (NetUtils.isNetworkConnected(HandbookInfoActivity.this)) {

            }
        }

    }

    /**
     * 筛选数据
     */

    private void filterData(List<HashMap<String, String>> filterList, boolean isFilter) {
        // With isFilter false (a tab switch), the tab's "_filter" cache is shown if it exists and
        // no request is sent. With isFilter true, or when no cache exists, the filter request is
        // posted.
        String fileStr = CommonUtils.readFile(localFile, gameid + "_" + mList.get(selected).get("value").toString()
                + "_filter");

        if (!isFilter && fileStr != null) {
            String response = fileStr;
            if (response != null) {
                try {
                    // UTF-8 转化时将bo转化为unicode字符出错,使用utf-8 BOM 解决
                    if (response.startsWith("\ufeff")) {
                        response = response.substring(1);
                    }
                    JSONObject jb = JSONObject.parseObject(response);
                    System.out.println(jb.toString());
                    JSONArray dataArray = jb.getJSONArray("data");
                    // 初始化resultList
                    resultList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < dataArray.size(); i++) {
                        HashMap<String, String> dataMap = new HashMap<String, String>();
                        dataMap.put("Title", dataArray.getJSONObject(i).getString("Title"));
                        dataMap.put("Title_align", dataArray.getJSONObject(i).getString("Title_align"));
                        dataMap.put("Image", dataArray.getJSONObject(i).getString("Image"));
                        dataMap.put("Name", dataArray.getJSONObject(i).getString("Name"));
                        dataMap.put("SubName", dataArray.getJSONObject(i).getString("SubName"));
                        dataMap.put("Link", dataArray.getJSONObject(i).getString("Link"));
                        resultList.add(dataMap);
                    }
                    mAdapter = new PetsBookAdapter(HandbookInfoActivity.this, resultList);
                    petsgrid.setAdapter(mAdapter);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        } else {
            // Unlike loadHandData, this path shows the dialog even during a pull, and its handlers
            // leave pull and the refresh indicator untouched.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            AsyncHttpClient mClient = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("gameid", gameid);
            System.out.println(mList.get(selected).get("value").toString());
            params.put("name", mList.get(selected).get("value").toString());
            params.put("pagesize", "3000");
            params.put("page", "1");
            ArrayList<HashMap<String, Object>> cateList = (ArrayList<HashMap<String, Object>>) mList
                    .get(selected).get("cate");
            // Entry i of filterList is paired with category i of cateList: the category's value
            // names the key, and that key's string in the map becomes the parameter. An empty
            // filterList sends no category parameters at all.
            for (int i = 0; i < filterList.size(); i++) {
                String key = cateList.get(i).get("value").toString();
                params.put(key, filterList.get(i).get(key));
            }
            mClient.post("http://api.handbook.example/index.php?c=data", params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    System.out.println("arg0" + arg0);
                    if (arg0 == 200) {

                        String response;
                        try {
                            // 转化为字符串
                            response = new String(arg2, "UTF-8");
                            // UTF-8 转化时将bo转化为unicode字符出错,使用utf-8 BOM 解决
                            if (response.startsWith("\ufeff")) {
                                response = response.substring(1);
                            }
                            JSONObject jb = JSONObject.parseObject(response);
                            System.out.println(jb.toString());
                            JSONArray dataArray = jb.getJSONArray("data");
                            // 初始化resultList
                            resultList = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < dataArray.size(); i++) {
                                HashMap<String, String> dataMap = new HashMap<String, String>();
                                dataMap.put("Title", dataArray.getJSONObject(i).getString("Title"));
                                dataMap.put("Title_align", dataArray.getJSONObject(i).getString("Title_align"));
                                dataMap.put("Image", dataArray.getJSONObject(i).getString("Image"));
                                dataMap.put("Name", dataArray.getJSONObject(i).getString("Name"));
                                dataMap.put("SubName", dataArray.getJSONObject(i).getString("SubName"));
                                dataMap.put("Link", dataArray.getJSONObject(i).getString("Link"));
                                resultList.add(dataMap);
                            }
                            mAdapter = new PetsBookAdapter(HandbookInfoActivity.this, resultList);
                            petsgrid.setAdapter(mAdapter);
                            // A filtered response is saved only to "_filter"; the tab's main cache
                            // keeps the unfiltered list that loadHandData reads.
                            CommonUtils.saveData(localFile,
                                    gameid + "_" + mList.get(selected).get("value").toString() + "_filter", response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

    }

    /**
     * 初始化数组
     */
    private void initArray() {
        // Must run after mList is parsed and before addBtn, which reads tabNames. It sizes
        // saveList and allFilterList to one entry per tab, so index selected is valid in both.
        tabNames = new ArrayList<String>();
        for (int i = 0; i < mList.size(); i++) {
            tabNames.add(mList.get(i).get("name").toString());
        }
        saveList = new ArrayList<ArrayList<String>>();
        allFilterList = new ArrayList<ArrayList<HashMap<String, String>>>();
        ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
        for (int k = 0; k < tabNames.size(); k++) {
            ArrayList<String> nullList = new ArrayList<String>();
            saveList.add(nullList);
            allFilterList.add(tempList);
        }
        System.out.println("nullsaveList-->" + saveList);
    }

    /**
     * With two or more tabs it adds equal-width buttons whose ids are 0 to size-1: the first uses
     * the head background and starts selected in white, the last uses the foot background, and any
     * in between use the middle one. For example, 4 tabs give ids 0 to 3 and text size 14.5.
     * Exactly one tab gets a centered TextView with no id or click handler, and zero tabs add
     * nothing.
     */
    private void addBtn() {
        if (tabNames.size() > 1) {
            for (int i = 0; i < tabNames.size(); i++) {
                Button button = new Button(this);
                button.setTypeface(Typeface.MONOSPACE);
                if (i == 0) {
                    button.setBackgroundResource(R.drawable.handbook_title_btn_head_selector);
                    button.setSelected(true);
                    button.setTextColor(Color.WHITE);
                } else if (i == tabNames.size() - 1) {
                    button.setBackgroundResource(R.drawable.handbook_title_btn_foot_selector);
                    button.setTextColor(Color.parseColor("#ff1099c7"));
                } else {
                    button.setBackgroundResource(R.drawable.handbook_title_btn_selector);
                    button.setTextColor(Color.parseColor("#ff1099c7"));
                }

                // A width of 0 with weight 1 gives every button an equal share of the row.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1.0f;
                button.setPadding(0, 0, 0, 0);
                button.setSingleLine();
                // The id is the tab index, which HandbookOnClickListener reads back through getId
                // and uses with findViewById to restyle the other buttons.
                button.setId(i);
                button.setTypeface(Typeface.MONOSPACE);
                button.setOnClickListener(new HandbookOnClickListener());
                if (tabNames.size() <= 3) {
                    button.setTextSize(15.5f);
                } else {
                    button.setTextSize(14.5f);
                }
                button.setText(tabNames.get(i));

                button.setLayoutParams(layoutParams);
                mBtnRoot.addView(button);
            }
        } else if (tabNames.size() == 1) {
            TextView textView = new TextView(this);
            textView.setTypeface(Typeface.MONOSPACE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Typeface.MONOSPACE);
            textView.setText(tabNames.get(0));
            textView.setTextColor(Color.parseColor("#ff1099c7"));
            textView.setTextSize(22);
            mBtnRoot.addView(textView);
        }
    }

    /**
     * Time of the last click on the filter button or on a grid item; both listeners share it, so
     * they also share one 500 ms window. It starts at 0, so the first click always passes.
     */
    long last_time;

    /**
     * Switches tabs: updates selected, shows that tab's last result, then restyles all buttons.
     * Every id from 0 to tabNames.size() - 1 must belong to a Button, or the cast fails.
     */
    private class HandbookOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            selected = v.getId();

            // Passes false, so the tab's "_filter" cache is shown when present; the network is
            // used only when that file does not exist yet.
            filterData(allFilterList.get(selected), false);
            // The tapped button becomes selected and white, and every other button is deselected
            // and set to the accent color.
            for (int i = 0; i < tabNames.size(); i++) {
                if (v.getId() == i) {
                    Button selectedBtn = (Button) v;
                    selectedBtn.setSelected(true);
                    selectedBtn.setTextColor(Color.WHITE);
                } else {
                    Button unselectedBtn = (Button) findViewById(i);
                    unselectedBtn.setSelected(false);
                    unselectedBtn.setTextColor(Color.parseColor("#ff1099c7"));
                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result leaves the grid and the stored filters
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                // Each string has the form "categoryIndex;value", for example ["1;fire", "0;rare",
                // "1;water"].
                ArrayList<String> list = data.getStringArrayListExtra("list");
                saveList.set(selected, list);
                System.out.println("saveList--->" + saveList);
                ArrayList<HashMap<String, Object>> cateList = (ArrayList<HashMap<String, Object>>) mList
                        .get(selected).get("cate");
                // After splitting, [i][0] is the category index text and [i][1] is the chosen
                // value.
                String[][] spliStr = new String[list.size()][];
                for (int i = 0; i < list.size(); i++) {
                    spliStr[i] = list.get(i).split(";");
                }
                // Bubble sort by the index part using String.compareTo, so the ordering is
                // lexicographic. The example becomes ["0;rare", "1;fire", "1;water"].
                for (int i = 0; i < spliStr.length; i++) {
                    for (int j = 0; j < spliStr.length - 1; j++) {
                        if ((spliStr[j][0]).compareTo(spliStr[j + 1][0]) > 0) {
                            String[] temp = spliStr[j];
                            spliStr[j] = spliStr[j + 1];
                            spliStr[j + 1] = temp;
                        }
                    }
                }
                // For each category j, the values whose index equals j are joined, each followed
                // by a comma, and categories with no choice stay "". With 3 categories the example
                // gives ["rare,", "fire,water,", ""].
                String[] value = new String[cateList.size()];
                for (int j = 0; j < cateList.size(); j++) {
                    value[j] = "";
                    for (int i = 0; i < spliStr.length; i++) {
                        int position = Integer.parseInt(spliStr[i][0]);
                        if (position == j) {
                            value[j] = value[j] + spliStr[i][1] + ",";
                        }
                    }
                }

                // One single-entry map per category, keyed by the category value and in cateList
                // order, which is the pairing filterData expects.
                List<HashMap<String, String>> filterList = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < value.length; i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(cateList.get(i).get("value").toString(), value[i]);
                    filterList.add(map);
                }
                allFilterList.set(selected, (ArrayList<HashMap<String, String>>) filterList);
                System.out.println(filterList);
                // Passes true, so the request always goes to the network with these parameters,
                // and the response replaces the tab's "_filter" cache.
                filterData(allFilterList.get(selected), true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page and session tracking starts here and is ended by the matching calls in
        // onPause.
        MobclickAgent.onPageStart("HandbookInfoActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HandbookInfoActivity");
        MobclickAgent.onPause(this);
    }
}
