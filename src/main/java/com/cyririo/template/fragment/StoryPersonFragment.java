/*
 * Shows a list of PetsMainBean entries, each holding PetsBean items that carry the stories whose
 * owner matches their id. On start getPets reads a cached array; when that is absent or
 * unreadable, refreshData posts the "pets_list_all" command, and its success callback calls
 * getStoryPerson, which posts a "person" story list request and merges both results before
 * display. The two requests run strictly in order because the merge walks petsMainBeans, which
 * only the first callback sets. The merged list, not either raw response, is what gets saved, so
 * the cache holds already joined data. A pull runs the same two-request chain.
 */
package com.cyririo.template.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.cyririo.template.adapter.StoryPersonAdapter;
import com.cyririo.template.modules.PetsBean;
import com.cyririo.template.modules.PetsMainBean;
import com.cyririo.template.modules.StoryMainBean;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import java.util.List;

import org.apache.http.Header;


public class StoryPersonFragment extends Fragment {


    SwipeRefreshLayout mRefreshLayout;
    ListView mListView;
    UProgressDialog progressDialog;
    StoryPersonAdapter mAdapter;
    /**
     * Set by the cache path or by refreshData's callback, then changed in place by getStoryPerson
     * before being handed to the adapter.
     */
    List<PetsMainBean> petsMainBeans;
    /**
     * Unlike the other story caches, this file holds a serialized array of merged pets rather than
     * a server response.
     */
    private final String tempFilename = "storyperson_frg_escn";

    public StoryPersonFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_storyperson, container, false);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.google_green, R.color.google_red, R.color.google_yellow);
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new StoryPersonAdapter(getActivity());
        mListView.setAdapter(mAdapter);


        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });


        // Opened before getPets, it stays up across both chained requests until the second one
        // ends or either one fails.
        progressDialog = new UProgressDialog(getActivity(), "正在努力加载中..");
        progressDialog.show();

        getPets();


    }


    /**
     * The cache is a top-level array, so it is parsed directly instead of reading "data". A null
     * or blank file, or one that does not parse (a cut-off write), goes to the network.
     */
    private void getPets() {

        String fileStr = CommonUtils.readFile(AppTypeConfig.APPDATA, tempFilename);
        if (null != fileStr && !fileStr.trim().equals("")) {
            try {
                // The stored beans already carry their stories, so a cache hit needs no request at
                // all.
                petsMainBeans = JSONArray.parseArray(fileStr, PetsMainBean.class);
                System.out.println("-->" + petsMainBeans);
                mAdapter.setData(petsMainBeans);
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                refreshData();
                // Skips the dismiss below; whichever callback ends the request chain closes the
                // dialog.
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
        // This request fetches only the pets; nothing is shown until getStoryPerson has merged the
        // stories in.
        params.put("command", "pets_list_all");
        httpClient.post("http://api.appvendor.example/escn/guide", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);
                        // Replaces any list loaded from the cache; from here on the field holds
                        // the new pets, still without stories.
                        petsMainBeans = JSONArray.parseArray(jb.getString("data"), PetsMainBean.class);
                        // Called only once petsMainBeans is set, which the merge loop relies on.
                        // Stopping the spinner and dialog is left to getStoryPerson's callbacks.
                        getStoryPerson();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure ends the chain here without a second request, so this
                        // branch must stop the spinner and close the dialog itself.
                        mRefreshLayout.setRefreshing(false);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    // A non-200 status also ends the chain, and the list shown before stays as it
                    // was.
                    mRefreshLayout.setRefreshing(false);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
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


    private void getStoryPerson() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("type", "person");
        httpClient.post("http://api.appvendor.example/escn/story/list", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    try {
                        String response = CommonUtils.getResponse(responseBody);
                        JSONObject jb = JSONObject.parseObject(response);

                        // Each story entry carries an owner id and its own list of sub-items,
                        // which are what get attached to pets.
                        List<StoryMainBean> storyMainBeans = JSONArray.parseArray(jb.getString("data"), StoryMainBean.class);

                        // attach each pet's stories by matching the pet id with the story owner
                        for (int i = 0; i < petsMainBeans.size(); i++) {
                            List<PetsBean> petsBeans = petsMainBeans.get(i).getList();
                            // Every story is checked against each pet. When several stories share
                            // an owner, the last match in storyMainBeans wins. For example, a pet
                            // with id "7" and stories owned by "3" and "7" ends with the sub-list
                            // of the "7" story, and a pet with no match keeps what it had.
                            for (int j = 0; j < petsBeans.size(); j++) {
                                PetsBean petsBean = petsBeans.get(j);
                                for (int k = 0; k < storyMainBeans.size(); k++) {
                                    // equals is called on the pet's id, so an id of null throws
                                    // here and lands in the catch, which skips both display and
                                    // cache write.
                                    if (petsBean.getId().equals(storyMainBeans.get(k).getOwner())) {
                                        petsBean.setStoryMainSubBeans(storyMainBeans.get(k).getList());
                                    }

                                }
                                petsBeans.set(j, petsBean);
                            }
                            petsMainBeans.get(i).setList(petsBeans);
                        }


                        // The merged list is displayed only here, after both requests have
                        // succeeded.
                        mAdapter.setData(petsMainBeans);
                        mAdapter.notifyDataSetChanged();

                        // Serialized as a top-level array, the shape getPets parses directly
                        // without a "data" field.
                        CommonUtils.saveData(AppTypeConfig.APPDATA, tempFilename, JSON.toJSONString(petsMainBeans));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Stops the spinner and dialog after any success callback, ending the chain
                // whether or not the merge worked.
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // When this second request fails, the pets fetched by the first are neither
                // displayed nor cached.
                mRefreshLayout.setRefreshing(false);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }


}
