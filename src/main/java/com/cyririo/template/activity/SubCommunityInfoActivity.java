/*
 * Shows the thread list of one forum section, chosen by the typeid and fid in the launching
 * Intent, in a pull-to-refresh list with a load-more footer. On start, getFidData shows a response
 * cached on external storage under a name built from fid and typeid. It then fetches page 1 from
 * the server when the device is online, or fetches it directly when nothing is cached; each
 * successful first-page fetch rewrites that cache. Pulling down calls refreshData to reload page
 * 1, and reaching the last row calls loadMoreData to append the next page. These callbacks share
 * page, totalpage, loadsuccess and newList, and the footer is removed once page reaches totalpage.
 */
package com.cyririo.template.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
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
import com.cyririo.template.adapter.CommunityInfoAdapter;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.NetUtils;
import com.cyririo.template.views.OperDialog;
import com.cyririo.template.views.UProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Holds the paging state and the displayed list in fields, because the network callbacks run later
 * and read and change the same values.
 */
public class SubCommunityInfoActivity extends BaseActivity {

	/**
	 * typeid and fid are sent with every list request and also form the cache file name, so each
	 * section keeps its own cached response.
	 */
	private String typeid;
	private String fid;
	private String title;
	private LinearLayout btn_newpost;
	
	private ListView actualListView;
	private TextView head_title;
	private FrameLayout head_back_btn;
	
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * mList holds the rows parsed from the latest response; after a first-page load newList refers
	 * to the same list, and loadMoreData later appends to newList.
	 */
	private List<HashMap<String, String>> mList;
	/**
	 * newList backs the adapter and the click handlers, which map a list position p to index p-1
	 * in it.
	 */
	private List<HashMap<String, String>> newList;
	private CommunityInfoAdapter mAdapter;
	private View footerview;
	
	/**
	 * Time in milliseconds of the last row tap, used to drop a tap that comes within 500 ms of the
	 * one before.
	 */
	long last_time;
	
	/**
	 * Cache directory; files in it are named "communityinfo_fiddata_" + fid + "_" + typeid and
	 * hold the raw JSON of a page-1 response.
	 */
	private String localFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/MoeGr_Escn/temp_data/";
	/**
	 * 1-based number of the last page loaded; loadMoreData raises it before its request and lowers
	 * it again when that request fails, so it matches what is shown.
	 */
	private int page = 1;
	private String pagesize = "10";
	/**
	 * Guard that lets only one load-more request run at a time: it is cleared before loadMoreData
	 * starts and set again in both of its callbacks.
	 */
	private boolean loadsuccess = true;
	
	private UProgressDialog progressDialog;
	
	/**
	 * Page count read from the "totalPage" field of a first-page response; it stays 0 until one
	 * has been parsed.
	 */
	private int totalpage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		typeid = intent.getStringExtra("typeid");
		fid = intent.getStringExtra("fid");
		title = intent.getStringExtra("title");
		
		// The dialog is only shown from onActivityResult, but every load path dismisses it if it
		// is showing.
		progressDialog = new UProgressDialog(SubCommunityInfoActivity.this,"魔王正在努力加载中..");
		
		setContentView(R.layout.activity_communityinfo_layout);
		
		btn_newpost=(LinearLayout)findViewById(R.id.btn_newpost);
		// The new-post button is part of the shared layout but is kept hidden on this screen.
		btn_newpost.setVisibility(View.INVISIBLE);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(title);
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Listeners and the footer are attached to the inner ListView that the pull-to-refresh
		// wrapper holds.
		actualListView = mPullRefreshListView.getRefreshableView();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerview = inflater.inflate(R.layout.load_more, null);
		// The footer is added before any adapter is set, which older Android versions require, and
		// is passed as not selectable so tapping it does nothing.
		actualListView.addFooterView(footerview, null, false);
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.getLoadingLayoutProxy(true, true).setTextTypeface(Typeface.MONOSPACE);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Builds the "last updated" label from the current date and time in abbreviated
				// form, shown in the pull header while the refresh runs.
				String label = getResources().getString(R.string.timelabel)+ DateUtils.formatDateTime(SubCommunityInfoActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				refreshData();
			}
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// With page 1 and totalpage 3, page 2 is requested; once page equals totalpage, or
				// totalpage is still 0, the footer is removed instead.
				if(page < totalpage){
					// A second last-item event during a running request is ignored here rather
					// than requesting the same page twice.
					if(loadsuccess){
						loadsuccess = false;
						loadMoreData();
					}
				}else{
					actualListView.removeFooterView(footerview);
				}
			}
		});
		
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps at 1000 ms and 1300 ms give d_time 300, so the second is ignored; last_time
				// is updated either way, so a tap must come at least 500 ms after the one before
				// to open a thread.
				long current_time = System.currentTimeMillis(); // 获取当前时间
				long d_time = current_time - last_time; // 计算间隔时间
				System.out.println(d_time);
				if (d_time < 500) { // 判断是否是快速点击
					last_time = current_time;
				} else {
					last_time = current_time;
					// Position 0 is treated as a non-data row, so only positions above it open the
					// thread, passing its tid and the section title.
					if(position>0){
						Intent intent = new Intent();
						intent.putExtra("title", title);
						intent.putExtra("tid", newList.get(position-1).get("tid"));
						intent.setClass(SubCommunityInfoActivity.this, FornumActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if(position >0){
					// The report dialog's delete button only closes it; the report button opens
					// AccuseActivity with the pressed thread's tid.
					final OperDialog dialog = new OperDialog(SubCommunityInfoActivity.this, OperDialog.TYPE_ACCUSE);
					dialog.show();
					dialog.setListener(new OperDialog.OperDialogListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.btn_delete:		//删除
								dialog.dismiss();
								break;
							case R.id.btn_accuse:		//举报
								Intent intent = new Intent();
								intent.putExtra("tid", newList.get(position - 1).get("tid"));
								System.out.println(newList.get(position - 1).get("tid"));
								intent.setClass(SubCommunityInfoActivity.this, AccuseActivity.class);
								startActivity(intent);
								dialog.dismiss();
								break;
							default:
								break;
							}
						}
						@Override
						public void onDismiss() {
							
						}
					});
				}
				// Returning true consumes the long press so the item click listener does not also
				// open the thread.
				return true;
			}
		});
		
		getFidData();
	}
	
	private void getFidData() {	//调用网络请求
		// readFile gives null when no cache exists for this section, which sends the first load
		// straight to the network.
		String fidData = CommonUtils.readFile(localFile, "communityinfo_fiddata_"+fid+"_"+typeid);
		if(fidData == null){
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// The token is read from a static field of HomeFragmentActivity, so it must be set
			// before this screen loads.
			params.put("token", HomeFragmentActivity.token);
			params.put("page", ""+page);
			params.put("pagesize", pagesize);
			params.put("typeid", typeid);
			params.put("fid", fid);
			client.post("https://api.board.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							System.out.println("onSuccess-->"+statusCode);
							// mList is replaced before the status check, so after a failed
							// response it is an empty list while newList still holds the rows on
							// screen.
							mList = new ArrayList<HashMap<String,String>>();
							if(statusCode==200){
								try {
									String responseCommunity = new String(responseBody,"UTF-8");
									//去掉字符串开始的乱码
							        if (responseCommunity.startsWith("\ufeff")) {
							        	responseCommunity = responseCommunity.substring(1);
							        }
							        
							        System.out.println("responseCommunity-->"+responseCommunity);
							        
							        // An error code of "0" means success; any other code shows the
							        // busy-network toast and leaves the list unchanged.
							        String erron = CommonJsonUtil.getErron(responseCommunity);
									JSONObject jb = JSONObject.parseObject(responseCommunity);
									if(erron.equals("0")){
										JSONObject data = (JSONObject) jb.get("data");
										// totalPage sits at the top level of the response while
										// forumlist sits under "data"; a missing or non-numeric
										// totalPage throws and reaches the catch below.
										totalpage = Integer.parseInt(jb.getString("totalPage"));
										JSONArray forumlist = data.getJSONArray("forumlist");
										System.out.println(forumlist.toString());
										mList=getJsonHashMap(forumlist);
										newList=mList;
										mAdapter = new CommunityInfoAdapter(SubCommunityInfoActivity.this, newList);
										
										// With a single page, e.g. page 1 and totalpage 1, the
										// load-more footer is removed before the adapter is set.
										if(page==totalpage){
											actualListView.removeFooterView(footerview);
										}
										actualListView.setAdapter(mAdapter);
										// The cache is written only after parsing and display
										// succeed, so a bad response never replaces a good cached
										// one.
										CommonUtils.saveData(localFile, "communityinfo_fiddata_"+fid+"_"+typeid, responseCommunity);
									}else{
										Toast.makeText(SubCommunityInfoActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									progressDialogDismiss(progressDialog);
									e.printStackTrace();
									Toast.makeText(SubCommunityInfoActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(SubCommunityInfoActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
							}
							progressDialogDismiss(progressDialog);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							progressDialogDismiss(progressDialog);
							Toast.makeText(SubCommunityInfoActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
						}
					});
		}else{
			// Cached path: the stored page is shown at once, then refreshed from the server below
			// if the device is online.
			String responseCommunity = fidData;
			try {
				//去掉字符串开始的乱码
		        if (responseCommunity.startsWith("\ufeff")) {
		        	responseCommunity = responseCommunity.substring(1);
		        }
		        
		        System.out.println("responseCommunity-->"+responseCommunity);
		        
		        String erron = CommonJsonUtil.getErron(responseCommunity);
				JSONObject jb = JSONObject.parseObject(responseCommunity);
				// A cached response whose error code is not "0" is ignored without a message,
				// leaving the list empty until the network fetch below returns.
				if(erron.equals("0")){
					JSONObject data = (JSONObject) jb.get("data");
					totalpage = Integer.parseInt(jb.getString("totalPage"));
					JSONArray forumlist = data.getJSONArray("forumlist");
					System.out.println(forumlist.toString());
					mList=getJsonHashMap(forumlist);
					newList=mList;
					mAdapter = new CommunityInfoAdapter(SubCommunityInfoActivity.this, newList);
					
					if(page==totalpage){
						actualListView.removeFooterView(footerview);
					}
					actualListView.setAdapter(mAdapter);
				}
			} catch (Exception e) {
				progressDialogDismiss(progressDialog);
				e.printStackTrace();
			}
			// When offline, the cached rows stay on screen and no request is made.
			if(NetUtils.isNetworkConnected(this)){
				// Shows the refreshing header while the background request for page 1 runs.
				mPullRefreshListView.setRefreshing();
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("token", HomeFragmentActivity.token);
				params.put("page", ""+page);
				params.put("pagesize", pagesize);
				params.put("typeid", typeid);
				params.put("fid", fid);
				client.post("https://api.board.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
								System.out.println("onSuccess-->"+statusCode);
								mList = new ArrayList<HashMap<String,String>>();
								if(statusCode==200){
									try {
										String responseCommunity = new String(responseBody,"UTF-8");
										//去掉字符串开始的乱码
								        if (responseCommunity.startsWith("\ufeff")) {
								        	responseCommunity = responseCommunity.substring(1);
								        }
								        
								        System.out.println("responseCommunity-->"+responseCommunity);
								        
								        String erron = CommonJsonUtil.getErron(responseCommunity);
										JSONObject jb = JSONObject.parseObject(responseCommunity);
										// Unlike the uncached path, failures here show no toast,
										// so the cached list stays on screen quietly.
										if(erron.equals("0")){
											JSONObject data = (JSONObject) jb.get("data");
											totalpage = Integer.parseInt(jb.getString("totalPage"));
											JSONArray forumlist = data.getJSONArray("forumlist");
											System.out.println(forumlist.toString());
											mList=getJsonHashMap(forumlist);
											newList=mList;
											mAdapter = new CommunityInfoAdapter(SubCommunityInfoActivity.this, newList);
											
											if(page==totalpage){
												actualListView.removeFooterView(footerview);
											}
											actualListView.setAdapter(mAdapter);
											CommonUtils.saveData(localFile, "communityinfo_fiddata_"+fid+"_"+typeid, responseCommunity);
										}
									} catch (Exception e) {
										progressDialogDismiss(progressDialog);
										e.printStackTrace();
									}
								}
								progressDialogDismiss(progressDialog);
								// Both callbacks end the refresh state so the pull header returns
								// to its idle look.
								mPullRefreshListView.onRefreshComplete();
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
								progressDialogDismiss(progressDialog);
								mPullRefreshListView.onRefreshComplete();
							}
						});
			}
		}
	}
	
	private void refreshData() { //调用网络请求
		// A refresh always restarts paging from page 1 and replaces the whole list.
		page = 1;
		// Removing before adding keeps exactly one footer; with totalpage 3 a footer removed
		// earlier returns, so paging can continue after the refresh.
		if(page<totalpage){
			actualListView.removeFooterView(footerview);
			actualListView.addFooterView(footerview, null, false);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", HomeFragmentActivity.token);
		map.put("page", ""+page);
		map.put("pagesize", pagesize);
		map.put("typeid", typeid);
		map.put("fid", fid);
		    RequestParams params = new RequestParams(map);
			client.post("https://api.board.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							System.out.println("onSuccess-->"+statusCode);
							mList = new ArrayList<HashMap<String,String>>();
							if(statusCode==200){
								try {
									String responseRefresh = new String(responseBody,"UTF-8");
									//去掉字符串开始的乱码
							        if (responseRefresh.startsWith("\ufeff")) {
							        	responseRefresh = responseRefresh.substring(1);
							        }
							        
							        System.out.println("responseRefresh-->"+responseRefresh);
							        
							        String erron = CommonJsonUtil.getErron(responseRefresh);
									JSONObject jb = JSONObject.parseObject(responseRefresh);
									if(erron.equals("0")){
										JSONObject data = (JSONObject) jb.get("data");
										totalpage = Integer.parseInt(jb.getString("totalPage"));
										JSONArray forumlist = data.getJSONArray("forumlist");
										System.out.println(forumlist.toString());
										mList=getJsonHashMap(forumlist);
										newList=mList;
										mAdapter = new CommunityInfoAdapter(SubCommunityInfoActivity.this, newList);
										
										actualListView.setAdapter(mAdapter);
										// A successful refresh overwrites this section's cache, so
										// the next visit starts from the newest page 1.
										CommonUtils.saveData(localFile, "communityinfo_fiddata_"+fid+"_"+typeid, responseRefresh);
									}else{
										Toast.makeText(SubCommunityInfoActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(SubCommunityInfoActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(SubCommunityInfoActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
							}
							// The progress dialog shown by onActivityResult is closed here on
							// success and on failure.
							mPullRefreshListView.onRefreshComplete();
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							mPullRefreshListView.onRefreshComplete();
							Toast.makeText(SubCommunityInfoActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
					});
	}
	
	private void loadMoreData() {//调用网络请求
		// With page 2 and totalpage 3, page 3 is requested; if that request fails, each failure
		// branch sets page back to 2.
		page++;
		AsyncHttpClient client = new AsyncHttpClient();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", HomeFragmentActivity.token);
		map.put("page", ""+page);
		map.put("pagesize", pagesize);
		map.put("typeid", typeid);
		map.put("fid", fid);
		RequestParams params = new RequestParams(map);
		client.post("https://api.board.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist",params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						System.out.println("onSuccess-->"+statusCode);
						mList = new ArrayList<HashMap<String,String>>();
						if(statusCode==200){
							try {
								String responseRefresh = new String(responseBody,"UTF-8");
								//去掉字符串开始的乱码
						        if (responseRefresh.startsWith("\ufeff")) {
						        	responseRefresh = responseRefresh.substring(1);
						        }
						        
						        System.out.println("responseRefresh-->"+responseRefresh);
						        
						        String erron = CommonJsonUtil.getErron(responseRefresh);
								JSONObject jb = JSONObject.parseObject(responseRefresh);
								if(erron.equals("0")){
									JSONObject data = (JSONObject) jb.get("data");
									JSONArray forumlist = data.getJSONArray("forumlist");
									System.out.println(forumlist.toString());
									mList=getJsonHashMap(forumlist);
									// New rows are appended to the list the adapter already holds,
									// and the adapter is notified instead of replaced, so the
									// scroll position stays where it is.
									newList.addAll(mList);
									mAdapter.notifyDataSetChanged();
								}else{
									page--;
								}
							} catch (Exception e) {
								page--;
								e.printStackTrace();
							}
						}else{
							page--;
							Toast.makeText(SubCommunityInfoActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
						}
						
						// Checked after both success and failure: once page reaches totalpage,
						// e.g. 3 of 3, the footer goes and a "no more data" toast is shown.
						if(page>=totalpage){
							actualListView.removeFooterView(footerview);
							Toast.makeText(SubCommunityInfoActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						}
						// Re-enables load-more only after the response is handled, so page is
						// final before the next request can read it.
						loadsuccess = true;
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						page--;
						Toast.makeText(SubCommunityInfoActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
						loadsuccess = true;
					}
				});
	}
	
	/**
	 * Dismisses only when showing, since most load paths call it even though the dialog may never
	 * have been opened.
	 */
	private void progressDialogDismiss(UProgressDialog progressDialog){
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	//解析返回的json
	private List<HashMap<String, String>> getJsonHashMap(JSONArray forumlist) throws JSONException{
		// Copies 19 fields of each thread object into a string map in array order, replacing
		// "&nbsp;" with a space in subject, forumname and message; if one of those three keys is
		// missing the replace call throws, and the calling code's catch handles it.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for(int i=0;i<forumlist.size();i++){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("tid", forumlist.getJSONObject(i).getString("tid"));
			map.put("fid", forumlist.getJSONObject(i).getString("fid"));
			map.put("subject", forumlist.getJSONObject(i).getString("subject").replace("&nbsp;", " "));
			map.put("author", forumlist.getJSONObject(i).getString("author"));
			map.put("authorid", forumlist.getJSONObject(i).getString("authorid"));
			map.put("dateline", forumlist.getJSONObject(i).getString("dateline"));
			map.put("lastpost", forumlist.getJSONObject(i).getString("lastpost"));
			map.put("lastposter", forumlist.getJSONObject(i).getString("lastposter"));
			map.put("views", forumlist.getJSONObject(i).getString("views"));
			map.put("replies", forumlist.getJSONObject(i).getString("replies"));
			map.put("forumname", forumlist.getJSONObject(i).getString("forumname").replace("&nbsp;", " "));
			map.put("displayorder", forumlist.getJSONObject(i).getString("displayorder"));
			map.put("typeid", forumlist.getJSONObject(i).getString("typeid"));
			map.put("digest", forumlist.getJSONObject(i).getString("digest"));
			map.put("urls", forumlist.getJSONObject(i).getString("urls"));
			map.put("attachment", forumlist.getJSONObject(i).getString("attachment"));
			map.put("timage", forumlist.getJSONObject(i).getString("timage"));
			map.put("message", forumlist.getJSONObject(i).getString("message").replace("&nbsp;", " "));
			map.put("authoravatar", forumlist.getJSONObject(i).getString("authoravatar"));
			
			list.add(map);
		}
		return list;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK shows the progress dialog and reloads page 1, so changes
		// made in the child screen appear in the list.
		switch (requestCode) {
		case 1:
			if(resultCode==RESULT_OK){
				progressDialog.show();
				refreshData();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name, so each visit is
        // counted as one view.
        MobclickAgent.onPageStart("SubCommunityInfoActivity");
        MobclickAgent.onResume(this); 
	}
	@Override
	public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SubCommunityInfoActivity");
        MobclickAgent.onPause(this);
	}
}
