/*
 * Shows the "main" story list in a pull-to-refresh list, preferring a cached copy of the last
 * response over a network request. onCreateView inflates the layout and attaches one adapter.
 * onActivityCreated wires the pull listener, opens a loading dialog and calls getStoryMain, which
 * reads the cache and calls refreshData when the cache is missing or unreadable. Both paths turn
 * the "data" array into StoryMainBean items for the shared adapter and close the dialog, and the
 * network path alone writes the cache, only after the response parses.
 */
package com.cyririo.template.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.cyririo.template.adapter.StoryMainAdapter;
import com.cyririo.template.modules.StoryMainBean;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import java.util.List;

import org.apache.http.Header;


public class StoryMainFragment extends Fragment {


    /**
     * Both request callbacks turn this indicator off, so it stops whether the request succeeds,
     * fails or returns an unparsable body.
     */
    SwipeRefreshLayout mRefreshLayout;
    ListView mListView;
    UProgressDialog progressDialog;
    StoryMainAdapter mAdapter;
    List<StoryMainBean> mList;

    /**
     * Cache file under AppTypeConfig.APPDATA holding the unmodified response text. Its name keeps
     * it separate from the active and person story caches.
     */
    private final String tempFilename = "storymain_frg_escn";

    public StoryMainFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_storymain, container, false);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.google_green, R.color.google_red, R.color.google_yellow);
        mListView = (ListView) view.findViewById(R.id.listview);
        // Kept as a field because the cache reader and the network callback both feed lists into
        // this one adapter.
        mAdapter = new StoryMainAdapter(getActivity());
        mListView.setAdapter(mAdapter);


        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // A pull always goes to the network and never rereads the cache, which is the only way a
        // readable cache gets replaced.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });


        // Created before getStoryMain because that method and both callbacks check isShowing on
        // it.
        progressDialog = new UProgressDialog(getActivity(), "正在努力加载中..");
        progressDialog.show();

        getStoryMain();


    }


    /**
     * A non-blank cache is displayed and the dialog dismissed without any request. A null or blank
     * file, or one that does not parse (a cut-off write), triggers refreshData instead. A readable
     * cache is only replaced by a manual refresh.
     */
    private void getStoryMain() {

        String fileStr = CommonUtils.readFile(AppTypeConfig.APPDATA, tempFilename);
        // A file of only spaces or newlines trims to "" and is treated as missing.
        if (null != fileStr && !fileStr.trim().equals("")) {
            try {
                JSONObject jb = JSONObject.parseObject(fileStr);
                System.out.println("-->" + jb.toString());
                // The cached text is the full response object, so the list comes from its "data"
                // field, the same shape the network path parses.
                mList = JSONArray.parseArray(jb.getString("data"), StoryMainBean.class);
                System.out.println("-->" + mList);
                mAdapter.setData(mList);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                refreshData();
                // The early return leaves the dialog open; refreshData's callbacks close it when
                // the request ends.
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {
            refreshData();
        }
    }


    /**
     * The load dialog belongs to the activity's window, so it is closed with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog.dismiss();
    }


    private void refreshData() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("type", "main");
        httpClient.post("http://api.appvendor.example/escn/story/list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any status other than 200 leaves the adapter and cache untouched but still
                // reaches the code that stops the spinner and dialog.
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        System.out.println("-->" + jb.toString());
                        mList = JSONArray.parseArray(jb.getString("data"), StoryMainBean.class);
                        System.out.println("-->" + mList);
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                        // Written only after parsing and display succeed, so a response that
                        // throws is never stored.
                        CommonUtils.saveData(AppTypeConfig.APPDATA, tempFilename, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached on every success callback, whether or not parsing worked.
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request leaves the list as it was, showing cached items or none.
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

}
