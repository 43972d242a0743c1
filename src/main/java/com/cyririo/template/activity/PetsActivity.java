/*
 * Shows a list of pet entries in a ListView. The adapter is filled either from a cached copy of
 * the last server reply or from a fresh POST. On start the progress dialog is shown and getPets
 * tries the cache file first, going to the network only when the file is missing or blank. A
 * swipe-to-refresh always goes to the network. Each successful fetch replaces the adapter data and
 * overwrites the cache, so the next launch shows that reply without a request.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.adapter.PetsMainAdapter;
import com.cyririo.template.modules.PetsMainBean;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import java.util.List;

import org.apache.http.Header;

public class PetsActivity extends BaseActivity {

    private FrameLayout head_back_btn;
    private TextView head_title;
    private ListView pets_listview;


    UProgressDialog progressDialog;

    /**
     * Name of the cache file under the AppTypeConfig.APPDATA location; both reads and writes use
     * it, and it holds the full raw response.
     */
    private final String tempFilename ="pets_act_escn";
    PetsMainAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    List<PetsMainBean> petsMainBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pets_layout);
        // initView must run before the listeners and adapter are attached because it assigns the
        // view fields they use.
        initView();
        head_back_btn.setOnClickListener(new FrameLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter=new PetsMainAdapter(this);
        pets_listview.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // The dialog is shown before getPets so that either the cache path or the network
        // callbacks can dismiss it.
        progressDialog=new UProgressDialog(PetsActivity.this, "正在努力加载中..");
        progressDialog.show();
        getPets();
    }
    private void initView(){
        head_back_btn=(FrameLayout) findViewById(R.id.head_back_btn);
        head_title=(TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("图 鉴");
        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.google_green,
                R.color.google_red, R.color.google_yellow);
        pets_listview=(ListView) findViewById(R.id.pets_listview);
    }
    // shows the cached list if there is one, otherwise loads it from the server
    private void getPets(){
        String fileStr= CommonUtils.readFile(AppTypeConfig.APPDATA, tempFilename);
        // A null or whitespace-only file counts as no cache; the dialog then stays up until a
        // network callback dismisses it.
        if(fileStr == null || fileStr.trim().equals("")){
            refreshData();
        }else{
            // Cached text has the same shape as a live reply, so the list is read from its data
            // field the same way as in refreshData.
            JSONObject jb= JSONObject.parseObject(fileStr);
            petsMainBeans=JSONArray.parseArray(jb.getString("data"),PetsMainBean.class);
            mAdapter.setData(petsMainBeans);
            mAdapter.notifyDataSetChanged();
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }
    private void refreshData(){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        String url = "http://api.portal.example/escn/guide";
        RequestParams params = new RequestParams();
        // The command parameter selects what the endpoint returns; this one asks for the full pet
        // list.
        params.put("command", "pets_list_all");
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode==200){
                    try {
                       String response= CommonUtils.getResponse(responseBody);
                        JSONObject jb= JSONObject.parseObject(response);
                        petsMainBeans=JSONArray.parseArray(jb.getString("data"),PetsMainBean.class);
                        mAdapter.setData(petsMainBeans);
                        mAdapter.notifyDataSetChanged();
                       // Saved only after parsing and the adapter update succeed, so a reply that
                       // throws during parsing is never cached.
                       CommonUtils.saveData(AppTypeConfig.APPDATA,tempFilename,response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PetsActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
                    }
                }
                // Both spinners are cleared on every outcome, including a non-200 status, which
                // shows no toast.
                mRefreshLayout.setRefreshing(false);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mRefreshLayout.setRefreshing(false);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
    }

}
