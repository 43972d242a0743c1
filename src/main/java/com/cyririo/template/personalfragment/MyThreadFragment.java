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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyThreadFragment extends Fragment {

    private Context context;
	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private List<HashMap<String, String>> mList;
	private String response;
	private String erron;
	private String msg;

	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	private ImageView nodataico, nonetico;
	private MyThreadAdapter mAdapter;
    long last_time;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        context = MyApplication.getInstance();
		View view = inflater.inflate(R.layout.fragment_mythread_layout,
				container, false);

		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		actualListView = mPullRefreshListView.getRefreshableView();
		load_layout = (RelativeLayout) view.findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) view.findViewById(R.id.loadingbar);
		nodataico = (ImageView) view.findViewById(R.id.nodataico);
		nonetico = (ImageView) view.findViewById(R.id.nonetico);

		mPullRefreshListView.setVisibility(View.GONE);
		actualListView.setVisibility(View.GONE);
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
		nodataico.setOnClickListener(new MyThreadOnclickListener());
		nonetico.setOnClickListener(new MyThreadOnclickListener());
        actualListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        long current_time = System.currentTimeMillis();
                        long d_time = current_time - last_time;
                        System.out.println(d_time);
                        if (d_time < 500) {
                            last_time = current_time;
                        } else {
                            last_time = current_time;
                            Intent intent = new Intent();
                            if (mList.get(position - 1).get("forumname").equals("")) {
                                intent.putExtra("title", "我的帖子");
                            } else {
                                intent.putExtra("title", (mList.get(position - 1))
                                        .get("forumname"));
                            }
                            intent.putExtra("tid", (mList.get(position - 1))
                                    .get("tid"));
                            intent.setClass(context,
                                    FornumActivity.class);
                            startActivity(intent);
                        }
                    }

                });

	}

	/**
	 * 向服务器请求我的帖子数据
	 * 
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
		map.put("page", "");
		map.put("gameid", "escn");
		RequestParams params = new RequestParams(map);
		String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumMyThread&a=myThread";
		httpClient.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("collectcommunity-->" + statusCode);
				if (statusCode == 200) {
					mList = new ArrayList<HashMap<String, String>>();
					try {
						response = new String(responseBody, "UTF-8");
						if (response.startsWith("\ufeff")) {
							response = response.substring(1);
						}
						System.out.println("response-->" + response);
						erron = CommonJsonUtil.getErron(response);
						msg = CommonJsonUtil.getMsg(response);
						JSONArray threadList = JSONObject.parseObject(
								response).getJSONArray("data");

						if (erron.equals("0")) {
							for (int i = 0; i < threadList.size(); i++) {
								HashMap<String, String> dataMap = new HashMap<String, String>();
								JSONObject thread = threadList
										.getJSONObject(i);
								dataMap.put("tid", thread.getString("tid"));
								dataMap.put("fid", thread.getString("fid"));
								dataMap.put("author",
										thread.getString("author"));
								dataMap.put("dateline",
										thread.getString("dateline"));
								dataMap.put("views",
										thread.getString("views"));
								dataMap.put("replies",
										thread.getString("replies"));
								dataMap.put("subject",
										thread.getString("subject"));
								dataMap.put("forumname",
										thread.getString("forumname"));
								mList.add(dataMap);
							}
							if (mList == null || mList.size() == 0) {
								load_layout.setVisibility(View.VISIBLE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.VISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
								actualListView.setVisibility(View.GONE);
								nonetico.setVisibility(View.GONE);
								
							} else {
								load_layout.setVisibility(View.GONE);
								loadingbar.setVisibility(View.GONE);
								nodataico.setVisibility(View.GONE);
								nonetico.setVisibility(View.GONE);
								mPullRefreshListView.setVisibility(View.VISIBLE);
								actualListView.setVisibility(View.VISIBLE);
								mAdapter = new MyThreadAdapter(
										context, mList);
								actualListView.setAdapter(mAdapter);

							}
						} else {
							Toast.makeText(context, msg,Toast.LENGTH_SHORT)
									.show();
							load_layout.setVisibility(View.VISIBLE);
							nonetico.setVisibility(View.GONE);
							nodataico.setVisibility(View.VISIBLE);
							loadingbar.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.GONE);
							actualListView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						load_layout.setVisibility(View.VISIBLE);
						nonetico.setVisibility(View.GONE);
						nodataico.setVisibility(View.VISIBLE);
						loadingbar.setVisibility(View.GONE);
						mPullRefreshListView.setVisibility(View.GONE);
						actualListView.setVisibility(View.GONE);
						e.printStackTrace();
					}
				} else {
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
				load_layout.setVisibility(View.VISIBLE);
				nonetico.setVisibility(View.VISIBLE);
				nodataico.setVisibility(View.GONE);
				loadingbar.setVisibility(View.GONE);
				mPullRefreshListView.setVisibility(View.GONE);
				actualListView.setVisibility(View.GONE);
			}
		});
	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyThreadFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyThreadFragment");
    }

    private class MyThreadOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            loadData();  //点击提示图标再次加载数据
        }
    }
}
