/*
 * Lists the first page of notices fetched for the current token, and opens the thread behind a
 * tapped row in FornumActivity. onCreate hides every state view and calls loadData, which shows
 * the loading bar and posts the request. The response handler builds mList and a ThreadMsgAdapter,
 * or shows a no-data or no-network icon. Tapping either icon runs loadData again, since the
 * pull-to-refresh gesture is disabled. The item click handler reads mList, which only a successful
 * load fills.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.adapter.ThreadMsgAdapter;
import com.cyririo.template.utils.CommonJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ThreadMsgActivity extends BaseActivity {

	private FrameLayout head_back_btn;
	private TextView head_title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private ImageView nodataico;
	private ImageView nonetico;
	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	/**
	 * Maps keyed tid, author, authorid, authoravatar, note, dateline and news, one per notice; it
	 * is rebuilt on every 200 response.
	 */
	private List<HashMap<String, String>> mList;
	private String response;
	private String erron;
	private String msg;
	private ThreadMsgAdapter mAdapter;
	/**
	 * Last item tap time in milliseconds; from 0 the first tap always passes the 500 ms check.
	 */
	long last_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the shared static mypostInt in HomeFragmentActivity to 0 as soon as this screen is
		// created.
		HomeFragmentActivity.mypostInt = 0;
		setContentView(R.layout.activity_threadmsg_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("帖子消息");
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ThreadMsgActivity.this.finish();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();

		load_layout = (RelativeLayout) findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		nodataico = (ImageView) findViewById(R.id.nodataico);
		nonetico = (ImageView) findViewById(R.id.nonetico);

		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);
		// With pull gestures disabled, the two icons are the only way to reload.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		loadData();

		// Both icons retry the same request through one listener class.
		nodataico.setOnClickListener(new ThreadMsgOnclickListener());
		nonetico.setOnClickListener(new ThreadMsgOnclickListener());

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// A tap within 500 ms of the previous tap is dropped, and last_time still moves,
				// so a tap 300 ms after an accepted one is ignored, while one 600 ms later opens.
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					intent.putExtra("title", "我的帖子");
					// Position 1 maps to mList entry 0; only tid and a fixed title are passed on.
					intent.putExtra("tid", mList.get(position - 1).get("tid"));
					intent.setClass(ThreadMsgActivity.this, FornumActivity.class);
					ThreadMsgActivity.this.startActivity(intent);
				}

			}

		});
	}

	/**
	 * Switches to the loading state and posts one request; the handler below sets the state that
	 * follows.
	 */
	private void loadData() {
		System.out.println("loadData");
		load_layout.setVisibility(View.VISIBLE);
		loadingbar.setVisibility(View.VISIBLE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", HomeFragmentActivity.token);
		// Only page 1 is requested, and unlike the system-message screen no filter is sent.
		map.put("page", "1");
		map.put("gameid", "escn");
		RequestParams params = new RequestParams(map);

		httpClient.post("https://api.forum.example/index.php?m=user&c=userMsg&a=notice", params, new AsyncHttpResponseHandler() {

			// Callbacks change views directly and run on the main thread, where loadData started
			// the request.
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("collectcommunity-->" + statusCode);
				if (statusCode == 200) {
					// The fresh list is made before parsing, so rows from an earlier load never
					// mix with new ones.
					mList = new ArrayList<HashMap<String, String>>();
					try {
						response = new String(responseBody, "UTF-8");
						// A leading byte order mark (U+FEFF) is removed so that fastjson sees the
						// JSON first.
						if (response.startsWith("\uFEFF")) {
							response = response.substring(1);
						}

						System.out.println("response-->" + response);
						erron = CommonJsonUtil.getErron(response);
						msg = CommonJsonUtil.getMsg(response);
						JSONObject jb = JSONObject.parseObject(response);
						JSONArray favoriteList = jb.getJSONArray("data");
						// An erron of "0" is success; the data array is read before this test, so
						// a body that is not JSON throws into the catch.
						if (erron.equals("0")) {
							for (int i = 0; i < favoriteList.size(); i++) {
								HashMap<String, String> dataMap = new HashMap<String, String>();
								JSONObject favorite = favoriteList.getJSONObject(i);
								// Each field is copied as a string; a missing key is not checked
								// here.
								dataMap.put("tid", favorite.getString("tid"));
								dataMap.put("author", favorite.getString("author"));
								dataMap.put("authorid", favorite.getString("authorid"));
								dataMap.put("authoravatar", favorite.getString("authoravatar"));
								dataMap.put("note", favorite.getString("note"));
								dataMap.put("dateline", favorite.getString("dateline"));
								dataMap.put("news", favorite.getString("news"));
								mList.add(dataMap);
							}
							// mList cannot be null here, so only an empty data array reaches the
							// no-data branch.
							if (mList != null && mList.size() != 0) {
								load_layout.setVisibility(View.GONE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.GONE);
								nonetico.setVisibility(View.GONE);
								mPullRefreshListView.setVisibility(View.VISIBLE);
								actualListView.setVisibility(View.VISIBLE);
								mAdapter = new ThreadMsgAdapter(ThreadMsgActivity.this, mList);
								actualListView.setAdapter(mAdapter);
							} else {
								load_layout.setVisibility(View.VISIBLE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.VISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
								actualListView.setVisibility(View.GONE);
								nonetico.setVisibility(View.GONE);
							}
						} else {
							// Shows the server's msg as a toast, then the no-data icon.
							Toast.makeText(ThreadMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
							load_layout.setVisibility(View.VISIBLE);
							nonetico.setVisibility(View.GONE);
							nodataico.setVisibility(View.VISIBLE);
							loadingbar.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.GONE);
							actualListView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						// Any exception while decoding or parsing shows the no-data icon, the same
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
					// A non-200 status in onSuccess is shown as no data, not as a network error.
					load_layout.setVisibility(View.VISIBLE);
					nodataico.setVisibility(View.VISIBLE);
					loadingbar.setVisibility(View.GONE);
					nonetico.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.GONE);
					actualListView.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// 网络访问失败
				load_layout.setVisibility(View.VISIBLE);
				// The no-network icon appears only when the request itself fails.
				nonetico.setVisibility(View.VISIBLE);
				nodataico.setVisibility(View.GONE);
				loadingbar.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.GONE);
				actualListView.setVisibility(View.GONE);
			}
		});
	}

	// 加载数据的点击监听
	private class ThreadMsgOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name matches the one in onPause so that each start pairs with an end.
		MobclickAgent.onPageStart("ThreadMsgActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ThreadMsgActivity");
		MobclickAgent.onPause(this);
	}
}
