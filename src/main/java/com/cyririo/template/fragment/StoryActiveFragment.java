/*
 * Shows the "active" story list in a pull-to-refresh list, filled from a cached copy of the last
 * server response when one is readable and from a POST request otherwise. onCreateView builds the
 * list and its adapter. onActivityCreated then shows a loading dialog and calls getStoryMain,
 * which falls back to refreshData. A pull gesture also calls refreshData. Both paths parse the
 * "data" array into StoryMainBean items, hand them to the same adapter and close the dialog, and
 * only a successfully parsed network response rewrites the cache file.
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


public class StoryActiveFragment extends Fragment {


    /**
     * The spinner is cleared in both network callbacks, so a pull never leaves it turning once the
     * request has ended, whatever the outcome.
     */
    SwipeRefreshLayout mRefreshLayout;
    ListView mListView;
    UProgressDialog progressDialog;
    StoryMainAdapter mAdapter;
    List<StoryMainBean> mList;
    /**
     * Names the cache file under AppTypeConfig.APPDATA. It holds the raw response text, wrapping
     * object included, and differs from the other story fragments' names so their caches stay
     * apart.
     */
    private final String tempFilename = "storyactive_frg_escn";

    public StoryActiveFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_storyactive, container, false);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.google_green, R.color.google_red, R.color.google_yellow);
        mListView = (ListView) view.findViewById(R.id.listview);
        // Created once per view and kept in a field because both the cache path and the network
        // callback push new lists into this same instance.
        mAdapter = new StoryMainAdapter(getActivity());
        mListView.setAdapter(mAdapter);


        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Each pull starts a fresh request with no cache read, so a pull always replaces what the
        // cache showed.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });


        // The dialog must exist before getStoryMain runs, since that method and the request
        // callbacks call isShowing and dismiss on it.
        progressDialog = new UProgressDialog(getActivity(), "正在努力加载中..");
        progressDialog.show();

        getStoryMain();


    }


    /**
     * Cache first. A non-blank cached file is shown and the dialog closed with no network call. A
     * null or whitespace-only file, or one that does not parse (a cut-off write), falls through to
     * refreshData. Cached data stays until the user pulls to refresh.
     */
    private void getStoryMain() {

        String fileStr = CommonUtils.readFile(AppTypeConfig.APPDATA, tempFilename);
        // Whitespace-only content counts as empty: "  \n" trims to "" and goes straight to the
        // network.
        if (null != fileStr && !fileStr.trim().equals("")) {
            try {
                JSONObject jb = JSONObject.parseObject(fileStr);
                System.out.println("-->" + jb.toString());
                // The file holds the whole response object, so the list is read from its "data"
                // field exactly as the network callback does.
                mList = JSONArray.parseArray(jb.getString("data"), StoryMainBean.class);
                System.out.println("-->" + mList);
                mAdapter.setData(mList);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                refreshData();
                // Returning here skips the dismiss below; the dialog stays up until refreshData's
                // callback closes it.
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
        params.put("type", "active");
        httpClient.post("http://api.appvendor.example/escn/story/list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A non-200 status skips parsing and leaves the list and cache as they were, but
                // still falls through to stop the spinner and dialog.
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        System.out.println("-->" + jb.toString());
                        mList = JSONArray.parseArray(jb.getString("data"), StoryMainBean.class);
                        System.out.println("-->" + mList);
                        mAdapter.setData(mList);
                        mAdapter.notifyDataSetChanged();
                        // Saving comes after the parse and adapter update, so a body that fails to
                        // parse is never cached and cannot be read back on the next start.
                        CommonUtils.saveData(AppTypeConfig.APPDATA, tempFilename, response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every success callback, parsed or not, so the refresh indicator stops
                // in each case.
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure the list keeps whatever it showed before, cached data or nothing.
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

}
