/*
 * Shows the handbook menu as a list with pull-to-refresh, and opens a different screen for each
 * row. onCreateView builds the views and the adapter. onActivityCreated then uses them, so it must
 * run afterwards: it registers a login broadcast receiver, wires the refresh and row-tap
 * listeners, shows a loading dialog and calls getMenu. getMenu fills the adapter from a cached
 * JSON file and falls back to refreshData. refreshData posts to the menu endpoint, replaces
 * communityMenuBeans, updates the adapter and rewrites the cache. The loading dialog is dismissed
 * by whichever path finishes the first load.
 */
package com.cyririo.template.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.SlideMenuWithActivityGroup;
import com.cyririo.template.activity.DouJinActivity;
import com.cyririo.template.activity.GuideActivity;
import com.cyririo.template.activity.HandbookInfoActivity;
import com.cyririo.template.activity.PetsActivity;
import com.cyririo.template.activity.StoryActivity;
import com.cyririo.template.adapter.GameAdapter;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.utils.AppTypeConfig;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.UProgressDialog;

import java.util.List;

import org.apache.http.Header;

public class GameFragment extends Fragment {
	private SwipeRefreshLayout mRefreshLayout;
	private ListView game_listview;
	GameAdapter mAdapter;
	DisplayImageOptions options;
	/**
	 * Cache file name under AppTypeConfig.APPDATA; getMenu reads it and refreshData writes it, so
	 * both must keep using this one name.
	 */
	private final String tempFilename = "game_frg_escn";
	private FrameLayout head_back_btn;
	CircleImageView iv_head_back;
	private TextView head_title;
	List<CommunityMenuBean> communityMenuBeans;
	UProgressDialog progressDialog;
	/**
	 * Kept in a field so onDestroyView unregisters the same instance that onActivityCreated
	 * registered.
	 */
	private Receiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.game_layout, container, false);
		// Avatar display options: the user_ico placeholder shows while loading, for an empty URL
		// and on failure. Images are cached in memory only, and RGB_565 uses 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.user_ico)
				.showImageForEmptyUri(R.mipmap.user_ico)
				.showImageOnFail(R.mipmap.user_ico)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true).cacheOnDisk(false)
				.considerExifParams(true).build();
		head_back_btn = (FrameLayout) view.findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SlideMenuWithActivityGroup.mSlideMenu.open(false, true);
			}
		});
		iv_head_back = (CircleImageView) view
				.findViewById(R.id.iv_head_back);
		// Default avatar until a login is known; onActivityCreated or Receiver replaces it with
		// the user's image.
		iv_head_back.setImageResource(R.mipmap.user_ico);
		head_title = (TextView) view.findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("手 册");
		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		mRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.google_green, R.color.google_red,
				R.color.google_yellow);
		game_listview = (ListView) view.findViewById(R.id.game_listview);
		mAdapter = new GameAdapter(getActivity());
		game_listview.setAdapter(mAdapter);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only broadcasts with exactly this action reach Receiver.
		IntentFilter filter = new IntentFilter("LOGINSUCCESS");
		receiver = new Receiver();
		getActivity().registerReceiver(receiver, filter);
		// Covers a login that happened before this receiver was registered; later logins arrive
		// through Receiver instead.
		if (HomeFragmentActivity.hasLogin) {
			UILUtils.display(HomeFragmentActivity.avtUrl, iv_head_back,
					options);
		}
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		game_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The target depends only on the row position, not on the menu data in
						// that row. Position 4 opens the atlas; positions above 4 do nothing.
						if (position == 0) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), PetsActivity.class);
							startActivity(intent);
						} else if (position == 1) {
							Intent intent = new Intent();
							intent.putExtra("position", 0);
							intent.setClass(getActivity(),
									GuideActivity.class);
							startActivity(intent);
						} else if (position == 2) {
							Intent intent = new Intent();
							intent.putExtra("position", 0);
							intent.setClass(getActivity(),
									StoryActivity.class);
							startActivity(intent);
						} else if (position == 3) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									DouJinActivity.class);
							startActivity(intent);
						} else if (position == 4) {
							Intent intent = new Intent();
							intent.putExtra("gameid", "escn");
							intent.setClass(getActivity(),
									HandbookInfoActivity.class);
							startActivity(intent);
						}
					}
				});

		// Shown before the first load; getMenu's cache path or refreshData's callbacks dismiss it.
		progressDialog = new UProgressDialog(getActivity(), "正在努力加载中..");
		progressDialog.show();
		getMenu();
	}

	/**
	 * Reads the cache first. A missing or blank file, or one that does not parse (a cut-off
	 * write), triggers a network load. When a readable cache exists, no request is made here, and
	 * newer data arrives only through pull-to-refresh.
	 */
	private void getMenu() {
		String fileStr = CommonUtils.readFile(
				AppTypeConfig.APPDATA, tempFilename);
		// A null file and a whitespace-only file are both treated as no cache.
		if (fileStr == null || fileStr.trim().equals("")) {
			refreshData();
		} else {
			try {
				JSONObject jb = JSONObject
						.parseObject(fileStr);
				// Expects the same shape refreshData saves, {"data":{"menu":[...]}}. A missing
				// "data" object makes getJSONObject return null, and the resulting exception falls
				// through to a network load.
				communityMenuBeans = JSONArray
						.parseArray(jb
								.getJSONObject("data")
								.getString("menu"),
								CommunityMenuBean.class);
				mAdapter.setData(communityMenuBeans);
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
				refreshData();
				// Returns before the dismiss below, so the dialog stays up until refreshData's
				// callback closes it.
				return;
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * The receiver and the load dialog belong to the activity, so they go with the view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
		progressDialog.dismiss();
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The menuid value chooses which menu the shared endpoint returns; the guide fragments
		// post other values to the same URL.
		params.put("menuid", "shouce");
		httpClient.post(
				"http://api.sample-app.example/menu/data/escn", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A success callback with any status other than 200 skips parsing, leaving
						// the current list and cache untouched.
						if (statusCode == 200) {
							try {
								String response = CommonUtils
										.getResponse(responseBody);
								JSONObject jb = JSONObject
										.parseObject(response);
								communityMenuBeans = JSONArray
										.parseArray(
												jb.getJSONObject("data")
														.getString(
																"menu"),
												CommunityMenuBean.class);
								mAdapter.setData(communityMenuBeans);
								mAdapter.notifyDataSetChanged();
								
								//保存在本地
								CommonUtils
										.saveData(
												AppTypeConfig.APPDATA,
												tempFilename,
												response);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Runs whether or not parsing succeeded, ending both the pull-to-refresh
						// spinner and the initial dialog.
						mRefreshLayout.setRefreshing(false);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On failure the shown list and the cache stay as they were.
						mRefreshLayout.setRefreshing(false);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Loads the avatar from the broadcast's "url" extra. It is an inner class so it can reach
	 * iv_head_back and options.
	 */
	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			UILUtils.display(intent.getStringExtra("url"), iv_head_back,
					options);
		}

	}
}
