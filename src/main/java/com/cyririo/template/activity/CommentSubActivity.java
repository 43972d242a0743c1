/*
 * Shows one comment with its replies and lets the user like that comment or post a reply to it.
 * The parent comment comes from Intent extras and is shown as a list header. Its replies are
 * fetched ten per page from the comment list endpoint. getSubComment loads page 1 and replaces the
 * list; it runs on open, on pull-to-refresh and after a successful post. Scrolling to the bottom
 * while hasmore is set increments page and calls loadMore, which appends the next page. The fields
 * page, hasmore, newList and the footer view are shared across these callbacks. A tapped reply
 * sets sendContent, which sendComment puts in front of the typed text.
 */
package com.cyririo.template.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.cyririo.template.adapter.CommentSubAdapter;
import com.cyririo.template.modules.CommentBean;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 盖楼回复页面
 */
public class CommentSubActivity extends BaseActivity {
    FrameLayout head_back_btn;
    TextView head_title;
    EditText et_comment;
    ImageView iv_send;
    //回复的评论id
    String comid;
    //原资讯id
    String sourceid;
    //页数
    int page;

    ListView listview;
    SwipeRefreshLayout mRefreshLayout;
    CommentSubAdapter mAdapter;
    /**
     * Holds the reply rows shown below the header. A page-1 load replaces the list and loadMore
     * appends to it. The item click handler reads it at position - 1 because the header takes list
     * position 0.
     */
    List<CommentBean> newList;
    View footerView;

    /**
     * Set to true only when the last response held a full 10 items; the scroll listener calls
     * loadMore only while it is true.
     */
    boolean hasmore;
    UProgressDialog progressDialog;

    CustomFontTextView tv_author, tv_title, tv_good, tv_reply, top_msg;
    CircleImageView top_avatar;
    /**
     * Copies of the parent comment's Intent extras; good is kept as text and parsed to an int when
     * a like succeeds.
     */
    String author, title, good, reply, msg, avatar;

    /**
     * Put in front of the typed text when sending. It is empty when replying to the parent comment
     * and "回复 name: " after a reply row is tapped.
     */
    String sendContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_layout);
        // The extras must be read before initHeadView runs, because that method copies them
        // straight into the header views.
        Intent intent = getIntent();
        author = intent.getStringExtra("tv_author");
        title = intent.getStringExtra("tv_title");
        good = intent.getStringExtra("tv_good");
        reply = intent.getStringExtra("tv_reply");
        msg = intent.getStringExtra("top_msg");
        avatar = intent.getStringExtra("top_avatar");
        comid = intent.getStringExtra("comid");
        sourceid = intent.getStringExtra("sourceid");


        // Dismissed by either callback of the first getSubComment request.
        progressDialog = new UProgressDialog(this, "加载中..");
        progressDialog.show();

        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("吐槽");

        et_comment = (EditText) findViewById(R.id.et_comment);
        et_comment.setTypeface(Typeface.MONOSPACE);
        iv_send = (ImageView) findViewById(R.id.iv_send);

        head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        newList = new ArrayList<>();
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.google_green, R.color.google_red, R.color.google_yellow);
        listview = (ListView) findViewById(R.id.listview);
        // The header is added before setAdapter is called, an order that older ListView versions
        // require.
        initHeadView();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused; addFooter and removeFooter check the footer count, so it is
        // attached at most once.
        footerView = inflater.inflate(R.layout.load_more, null);
        mAdapter = new CommentSubAdapter(this);
        listview.setAdapter(mAdapter);

        // Both the first load and each pull-to-refresh go through getSubComment, which resets page
        // to 1.
        getSubComment(comid);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSubComment(comid);
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // getCount includes the header and any footer. With a header, 10 rows and the
                    // footer there are 12 items, so the check passes when index 11 is visible.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (hasmore) {
                            // page is raised before the request is sent; every failure path in
                            // loadMore lowers it again.
                            page++;
                            loadMore(comid, page);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so a tap there replies to the parent comment with no
                // prefix.
                if (position == 0) {
                    et_comment.setHint("输入吐槽内容");
                    sendContent = "";
                } else {
                    // Uses the name of the first user attached to the tapped reply.
                    et_comment.setHint("回复 " + newList.get(position - 1).getUser().get(0).getName());
                    sendContent = "回复 " + newList.get(position - 1).getUser().get(0).getName() + ": ";
                }
                et_comment.requestFocus();
                InputMethodManager imm = (InputMethodManager) et_comment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard so it appears for the field that just took focus.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });


        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HomeFragmentActivity.hasLogin) {
                    // Only the typed text is checked; a reply prefix alone still counts as empty.
                    if (et_comment.getText().toString().equals("")) {
                        Toast.makeText(CommentSubActivity.this, "吐槽内容不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // The opened comment's id is sent as parentid, so even a reply to a reply
                        // is attached under this comment.
                        sendComment(sourceid, sendContent + et_comment.getText().toString(), comid);
                    }
                } else {
                    Intent intent = new Intent(CommentSubActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    private void removeFooter() {
        if (listview.getFooterViewsCount() >= 1) {
            listview.removeFooterView(footerView);
        }
    }

    private void addFooter() {
        if (listview.getFooterViewsCount() <= 0) {
            listview.addFooterView(footerView, null, false);
        }
    }

    /**
     * Always asks for page 1 with size 10 and replaces newList. For example, 10 results show the
     * footer and let scrolling request page 2, while 7 results hide it and stop paging.
     */
    private void getSubComment(String comid) {
        page = 1;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("comtype", "1");
        params.put("page", page);
        params.put("size", 10);
        params.put("comid", comid);
        String url = "http://api.app.example/comment/list/escn";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A non-200 status skips parsing, but the refresh spinner and dialog are still
                // cleared below.
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        // Reads the "data" array of the response into beans; any exception here is
                        // printed and leaves the displayed list unchanged.
                        List<CommentBean> mList = JSONArray.parseArray(jb.getString("data"), CommentBean.class);
                        newList = mList;
                        if (mList.size() < 10) {
                            hasmore = false;
                            removeFooter();
                        } else {
                            hasmore = true;
                            addFooter();
                        }
                        mAdapter.setData(newList);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The page parameter hides the field of the same name, which is why rollbacks write
     * CommentSubActivity.this.page. For example, if page 2 fails, the field goes back to 1 and the
     * next scroll asks for page 2 again.
     */
    private void loadMore(String comid, int page) {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("comtype", "1");
        params.put("page", page);
        params.put("size", 10);
        params.put("comid", comid);
        String url = "http://api.app.example/comment/list/escn";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        List<CommentBean> mList = JSONArray.parseArray(jb.getString("data"), CommentBean.class);
                        // A page with fewer than 10 items, including an empty one, ends paging and
                        // removes the footer.
                        if (mList.size() < 10) {
                            hasmore = false;
                            removeFooter();
                        } else {
                            hasmore = true;
                            addFooter();
                        }
                        // The new items are appended to the shared list, which is then handed to
                        // the adapter again.
                        newList.addAll(mList);
                        mAdapter.setData(newList);
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommentSubActivity.this.page--;
                        mRefreshLayout.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    CommentSubActivity.this.page--;
                    mRefreshLayout.setRefreshing(false);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                CommentSubActivity.this.page--;
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Inflates the comment_item layout as the list header and fills it from the Intent extras.
     * Tapping the like count calls addLike for this comment. It needs listview already found,
     * since it adds the header itself.
     */
    private void initHeadView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.comment_item, null);
        tv_author = (CustomFontTextView) headerView.findViewById(R.id.tv_author);
        tv_title = (CustomFontTextView) headerView.findViewById(R.id.tv_title);
        tv_good = (CustomFontTextView) headerView.findViewById(R.id.tv_good);
        tv_reply = (CustomFontTextView) headerView.findViewById(R.id.tv_reply);
        top_msg = (CustomFontTextView) headerView.findViewById(R.id.top_msg);
        // Lets the parent comment's full text wrap instead of being cut to one line.
        top_msg.setSingleLine(false);
        top_avatar = (CircleImageView) headerView.findViewById(R.id.top_avatar);
        tv_author.setText(author);
        tv_title.setText(title);
        tv_good.setText(good);
        tv_reply.setText(reply);
        top_msg.setText(msg);
        UILUtils.displayavaImage(avatar,top_avatar);
        tv_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLike(comid);
            }
        });

        listview.addHeaderView(headerView);
    }

    /**
     * Posts option "dig" for the given comment id. An "erron" value of "0" means success, and the
     * shown count is then raised locally, for example "5" becomes 6 and is shown as "6".
     */
    private void addLike(String comid) {
        // A new dialog is created for each call and made final so the callbacks can dismiss it.
        final UProgressDialog dialog = new UProgressDialog(CommentSubActivity.this, "");
        if (!dialog.isShowing()) {
            dialog.show();
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("option", "dig");
        params.put("comid", comid);
        String url = "http://api.app.example/comment/burydig/escn";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        // A missing "erron" key makes equals throw inside the try, so it ends in
                        // the failure toast.
                        if (jb.getString("erron").equals("0")) {
                            Toast.makeText(CommentSubActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                            int likes = Integer.parseInt(good);
                            likes++;
                            good = "" + likes;
                            tv_good.setText(good);
                        } else {
                            Toast.makeText(CommentSubActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(CommentSubActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CommentSubActivity.this, "服务器异常，请稍候重试..", Toast.LENGTH_SHORT).show();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(CommentSubActivity.this, "网络异常，请稍候重试..", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Posts the text with the source id, the shared login token and the parent id. On success it
     * clears the input and reloads page 1 through getSubComment, which also resets page and
     * hasmore.
     */
    private void sendComment(String sourceid, String content, String parentid) {
        final UProgressDialog dialog = new UProgressDialog(CommentSubActivity.this, "吐槽中..");
        if (!dialog.isShowing()) {
            dialog.show();
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("sourceid", sourceid);
        params.put("token", HomeFragmentActivity.token);
        params.put("parentid", parentid);
        params.put("content", content);
        String url = "https://api.app.example/comment/add/escn";
        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        // The same "erron" convention as addLike applies: only "0" counts as
                        // success.
                        if (jb.getString("erron").equals("0")) {
                            Toast.makeText(CommentSubActivity.this, "吐槽成功!", Toast.LENGTH_SHORT).show();
                            et_comment.setText("");
                            getSubComment(comid);
                        } else {
                            Toast.makeText(CommentSubActivity.this, "吐槽失败，请重试..", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(CommentSubActivity.this, "吐槽失败，请重试..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CommentSubActivity.this, "服务器异常，请稍后重试..", Toast.LENGTH_SHORT).show();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(CommentSubActivity.this, "网络异常，请稍后重试..", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
