/*
 * Runs a forum keyword search and lists the hits in a paged list; tapping a row opens a post
 * screen. Pressing the search button posts the typed words with the session token and page 1. The
 * reply replaces the list, and the total page count and the words are recorded in keyword.
 * Reaching the last row then calls loadMoreData, which fetches the following page for the same
 * keyword and appends it. page, totalpage and loadsuccess are the state the two requests share,
 * and the footer row stays in the list only while more pages remain.
 */
package com.cyririo.template.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cyririo.template.adapter.NewCommunityInfoAdapter;
import com.cyririo.template.modules.CommunityInfoBean;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchAllActivity extends BaseActivity {

	private FrameLayout head_back_btn;
	private TextView head_title;

	private EditText search_view;
	private FrameLayout search_btn;
	private TextView search_text;
	private ImageView ico_clear;
	private PullToRefreshListView all_list;
	private ListView main_list;
	private LinearLayout list_layout;
	/**
	 * Load-more row inflated once in onCreate, then removed from and added back to main_list as
	 * pages run out or remain.
	 */
	private View footerview;

	/**
	 * searchList holds only the entries of the latest reply, while searchnewList is the list bound
	 * to the adapter: a new search sets it to the first page's list and each later page grows it.
	 */
	private List<CommunityInfoBean> searchList;
	private List<CommunityInfoBean> searchnewList;

	private NewCommunityInfoAdapter mAdapter;

	private UProgressDialog progressDialog;
	/**
	 * page is the last page shown. It is raised before a load-more request and lowered when that
	 * request fails, so a retry asks for the same page; totalpage comes from the reply's totalPage
	 * field.
	 */
	private int page = 1;
	private int totalpage;

	/**
	 * Time of the last tap, accepted or ignored, shared by the search button and the result rows.
	 */
	private long last_time;

	/**
	 * False while a load-more request is in flight, so reaching the last row again starts no
	 * second request; every response path sets it back to true.
	 */
	private boolean loadsuccess = true;
	/** The words of the search shown; its later pages ask for the same. */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("搜索");

		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_view = (EditText) findViewById(R.id.search_view);
		search_view.setTypeface(Typeface.MONOSPACE);
		ico_clear = (ImageView) findViewById(R.id.ico_clear);
		ico_clear.setVisibility(View.GONE);
		ico_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search_view.setText("");
			}
		});
		search_view.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, including the clear icon's own reset, so the icon shows
				// exactly while the box holds text.
				if (!search_view.getText().toString().equals("")) {
					ico_clear.setVisibility(View.VISIBLE);
				} else {
					ico_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search_btn = (FrameLayout) findViewById(R.id.search_btn);
		search_text = (TextView) findViewById(R.id.search_text);
		search_text.setTypeface(Typeface.MONOSPACE);
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list, hidden at start, is shown on every press before the tap filter or the
				// text check.
				all_list.setVisibility(View.VISIBLE);
				list_layout.setVisibility(View.VISIBLE);
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// A press under 300 ms after the previous tap is ignored but still moves
				// last_time, so a run of quick taps stays ignored; with taps at 0, 200 and 450 ms
				// after a long pause, only the first runs.
				if (d_time < 300) {
					last_time = current_time;
				} else {
					last_time = current_time;
					if (search_view.getText().toString().equals("")) {
						Toast.makeText(SearchAllActivity.this, "请输入搜索内容",
								Toast.LENGTH_SHORT).show();
					} else {
						progressDialog = new UProgressDialog(
								SearchAllActivity.this, "魔王正在努力搜索中..");
						progressDialog.show();

						// The text is copied into keyword only on success, so a failed search
						// leaves later pages on the previous words.
						final String words = search_view.getText().toString();
						AsyncHttpClient httpClient = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						params.put("token", HomeFragmentActivity.token);
						params.put("kw", words);
						params.put("gameid", "escn");
						params.put("page", "" + 1);
						String urlString = "https://api.forum.example/index.php?m=search&c=search&a=searchForum";

						httpClient.post(urlString, params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int arg0,
											Header[] arg1, byte[] arg2) {
										System.out.println(arg0);
										if (arg0 == 200) {
											try {
												String responsestr = new String(
														arg2, "UTF-8");
												// Drops a leading byte order mark so the JSON
												// helpers and fastjson start at the object.
												if (responsestr
														.startsWith("\ufeff")) {
													responsestr = responsestr
															.substring(1);
												}
												System.out.println(responsestr);
												String erron = CommonJsonUtil
														.getErron(responsestr);
												String msg = CommonJsonUtil
														.getMsg(responsestr);
												// searchList is reset before the code check, but the
												// adapter gets data only on success, so on a
												// non-zero code the old results stay shown under the
												// server's message.
												searchList = new ArrayList<CommunityInfoBean>();
												// Code "0" marks success; a missing or non-numeric
												// totalPage throws into the catch and shows the
												// generic failure toast.
												if (erron.equals("0")) {
													JSONObject jb = JSONObject
															.parseObject(responsestr);
													searchList = JSONArray
															.parseArray(
																	jb.getString("data"),
																	CommunityInfoBean.class);
													totalpage = Integer
															.parseInt(jb
																	.getString("totalPage"));
													// page and keyword are reset only after a good
													// reply, so load-more continues from this search.
													page = 1;
													keyword = words;
													if (page < totalpage) {
														// a search before may have run out of pages and taken the footer off
														main_list.removeFooterView(footerview);
														main_list.addFooterView(footerview, null, false);
													}
													searchnewList = searchList;
													mAdapter.setData(searchnewList);
													mAdapter.notifyDataSetChanged();
												} else {
													Toast.makeText(
															SearchAllActivity.this,
															msg,
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (Exception e) {
												Toast.makeText(
														SearchAllActivity.this,
														"搜索失败，请重试",
														Toast.LENGTH_SHORT)
														.show();
											}

										} else {
											Toast.makeText(
													SearchAllActivity.this,
													"搜索失败，请重试",
													Toast.LENGTH_SHORT).show();
										}
										// Closes the dialog after every onSuccess path, including
										// error codes and caught exceptions.
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}

									@Override
									public void onFailure(int arg0,
											Header[] arg1, byte[] arg2,
											Throwable arg3) {
										Toast.makeText(SearchAllActivity.this,
												"搜索失败，请重试", Toast.LENGTH_SHORT)
												.show();
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}
								});
					}
				}
			}
		});

		list_layout = (LinearLayout) findViewById(R.id.list_layout);
		all_list = (PullToRefreshListView) findViewById(R.id.all_list);
		// Pull gestures are off; the widget is used only for its last-row callback.
		all_list.setMode(PullToRefreshBase.Mode.DISABLED);
		main_list = all_list.getRefreshableView();
		mAdapter = new NewCommunityInfoAdapter(this);
		main_list.setAdapter(mAdapter);
		all_list.setVisibility(View.GONE);
		list_layout.setVisibility(View.GONE);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerview = mInflater.inflate(R.layout.load_more, null);
		// isSelectable false keeps the footer from taking clicks.
		main_list.addFooterView(footerview, null, false);
		all_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// With totalpage 3, reaching the end on page 1 loads page 2, then page 3; the next
				// time the end is reached, page equals totalpage and the footer is removed.
				if (page < totalpage) {
					if (loadsuccess) {
						loadsuccess = false;
						loadMoreData();
					}
				} else {
					main_list.removeFooterView(footerview);
				}
			}
		});

		main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				// Same filter as the search button but with a 500 ms window and the same
				// last_time, so a row tap within 500 ms of a search press is dropped.
				if (d_time < 500) {
					last_time = current_time;
				} else {
					last_time = current_time;
					// position is shifted by one by the pull-to-refresh header
					Intent intent = new Intent();
					intent.putExtra("title", searchnewList.get(position-1).getForumname());
					intent.putExtra("tid", searchnewList.get(position-1).getTid());
					intent.setClass(SearchAllActivity.this, FornumActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Requests the page after page for the saved keyword and appends its entries. page is lowered
	 * again on a non-200 status, a non-zero code, a parse exception or a network failure, so the
	 * next last-row event asks for the same page.
	 */
	private void loadMoreData() {
		page++;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("kw", keyword);
		params.put("gameid", "escn");
		params.put("page", "" + page);
		String urlString = "https://api.forum.example/index.php?m=search&c=search&a=searchForum";

		httpClient.post(urlString, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				System.out.println(arg0);
				if (arg0 == 200) {
					try {
						String responsestr = new String(arg2, "UTF-8");
						if (responsestr.startsWith("\ufeff")) {
							responsestr = responsestr.substring(1);
						}
						System.out.println(responsestr);
						String erron = CommonJsonUtil.getErron(responsestr);
						if (erron.equals("0")) {
							JSONObject jb = JSONObject.parseObject(responsestr);
							searchList = JSONArray.parseArray(
									jb.getString("data"),
									CommunityInfoBean.class);
							// Appending grows the list object the adapter already holds.
							searchnewList.addAll(searchList);

							mAdapter.setData(searchnewList);
							mAdapter.notifyDataSetChanged();
						} else {
							page--;
						}
					} catch (Exception e) {
						page--;
					}

				} else {
					page--;
				}
				// Checked on every onSuccess path; once the last page is in, the footer goes and a
				// no-more-data toast is shown.
				if (page >= totalpage) {
					main_list.removeFooterView(footerview);
					Toast.makeText(SearchAllActivity.this, "没有更多数据了",
							Toast.LENGTH_SHORT).show();
				}
				loadsuccess = true;
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				page--;
				Toast.makeText(SearchAllActivity.this, "网络繁忙，请稍后再试哟~",
						Toast.LENGTH_SHORT).show();
				loadsuccess = true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing starts here and ends in onPause.
		MobclickAgent.onPageStart("SearchAllActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchAllActivity");
		MobclickAgent.onPause(this);
	}

}
