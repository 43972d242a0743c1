/*
 * Shows a paged list of comments for one source item, lets a logged-in user post a new comment,
 * and opens a reply screen when a row is tapped. onCreate reads sourceid and title from the
 * launching intent, wires the views and starts the first load. getComments loads the first page
 * and loadMore loads the next one; each requests ten items, then passes the collected comment ids
 * to getReply, which fetches per-comment counts and only then hands the list to the adapter. The
 * fields page, hasmore and newList, and the footer row, are shared across these asynchronous
 * callbacks, and every load chain ends by stopping the refresh spinner and closing the progress
 * dialog.
 */
package com.cyririo.template.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.adapter.CommentAdapter;
import com.cyririo.template.modules.CommentBean;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 吐槽
 * */
public class CommentActivity extends BaseActivity {
    FrameLayout head_back_btn;
    /**
     * List parsed from the most recent list response; it is replaced by each getComments or
     * loadMore response.
     */
    List<CommentBean> mList;
    TextView head_title;
    UProgressDialog progressDialog;
    ListView listview;
    CommentAdapter mAdapter;
    /**
     * List the adapter shows and row clicks read from; getComments replaces it with the first page
     * and loadMore appends each later page to it.
     */
    List<CommentBean> newList;
    String sourceid;
    View footerView;
    EditText et_comment;
    ImageView iv_send;
    /**
     * True only when the last list response held a full page of ten; it is cleared before loadMore
     * starts and set back to true if that request fails.
     */
    boolean hasmore;
    /**
     * Number of the last page requested; it is incremented before loadMore, decremented when that
     * load fails, and reset to 1 by refresh and getComments.
     */
    int page = 1;
    String title;
    SwipeRefreshLayout mRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_layout);

        // sourceid is sent with every list and send request and forwarded to the reply screen.
        sourceid = getIntent().getStringExtra("sourceid");
        title = getIntent().getStringExtra("title");
        newList = new ArrayList<CommentBean>();
        head_title = (TextView)findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("吐槽");
        et_comment = (EditText)findViewById(R.id.et_comment);
        et_comment.setTypeface(Typeface.MONOSPACE);
        iv_send = (ImageView)findViewById(R.id.iv_send);
        head_back_btn = (FrameLayout)findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRefreshLayout =  (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.google_green, R.color.google_red, R.color.google_yellow);
        listview = (ListView)findViewById(R.id.listview);
        // The title goes to the adapter and is also passed on to the reply screen.
        mAdapter = new CommentAdapter(this,title);
        listview.setAdapter(mAdapter);
        progressDialog = new UProgressDialog(CommentActivity.this,"正在加载..");
        // Shown before the first load; getReply or the error paths of getComments close it.
        progressDialog.show();
        final LayoutInflater inflater = (LayoutInflater)this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent so the same view can be added and removed as a footer many
        // times.
        footerView = inflater.inflate(R.layout.load_more, null);
        getComments(sourceid,page);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page here makes the next scroll-triggered load ask for page 2 again.
                page = 1;
                getComments(sourceid,1);
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads the next page only when scrolling stops with the last row visible and more
                // pages may exist; getCount includes the footer, so after a first page of 10 the
                // count is 11 and position 10 triggers a request for page 2.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1 && hasmore)  {
                    page++;
                    // Cleared before the request so further idle scroll events do not start a
                    // second load while this one is pending.
                    hasmore = false;
                    loadMore(sourceid,page);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Row data is read by position from newList; the author name and avatar come from
                // the first entry of the comment's user list.
                intent.putExtra("tv_author",newList.get(position).getUser().get(0).getName());
                intent.putExtra("tv_title",title);
                intent.putExtra("tv_good",newList.get(position).getLikesum());
                intent.putExtra("tv_reply",newList.get(position).getComcount());
                intent.putExtra("top_msg",newList.get(position).getContent());
                intent.putExtra("top_avatar",newList.get(position).getUser().get(0).getHeadurl());
                intent.putExtra("comid",newList.get(position).getComid());
                intent.putExtra("sourceid",sourceid);
                intent.setClass(CommentActivity.this, CommentSubActivity.class);
                startActivity(intent);
            }
        });
        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users who are not logged in are sent to the login screen instead of posting.
                if(HomeFragmentActivity.hasLogin) {
                    // Only exactly empty text is rejected here; text made only of spaces passes
                    // this check.
                    if (et_comment.getText().toString().equals("")) {
                        Toast.makeText(CommentActivity.this, "吐槽内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        sendComment(sourceid, et_comment.getText().toString());
                    }
                }else{
                    Intent intent = new Intent(CommentActivity.this,LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Posts a top-level comment (parentid and replyid both "0") with the stored login token; it
     * uses its own dialog, separate from progressDialog.
     */
    private void sendComment(String sourceid,String comment){
        final UProgressDialog dialog = new UProgressDialog(CommentActivity.this,"吐槽中..");
        if(!dialog.isShowing()){
            dialog.show();
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("sourceid",sourceid);
        params.put("token",HomeFragmentActivity.token);
        params.put("parentid","0");
        params.put("content",comment);
        params.put("replyid","0");
        httpClient.post("https://api.sample-host.example/comment/add/escn", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200){
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        // Success only when erron equals "0"; if the field is absent, equals on
                        // null throws inside the try and the failure toast is shown.
                        if(jb.getString("erron").equals("0")){
                            Toast.makeText(CommentActivity.this,"吐槽成功!",Toast.LENGTH_SHORT).show();
                            et_comment.setText("");
                            // Reloads the first page so the new comment appears in the list.
                            getComments(sourceid,1);
                        }else{
                            Toast.makeText(CommentActivity.this,"吐槽失败，请重试..",Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.makeText(CommentActivity.this,"吐槽失败，请重试..",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(CommentActivity.this,"服务器异常，请稍后重试..",Toast.LENGTH_SHORT).show();
                }
                // The dialog is closed after every outcome of the success callback.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(CommentActivity.this, "网络异常，请稍后重试..", Toast.LENGTH_SHORT).show();
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

    }
    /**
     * The count check means removeFooterView is only called while a footer is attached.
     */
    private void removeFooter(){
        if(listview.getFooterViewsCount()>=1) {
            listview.removeFooterView(footerView);
        }
    }
    private void addFooter(){
        if(listview.getFooterViewsCount()<=0){
            // Adding only when no footer exists keeps at most one load-more row; isSelectable
            // false makes that row not clickable.
            listview.addFooterView(footerView,null,false);
        }
    }
    // Always loads the first page, whatever page is passed in
    private void getComments(String aid,int pageindex){
        // Resetting page here also restarts paging when getComments is called after sending a
        // comment.
        page = 1;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("sourceid",aid);
        params.put("comtype","1");
        params.put("page", page);
        // The page size of 10 matches the size check below that decides whether more pages exist.
        params.put("size",10);
        httpClient.post("http://api.sample-host.example/comment/list/escn",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200){
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        mList = JSONArray.parseArray(jb.getString("data"),CommentBean.class);
                        String comids = "";
                        // A short page ends paging: 7 items clear hasmore and remove the footer,
                        // while exactly 10 show the footer and allow another request, even if that
                        // next page comes back empty.
                        if(mList.size()<10){
                            hasmore = false;
                            removeFooter();
                        }else{
                            hasmore = true;
                            addFooter();
                        }
                        // newList now refers to the same list object as mList, and later loadMore
                        // calls append into it.
                        newList = mList;
                        // Builds comma-separated ids with a trailing comma; ids 5 and 8 give
                        // "5,8,".
                        for(int i=0;i<newList.size();i++){
                            comids += newList.get(i).getComid()+",";
                        }
                        // The adapter is not updated here; getReply does that once the counts
                        // arrive and also closes the spinner and dialog.
                        getReply(comids, newList);
                    }catch(Exception e){
                        // The spinner and dialog must be closed here because getReply will not run
                        // on this path.
                        e.printStackTrace();
                        mRefreshLayout.setRefreshing(false);
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                }
                else{
                    mRefreshLayout.setRefreshing(false);
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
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
    /**
     * Sends the same list request as getComments but with the page chosen by the scroll listener.
     */
    private void loadMore(String sourcid,int pageindex){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("sourceid",sourcid);
        params.put("comtype","1");
        params.put("page",pageindex);
        params.put("size", 10);
        httpClient.post("http://api.sample-host.example/comment/list/escn",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200){
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        mList = JSONArray.parseArray(jb.getString("data"),CommentBean.class);
                        String comids = "";
                        if(mList.size()<10){
                            hasmore = false;
                            removeFooter();
                        }else{
                            hasmore = true;
                            addFooter();
                        }
                        // After appending, the ids of the whole accumulated list are sent, not
                        // just the new page, so getReply realigns counts for every row.
                        newList.addAll(mList);
                        for(int i=0;i<newList.size();i++){
                            comids += newList.get(i).getComid()+",";
                        }
                        getReply(comids, newList);
                    }catch(Exception e){
                        e.printStackTrace();
                        // Undoing the page increment and restoring hasmore lets the next scroll
                        // retry the same page; the non-200 and network-failure paths below do the
                        // same.
                        page--;
                        hasmore = true;
                        mRefreshLayout.setRefreshing(false);
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                }
                else{
                    page--;
                    hasmore = true;
                    mRefreshLayout.setRefreshing(false);
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                page--;
                hasmore = true;
                mRefreshLayout.setRefreshing(false);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        });
    }
    /**
     * Fetches reply, like and bury counts for all the listed comment ids in one request, then
     * passes the list to the adapter and ends the loading state.
     */
    private void getReply(String comids,final List<CommentBean> commentBeans){
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("sourceid","");
        params.put("isall", "1");
        params.put("comid",comids);
        httpClient.post("http://api.sample-host.example/comment/source/escn",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if(statusCode == 200){
                    try{
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        JSONArray data = jb.getJSONArray("data");
                        for(int i=0;i<data.size();i++){
                            // Results are matched by position, so data item i updates comment i;
                            // this relies on the server returning entries in the same order as the
                            // ids, and entries beyond the list's length are ignored.
                            if(i<commentBeans.size()) {
                                commentBeans.get(i).setComcount(data.getJSONObject(i).getString("comcount"));
                                commentBeans.get(i).setBurysum(data.getJSONObject(i).getString("burysum"));
                                commentBeans.get(i).setLikesum(data.getJSONObject(i).getString("likesum"));
                            }
                        }
                        mAdapter.setData(commentBeans);
                        mAdapter.notifyDataSetChanged();
                    }catch(Exception e){
                        // The list is still shown when the counts cannot be parsed, only without
                        // updated counts.
                        mAdapter.setData(commentBeans);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Reached on every success-callback path, including non-200 responses, for which
                // the adapter is not updated.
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
