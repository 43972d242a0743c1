/*
 * Shows the user's favorited communities in a grid, loading them from a favorite-list request and
 * handling two gestures on each cell. loadData posts the request and parses each favoriteList
 * entry into a string map in mList, which backs a CommunityAdapter. It switches between a loading
 * bar, a no-data icon, a no-network icon and the grid. Tapping a cell opens
 * SubCommunityInfoActivity with that row's fields, and long-pressing offers deletion, which posts
 * a delete and drops the row on success. Tapping either icon calls loadData again, and
 * onCreateView must bind the views before loadData or the listeners touch them.
 */
package com.cyririo.template.personalfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.SubCommunityInfoActivity;
import com.cyririo.template.adapter.CommunityAdapter;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.OperDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CollectCommunityFragment extends Fragment {
	private RelativeLayout load_layout;
	private LinearLayout loadingbar;
	private ImageView nodataico;
	private ImageView nonetico;
	private GridView community_grid;

	/**
	 * Rows keyed imgurl, title, favid, fid, threads, todayposts, yesterdayposts and gameid. Each
	 * 200 response replaces the list, and the adapter wraps the same list object, so removing a
	 * row and notifying the adapter updates the grid.
	 */
	private List<HashMap<String, String>> mList;
	private CommunityAdapter mAdapter;
	/**
	 * Time of the last grid tap in milliseconds. It starts at 0, so the first tap always passes
	 * the 500 ms check, since the current time is far larger.
	 */
	long last_time;

	/**
	 * Application context from MyApplication, used for toasts and the adapter.
	 */
	private Context context;

	/**
	 * Written only by loadData's callback; the delete callback declares locals with the same
	 * names, so it never touches these fields.
	 */
	private String response;
	private String erron;
	private String msg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = MyApplication.getInstance();
		View view = inflater.inflate(
				R.layout.fragment_collectcommunity_layout, container, false);

		load_layout = (RelativeLayout) view.findViewById(R.id.load_layout);
		loadingbar = (LinearLayout) view.findViewById(R.id.loadingbar);
		nodataico = (ImageView) view.findViewById(R.id.nodataico);
		nonetico = (ImageView) view.findViewById(R.id.nonetico);
		community_grid = (GridView) view.findViewById(R.id.community_grid);

		// Everything starts hidden; loadData, called next, immediately shows the loading bar.
		load_layout.setVisibility(View.GONE);
		loadingbar.setVisibility(View.GONE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		community_grid.setVisibility(View.GONE);
		loadData();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both status icons act as retry buttons that rerun loadData.
		nodataico.setOnClickListener(new CollectOnclickListener());
		nonetico.setOnClickListener(new CollectOnclickListener());

		community_grid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						long now_time = System.currentTimeMillis();
						long d_time = now_time - last_time;
						System.out.println(d_time);
						// Ignore clicks that follow the previous one within 500 ms
						if (d_time < 500) {
							// Ignored taps still reset the timestamp. For example, taps at 1000,
							// 1300 and 1700 ms are 300 and 400 ms apart, so only the first opens
							// the screen.
							last_time = now_time;
						} else {
							last_time = now_time;
							Intent myIntent = new Intent();
							// typeid is always sent empty from this screen; the other extras are
							// copied from the tapped row.
							myIntent.putExtra("typeid", "");
							myIntent.putExtra("fid", mList.get(position).get("fid"));
							myIntent.putExtra("imgurl", mList.get(position).get("imgurl"));
							myIntent.putExtra("title", mList.get(position).get("title"));
							myIntent.putExtra( "todayposts", mList.get(position).get("todayposts"));
							myIntent.putExtra( "yesterdayposts", mList.get(position).get("yesterdayposts"));
							myIntent.putExtra("threads", mList.get(position).get("threads"));
							myIntent.putExtra("gameid", mList.get(position).get("gameid"));
							myIntent.setClass(getActivity(), SubCommunityInfoActivity.class);
							startActivity(myIntent);

						}
					}
				});

		community_grid
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						// The dialog is shown before its listener is set, and dismissing it does
						// nothing.
						final OperDialog mOperDialog = new OperDialog(
								getActivity(), OperDialog.TYPE_DELETE);
						mOperDialog.show();

						mOperDialog
								.setListener(new OperDialog.OperDialogListener() {
									@Override
									public void onDismiss() {

									}

									@Override
									public void onClick(View v) {
										switch (v.getId()) {
										// Only the delete button is handled; any other view id
										// leaves the dialog open.
										case R.id.btn_delete:
											AsyncHttpClient client = new AsyncHttpClient();
											RequestParams params = new RequestParams();
											params.put("token",
													HomeFragmentActivity.token);
											params.put("checkall", "1");
											// The row object is captured now, so the later removal
											// is by object rather than by position. Rows shifting
											// while the request is in flight therefore do not
											// change which row is removed.
											final HashMap<String, String> favorite = mList.get(position);
											params.put("favorite",
													favorite.get( "favid"));

											// Sends the row's favid as favorite, with checkall set
											// to 1 and the shared token.
											client.post( "https://api.bbs.community.example//index.php?m=home&c=favorite&a=favoriteDel",
													params,
													new AsyncHttpResponseHandler() {
														@Override
														public void onSuccess( int statusCode, Header[] headers,
																byte[] responseBody) {
															// A success callback with a status other than 200
															// gets the same failure toast as a transport
															// failure.
															if (statusCode == 200) {
																try {
																	String response = new String(responseBody,
																			"UTF-8");
																	String erron = CommonJsonUtil
																			.getErron(response);
																	String msg = CommonJsonUtil
																			.getMsg(response);
																	// The server's msg is shown whatever erron is; the
																	// row is removed only when erron is "0".
																	Toast.makeText(
																			context,
																			msg,
																			Toast.LENGTH_SHORT)
																			.show();
																	if (erron
																			.equals("0")) {
																		mList.remove(favorite);
																		mAdapter.notifyDataSetChanged();
																	}
																} catch (Exception e) {
																	Toast.makeText(context,
																			"删除失败，请稍后重试",Toast.LENGTH_SHORT).show();
																	e.printStackTrace();
																}

															} else {
																Toast.makeText(
																		context,
																		"删除失败，请稍后重试",
																		Toast.LENGTH_SHORT)
																		.show();
															}

														}

														@Override
														public void onFailure(
																int statusCode,
																Header[] headers,
																byte[] responseBody,
																Throwable error) {
															Toast.makeText(
																	context, "删除失败，请稍后重试",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													});
											// Dismisses the dialog as soon as the request is
											// dispatched, without waiting for the reply.
											mOperDialog.dismiss();
											break;
										}
									}
								});
						// Returning true consumes the long-press, so it is not also handled as a
						// tap.
						return true;
					}
				});

	}

	private class CollectOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			loadData();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume, so analytics time only the visible span.
		MobclickAgent.onPageEnd("CollectCommunityFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CollectCommunityFragment");
	}

	private void loadData() {
		System.out.println("loadData");
		// Shows the loading state and hides the icons and grid until the callback decides.
		load_layout.setVisibility(View.VISIBLE);
		loadingbar.setVisibility(View.VISIBLE);
		nodataico.setVisibility(View.GONE);
		nonetico.setVisibility(View.GONE);
		community_grid.setVisibility(View.GONE);

		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", HomeFragmentActivity.token);
		// page and pagesize are sent empty, and gameid is fixed to "escn".
		map.put("page", "");
		map.put("pagesize", "");
		map.put("gameid", "escn");
		RequestParams params = new RequestParams(map);

		client.post("https://api.bbs.community.example/index.php?m=home&c=favorite&a=favoriteList&type=forum",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						System.out.println("collectcommunity-->" + statusCode);
						if (statusCode == 200) {
							// A new list is created before parsing, so a reload never appends to
							// the old rows.
							mList = new ArrayList<HashMap<String, String>>();
							try {
								response = new String(responseBody, "UTF-8");
								// Strip a leading byte order mark
								if (response.startsWith("\ufeff")) {
									response = response.substring(1);
								}
								System.out.println("response-->" + response);

								// erron "0" means success. Any other value shows the server msg
								// and the no-data icon.
								erron = CommonJsonUtil.getErron(response);
								msg = CommonJsonUtil.getMsg(response);
								if (erron.equals("0")) {
									// Throws if data or favoriteList is missing. The catch below
									// then shows the no-data icon.
									JSONArray  favoriteList = JSONObject.parseObject( response).getJSONObject( "data") .getJSONArray("favoriteList");
									for (int i = 0; i < favoriteList.size(); i++) {
										HashMap<String, String> mMap = new HashMap<String, String>();
										JSONObject jsobj = favoriteList.getJSONObject(i);

										mMap.put("imgurl",jsobj.getString("icon"));
										mMap.put("title", jsobj.getString("forumname"));
										mMap.put("favid", jsobj.getString("favid"));
										mMap.put("fid", jsobj.getString("fid"));
										mMap.put("threads", jsobj.getString("threads"));
										mMap.put("todayposts", jsobj.getString( "todayposts"));
										mMap.put("yesterdayposts", jsobj.getString("yesterdayposts"));
										mMap.put("gameid", jsobj.getString("gameid"));
										
										mList.add(mMap);
									}
									// mList was just created above, so only the size test matters
									// here. An empty favoriteList shows the no-data icon rather
									// than an empty grid.
									if (null == mList || 0 == mList.size()) {
										load_layout
												.setVisibility(View.VISIBLE);
										loadingbar.setVisibility(View.GONE);
										nodataico
												.setVisibility(View.VISIBLE);
										community_grid
												.setVisibility(View.GONE);
										nonetico.setVisibility(View.GONE);
									} else {

										load_layout.setVisibility(View.GONE);
										loadingbar.setVisibility(View.GONE);
										nodataico.setVisibility(View.GONE);
										nonetico.setVisibility(View.GONE);
										community_grid
												.setVisibility(View.VISIBLE);

										// A fresh adapter is built on every load, so the click
										// handlers and the grid read the same mList.
										mAdapter = new CommunityAdapter( context, mList);
										community_grid.setAdapter(mAdapter);

									}
								} else {
									Toast.makeText(context, msg,
											Toast.LENGTH_SHORT).show();
									load_layout.setVisibility(View.VISIBLE);
									nonetico.setVisibility(View.GONE);
									nodataico.setVisibility(View.VISIBLE);
									loadingbar.setVisibility(View.GONE);
									community_grid.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								load_layout.setVisibility(View.VISIBLE);
								nonetico.setVisibility(View.GONE);
								nodataico.setVisibility(View.VISIBLE);
								loadingbar.setVisibility(View.GONE);
								community_grid.setVisibility(View.GONE);
								e.printStackTrace();
							}
						} else {
							// A non-200 status in onSuccess is shown as no data.
							load_layout.setVisibility(View.VISIBLE);
							nodataico.setVisibility(View.VISIBLE);
							loadingbar.setVisibility(View.GONE);
							nonetico.setVisibility(View.GONE);
							community_grid.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Only a transport failure shows the no-network icon; tapping it retries
						// through CollectOnclickListener.
						load_layout.setVisibility(View.VISIBLE);
						nonetico.setVisibility(View.VISIBLE);
						nodataico.setVisibility(View.GONE);
						loadingbar.setVisibility(View.GONE);
						community_grid.setVisibility(View.GONE);
					}
				});

	}

}
