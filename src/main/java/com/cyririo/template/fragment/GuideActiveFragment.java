/*
 * Lists activity guide posts with pull-to-refresh and opens a tapped post's URL in a web view
 * screen. onCreateView builds the list and adapter. onActivityCreated wires the refresh and tap
 * listeners, shows a loading dialog and calls getGuide. getGuide posts for the first page of
 * posts, cleans up the JSON, and stores the parsed list in guideBeans. The adapter shows
 * guideBeans, and the tap handler indexes it by row position, so the rows and the list stay in
 * step.
 */
package com.cyririo.template.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.activity.X5WebViewActivity;
import com.cyririo.template.adapter.GuideActiveAdapter;
import com.cyririo.template.modules.GuideBean;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import java.util.List;

import org.apache.http.Header;

public class GuideActiveFragment extends Fragment {
	SwipeRefreshLayout mRefreshLayout;
	ListView mListView;
	GuideActiveAdapter mAdapter;
	UProgressDialog progressDialog;
	/**
	 * Set only by getGuide and handed to the adapter as is; the row-tap handler reads the same
	 * list.
	 */
	List<GuideBean> guideBeans;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_guideactive, container,
				false);
		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		mRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.google_green, R.color.google_red,
				R.color.google_yellow);
		mListView = (ListView) view.findViewById(R.id.listView);
		mAdapter = new GuideActiveAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getGuide();
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("URL", guideBeans.get(position).getUrl());
				intent.putExtra("type", "");
				intent.putExtra("share", "true");
				// The isX5 flag picks which web view screen opens; both receive the same extras.
				if (MyApplication.isX5) {
					intent.setClass(getActivity(), X5WebViewActivity.class);
				} else {
					intent.setClass(getActivity(), SysWebViewActivity.class);
				}
				startActivity(intent);
			}
		});
		progressDialog = new UProgressDialog(getActivity(), "正在努力加载中..");
		progressDialog.show();
		getGuide();
	}

	private void getGuide() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("slug", "activity");
		// Always requests page 1 with 10 posts, so a refresh replaces the list rather than adding
		// to it.
		params.put("page", 1);
		params.put("size", 10);
		params.put("show_sticky", true);
		httpClient.post("http://api.sample-app.example/guides/doclist/escn",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							try {
								String response = CommonUtils.getResponse(responseBody);
								JSONObject jb = JSONObject.parseObject(response);
								// Re-serializing gives compact JSON with no spaces, so the exact
								// text match works whatever spacing the server used. Each empty
								// custom_fields array becomes an empty object; non-empty arrays
								// are left as they are.
								response = jb.toString().replace(
										"\"custom_fields\":[]",
										"\"custom_fields\":{}");
								jb = JSONObject.parseObject(response);
								// Reads data.posts; a missing "data" object or parse failure lands
								// in the catch and keeps the previous list.
								guideBeans = JSONArray.parseArray(jb
										.getJSONObject("data")
										.getString("posts"), GuideBean.class);
								mAdapter.setData(guideBeans);
								mAdapter.notifyDataSetChanged();
								System.out.println("a-->" + guideBeans.size());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs after both success and a failed parse, ending the refresh spinner
						// and the first-load dialog.
						mRefreshLayout.setRefreshing(false);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A failed request leaves the current list as it is.
						mRefreshLayout.setRefreshing(false);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});

	}

}
