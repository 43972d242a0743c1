/*
 * Shows the menu list returned for menuid "event", loading it when the fragment opens and on each
 * pull-to-refresh, with no local cache. onCreateView builds the list and adapter, and
 * onActivityCreated uses them to set the refresh listener, show a loading dialog and start
 * getCourse. Each successful response replaces mList and the adapter's data. Rows have no tap
 * handler here.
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
import com.cyririo.template.adapter.GuideCourseAdapter;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import java.util.List;

import org.apache.http.Header;

public class GuideCourseFragment extends Fragment {
	SwipeRefreshLayout mRefreshLayout;
	ListView mListView;
	GuideCourseAdapter mAdapter;
	/**
	 * Replaced as a whole by each successful load; never merged.
	 */
	List<CommunityMenuBean> mList;
	UProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_guidecourse, container,
				false);
		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		mRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.google_green, R.color.google_red,
				R.color.google_yellow);
		mListView = (ListView) view.findViewById(R.id.listView);
		mAdapter = new GuideCourseAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getCourse();
					}
				});
		// Dismissed only from getCourse's callbacks, after either success or failure.
		progressDialog = new UProgressDialog(getActivity(), "正在努力加载中..");
		progressDialog.show();
		getCourse();
	}

	private void getCourse() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Same endpoint the handbook and rookie screens use; only this menuid differs.
		params.put("menuid", "event");
		httpClient.post("http://api.sample-app.example/menu/data/escn", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Any other status, or a parse error, keeps the list already shown.
						if (statusCode == 200) {
							try {
								String response = CommonUtils.getResponse(responseBody);
								JSONObject jb = JSONObject.parseObject(response);
								mList = JSONArray.parseArray(jb.getJSONObject(
										"data").getString("menu"),
										CommunityMenuBean.class);
								System.out.println("mList-->" + mList.size());
								mAdapter.setData(mList);
								mAdapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Shared by the first load and pull-to-refresh; ends whichever indicator
						// is active.
						mRefreshLayout.setRefreshing(false);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed request changes no data and only clears the indicators.
						mRefreshLayout.setRefreshing(false);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});

	}
}
