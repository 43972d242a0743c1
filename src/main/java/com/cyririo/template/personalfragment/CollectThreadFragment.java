/*
 * Shows the user's favourited forum threads in a list and lets them open or delete one. loadData
 * posts the shared token to the favourite-list endpoint and turns each entry of data.favoriteList
 * into a string map in mList. It then switches among four views: a loading bar, a no-data icon, a
 * no-network icon, or the list itself, depending on the outcome; tapping either icon calls
 * loadData again. A row tap opens FornumActivity for that thread. A long press opens an OperDialog
 * whose delete button posts the entry's favid and, when erron is "0", removes the row locally.
 * Page start and end are reported to MobclickAgent in onResume and onPause.
 */
package com.cyririo.template.personalfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.adapter.MyThreadAdapter;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.OperDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CollectThreadFragment extends Fragment {

    /**
     * Set to the application instance in onCreateView and used for toasts, the adapter and the
     * FornumActivity intent; the delete dialog is given the host activity instead.
     */
    private Context context;

    /**
     * Container for the status views; visible while loading or when loadData ends without a list
     * to show.
     */
    private RelativeLayout load_layout;
    private ImageView nonetico;
    private ImageView nodataico;
    private LinearLayout loadingbar;

    private PullToRefreshListView mPullRefreshListView;
    private ListView actualListView;
    private MyThreadAdapter mAdapter;
    /**
     * Rows currently shown, each a map of string fields keyed tid, fid, favid, author, dateline,
     * views, replies, subject and forumname. It is replaced by a new list on every 200 response
     * and handed to mAdapter, so removing an entry and calling notifyDataSetChanged updates the
     * screen.
     */
    private List<HashMap<String, String>> mList;
    /**
     * Body, error code and message of the latest list load; the delete callback uses its own
     * locals of the same names.
     */
    private String response;
    private String erron;
    private String msg;
    /**
     * Time in ms of the last row tap, ignored or not; it starts at 0, so the first tap is always
     * far more than 500 ms later and is handled.
     */
    long last_time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = MyApplication.getInstance();
        View view = inflater.inflate(
                R.layout.fragment_collectthread_layout, container, false);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);
        actualListView = mPullRefreshListView.getRefreshableView();
        load_layout = (RelativeLayout) view.findViewById(R.id.load_layout);
        loadingbar = (LinearLayout) view.findViewById(R.id.loadingbar);
        nodataico = (ImageView) view.findViewById(R.id.nodataico);
        nonetico = (ImageView) view.findViewById(R.id.nonetico);
        // Everything starts hidden; loadData, run from onActivityCreated, switches the loading
        // state on.
        mPullRefreshListView.setVisibility(View.GONE);
        actualListView.setVisibility(View.GONE);
        // Pull gestures are disabled, so a reload only happens through a tap on the no-data or
        // no-network icon.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        load_layout.setVisibility(View.GONE);
        loadingbar.setVisibility(View.GONE);
        nodataico.setVisibility(View.GONE);
        nonetico.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
        // Both status icons act as retry buttons by rerunning the whole load.
        nodataico.setOnClickListener(new CollectThreadOnclickListener());
        nonetico.setOnClickListener(new CollectThreadOnclickListener());
        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                long current_time = System.currentTimeMillis();
                long d_time = current_time - last_time;
                System.out.println(d_time);
                // ignore taps that follow the previous one within 500 ms
                if (d_time < 500) {
                    // An ignored tap still moves last_time forward. With taps at 1000, 1300 and
                    // 1700 ms, the second and third are 300 and 400 ms after the one before, so
                    // both are dropped.
                    last_time = current_time;
                } else {
                    last_time = current_time;
                    Intent intent = new Intent();
                    // Row positions are shifted down by one to index mList, so the row at position
                    // 3 reads mList entry 2; the thread's forum name becomes the title and its tid
                    // identifies the thread.
                    intent.putExtra("title", mList.get(position-1).get("forumname"));
                    intent.putExtra("tid", mList.get(position-1).get("tid"));
                    intent.setClass(context, FornumActivity.class);
                    startActivity(intent);
                }
            }
        });
        actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int position, long arg3) {
                // Opened on every long press; only the delete button is handled, and onDismiss
                // does nothing.
                final OperDialog dialog = new OperDialog(
                        CollectThreadFragment.this.getActivity(), OperDialog.TYPE_DELETE);
                dialog.show();
                dialog.setListener(new OperDialog.OperDialogListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.btn_delete:
                                AsyncHttpClient httpClient = new AsyncHttpClient();
                                RequestParams params = new RequestParams();
                                // The request carries the shared token, checkall "1" and the favid
                                // of the pressed row.
                                params.put("token", HomeFragmentActivity.token);
                                params.put("checkall", "1");

                                // The map is captured before the request, so the callback removes
                                // this same entry even though position is not re-read later.
                                final HashMap<String, String> favorite = mList.get(position-1);
                                params.put("favorite", favorite.get("favid"));

                                httpClient
                                        .post("https://api.forum.example//index.php?m=home&c=favorite&a=favoriteDel",
                                                params, new AsyncHttpResponseHandler() {

                                                    @Override
                                                    public void onSuccess(int statusCode,
                                                                          Header[] headers, byte[] responseBody) {

                                                        if (statusCode == 200) {
                                                            try {

                                                                // Unlike loadData, this body is not stripped of a
                                                                // leading byte order mark before being parsed.
                                                                String response = new String(
                                                                        responseBody, "UTF-8");
                                                                String erron = CommonJsonUtil
                                                                        .getErron(response);
                                                                String msg = CommonJsonUtil
                                                                        .getMsg(response);
                                                                // The server's message is toasted whether or not the
                                                                // delete succeeded.
                                                                Toast.makeText(context, msg,
                                                                        Toast.LENGTH_SHORT).show();
                                                                if (erron.equals("0")) {
                                                                    // List.remove(Object) drops the first entry whose
                                                                    // map content equals the captured one; the adapter
                                                                    // already holds mList, so notifying it redraws
                                                                    // without the row.
                                                                    mList.remove(favorite);
                                                                    mAdapter.notifyDataSetChanged();
                                                                }

                                                            } catch (Exception e) {
                                                                // Any exception here, such as a decoding error or a
                                                                // null erron, shows the generic failure toast and
                                                                // leaves the list unchanged.
                                                                Toast.makeText(context, "删除失败，请稍后重试",
                                                                        Toast.LENGTH_SHORT).show();
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            Toast.makeText(context, "删除失败，请稍后重试",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode,
                                                                          Header[] headers, byte[] responseBody, Throwable error) {
                                                        Toast.makeText(context, "删除失败，请稍后重试",
                                                                Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                // The dialog closes as soon as the request is sent, before any
                                // response arrives.
                                dialog.dismiss();
                                break;
                        }
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                // Returning true consumes the long press, so no item click follows it.
                return true;

            }
        });
    }

    /**
     * Fetches the favourite threads and rebuilds the list. On success with entries, it shows the
     * list with a new adapter. On an empty list, a non-zero erron, a parse exception or a non-200
     * status, it shows the no-data icon. On a transport failure, it shows the no-network icon.
     * Each outcome sets every status view explicitly, so a retry cannot leave an icon from the
     * previous result visible.
     */
    private void loadData() {
        System.out.println("loadData");
        // Loading state: container and bar visible, both icons and the list hidden.
        load_layout.setVisibility(View.VISIBLE);
        loadingbar.setVisibility(View.VISIBLE);
        nodataico.setVisibility(View.GONE);
        nonetico.setVisibility(View.GONE);
        mPullRefreshListView.setVisibility(View.GONE);
        actualListView.setVisibility(View.GONE);

        AsyncHttpClient httpClient = new AsyncHttpClient();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", HomeFragmentActivity.token);
        // page and pagesize are sent as empty strings; the request does not page through results.
        map.put("page", "");
        map.put("pagesize", "");
        map.put("gameid", "escn");
        RequestParams params = new RequestParams(map);
        httpClient
                .post("https://api.forum.example/index.php?m=home&c=favorite&a=favoriteList&type=thread",
                        params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {
                                System.out.println("collectcommunity-->" + statusCode);
                                if (statusCode == 200) {
                                    // A new list is created before parsing, so repeated loads
                                    // never append to old rows.
                                    mList = new ArrayList<HashMap<String, String>>();
                                    try {
                                        response = new String(responseBody, "UTF-8");
                                        // A leading U+FEFF byte order mark is dropped so the JSON
                                        // parser sees the opening brace first.
                                        if (response.startsWith("\ufeff")) {
                                            response = response.substring(1);
                                        }
                                        System.out.println("response-->" + response);

                                        erron = CommonJsonUtil.getErron(response);
                                        msg = CommonJsonUtil.getMsg(response);

                                        // Only erron "0" is treated as success; any other code is
                                        // shown as the server's message.
                                        if (erron.equals("0")) {
                                            // Entries are read from data.favoriteList; a missing
                                            // data object or array throws and lands in the catch
                                            // below.
                                            JSONArray favoriteList = JSONObject
                                                    .parseObject(response).getJSONObject("data")
                                                    .getJSONArray("favoriteList");
                                            for (int i = 0; i < favoriteList.size(); i++) {
                                                HashMap<String, String> dataMap = new HashMap<String, String>();
                                                JSONObject favorite = favoriteList
                                                        .getJSONObject(i);
                                                // getString returns null for an absent key, so a
                                                // missing field is stored as null rather than
                                                // failing the load.
                                                dataMap.put("tid",
                                                        favorite.getString("tid"));
                                                dataMap.put("fid",
                                                        favorite.getString("fid"));
                                                dataMap.put("favid",
                                                        favorite.getString("favid"));
                                                dataMap.put("author",
                                                        favorite.getString("author"));
                                                dataMap.put("dateline",
                                                        favorite.getString("dateline"));
                                                dataMap.put("views",
                                                        favorite.getString("views"));
                                                dataMap.put("replies",
                                                        favorite.getString("replies"));
                                                dataMap.put("subject",
                                                        favorite.getString("subject"));
                                                dataMap.put("forumname",
                                                        favorite.getString("forumname"));

                                                mList.add(dataMap);

                                            }
                                            // A success response with an empty favoriteList leaves
                                            // mList empty and shows the no-data icon rather than
                                            // an empty list.
                                            if (mList == null || mList.size() == 0) {
                                                load_layout.setVisibility(View.VISIBLE);
                                                loadingbar.setVisibility(View.GONE);
                                                nodataico.setVisibility(View.VISIBLE);
                                                mPullRefreshListView
                                                        .setVisibility(View.GONE);
                                                actualListView.setVisibility(View.GONE);
                                                nonetico.setVisibility(View.GONE);
                                            } else {
                                                load_layout.setVisibility(View.GONE);
                                                loadingbar.setVisibility(View.GONE);
                                                nodataico.setVisibility(View.GONE);
                                                nonetico.setVisibility(View.GONE);
                                                mPullRefreshListView
                                                        .setVisibility(View.VISIBLE);
                                                actualListView.setVisibility(View.VISIBLE);
                                                // A new adapter is bound on every successful load,
                                                // so later notifyDataSetChanged calls refer to this
                                                // mList.
                                                mAdapter = new MyThreadAdapter(context,
                                                        mList);
                                                actualListView.setAdapter(mAdapter);
                                            }
                                        } else {
                                            // Server-reported error: the message is toasted and
                                            // the no-data icon is offered for retry.
                                            Toast.makeText(context, msg,
                                                    Toast.LENGTH_SHORT).show();
                                            load_layout.setVisibility(View.VISIBLE);
                                            nonetico.setVisibility(View.GONE);
                                            nodataico.setVisibility(View.VISIBLE);
                                            loadingbar.setVisibility(View.GONE);
                                            mPullRefreshListView
                                                    .setVisibility(View.GONE);
                                            actualListView.setVisibility(View.GONE);
                                        }

                                    } catch (Exception e) {
                                        // Parse or decode failures end in the same no-data state
                                        // as an empty result.
                                        load_layout.setVisibility(View.VISIBLE);
                                        nonetico.setVisibility(View.GONE);
                                        nodataico.setVisibility(View.VISIBLE);
                                        loadingbar.setVisibility(View.GONE);
                                        mPullRefreshListView.setVisibility(View.GONE);
                                        actualListView.setVisibility(View.GONE);
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A non-200 status that still reached onSuccess is shown as no
                                    // data, not as a network failure.
                                    load_layout.setVisibility(View.VISIBLE);
                                    nodataico.setVisibility(View.VISIBLE);
                                    loadingbar.setVisibility(View.GONE);
                                    nonetico.setVisibility(View.GONE);
                                    mPullRefreshListView.setVisibility(View.GONE);
                                    actualListView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                // Transport failure is the only path that shows the no-network
                                // icon.
                                load_layout.setVisibility(View.VISIBLE);
                                nonetico.setVisibility(View.VISIBLE);
                                nodataico.setVisibility(View.GONE);
                                loadingbar.setVisibility(View.GONE);
                                mPullRefreshListView.setVisibility(View.GONE);
                                actualListView.setVisibility(View.GONE);
                            }
                        });
    }

    /**
     * Shared by both status icons; any click simply restarts loadData.
     */
    private class CollectThreadOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loadData();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CollectThreadFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the page span opened in onResume under the same name.
        MobclickAgent.onPageEnd("CollectThreadFragment");
    }
}
