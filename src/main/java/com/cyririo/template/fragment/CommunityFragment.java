/*
 * Shows the forum's sections as a tappable grid, filled from a JSON forum-list response that is
 * cached in a local file. onCreateView hides every view, onActivityCreated wires the listeners and
 * calls loadData, which renders the cached copy when one exists and then, if the network is up,
 * fetches a fresh copy. With no cache it fetches with a loading bar. refreshData serves
 * pull-to-refresh. All three paths flatten data.forumlist[].childrens[] into string maps, write
 * the shared fields response, erron, msg, dataMap and mList, and save a raw response to the cache
 * only when it yields at least one cell.
 */
package com.cyririo.template.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.SubCommunityInfoActivity;
import com.cyririo.template.adapter.CommunityAdapter;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Each state (loading, grid, no-data, no-network) is set by toggling the same six views; the grid
 * and its pull-to-refresh wrapper are always shown or hidden together.
 */
public class CommunityFragment extends Fragment {

	/**
	 * The application instance, not the activity; it backs the adapter, toasts and date
	 * formatting, while starting the detail screen uses getActivity().
	 */
	private Context context;
	private FrameLayout head_back_btn;
	private TextView head_title;
	/**
	 * Overwritten by whichever parse runs last, cached or network, so these hold no per-request
	 * meaning once a later callback has run.
	 */
	private String erron, msg, response;
	/**
	 * Its order is the grid order, because every adapter is built from this same list; the click
	 * handler reads the tapped cell by position from it.
	 */
	private List<HashMap<String, String>> mList;
	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	private ImageView nodataico, nonetico;
	private GridView community_grid;
	private PullToRefreshGridView pullToRefreshGridView;
	private CommunityAdapter mAdapter;
	/**
	 * Time of the last grid tap, in milliseconds; it starts at 0, so the first tap always passes
	 * the 500 ms check.
	 */
	long last_time;
	/**
	 * Directory on external storage that holds the cache file named "community_data".
	 */
	private String localFile = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/MoeGr_Escn/temp_data/";
	/**
	 * Reassigned to a fresh map for every child before it is filled, so each list entry is a
	 * separate map.
	 */
	private HashMap<String, String> dataMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taken here because onActivityCreated and the HTTP callbacks use it after the view
		// exists.
		context = MyApplication.getInstance();
		View view = inflater
				.inflate(R.layout.community_layout, container, false);
		head_title = (TextView) view.findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);// 设置字体
		head_back_btn = (FrameLayout) view.findViewById(R.id.head_back_btn);
		load_layout = (RelativeLayout) view.findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) view.findViewById(R.id.loadingbar);
		nodataico = (ImageView) view.findViewById(R.id.nodataico);
		nonetico = (ImageView) view.findViewById(R.id.nonetico);
		// The inner GridView comes from getRefreshableView and carries the adapter and click
		// listener; the wrapper supplies the pull gesture.
		pullToRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.community_grid);
		community_grid = pullToRefreshGridView.getRefreshableView();
		// Nothing is visible until loadData picks a state, which avoids a flash of the wrong icon.
		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		community_grid.setVisibility(View.GONE);
		pullToRefreshGridView.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fixed header title; the back button is hidden because this screen is not reached by a
		// back-stack push.
		head_title.setText("游戏");// 标题
		head_back_btn.setVisibility(View.GONE);
		// On the cache path this fills the grid synchronously, before the listeners below are
		// attached; the background fetch it may start finishes later.
		loadData();
		// The two true flags apply the font to both the header and the footer loading layouts.
		pullToRefreshGridView.getLoadingLayoutProxy(true, true).setTextTypeface(
				Typeface.MONOSPACE);
		// 为列表设置刷新事件监听器
		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						// The label is the timelabel resource followed by the current date and
						// time in abbreviated form, shown under the pull indicator.
						String label = getResources().getString(
								R.string.timelabel)
								+ DateUtils.formatDateTime(context, System
										.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						// 更新显示的label
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Goes straight to the network; unlike loadData it never reads the cache.
						refreshData();
					}
				});

		community_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap within 500 ms of the previous one is ignored but still moves last_time, so
				// a burst keeps being ignored. Example: taps at 1000, 1300 and 1900 ms give gaps
				// of 300, which is ignored, and 600, which opens the screen.
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					Intent intent = new Intent();
					// typeid is always empty here; the other extras are copied from the tapped
					// map. A key the JSON lacked is passed on as whatever getString stored.
					intent.putExtra("typeid", "");
					intent.putExtra("fid", mList.get(arg2).get("fid"));
					intent.putExtra("imgurl", mList.get(arg2).get("imgurl"));
					intent.putExtra("title", mList.get(arg2).get("title"));
					intent.putExtra("todayposts",
							mList.get(arg2).get("todayposts"));
					intent.putExtra("yesterdayposts",
							mList.get(arg2).get("yesterdayposts"));
					intent.putExtra("threads", mList.get(arg2).get("threads"));
					intent.putExtra("gameid", mList.get(arg2).get("gameid"));
					intent.setClass(getActivity(), SubCommunityInfoActivity.class);
					startActivity(intent);
				}

			}
		});

		// Both icons work as retry; loadData checks the cache first, so a retry after a save
		// renders the cache rather than waiting on the network.
		nodataico.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		nonetico.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});

	}

	/**
	 * Picks between two flows: cache absent, so fetch with a loading bar and full error states; or
	 * cache present, so render it at once and refresh quietly in the background.
	 */
	private void loadData() {
		// A null result is taken to mean no cache file; any other string, even one that fails to
		// parse, takes the cache branch.
		String fileStr = CommonUtils.readFile(localFile,
				"community_data");
		// First load with no cache; the loading bar stays up until a callback replaces it.
		if (fileStr == null) {
			load_layout.setVisibility(View.VISIBLE);
			loadingbar.setVisibility(View.VISIBLE);
			nodataico.setVisibility(View.GONE);
			nonetico.setVisibility(View.GONE);
			community_grid.setVisibility(View.GONE);
			pullToRefreshGridView.setVisibility(View.GONE);
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// The same token and gameid are sent by all three requests in this class.
			params.put("token", "");
			params.put("gameid", "main");
			httpClient.post("http://api.bbs.example/index.php?m=forum&c=forumList&a=forumListTree",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] binaryData) {
							System.out.println("onSuccess-->" + statusCode);
							// The list is built aside and becomes mList only when the grid shows it.
							List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							// Any other status that still reaches onSuccess falls to the no-data
							// icon below.
							if (statusCode == 200) {
								try {
									response = new String(binaryData, "UTF-8");
									// Strips a leading byte order mark so the text starts at the
									// JSON object and the parse does not fail.
									if (response.startsWith("\ufeff")) {
										response = response.substring(1);
									}
									System.out.println("response-->" + response);
									// An erron of "0" is the success case; any other value shows
									// the server's msg in a toast.
									erron = CommonJsonUtil.getErron(response);
									msg = CommonJsonUtil.getMsg(response);
									JSONObject jb = JSONObject
											.parseObject(response);
									if (erron.equals("0")) {
										// The top-level groups are not shown; only their children
										// become cells. Example: groups holding 3 and 2 children
										// give 5 cells, in group order and then child order.
										JSONArray forumlist = ((JSONObject) jb
												.get("data")).getJSONArray("forumlist");
										System.out.println(forumlist.toString());
										for (int i = 0; i < forumlist.size(); i++) {
											JSONArray childrens = forumlist.getJSONObject(i).getJSONArray("childrens");
											System.out.println(childrens.toString());
											for (int j = 0; j < childrens.size(); j++) {
												dataMap = new HashMap<String, String>();
												dataMap.put(
														"fid",
														childrens
																.getJSONObject(j)
																.getString("fid"));
												dataMap.put(
														"fup",
														childrens
																.getJSONObject(j)
																.getString("fup"));
												dataMap.put(
														"type",
														childrens
																.getJSONObject(j)
																.getString("type"));
												dataMap.put(
														"title",
														childrens
																.getJSONObject(j)
																.getString("title"));
												dataMap.put(
														"todayposts",
														childrens.getJSONObject(
																j).getString(
																"todayposts"));
												dataMap.put(
														"threads",
														childrens.getJSONObject(
																j).getString(
																"threads"));
												dataMap.put(
														"yesterdayposts",
														childrens.getJSONObject(
																j).getString(
																"yesterdayposts"));
												dataMap.put(
														"urls",
														childrens.getJSONObject(
																j).getString(
																"urls"));
												dataMap.put(
														"imgurl",
														childrens.getJSONObject(
																j).getString(
																"imgurl"));
												dataMap.put(
														"hasimg",
														childrens.getJSONObject(
																j).getString(
																"hasimg"));
												dataMap.put(
														"gameid",
														childrens.getJSONObject(
																j).getString(
																"gameid"));
												list.add(dataMap);
											}

										}

										// A successful but empty response shows the no-data icon
										// instead of an empty grid.
										if (list.size() != 0) {
											mList = list;
											load_layout
													.setVisibility(View.GONE);
											loadingbar
													.setVisibility(View.GONE);
											nodataico
													.setVisibility(View.GONE);
											nonetico
													.setVisibility(View.GONE);
											community_grid
													.setVisibility(View.VISIBLE);
											pullToRefreshGridView
													.setVisibility(View.VISIBLE);
											mAdapter = new CommunityAdapter(
													context, mList);
											community_grid.setAdapter(mAdapter);
											// Saved only after a parse that yielded cells, so a
											// later cache read has at least produced a grid once.
											CommonUtils
													.saveData(
															localFile,
															"community_data",
															response);
										} else {
											load_layout
													.setVisibility(View.VISIBLE);
											loadingbar
													.setVisibility(View.GONE);
											nodataico
													.setVisibility(View.VISIBLE);
											community_grid
													.setVisibility(View.GONE);
											nonetico
													.setVisibility(View.GONE);
											pullToRefreshGridView
													.setVisibility(View.GONE);
										}
									} else {
										// Server-reported error: toast its message and show the
										// no-data icon, which lets the user retry.
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
										load_layout
												.setVisibility(View.VISIBLE);
										nonetico.setVisibility(View.GONE);
										nodataico
												.setVisibility(View.VISIBLE);
										loadingbar.setVisibility(View.GONE);
										community_grid.setVisibility(View.GONE);
										pullToRefreshGridView
												.setVisibility(View.GONE);
									}
								} catch (Exception e) {
									load_layout.setVisibility(View.VISIBLE);
									nonetico.setVisibility(View.GONE);
									nodataico.setVisibility(View.VISIBLE);
									loadingbar.setVisibility(View.GONE);
									pullToRefreshGridView
											.setVisibility(View.GONE);
									community_grid.setVisibility(View.GONE);
									e.printStackTrace();
								}
							} else {
								load_layout.setVisibility(View.VISIBLE);
								nodataico.setVisibility(View.VISIBLE);
								loadingbar.setVisibility(View.GONE);
								nonetico.setVisibility(View.GONE);
								community_grid.setVisibility(View.GONE);
								pullToRefreshGridView.setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] binaryData, Throwable error) {
							// Transport failure is the only case that shows the no-network icon;
							// every other problem shows the no-data icon.
							load_layout.setVisibility(View.VISIBLE);
							nonetico.setVisibility(View.VISIBLE);
							nodataico.setVisibility(View.GONE);
							loadingbar.setVisibility(View.GONE);
							pullToRefreshGridView.setVisibility(View.GONE);
							community_grid.setVisibility(View.GONE);
						}
					});
		} else {
			// These settings are overwritten before the method returns, because the cached parse
			// below runs synchronously.
			load_layout.setVisibility(View.VISIBLE);
			loadingbar.setVisibility(View.VISIBLE);
			nodataico.setVisibility(View.GONE);
			nonetico.setVisibility(View.GONE);
			community_grid.setVisibility(View.GONE);
			pullToRefreshGridView.setVisibility(View.GONE);
			try {
				// The cached text goes through the same byte-order-mark and erron checks as a
				// network response.
				response = fileStr;
				if (response.startsWith("\ufeff")) {
					response = response.substring(1);
				}
				System.out.println("response-->" + response);
				erron = CommonJsonUtil.getErron(response);
				msg = CommonJsonUtil.getMsg(response);
				JSONObject jb = JSONObject
						.parseObject(response);
				if (erron.equals("0")) {
					// Unlike the network paths, mList is filled in place here, so it is already
					// replaced even if the loop throws partway.
					mList = new ArrayList<HashMap<String, String>>();
					JSONArray forumlist = ((JSONObject) jb
							.get("data")).getJSONArray("forumlist");
					System.out.println(forumlist.toString());
					for (int i = 0; i < forumlist.size(); i++) {
						JSONArray childrens = forumlist.getJSONObject(i)
								.getJSONArray("childrens");
						System.out.println(childrens.toString());
						for (int j = 0; j < childrens.size(); j++) {
							dataMap = new HashMap<String, String>();
							dataMap.put("fid",
									childrens.getJSONObject(j).getString(
											"fid"));
							dataMap.put("fup",
									childrens.getJSONObject(j).getString(
											"fup"));
							dataMap.put("type",
									childrens.getJSONObject(j).getString(
											"type"));
							dataMap.put("title",
									childrens.getJSONObject(j).getString(
											"title"));
							dataMap.put("todayposts", childrens
									.getJSONObject(j)
									.getString("todayposts"));
							dataMap.put("threads", childrens
									.getJSONObject(j).getString(
											"threads"));
							dataMap.put("yesterdayposts", childrens
									.getJSONObject(j).getString(
											"yesterdayposts"));
							dataMap.put("urls",
									childrens.getJSONObject(j).getString(
											"urls"));
							dataMap.put("imgurl",
									childrens.getJSONObject(j).getString(
											"imgurl"));
							dataMap.put("hasimg",
									childrens.getJSONObject(j).getString(
											"hasimg"));
							dataMap.put("gameid",
									childrens.getJSONObject(j).getString(
											"gameid"));
							mList.add(dataMap);
						}

					}

					if (mList != null && mList.size() != 0) {
						load_layout.setVisibility(View.GONE);
						loadingbar.setVisibility(View.GONE);
						nodataico.setVisibility(View.GONE);
						nonetico.setVisibility(View.GONE);
						community_grid.setVisibility(View.VISIBLE);
						pullToRefreshGridView
								.setVisibility(View.VISIBLE);
						mAdapter = new CommunityAdapter(
								context, mList);
						community_grid.setAdapter(mAdapter);
					} else {
						load_layout.setVisibility(View.VISIBLE);
						loadingbar.setVisibility(View.GONE);
						nodataico.setVisibility(View.VISIBLE);
						community_grid.setVisibility(View.GONE);
						nonetico.setVisibility(View.GONE);
						pullToRefreshGridView.setVisibility(View.GONE);
					}
				} else {
					// A cache whose stored erron is not "0" still ends in the no-data state; the
					// background fetch below can recover it.
					Toast.makeText(context, msg, Toast.LENGTH_SHORT)
							.show();
					load_layout.setVisibility(View.VISIBLE);
					nonetico.setVisibility(View.GONE);
					nodataico.setVisibility(View.VISIBLE);
					loadingbar.setVisibility(View.GONE);
					community_grid.setVisibility(View.GONE);
					pullToRefreshGridView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				load_layout.setVisibility(View.VISIBLE);
				nonetico.setVisibility(View.GONE);
				nodataico.setVisibility(View.VISIBLE);
				loadingbar.setVisibility(View.GONE);
				pullToRefreshGridView.setVisibility(View.GONE);
				community_grid.setVisibility(View.GONE);
				e.printStackTrace();
			}
			// The background refresh runs only with a connection; if offline, the cached grid or
			// error state stays as set above.
			if(NetUtils.isNetworkConnected(context)){
				System.out.println("connect yes");
				AsyncHttpClient httpClient = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("token", "");
				params.put("gameid", "main");
				httpClient.post("http://api.bbs.example/index.php?m=forum&c=forumList&a=forumListTree",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] binaryData) {
								System.out.println("onSuccess-->" + statusCode);
								// Built apart from mList so the grid on screen keeps the cached
								// data unless this response yields cells.
								List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
								if (statusCode == 200) {
									try {
										response = new String(binaryData, "UTF-8");
										if (response.startsWith("\ufeff")) {
											response = response.substring(1);
										}
										System.out.println("response-->" + response);
										erron = CommonJsonUtil.getErron(response);
										msg = CommonJsonUtil.getMsg(response);
										JSONObject jb = JSONObject
												.parseObject(response);
										// A non-zero erron is ignored here without a toast,
										// keeping whatever the cache produced.
										if (erron.equals("0")) {
											JSONArray forumlist = ((JSONObject) jb
													.get("data")).getJSONArray("forumlist");
											System.out.println(forumlist.toString());
											for (int i = 0; i < forumlist.size(); i++) {
												JSONArray childrens = forumlist.getJSONObject(i).getJSONArray("childrens");
												System.out.println(childrens.toString());
												for (int j = 0; j < childrens.size(); j++) {
													dataMap = new HashMap<String, String>();
													dataMap.put(
															"fid",
															childrens
																	.getJSONObject(j)
																	.getString("fid"));
													dataMap.put(
															"fup",
															childrens
																	.getJSONObject(j)
																	.getString("fup"));
													dataMap.put(
															"type",
															childrens
																	.getJSONObject(j)
																	.getString("type"));
													dataMap.put(
															"title",
															childrens
																	.getJSONObject(j)
																	.getString("title"));
													dataMap.put(
															"todayposts",
															childrens.getJSONObject(
																	j).getString(
																	"todayposts"));
													dataMap.put(
															"threads",
															childrens.getJSONObject(
																	j).getString(
																	"threads"));
													dataMap.put(
															"yesterdayposts",
															childrens.getJSONObject(
																	j).getString(
																	"yesterdayposts"));
													dataMap.put(
															"urls",
															childrens.getJSONObject(
																	j).getString(
																	"urls"));
													dataMap.put(
															"imgurl",
															childrens.getJSONObject(
																	j).getString(
																	"imgurl"));
													dataMap.put(
															"hasimg",
															childrens.getJSONObject(
																	j).getString(
																	"hasimg"));
													dataMap.put(
															"gameid",
															childrens.getJSONObject(
																	j).getString(
																	"gameid"));
													list.add(dataMap);
												}

											}

											// The grid replaces the no-data icon that a cache which
											// failed to parse left shown.
											if (list.size() != 0) {
												mList = list;
												// The loading bar and no-network icon need no
												// change, since every outcome of the cache branch
												// has already hidden both.
												load_layout
														.setVisibility(View.GONE);
												nodataico
														.setVisibility(View.GONE);
												community_grid
														.setVisibility(View.VISIBLE);
												pullToRefreshGridView
														.setVisibility(View.VISIBLE);
												mAdapter = new CommunityAdapter(
														context, mList);
												community_grid.setAdapter(mAdapter);
												// Overwrites the cache with the newer response.
												CommonUtils
														.saveData(
																localFile,
																"community_data",
																response);
											}
										} 
									} catch (Exception e) {
										e.printStackTrace();
									}
								} 
								// Runs on every onSuccess outcome, so the pull indicator never
								// stays spinning; empty, erroneous or unparseable responses leave
								// the grid as it was.
								pullToRefreshGridView.onRefreshComplete();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] binaryData, Throwable error) {
								// Network failure keeps the cached view and only ends the
								// indicator.
								pullToRefreshGridView.onRefreshComplete();
							}
						});
			}
		}
	}

	/**
	 * Pull-to-refresh can only start while the grid wrapper is visible, so this swaps the adapter
	 * and saves the cache but never changes view visibility. On any failure the old grid stays.
	 */
	private void refreshData() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", "");
		params.put("gameid", "main");
		httpClient.post("http://api.bbs.example/index.php?m=forum&c=forumList&a=forumListTree",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						System.out.println("onSuccess-->" + statusCode);
						List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						if (statusCode == 200) {
							try {
								response = new String(binaryData, "UTF-8");
								if (response.startsWith("\ufeff")) {
									response = response.substring(1);
								}
								System.out.println("response-->" + response);
								erron = CommonJsonUtil.getErron(response);
								msg = CommonJsonUtil.getMsg(response);
								JSONObject jb = JSONObject
										.parseObject(response);
								if (erron.equals("0")) {
									JSONArray forumlist = ((JSONObject) jb
											.get("data")).getJSONArray("forumlist");
									System.out.println(forumlist.toString());
									for (int i = 0; i < forumlist.size(); i++) {
										JSONArray childrens = forumlist.getJSONObject(i).getJSONArray("childrens");
										System.out.println(childrens.toString());
										for (int j = 0; j < childrens.size(); j++) {
											dataMap = new HashMap<String, String>();
											dataMap.put(
													"fid",
													childrens
															.getJSONObject(j)
															.getString("fid"));
											dataMap.put(
													"fup",
													childrens
															.getJSONObject(j)
															.getString("fup"));
											dataMap.put(
													"type",
													childrens
															.getJSONObject(j)
															.getString("type"));
											dataMap.put(
													"title",
													childrens
															.getJSONObject(j)
															.getString("title"));
											dataMap.put(
													"todayposts",
													childrens.getJSONObject(
															j).getString(
															"todayposts"));
											dataMap.put(
													"threads",
													childrens.getJSONObject(
															j).getString(
															"threads"));
											dataMap.put(
													"yesterdayposts",
													childrens.getJSONObject(
															j).getString(
															"yesterdayposts"));
											dataMap.put(
													"urls",
													childrens.getJSONObject(
															j).getString(
															"urls"));
											dataMap.put(
													"imgurl",
													childrens.getJSONObject(
															j).getString(
															"imgurl"));
											dataMap.put(
													"hasimg",
													childrens.getJSONObject(
															j).getString(
															"hasimg"));
											dataMap.put(
													"gameid",
													childrens.getJSONObject(
															j).getString(
															"gameid"));
											list.add(dataMap);
										}

									}

									if (list.size() != 0) {
										mList = list;
										mAdapter = new CommunityAdapter(
												context, mList);
										community_grid.setAdapter(mAdapter);
										CommonUtils
												.saveData(
														localFile,
														"community_data",
														response);
									} 
								} else {
									// Only this refresh path toasts a server error; the background
									// fetch in loadData stays silent.
									Toast.makeText(context, msg,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
						// Reached after every onSuccess outcome, including non-200 statuses and
						// parse exceptions, so the refresh gesture always completes.
						pullToRefreshGridView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						// A network failure keeps the current grid and just stops the indicator.
						pullToRefreshGridView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing starts here and ends in onPause under the same page name; the two
		// calls must stay paired.
		MobclickAgent.onPageStart("CommunityFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommunityFragment");
	}

}
