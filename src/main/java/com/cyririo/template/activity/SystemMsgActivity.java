/*
 * Shows the first page of messages requested from the server with filter announcepm, and opens a
 * tapped one in SystemMsgInfoActivity. onCreate wires the views, hides them all and calls
 * loadData. loadData shows the loading bar and posts the request. Its handler fills mList, builds
 * a SystemMsgAdapter and switches the screen to one of three states: the list, a no-data icon or a
 * no-network icon. Both icons call loadData again, and with pull-to-refresh disabled that is the
 * only way to reload.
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
import com.cyririo.template.adapter.SystemMsgAdapter;
import com.cyririo.template.utils.CommonJsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SystemMsgActivity extends BaseActivity {

	private FrameLayout head_back_btn;
	private TextView head_title;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private ImageView nodataico;
	private ImageView nonetico;
	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	/**
	 * Rows from the last 200 response, one map per message with keys id, author, authorid,
	 * authoravatar, message and dateline; a new list replaces it on every 200 response.
	 */
	private List<HashMap<String, String>> mList;
	private String response;
	private String erron;
	private String msg;
	private SystemMsgAdapter mAdapter;
	/**
	 * Time in milliseconds of the last item tap, accepted or not; it starts at 0, so the first tap
	 * is always far outside the 500 ms window.
	 */
	private long last_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the shared static pmInt in HomeFragmentActivity to 0 as soon as this screen is
		// created.
		HomeFragmentActivity.pmInt = 0;
		setContentView(R.layout.activity_systemmsg_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("系统消息");
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemMsgActivity.this.finish();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();

		load_layout = (RelativeLayout) findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) findViewById(R.id.loadingbar);
		nodataico = (ImageView) findViewById(R.id.nodataico);
		nonetico = (ImageView) findViewById(R.id.nonetico);

		// Every state view starts hidden, and loadData then switches straight to the loading bar.
		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);
		// Pull gestures are turned off, so the list never starts a refresh itself.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		loadData();

		// Both icons share one listener, so tapping either of them repeats the whole request.
		nodataico.setOnClickListener(new SystemMsgOnclickListener());
		nonetico.setOnClickListener(new SystemMsgOnclickListener());

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long current_time = System.currentTimeMillis();
				long d_time = current_time - SystemMsgActivity.this.last_time;
				System.out.println(d_time);
				// Taps under 500 ms after the previous one are dropped but still move last_time
				// forward. For taps at 1000, 1300 and 1900 ms, the first opens, 1300 gives 300 and
				// is dropped, and 1900 gives 600 and opens.
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;

					Intent intent = new Intent();
					// The list position is one ahead of the mList index, so position 3 reads entry
					// 2.
					intent.putExtra("authoravatar", mList.get(position - 1).get("authoravatar"));
					intent.putExtra("author", mList.get(position - 1).get("author"));
					intent.putExtra("message", mList.get(position - 1).get("message"));
					intent.putExtra("dateline", mList.get(position - 1).get("dateline"));
					intent.setClass(SystemMsgActivity.this, SystemMsgInfoActivity.class);
					SystemMsgActivity.this.startActivity(intent);
				}

			}

		});
	}

	/**
	 * Puts the screen in the loading state and posts one request, whose handler picks the state
	 * that follows.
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
		// The token is read from the static field on HomeFragmentActivity, and only page 1 is ever
		// requested.
		map.put("token", HomeFragmentActivity.token);
		map.put("page", "1");
		map.put("filter", "announcepm");
		map.put("gameid", "escn");
		RequestParams params = new RequestParams(map);

		// The handler changes views directly, relying on AsyncHttpClient to deliver callbacks on
		// the thread that started the request, here the main thread.
		httpClient.post("https://api.forum.example/index.php?m=user&c=userMsg&a=pm", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("collectcommunity-->" + statusCode);
				if (statusCode == 200) {
					mList = new ArrayList<HashMap<String, String>>();
					try {
						response = new String(responseBody, "UTF-8");
						// A leading byte order mark (U+FEFF) is removed so that the text begins
						// with the JSON.
						if (response.startsWith("\uFEFF")) {
							response = response.substring(1);
						}

						System.out.println("response-->" + response);
						erron = CommonJsonUtil.getErron(response);
						msg = CommonJsonUtil.getMsg(response);
						// Parsing happens before erron is tested, so a body fastjson cannot parse
						// ends in the catch block.
						JSONObject jb = JSONObject.parseObject(response);
						JSONArray favoriteList = jb.getJSONArray("data");
						// An erron of "0" marks success; any other code shows the server's msg as
						// a toast.
						if (erron.equals("0")) {
							for (int i = 0; i < favoriteList.size(); i++) {
								HashMap<String, String> dataMap = new HashMap<String, String>();
								JSONObject favorite = favoriteList.getJSONObject(i);
								dataMap.put("id", favorite.getString("id"));
								// The message field holds author and text joined by "&nbsp; ".
								// "Ann&nbsp; hi" gives author "Ann" and message "hi", and any
								// parts after the second are dropped. A message without the
								// separator makes strm[1] throw, and the catch below shows the
								// no-data icon.
								String strm[] = favorite.getString("message").split("&nbsp; ");
								dataMap.put("author", strm[0]);
								dataMap.put("authorid", favorite.getString("authorid"));
								dataMap.put("authoravatar", favorite.getString("authoravatar"));
								dataMap.put("message", strm[1]);
								dataMap.put("dateline", favorite.getString("dateline"));
								mList.add(dataMap);
							}
							// mList is never null here, so this test only separates an empty data
							// array, shown with the no-data icon, from a filled one.
							if (mList != null && mList.size() != 0) {
								load_layout.setVisibility(View.GONE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.GONE);
								nonetico.setVisibility(View.GONE);
								mPullRefreshListView.setVisibility(View.VISIBLE);
								actualListView.setVisibility(View.VISIBLE);
								// A new adapter is built on each successful load instead of
								// updating the old one.
								mAdapter = new SystemMsgAdapter(SystemMsgActivity.this, mList);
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
							Toast.makeText(SystemMsgActivity.this, msg, Toast.LENGTH_SHORT).show();
							load_layout.setVisibility(View.VISIBLE);
							nonetico.setVisibility(View.GONE);
							nodataico.setVisibility(View.VISIBLE);
							loadingbar.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.GONE);
							actualListView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						// An exception from decoding, parsing or building rows shows the same
						// no-data icon as an empty result.
						load_layout.setVisibility(View.VISIBLE);
						nonetico.setVisibility(View.GONE);
						nodataico.setVisibility(View.VISIBLE);
						loadingbar.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.GONE);
						actualListView.setVisibility(View.GONE);
						e.printStackTrace();
					}

				} else {
					// A status other than 200 that reaches onSuccess is treated like an empty
					// result, not as a network failure.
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
				// Only this path shows the no-network icon.
				nonetico.setVisibility(View.VISIBLE);
				nodataico.setVisibility(View.GONE);
				loadingbar.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.GONE);
				actualListView.setVisibility(View.GONE);
			}
		});
	}

	// 加载数据的点击监听
	private class SystemMsgOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			loadData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same page name as onPause so that the start and end calls pair up.
		MobclickAgent.onPageStart("SystemMsgActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SystemMsgActivity");
		MobclickAgent.onPause(this);
	}
}
