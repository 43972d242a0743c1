/*
 * Shows one forum's page inside a slide-menu host. The page has a header with the forum's icon and
 * counts, up to two pinned threads, four tab buttons that each keep their own thread list, and the
 * thread list itself, which supports pull-to-refresh and load-more paging. Startup runs
 * getHeaderData first because it sets fid, which the pinned-thread and list requests send. Header,
 * pinned-thread and first-tab responses are cached as files under localFile and shown before a
 * network reload. All tabs share one ListView: newList is the list on screen, communityInfoBeans1
 * to 4 keep each tab's pages, and pagemenuN, totalpagemenuN and loadNsuccess drive paging. Long
 * presses open moderation dialogs gated by the perm string that list responses carry, and those
 * actions, like results returned from the post and thread screens, end by reloading the pinned
 * threads and the first tab.
 */
package com.cyririo.template.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.SlideMenuWithActivityGroup;
import com.cyririo.template.activity.AccuseActivity;
import com.cyririo.template.activity.FornumActivity;
import com.cyririo.template.activity.NewPostActivity;
import com.cyririo.template.adapter.NewCommunityInfoAdapter;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.modules.CommunityHeaderBean;
import com.cyririo.template.modules.CommunityInfoBean;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.NetUtils;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.OperDialog;
import com.cyririo.template.views.UProgressDialog;
import com.cyririo.template.views.imageview.CommunityMenuImageview;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * All state lives in fields shared by the click listeners and the asynchronous HTTP callbacks, so
 * any callback may replace the list, adapter or permission seen by later clicks.
 */
public class CommunityInfoFragment extends Fragment
{

	/**
	 * Holds the page most recently parsed from a list response; each load copies or appends it
	 * into the list of the tab that asked for it.
	 */
	private List<CommunityInfoBean> mList;
	private SwipeRefreshLayout mRefreshLayout;
	private ListView mListView;
	private NewCommunityInfoAdapter mAdapter;
	/**
	 * Each of the four tab lists starts null and stays null until its tab first loads;
	 * MenuOnClickListener uses that null to choose between fetching and redisplaying what is
	 * already held.
	 */
	private List<CommunityInfoBean> communityInfoBeans1;
	private List<CommunityInfoBean> communityInfoBeans2;
	private List<CommunityInfoBean> communityInfoBeans3;
	private List<CommunityInfoBean> communityInfoBeans4;
	/**
	 * Pinned threads from the focus-list request, at most two because the request asks for
	 * pagesize 2; index 0 feeds top1 and index 1 feeds top2.
	 */
	private List<CommunityInfoBean> headerList;

	private TextView head_title;
	private FrameLayout head_back_btn;

	private TextView head_text_action;

	private Button btn_attention;
	// 論壇圖標
	private CircleImageView forum_icon;
	// 論壇名字
	private CustomFontTextView forum_name;
	/**
	 * Despite its name, this label is filled with the forum's thread total (threads), not an
	 * attention count.
	 */
	private CustomFontTextView tv_attention_count;
	private CustomFontTextView tv_thread_count;
	private CustomFontTextView tv_today_count;
	private RelativeLayout top_layout;
	private FrameLayout top1;
	private CustomFontTextView top_msg1;
	private CustomFontTextView tv_author1;
	private CustomFontTextView tv_title1;
	private CustomFontTextView tv_good1;
	private CustomFontTextView tv_reply1;
	private CircleImageView top1_avatar;
	private CircleImageView top2_avatar;
	private CustomFontTextView top_msg2;
	private CustomFontTextView tv_author2;
	private CustomFontTextView tv_title2;
	private CustomFontTextView tv_good2;
	private CustomFontTextView tv_reply2;

	/**
	 * Avatar shown in the title bar; it starts as the default user icon and is replaced on login
	 * or when the login broadcast arrives.
	 */
	CircleImageView iv_head_back;

	private FrameLayout top2;
	private FrameLayout head_action_btn;
	// 菜单1：最新的帖子
	private CommunityMenuImageview btn_menu_new;
	private CommunityMenuImageview btn_menu_good;
	private CommunityMenuImageview btn_menu_office;
	// 菜单4：图片帖子
	private CommunityMenuImageview btn_menu_nearby;
	private boolean hasfavorite = false;
	private CommunityHeaderBean communityHeaderBean;
	/**
	 * Directory on external storage where CommonUtils saves and reads the cached JSON responses;
	 * every cache key ends with gameid.
	 */
	private String localFile = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/MoeGr_Escn/temp_data/";
	/**
	 * Menu entries from the header response; their link values become the typeid sent by tabs 1 to
	 * 4.
	 */
	private List<CommunityMenuBean> menudataList;
	private String type = "";
	/**
	 * Forum id taken from the header response; the pinned-thread, list and new-post requests all
	 * send it, so it must be set before they run.
	 */
	private String fid = "";
	private String imgurl = "";
	/**
	 * Forum title from the header response; it is passed to the thread and new-post screens as the
	 * "title" extra.
	 */
	private String title = "";
	private String todayposts = "";
	// 帖子
	private String threads = "";
	private String yesterdayposts = "";
	private String favid = "";
	/**
	 * Suffix for every cache file key and the last path segment of the header request URL.
	 */
	private String gameid = "escn";
	/**
	 * Permission string copied from each list response; any non-null value other than "0" unlocks
	 * the moderator dialogs on long press.
	 */
	private String perm = "0";
	/**
	 * The list the ListView currently shows; click handlers index into it with position - 1, so it
	 * must match the adapter's data.
	 */
	private List<CommunityInfoBean> newList;
	/**
	 * Selected tab, 0 to 3; it picks which loader runs on refresh and on scroll to the end.
	 */
	private int menu_select = 0;
	/**
	 * Tab filters taken from the menu links; menus 2 to 4 send them as typeid, and
	 * MenuOnClickListener can fall back to "100" when the menu is too short.
	 */
	private String typeid1 = "";
	private String typeid2 = "";
	private String typeid3 = "";
	private String typeid4 = "";
	// 最新的帖子總頁數
	private int totalpagemenu1;
	private int totalpagemenu2;
	private int totalpagemenu3;
	// 圖片帖子總頁數
	private int totalpagemenu4;
	/**
	 * Loading dialog shared by tabs 2 to 4; the tab switch shows it and the getMenu2/3/4Data
	 * callbacks dismiss it.
	 */
	private UProgressDialog progressDialog;
	/**
	 * Time of the last accepted or ignored tap on a pinned thread or list row, shared by all three
	 * tap handlers to drop rapid repeats.
	 */
	long last_time;
	private Receiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates the page layout; attaching to container is left to the fragment manager, hence
		// false.
		View view = inflater.inflate(R.layout.communityinfo_layout, container, false);
		// Avatar display settings: the default user icon appears while loading, for an empty URL
		// and on failure, and the image is cached in memory only, in RGB_565 to halve pixel
		// memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.user_ico)
				.showImageForEmptyUri(R.mipmap.user_ico)
				.showImageOnFail(R.mipmap.user_ico)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true).build();
		// Created once here so tab switches and their loaders can show and dismiss the same dialog
		// instance.
		progressDialog = new UProgressDialog(getActivity(), "正在努力加载中..");
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		mRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.google_green,
				R.color.google_red, R.color.google_yellow);
		mListView = (ListView) view.findViewById(R.id.listview);
		head_title = (TextView) view.findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(getResources().getString(R.string.community_title));
		head_back_btn = (FrameLayout) view.findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The back button on this screen opens the host's slide menu instead of leaving.
				SlideMenuWithActivityGroup.mSlideMenu.open(false, true);
			}
		});
		head_action_btn = (FrameLayout) view.findViewById(R.id.head_action_btn);
		head_action_btn.setVisibility(View.VISIBLE);
		head_text_action = (TextView) view.findViewById(R.id.head_text_action);
		head_text_action.setTypeface(Typeface.MONOSPACE);
		// The right-hand action button is shown and labelled for posting; its click handler is
		// attached in onActivityCreated.
		head_text_action.setText("发帖");

		iv_head_back=(CircleImageView) view.findViewById(R.id.iv_head_back);
		// Default icon first, so the bar shows a placeholder until onActivityCreated or the login
		// receiver loads a real avatar.
		iv_head_back.setImageResource(R.mipmap.user_ico);
		return view;
	}

	DisplayImageOptions options;
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Listens for the "LOGINSUCCESS" broadcast so the title-bar avatar updates after a login
		// elsewhere; onDestroyView unregisters it.
		IntentFilter filter = new IntentFilter("LOGINSUCCESS");
		receiver = new Receiver();
		this.getActivity().registerReceiver(receiver, filter);
		// Opens the new-post screen with the current forum's title and fid; request code 1 is
		// matched in onActivityResult to reload after posting.
		head_action_btn.setOnClickListener(new BaseViewOnClickListener()
		{
			
			@Override
			public void onClickOnce(View v)
			{
				Intent i = new Intent();
				i.putExtra("title", title);
				i.putExtra("fid", fid);
				i.setClass(getActivity(), NewPostActivity.class);
				startActivityForResult(i, 1);
			}
		});
		// Shows the stored avatar at once when a login already happened before this fragment was
		// created.
		if(HomeFragmentActivity.hasLogin){
			UILUtils.display(HomeFragmentActivity.avtUrl, iv_head_back, options);
		}
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the ListView takes it as a header view below.
		View headerView = inflater.inflate(R.layout.community_header_item, null);
		forum_icon = (CircleImageView) headerView.findViewById(R.id.forum_icon);
		forum_name = (CustomFontTextView) headerView.findViewById(R.id.forum_name);
		tv_attention_count = (CustomFontTextView) headerView.findViewById(R.id.tv_attention_count);
		tv_thread_count = (CustomFontTextView) headerView.findViewById(R.id.tv_thread_count);
		tv_today_count = (CustomFontTextView) headerView.findViewById(R.id.tv_today_count);
		top_layout = (RelativeLayout) headerView.findViewById(R.id.top_layout);
		top1 = (FrameLayout) headerView.findViewById(R.id.top1);
		top2 = (FrameLayout) headerView.findViewById(R.id.top2);
		top_msg1 = (CustomFontTextView) headerView.findViewById(R.id.top_msg1);
		top_msg2 = (CustomFontTextView) headerView.findViewById(R.id.top_msg2);
		tv_author1 = (CustomFontTextView) headerView.findViewById(R.id.tv_author1);
		tv_author2 = (CustomFontTextView) headerView.findViewById(R.id.tv_author2);
		tv_title1 = (CustomFontTextView) headerView.findViewById(R.id.tv_title1);
		tv_title2 = (CustomFontTextView) headerView.findViewById(R.id.tv_title2);
		tv_good1 = (CustomFontTextView) headerView.findViewById(R.id.tv_good1);
		tv_good2 = (CustomFontTextView) headerView.findViewById(R.id.tv_good2);
		tv_reply1 = (CustomFontTextView) headerView.findViewById(R.id.tv_reply1);
		tv_reply2 = (CustomFontTextView) headerView.findViewById(R.id.tv_reply2);
		top1_avatar = (CircleImageView) headerView.findViewById(R.id.top1_avatar);
		top2_avatar = (CircleImageView) headerView.findViewById(R.id.top2_avatar);
		MenuOnClickListener menuOnClickListener = new MenuOnClickListener();
		btn_menu_new = (CommunityMenuImageview) headerView.findViewById(R.id.btn_menu_new);
		btn_menu_good = (CommunityMenuImageview) headerView.findViewById(R.id.btn_menu_good);
		btn_menu_office = (CommunityMenuImageview) headerView.findViewById(R.id.btn_menu_office);
		btn_menu_nearby = (CommunityMenuImageview) headerView.findViewById(R.id.btn_menu_nearby);
		btn_menu_new.setOnClickListener(menuOnClickListener);
		btn_menu_good.setOnClickListener(menuOnClickListener);
		btn_menu_office.setOnClickListener(menuOnClickListener);
		btn_menu_nearby.setOnClickListener(menuOnClickListener);
		// Adding the header makes it list position 0, so every row handler subtracts one to reach
		// newList; false keeps the header itself unselectable.
		mListView.addHeaderView(headerView, null, false);
		// An empty adapter is set first so the header shows before any list data arrives; the
		// loaders later replace it.
		mAdapter = new NewCommunityInfoAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		btn_attention = (Button) headerView.findViewById(R.id.btn_attention);
		// Loads the forum header first; only it sets fid, which getTopData and getMenu1Data need,
		// and it calls them itself once fid is known.
		getHeaderData();
		top1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Debounce: a tap less than 500 ms after the previous one is ignored but still
				// moves last_time. With last_time starting at 0, a tap at t opens the thread, a
				// tap at t+300 is dropped and a tap at t+700 is dropped too, because it is only
				// 400 ms after the dropped one.
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 500)
				{
					last_time = current_time;
				} else
				{
					last_time = current_time;
					Intent i = new Intent();
					i.putExtra("title", title);
					// top1 shows headerList entry 0, so its thread id comes from index 0.
					i.putExtra("tid", headerList.get(0).getTid());
					i.setClass(getActivity(), FornumActivity.class);
					startActivity(i);
				}
			}
		});
		// Long press offers to unstick this pinned thread, but only to users whose perm marks them
		// as a moderator.
		top1.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// The null check matters because perm is overwritten from each list response's
				// "perm" value and can become null.
				if (perm != null && !perm.equals("0"))
				{
					final OperDialog dialog = new OperDialog(getActivity(), OperDialog.TYPE_CANCEL_TOP);
					dialog.show();
					dialog.setListener(new OperDialog.OperDialogListener()
					{
						@Override
						public void onDismiss()
						{

						}

						@Override
						public void onClick(View view)
						{
							switch (view.getId())
							{
								case R.id.btn_top:
									cansceltopThread(headerList.get(0)
											.getTid());
									dialog.dismiss();
									break;
								default:
									break;
							}
						}
					});
				}
				// Returning true consumes the long press so the ordinary click does not also open
				// the thread.
				return true;
			}
		});
		top2.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 500)
				{
					last_time = current_time;
				} else
				{
					last_time = current_time;
					Intent i = new Intent();
					i.putExtra("title", title);
					// top2 is only made visible when headerList has at least two entries, so index
					// 1 exists when this runs.
					i.putExtra("tid", headerList.get(1).getTid());
					i.setClass(getActivity(), FornumActivity.class);
					startActivity(i);
				}
			}
		});
		top2.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				if (perm != null && !perm.equals("0"))
				{
					final OperDialog dialog = new OperDialog(getActivity(), OperDialog.TYPE_CANCEL_TOP);
					dialog.show();
					dialog.setListener(new OperDialog.OperDialogListener()
					{
						@Override
						public void onDismiss()
						{

						}

						@Override
						public void onClick(View view)
						{
							switch (view.getId())
							{
								case R.id.btn_top:
									cansceltopThread(headerList.get(1)
											.getTid());
									dialog.dismiss();
									break;
								default:
									break;
							}
						}
					});
				}
				return true;
			}
		});
		// Pull-to-refresh reloads the header labels and then only the currently selected tab; the
		// tab loader's callback is what hides the spinner.
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// isFirst is false, so this updates the header texts and cache without reloading
				// the pinned threads or the first tab a second time.
				getHeaderDataFromUrl(false);
				if (menu_select == 0)
					refreshData();
				else if (menu_select == 1)
					getMenu2Data(typeid2);
				else if (menu_select == 2)
					getMenu3Data(typeid3);
				else if (menu_select == 3)
					getMenu4Data(typeid4);
			}
		});
		// Load-more trigger: paging is checked only when scrolling stops, not on every scroll
		// frame.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// getCount includes the header view, so with a header and 10 rows the count is
					// 11 and this fires when position 10, the last row, is visible.
					if (view.getLastVisiblePosition() == view.getCount() - 1)
					{
						if (menu_select == 0)
						{
							// Loads another page only while pages remain and no load is in flight;
							// the flag is cleared here and set back by loadMoreData1 when its
							// request ends.
							if (pagemenu1 < totalpagemenu1 && load1success)
							{
								load1success = false;
								loadMoreData1();
							}
						} else if (menu_select == 1)
						{
							if (pagemenu2 < totalpagemenu2 && load2success)
							{
								load2success = false;
								loadMoreData2(typeid2);
							}
						} else if (menu_select == 2)
						{
							if (pagemenu3 < totalpagemenu3 && load3success)
							{
								load3success = false;
								loadMoreData3(typeid3);
							}
						} else if (menu_select == 3)
						{
							if (pagemenu4 < totalpagemenu4 && load4success)
							{
								load4success = false;
								loadMoreData4(typeid4);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{

			}
		});
		// Opens the tapped thread with the forum title and the user's perm; request code 7 returns
		// to onActivityResult, which reloads the pinned threads and the first tab.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				long current_time = System.currentTimeMillis();
				long d_time = current_time - last_time;
				System.out.println(d_time);
				if (d_time < 500)
				{
					last_time = current_time;
				} else
				{
					last_time = current_time;
					// Position 0 is the header view, which has no thread behind it.
					if (position > 0)
					{
						Intent i = new Intent();
						i.putExtra("title", title);
						// Shifts past the header: tapping position 3 opens newList index 2.
						i.putExtra("tid", newList.get(position - 1).getTid());
						i.putExtra("perm", perm);
						i.setClass(getActivity(), FornumActivity.class);
						startActivityForResult(i, 7);
					}
				}
			}
		});
		// Long press on a row picks one of three dialogs: moderator actions when perm allows,
		// own-post actions when the author id matches the logged-in uid, and a report option
		// otherwise.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3)
			{
				if (arg2 > 0)
				{
					System.out.println("-->" + perm);
					final OperDialog dialog;
					// Moderator rights are checked before ownership, so a moderator's own post
					// gets the moderator dialog.
					if (perm != null && !perm.equals("0"))
					{
						dialog = new OperDialog(getActivity(), OperDialog.TYPE_MODERATOR);
					} else if (newList.get(arg2 - 1).getAuthorid()
							.equals(HomeFragmentActivity.uid))
					{
						dialog = new OperDialog(getActivity(), OperDialog.TYPE_OWN_POST);
					} else
					{
						dialog = new OperDialog(getActivity(), OperDialog.TYPE_ACCUSE);
					}
					dialog.show();
					dialog.setListener(new OperDialog.OperDialogListener()
					{
						@Override
						public void onDismiss()
						{
						}

						@Override
						public void onClick(View view)
						{
							switch (view.getId())
							{
								// Report: hands the thread id to the accusation screen; nothing is
								// reloaded when it returns.
								case R.id.btn_accuse:
									Intent intent = new Intent();
									intent.putExtra("tid", newList.get(arg2 - 1).getTid());
									System.out.println(newList.get(arg2 - 1).getTid());
									intent.setClass(getActivity(), AccuseActivity.class);
									startActivity(intent);
									dialog.dismiss();
									break;
								case R.id.btn_top:
									// Pins the row's thread; on success topThread reloads the
									// pinned area and the first tab.
									topThread(newList.get(arg2 - 1).getTid());
									dialog.dismiss();
									break;
								// Deletion asks a second time in an alert before any request is
								// sent.
								case R.id.btn_delete:
									dialog.dismiss();
									new AlertDialog.Builder(getActivity())
											.setMessage("确定删除该帖吗？")
											.setTitle("警告")
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener()
													{

														@Override
														public void onClick(
																DialogInterface dialog, int which)
														{
															// arg2 is the final position captured from the long
															// press, so the same position - 1 index is looked up
															// again when the user confirms.
															deleteThread(newList.get(arg2 - 1)
																	.getTid());
														}
													})
											.setNegativeButton("取消", new DialogInterface.OnClickListener()
											{

												@Override
												public void onClick(DialogInterface dialog,
														int which)
												{
													dialog.dismiss();
												}
											}).show();
									break;
								default:
									break;
							}
						}
					});
				}
				// Consumes the long press so the item click handler does not also open the thread.
				return true;
			}
		});

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pairs with the registration in onActivityCreated; leaving it out would keep the receiver
		// tied to a destroyed view.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Deletes a thread through the manage endpoint, sending the login token, the thread id and an
	 * empty pid. Success means HTTP 200 with an "erron" of "0"; after that, the pinned threads and
	 * the first tab are reloaded.
	 */
	private void deleteThread(String tid)
	{
		// A local dialog shadows the field so this operation's progress is independent of the
		// tab-loading dialog.
		final UProgressDialog progressDialog = new UProgressDialog(getActivity(),
				"正在删除帖子..");
		progressDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("tid", tid);
		params.put("pid", "");
		String url = "https://api.bbs.forum.example/index.php?m=manage&c=thread&a=remove";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				Toast.makeText(getActivity(), "网络连接出错，请稍后重试..", Toast.LENGTH_SHORT)
						.show();
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						JSONObject jb = JSONObject.parseObject(response);
						System.out.println("-->" + jb.toString());
						// A missing "erron" makes getString return null and equals throw, which
						// the catch turns into the failure toast.
						if (jb.getString("erron").equals("0"))
						{
							Toast.makeText(getActivity(), "删帖成功!", Toast.LENGTH_SHORT)
									.show();
							// Both reloads run because the deleted thread may be pinned or in the
							// first tab; refreshData also switches the display back to tab 0.
							getTopDataFromNet();
							refreshData();
						} else
						{
							Toast.makeText(getActivity(), "删帖失败，请稍后重试..",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(getActivity(), "删帖失败，请稍后重试..", Toast.LENGTH_SHORT)
								.show();
					}
				} else
				{
					Toast.makeText(getActivity(), "网络连接出错，请稍后重试..", Toast.LENGTH_SHORT)
							.show();
				}
				// Dismissed after every 200 or non-200 outcome; onFailure dismisses it on
				// transport errors.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
	}

	/**
	 * Removes pinned status from a thread; it follows the same request and response rules as
	 * deleteThread but uses the stickCancel action.
	 */
	private void cansceltopThread(String tid)
	{
		final UProgressDialog progressDialog = new UProgressDialog(getActivity(),
				"取消置顶中..");
		progressDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("tid", tid);
		params.put("pid", "");
		String url = "https://api.bbs.forum.example/index.php?m=manage&c=thread&a=stickCancel";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				Toast.makeText(getActivity(), "网络连接出错，请稍候重试..", Toast.LENGTH_SHORT).show();
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						if (JSONObject.parseObject(response).getString("erron").equals("0"))
						{
							Toast.makeText(getActivity(), "取消置顶成功!", Toast.LENGTH_SHORT)
									.show();
							// Reloads the pinned area so the unpinned thread disappears from
							// top1/top2, and refreshes the first tab.
							getTopDataFromNet();
							refreshData();
						} else
						{
							Toast.makeText(getActivity(), "取消置顶失败，请稍候重试..",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(getActivity(), "取消置顶失败，请稍候重试..", Toast.LENGTH_SHORT)
								.show();
					}
				} else
				{
					Toast.makeText(getActivity(), "网络连接出错，请稍候重试..", Toast.LENGTH_SHORT)
							.show();
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
	}

	/**
	 * Pins a thread through the stick action, with the same token, tid and empty pid parameters
	 * and "erron" success rule as the other manage calls.
	 */
	private void topThread(String tid)
	{
		final UProgressDialog progressDialog = new UProgressDialog(getActivity(),
				"置顶中..");
		progressDialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("tid", tid);
		params.put("pid", "");
		String url = "https://api.bbs.forum.example/index.php?m=manage&c=thread&a=stick";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				Toast.makeText(getActivity(), "网络连接出错，请稍候重试..", Toast.LENGTH_SHORT).show();
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						if (JSONObject.parseObject(response).getString("erron").equals("0"))
						{
							Toast.makeText(getActivity(), "置顶成功!", Toast.LENGTH_SHORT)
									.show();
							// The newly pinned thread should now come back from the focus-list
							// request, so the pinned area is reloaded along with the first tab.
							getTopDataFromNet();
							refreshData();
						} else
						{
							Toast.makeText(getActivity(), "置顶失败，请稍候重试..",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(getActivity(), "置顶失败，请稍候重试..", Toast.LENGTH_SHORT)
								.show();
					}
				} else
				{
					Toast.makeText(getActivity(), "网络连接出错，请稍候重试..", Toast.LENGTH_SHORT)
							.show();
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
	}

	/** 从网络取顶置帖子数据 */
	private void getTopDataFromNet()
	{
		// Fetches the pinned threads straight from the network, skipping the cache read that
		// getTopData does first; used after moderation actions and thread-screen results.
		AsyncHttpClient headClient = new AsyncHttpClient();
		RequestParams headParams = new RequestParams();
		// Requests a single page of two threads ordered by "top", which is why only top1 and top2
		// exist.
		headParams.put("pagesize", "2");
		headParams.put("page", "1");
		headParams.put("order", "top");
		headParams.put("fid", fid);
		headClient.post("http://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=focusThreadList", headParams,
				new AsyncHttpResponseHandler()
				{
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
					{

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
					{
						System.out.println("onSuccess-->" + arg0);
						try
						{
							if (arg0 == 200)
							{
								String response = new String(arg2, "UTF-8");
								// Strips a leading byte order mark, which would otherwise stop the
								// text from parsing as JSON.
								if (response.startsWith("\uFEFF"))
								{
									response = response.substring(1);
								}
								System.out.println("responseHeader-->" + response);
								String erron = CommonJsonUtil.getErron(response);
								JSONObject jb = JSONObject.parseObject(response);
								if (erron.equals("0"))
								{
									JSONObject data = (JSONObject) jb.get("data");
									headerList = JSONArray.parseArray(
											data.getString("forumlist"),
											CommunityInfoBean.class);
									// Three layouts: no pinned threads hides the whole area; one
									// shows top1 and hides top2; two or more fill both, and any
									// extra entries are ignored.
									if (headerList.size() == 0)
									{
										top_layout.setVisibility(View.GONE);
									} else if (headerList.size() == 1)
									{
										top_layout.setVisibility(View.VISIBLE);
										top1.setVisibility(View.VISIBLE);
										tv_title1.setText(headerList.get(0)
												.getSubject());
										tv_author1.setText(headerList.get(0)
												.getAuthor());
										tv_reply1.setText(headerList.get(0)
												.getReplies());
										top_msg1.setText(headerList.get(0)
												.getSubject());
										tv_good1.setText(headerList.get(0)
												.getViews());
										UILUtils.displayavaImage(headerList.get(0)
												.getAuthoravatar(), top1_avatar);
										// Hidden so a second pinned thread left from an earlier
										// response does not stay on screen.
										top2.setVisibility(View.GONE);
									} else if (headerList.size() >= 2)
									{
										top_layout.setVisibility(View.VISIBLE);
										top1.setVisibility(View.VISIBLE);
										top2.setVisibility(View.VISIBLE);
										tv_title1.setText(headerList.get(0)
												.getSubject());
										tv_author1.setText(headerList.get(0)
												.getAuthor());
										tv_reply1.setText(headerList.get(0)
												.getReplies());
										top_msg1.setText(headerList.get(0)
												.getSubject());
										tv_good1.setText(headerList.get(0)
												.getViews());
										UILUtils.displayavaImage(headerList.get(0)
												.getAuthoravatar(), top1_avatar);
										tv_title2.setText(headerList.get(1)
												.getSubject());
										tv_author2.setText(headerList.get(1)
												.getAuthor());
										tv_reply2.setText(headerList.get(1)
												.getReplies());
										top_msg2.setText(headerList.get(1)
												.getSubject());
										tv_good2.setText(headerList.get(1)
												.getViews());
										UILUtils.displayavaImage(headerList.get(1)
												.getAuthoravatar(), top2_avatar);
									}
									// 保存到本地
									CommonUtils.saveData(
											localFile,
											"communityinfo_topdata_" + gameid,
											response);
								}
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Guard for tab 1 paging: true means no load-more request is in flight; the scroll listener
	 * clears it and loadMoreData1 restores it.
	 */
	private boolean load1success = true;

	/**
	 * Loads tab 1, the unfiltered list (empty typeid), at page pagemenu1. With no cache it fetches
	 * once; with a cache it shows the cached page at once and then, if online, fetches again and
	 * replaces it.
	 */
	private void getMenu1Data()
	{
		// A null result means no cache file yet, as on first run.
		String fileStr = CommonUtils.readFile(localFile, "communityinfo_fiddata_" + gameid);
		if (fileStr == null)
		{
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("token", HomeFragmentActivity.token);
			params.put("page", "" + pagemenu1);
			// Page size is sent as a string; all four tabs default to "10".
			params.put("pagesize", pagesizemenu1);
			params.put("typeid", "");
			params.put("fid", fid);
			String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist";
			httpClient.post(url, params, new AsyncHttpResponseHandler()
			{

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
				{
					// Unlike the cached path below, this path does not touch the refresh spinner.
					Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
				{
					System.out.println("onSuccess-->" + arg0);
					if (arg0 == 200)
					{
						try
						{
							String response = CommonUtils.getResponse(arg2);
							String erron = CommonJsonUtil.getErron(response);
							JSONObject jb = JSONObject.parseObject(response);
							System.out.println("CommunityJB-->" + jb.toString());
							// perm is read before the error check, so it is updated even from an
							// error response that carries it.
							perm = jb.getString("perm");
							if (erron.equals("0"))
							{
								JSONObject data = (JSONObject) jb.get("data");
								// totalPage sits at the top level of the response, not inside
								// data; a missing or non-numeric value throws and the catch leaves
								// the list as it was.
								totalpagemenu1 = Integer.parseInt(jb.getString("totalPage"));
								JSONArray forumlist = data.getJSONArray("forumlist");
								System.out.println(forumlist.toString());
								mList = JSONArray.parseArray(data.getString("forumlist"),
										CommunityInfoBean.class);
								// The tab list, the displayed list and the parsed page are the
								// same object here, so later appends through communityInfoBeans1
								// also change newList.
								communityInfoBeans1 = mList;
								newList = communityInfoBeans1;
								// A new adapter is set rather than refreshing the old one, which
								// also scrolls the list back to the top.
								mAdapter = new NewCommunityInfoAdapter(getActivity());
								mAdapter.setData(newList);
								mListView.setAdapter(mAdapter);
								CommonUtils.saveData(localFile, "communityinfo_fiddata_"
										+ gameid, response);
							} else
							{
								Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					} else
					{
						Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else
		{
			// Cache path: parses the saved response exactly as the network path would, but does
			// not save it again.
			String response = fileStr;
			try
			{
				System.out.println("responseCommunity-->" + response);
				String erron = CommonJsonUtil.getErron(response);
				JSONObject jb = JSONObject.parseObject(response);
				perm = jb.getString("perm");
				if (erron.equals("0"))
				{
					JSONObject data = (JSONObject) jb.get("data");
					totalpagemenu1 = Integer.parseInt(jb.getString("totalPage"));
					mList = JSONArray.parseArray(data.getString("forumlist"),
							CommunityInfoBean.class);
					communityInfoBeans1 = mList;
					newList = communityInfoBeans1;
					mAdapter = new NewCommunityInfoAdapter(getActivity());
					mAdapter.setData(newList);
					mListView.setAdapter(mAdapter);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Only refetches when online; offline, the cached page stays on screen.
			if (NetUtils.isNetworkConnected(getActivity()))
			{
				AsyncHttpClient httpClient = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("token", HomeFragmentActivity.token);
				params.put("page", "" + pagemenu1);
				params.put("pagesize", pagesizemenu1);
				params.put("typeid", "");
				params.put("fid", fid);
				String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist";
				httpClient.post(url, params, new AsyncHttpResponseHandler()
				{

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
					{
						// Ends any pull-to-refresh spinner whether the refetch fails or succeeds.
						mRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
					{
						System.out.println("onSuccess-->" + arg0);
						if (arg0 == 200)
						{
							try
							{
								String response = CommonUtils.getResponse(arg2);
								System.out.println("responseCommunity-->" + response);
								String erron = CommonJsonUtil.getErron(response);
								JSONObject jb = JSONObject.parseObject(response);
								perm = jb.getString("perm");
								if (erron.equals("0"))
								{
									JSONObject data = (JSONObject) jb.get("data");
									totalpagemenu1 = Integer.parseInt(jb
											.getString("totalPage"));
									mList = JSONArray.parseArray(
											data.getString("forumlist"),
											CommunityInfoBean.class);
									communityInfoBeans1 = mList;
									newList = communityInfoBeans1;
									mAdapter = new NewCommunityInfoAdapter(getActivity());
									mAdapter.setData(newList);
									mListView.setAdapter(mAdapter);
									CommonUtils.saveData(localFile,
											"communityinfo_fiddata_" + gameid,
											response);
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						mRefreshLayout.setRefreshing(false);
					}
				});
			}

		}

	}

	private boolean load2success = true;

	/**
	 * Loads the first page of tab 2 with the given filter, resetting its page counter and page
	 * size, and replaces the tab's list and the adapter on success.
	 */
	private void getMenu2Data(String typeid)
	{
		System.out.println("typeid2-->" + typeid);
		// Restarting at page 1 means a refresh drops any pages loaded earlier by scrolling.
		pagemenu2 = 1;
		pagesizemenu2 = "10";
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu2);
		params.put("pagesize", pagesizemenu2);
		params.put("typeid", typeid);
		params.put("fid", fid);
		String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				// Both the tab-switch dialog and the pull-to-refresh spinner may be active, so
				// both are cleared on every outcome.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				mRefreshLayout.setRefreshing(false);
				Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				System.out.println("onSuccess-->" + arg0);
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						System.out.println("responseCommunity-->" + response);
						String erron = CommonJsonUtil.getErron(response);
						JSONObject jb = JSONObject.parseObject(response);
						// The permission string is refreshed from this tab's response as well, so
						// switching tabs can change which long-press dialog appears.
						perm = jb.getString("perm");
						if (erron.equals("0"))
						{
							JSONObject data = (JSONObject) jb.get("data");
							totalpagemenu2 = Integer.parseInt(jb.getString("totalPage"));
							mList = JSONArray.parseArray(data.getString("forumlist"),
									CommunityInfoBean.class);
							communityInfoBeans2 = mList;
							newList = communityInfoBeans2;
							mAdapter = new NewCommunityInfoAdapter(getActivity());
							mAdapter.setData(newList);
							mListView.setAdapter(mAdapter);
						} else
						{
							Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				} else
				{
					Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
							.show();
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				mRefreshLayout.setRefreshing(false);
			}
		});

	}

	private boolean load3success = true;

	/**
	 * Same as getMenu2Data for tab 3: resets to page 1, fetches with typeid3, and replaces
	 * communityInfoBeans3, newList and the adapter on success.
	 */
	private void getMenu3Data(String typeid)
	{
		pagemenu3 = 1;
		pagesizemenu3 = "10";
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu3);
		params.put("pagesize", pagesizemenu3);
		params.put("typeid", typeid);
		params.put("fid", fid);
		String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				mRefreshLayout.setRefreshing(false);
				Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				System.out.println("onSuccess-->" + arg0);
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						System.out.println("responseCommunity-->" + response);
						String erron = CommonJsonUtil.getErron(response);
						JSONObject jb = JSONObject.parseObject(response);
						perm = jb.getString("perm");
						if (erron.equals("0"))
						{
							JSONObject data = (JSONObject) jb.get("data");
							totalpagemenu3 = Integer.parseInt(jb.getString("totalPage"));
							mList = JSONArray.parseArray(data.getString("forumlist"),
									CommunityInfoBean.class);
							communityInfoBeans3 = mList;
							newList = communityInfoBeans3;
							mAdapter = new NewCommunityInfoAdapter(getActivity());
							mAdapter.setData(newList);
							mListView.setAdapter(mAdapter);
						} else
						{
							Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				} else
				{
					Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
							.show();
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				mRefreshLayout.setRefreshing(false);
			}
		});
	}

	private boolean load4success = true;

	/**
	 * Same pattern for tab 4: fetches page 1 with typeid4 and replaces communityInfoBeans4,
	 * newList and the adapter on success.
	 */
	private void getMenu4Data(String typeid)
	{
		pagemenu4 = 1;
		pagesizemenu4 = "10";
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu4);
		params.put("pagesize", pagesizemenu4);
		params.put("typeid", typeid);
		params.put("fid", fid);
		String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				mRefreshLayout.setRefreshing(false);
				Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				System.out.println("onSuccess-->" + arg0);
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						System.out.println("responseCommunity-->" + response);
						String erron = CommonJsonUtil.getErron(response);
						JSONObject jb = JSONObject.parseObject(response);
						perm = jb.getString("perm");
						if (erron.equals("0"))
						{
							JSONObject data = (JSONObject) jb.get("data");
							totalpagemenu4 = Integer.parseInt(jb.getString("totalPage"));
							mList = JSONArray.parseArray(data.getString("forumlist"),
									CommunityInfoBean.class);
							communityInfoBeans4 = mList;
							newList = communityInfoBeans4;
							mAdapter = new NewCommunityInfoAdapter(getActivity());
							mAdapter.setData(newList);
							mListView.setAdapter(mAdapter);
						} else
						{
							Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						mRefreshLayout.setRefreshing(false);
					}
				} else
				{
					Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
							.show();
				}
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				mRefreshLayout.setRefreshing(false);
			}
		});
	}

	/** 获取论坛头部信息 */
	private void getHeaderData()
	{
		// Header loader: with no cached header it defers everything to getHeaderDataFromUrl(true);
		// with a cache it fills the header from the cache, starts the pinned and tab 1 loads, and
		// then refreshes the header from the network if online.
		String fileStr = CommonUtils.readFile(localFile, "community_header_data_"
				+ gameid);
		if (fileStr == null)
		{
			getHeaderDataFromUrl(true);
		} else
		{

			try
			{
				String response = fileStr;
				// Cached text may begin with a byte order mark, which is removed before parsing.
				if (response.startsWith("\uFEFF"))
				{
					response = response.substring(1);
				}
				String data = JSONObject.parseObject(response).getString("data");
				communityHeaderBean = JSON.parseObject(data, CommunityHeaderBean.class);
				// A response without "data" yields null; an empty bean keeps the getters below
				// from throwing, though the fields they fill then come back empty.
				if (communityHeaderBean == null)
				{
					communityHeaderBean = new CommunityHeaderBean();
				}
				fid = communityHeaderBean.getFid();
				imgurl = communityHeaderBean.getIcon();
				title = communityHeaderBean.getTitle();
				todayposts = communityHeaderBean.getTodayposts();
				threads = communityHeaderBean.getThreads();
				yesterdayposts = communityHeaderBean.getYesterdayposts();
				menudataList = communityHeaderBean.getMenu();
				if (menudataList == null)
				{
					menudataList = new ArrayList<CommunityMenuBean>();
				}
				// Copies as many menu links as exist into typeid1 to typeid4; with three menu
				// entries typeid1 to 3 are set and typeid4 keeps its previous value, "" at first.
				if (menudataList.size() == 1)
				{
					typeid1 = menudataList.get(0).getLink();
				} else if (menudataList.size() == 2)
				{
					typeid1 = menudataList.get(0).getLink();
					typeid2 = menudataList.get(1).getLink();
				} else if (menudataList.size() == 3)
				{
					typeid1 = menudataList.get(0).getLink();
					typeid2 = menudataList.get(1).getLink();
					typeid3 = menudataList.get(2).getLink();
				} else if (menudataList.size() > 3)
				{
					typeid1 = menudataList.get(0).getLink();
					typeid2 = menudataList.get(1).getLink();
					typeid3 = menudataList.get(2).getLink();
					typeid4 = menudataList.get(3).getLink();
				}
				UILUtils.displayImage(imgurl, forum_icon);
				forum_name.setText(title);
				// The labels receive threads, todayposts and yesterdayposts, in that order.
				tv_attention_count.setText(threads);
				tv_thread_count.setText(todayposts);
				tv_today_count.setText(yesterdayposts);
				// 获取顶置帖子数据
				getTopData();
				// 获取菜单1的数据
				getMenu1Data();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// The cache is shown first, then the network version replaces it without reloading the
			// lists, since isFirst is false.
			if (NetUtils.isNetworkConnected(getActivity()))
			{
				mRefreshLayout.setRefreshing(false);
				getHeaderDataFromUrl(false);
			}

		}
	}

	/** 获取论坛头部信息 */
	private void getHeaderDataFromUrl(final boolean isFirst)
	{
		// Fetches the forum header, fills fid, title, counts, menu links and labels, and caches
		// the response. Only when isFirst is true does it go on to load the pinned threads and tab
		// 1, because only then has nothing loaded them yet.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Header data comes from a separate menu service, keyed by a fixed menu id and the game id
		// in the path.
		params.put("menuid", "main_1_1");
		httpClient.post("http://api.forum.example/menu/data/" + gameid, params,
				new AsyncHttpResponseHandler()
				{

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
					{
						try
						{

							if (arg0 == 200)
							{
								String response = CommonUtils.getResponse(arg2);
								System.out.println("headerdata_response-->" + response);

								String data = JSONObject.parseObject(response).getString(
										"data");
								communityHeaderBean = JSON.parseObject(data,
										CommunityHeaderBean.class);
								System.out.println("-->"
										+ String.valueOf(communityHeaderBean));
								if (communityHeaderBean == null)
								{
									communityHeaderBean = new CommunityHeaderBean();
								}
								fid = communityHeaderBean.getFid();
								imgurl = communityHeaderBean.getIcon();
								title = communityHeaderBean.getTitle();
								todayposts = communityHeaderBean.getTodayposts();
								threads = communityHeaderBean.getThreads();
								yesterdayposts = communityHeaderBean.getYesterdayposts();
								menudataList = communityHeaderBean.getMenu();
								if (menudataList == null)
								{
									menudataList = new ArrayList<CommunityMenuBean>();
								}
								if (menudataList.size() == 1)
								{
									typeid1 = menudataList.get(0).getLink();
								} else if (menudataList.size() == 2)
								{
									typeid1 = menudataList.get(0).getLink();
									typeid2 = menudataList.get(1).getLink();
								} else if (menudataList.size() == 3)
								{
									typeid1 = menudataList.get(0).getLink();
									typeid2 = menudataList.get(1).getLink();
									typeid3 = menudataList.get(2).getLink();
								} else if (menudataList.size() > 3)
								{
									typeid1 = menudataList.get(0).getLink();
									typeid2 = menudataList.get(1).getLink();
									typeid3 = menudataList.get(2).getLink();
									typeid4 = menudataList.get(3).getLink();
								}
								UILUtils.displayImage(imgurl, forum_icon);
								forum_name.setText(title);
								tv_attention_count.setText(threads);
								tv_thread_count.setText(todayposts);
								tv_today_count.setText(yesterdayposts);
								// 保存到本地
								CommonUtils.saveData(localFile, "community_header_data_"
										+ gameid, response);

								// Runs after fid is set above, so the pinned and tab 1 requests
								// send the right forum id.
								if (isFirst)
								{
									// 获取顶置帖子数据
									getTopData();
									// 获取菜单1的数据
									getMenu1Data();
								}

							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					// Failures are ignored here: the header keeps whatever the cache or an earlier
					// response put there.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
					{

					}
				});
	}

	/** 获取顶置帖子数据 */
	private void getTopData()
	{
		// Cache-first load of the pinned threads, called from the header loaders once fid is
		// known. With no cache it fetches and saves; with a cache it renders the cache and, if
		// online, fetches again and overwrites both the views and the cache.
		String fileStr = CommonUtils.readFile(localFile, "communityinfo_topdata_" + gameid);
		if (fileStr == null)
		{
			AsyncHttpClient headClient = new AsyncHttpClient();
			RequestParams headParams = new RequestParams();
			headParams.put("pagesize", "2");
			headParams.put("page", "1");
			headParams.put("order", "top");
			headParams.put("fid", fid);
			headClient.post("http://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=focusThreadList", headParams,
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3)
						{

						}

						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
						{
							System.out.println("onSuccess-->" + arg0);
							try
							{
								if (arg0 == 200)
								{
									String response = new String(arg2, "UTF-8");
									if (response.startsWith("\uFEFF"))
									{
										response = response.substring(1);
									}
									System.out.println("responseHeader-->" + response);
									String erron = CommonJsonUtil.getErron(response);
									JSONObject jb = JSONObject.parseObject(response);
									if (erron.equals("0"))
									{
										JSONObject data = (JSONObject) jb.get("data");
										headerList = JSONArray.parseArray(
												data.getString("forumlist"),
												CommunityInfoBean.class);
										if (headerList.size() == 0)
										{
											top_layout.setVisibility(View.GONE);
										} else if (headerList.size() == 1)
										{
											top_layout.setVisibility(View.VISIBLE);
											top1.setVisibility(View.VISIBLE);
											tv_title1.setText(headerList.get(0)
													.getSubject());
											tv_author1.setText(headerList.get(0)
													.getAuthor());
											tv_reply1.setText(headerList.get(0)
													.getReplies());
											top_msg1.setText(headerList.get(0)
													.getSubject());
											tv_good1.setText(headerList.get(0).getViews());
											UILUtils.displayavaImage(headerList.get(0)
													.getAuthoravatar(), top1_avatar);
											top2.setVisibility(View.GONE);
										} else if (headerList.size() >= 2)
										{
											top_layout.setVisibility(View.VISIBLE);
											top1.setVisibility(View.VISIBLE);
											top2.setVisibility(View.VISIBLE);
											tv_title1.setText(headerList.get(0)
													.getSubject());
											tv_author1.setText(headerList.get(0)
													.getAuthor());
											tv_reply1.setText(headerList.get(0)
													.getReplies());
											top_msg1.setText(headerList.get(0)
													.getSubject());
											tv_good1.setText(headerList.get(0).getViews());
											UILUtils.displayavaImage(headerList.get(0)
													.getAuthoravatar(), top1_avatar);
											tv_title2.setText(headerList.get(1)
													.getSubject());
											tv_author2.setText(headerList.get(1)
													.getAuthor());
											tv_reply2.setText(headerList.get(1)
													.getReplies());
											top_msg2.setText(headerList.get(1)
													.getSubject());
											tv_good2.setText(headerList.get(1).getViews());
											UILUtils.displayavaImage(headerList.get(1)
													.getAuthoravatar(), top2_avatar);
										}
										// 保存到本地
										CommonUtils.saveData(
												localFile,
												"communityinfo_topdata_" + gameid,
												response);
									}
								}
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
		} else
		{
			// Renders the cached pinned threads without saving them again.
			String response = fileStr;
			try
			{
				if (response.startsWith("\uFEFF"))
				{
					response = response.substring(1);
				}
				System.out.println("responseHeader-->" + response);
				String erron = CommonJsonUtil.getErron(response);
				JSONObject jb = JSONObject.parseObject(response);
				if (erron.equals("0"))
				{
					JSONObject data = (JSONObject) jb.get("data");
					headerList = JSONArray.parseArray(data.getString("forumlist"),
							CommunityInfoBean.class);
					if (headerList.size() == 0)
					{
						top_layout.setVisibility(View.GONE);
					} else if (headerList.size() == 1)
					{
						top_layout.setVisibility(View.VISIBLE);
						top1.setVisibility(View.VISIBLE);
						tv_title1.setText(headerList.get(0).getSubject());
						tv_author1.setText(headerList.get(0).getAuthor());
						tv_reply1.setText(headerList.get(0).getReplies());
						top_msg1.setText(headerList.get(0).getSubject());
						tv_good1.setText(headerList.get(0).getViews());
						UILUtils.displayavaImage(headerList.get(0).getAuthoravatar(),
								top1_avatar);
						top2.setVisibility(View.GONE);
					} else if (headerList.size() >= 2)
					{
						top_layout.setVisibility(View.VISIBLE);
						top1.setVisibility(View.VISIBLE);
						top2.setVisibility(View.VISIBLE);
						tv_title1.setText(headerList.get(0).getSubject());
						tv_author1.setText(headerList.get(0).getAuthor());
						tv_reply1.setText(headerList.get(0).getReplies());
						top_msg1.setText(headerList.get(0).getSubject());
						tv_good1.setText(headerList.get(0).getViews());
						UILUtils.displayavaImage(headerList.get(0).getAuthoravatar(),
								top1_avatar);
						tv_title2.setText(headerList.get(1).getSubject());
						tv_author2.setText(headerList.get(1).getAuthor());
						tv_reply2.setText(headerList.get(1).getReplies());
						top_msg2.setText(headerList.get(1).getSubject());
						tv_good2.setText(headerList.get(1).getViews());
						UILUtils.displayavaImage(headerList.get(1).getAuthoravatar(),
								top2_avatar);
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// The network result replaces the cached rendering, so a thread unpinned elsewhere
			// vanishes once this returns.
			if (NetUtils.isNetworkConnected(getActivity()))
			{
				AsyncHttpClient headClient = new AsyncHttpClient();
				RequestParams headParams = new RequestParams();
				headParams.put("pagesize", "2");
				headParams.put("page", "1");
				headParams.put("order", "top");
				headParams.put("fid", fid);
				headClient.post("http://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=focusThreadList", headParams,
						new AsyncHttpResponseHandler()
						{
							@Override
							public void onFailure(int arg0, Header[] arg1, byte[] arg2,
									Throwable arg3)
							{

							}

							@Override
							public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
							{
								System.out.println("onSuccess-->" + arg0);
								try
								{
									if (arg0 == 200)
									{
										// Here CommonUtils.getResponse decodes the body instead of
										// the inline UTF-8 decode and byte order mark strip used
										// in the other branches.
										String response = CommonUtils.getResponse(arg2);
										System.out.println("responseHeader-->"
												+ response);
										String erron = CommonJsonUtil.getErron(response);
										JSONObject jb = JSONObject.parseObject(response);
										if (erron.equals("0"))
										{
											JSONObject data = (JSONObject) jb.get("data");
											headerList = JSONArray.parseArray(data
													.getString("forumlist"),
													CommunityInfoBean.class);
											if (headerList.size() == 0)
											{
												top_layout.setVisibility(View.GONE);
											} else if (headerList.size() == 1)
											{
												top_layout.setVisibility(View.VISIBLE);
												top1.setVisibility(View.VISIBLE);
												tv_title1.setText(headerList.get(0)
														.getSubject());
												tv_author1.setText(headerList.get(0)
														.getAuthor());
												tv_reply1.setText(headerList.get(0)
														.getReplies());
												top_msg1.setText(headerList.get(0)
														.getSubject());
												tv_good1.setText(headerList.get(0)
														.getViews());
												UILUtils.displayavaImage(headerList
														.get(0).getAuthoravatar(),
														top1_avatar);
												top2.setVisibility(View.GONE);
											} else if (headerList.size() >= 2)
											{
												top_layout.setVisibility(View.VISIBLE);
												top1.setVisibility(View.VISIBLE);
												top2.setVisibility(View.VISIBLE);
												tv_title1.setText(headerList.get(0)
														.getSubject());
												tv_author1.setText(headerList.get(0)
														.getAuthor());
												tv_reply1.setText(headerList.get(0)
														.getReplies());
												top_msg1.setText(headerList.get(0)
														.getSubject());
												tv_good1.setText(headerList.get(0)
														.getViews());
												UILUtils.displayavaImage(headerList
														.get(0).getAuthoravatar(),
														top1_avatar);
												tv_title2.setText(headerList.get(1)
														.getSubject());
												tv_author2.setText(headerList.get(1)
														.getAuthor());
												tv_reply2.setText(headerList.get(1)
														.getReplies());
												top_msg2.setText(headerList.get(1)
														.getSubject());
												tv_good2.setText(headerList.get(1)
														.getViews());
												UILUtils.displayavaImage(headerList
														.get(1).getAuthoravatar(),
														top2_avatar);
											}
											// 保存到本地
											CommonUtils.saveData(localFile,
													"communityinfo_topdata_" + gameid,
													response);
										}
									}
								} catch (Exception e)
								{
									e.printStackTrace();
								}

							}
						});
			}

		}
	}

	/**
	 * Current page per tab (1-based) and page size per tab; load-more raises a page by one, and
	 * each tab's first-page loader sets it back to 1, except getMenu1Data, which sends pagemenu1
	 * as it stands.
	 */
	private int pagemenu1 = 1;
	private String pagesizemenu1 = "10";
	private int pagemenu2 = 1;
	private String pagesizemenu2 = "10";
	private int pagemenu3 = 1;
	private String pagesizemenu3 = "10";
	private int pagemenu4 = 1;
	private String pagesizemenu4 = "10";

	/**
	 * Reloads the first page of tab 1 from the network. On success it also switches the display
	 * and the tab icons to tab 0, so moderation actions and screen results return the user to the
	 * first tab.
	 */
	private void refreshData()
	{
		// Page counter restarts before the request, so the next load-more asks for page 2.
		pagemenu1 = 1;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu1);
		params.put("pagesize", pagesizemenu1);
		params.put("typeid", "");
		params.put("fid", fid);
		String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				mRefreshLayout.setRefreshing(false);
				Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				System.out.println("onSuccess-->" + arg0);
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						String erron = CommonJsonUtil.getErron(response);
						JSONObject jb = JSONObject.parseObject(response);
						System.out.println("RefreshJB-->" + jb.toString());
						perm = jb.getString("perm");
						if (erron.equals("0"))
						{
							JSONObject data = (JSONObject) jb.get("data");
							totalpagemenu1 = Integer.parseInt(jb.getString("totalPage"));
							mList = JSONArray.parseArray(data.getString("forumlist"),
									CommunityInfoBean.class);
							communityInfoBeans1 = mList;
							newList = communityInfoBeans1;
							System.out.println("refreshList-->"
									+ String.valueOf(newList));
							mAdapter = new NewCommunityInfoAdapter(getActivity());
							mAdapter.setData(newList);
							mListView.setAdapter(mAdapter);
							// The icons are reset only on success; after a failed refresh, the old
							// tab stays highlighted.
							btn_menu_new.setImageResource(R.mipmap.menu_new_select);
							btn_menu_good.setImageResource(R.mipmap.menu_good);
							btn_menu_office.setImageResource(R.mipmap.menu_office);
							btn_menu_nearby.setImageResource(R.mipmap.menu_picture);
							// Set together with the new list so scroll paging and the next refresh
							// act on tab 1.
							menu_select = 0;
							CommonUtils.saveData(localFile, "communityinfo_fiddata_"
									+ gameid, response);
						} else
						{
							Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				} else
				{
					Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
							.show();
				}
				mRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Appends the next page of tab 1. The page number is raised before the request and lowered
	 * again on any failure, so a retry asks for the same page: from page 2 of 5 it requests page
	 * 3, and if that fails it stays at 2.
	 */
	private void loadMoreData1()
	{
		pagemenu1 = pagemenu1 + 1;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu1);
		params.put("pagesize", pagesizemenu1);
		params.put("typeid", "");
		params.put("fid", fid);
		String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				// Restores the guard flag as well, or the scroll listener would never load this
				// tab again.
				pagemenu1 = pagemenu1 - 1;
				Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
						.show();
				load1success = true;
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				System.out.println("onSuccess-->" + arg0);
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						System.out.println("responseRefresh-->" + response);
						String erron = CommonJsonUtil.getErron(response);
						JSONObject jb = JSONObject.parseObject(response);
						perm = jb.getString("perm");
						if (erron.equals("0"))
						{
							JSONObject data = (JSONObject) jb.get("data");
							mList = JSONArray.parseArray(data.getString("forumlist"),
									CommunityInfoBean.class);
							// Appends in place to the tab's list and only notifies the adapter,
							// without calling setData again.
							communityInfoBeans1.addAll(mList);
							newList = communityInfoBeans1;
							mAdapter.notifyDataSetChanged();
						} else
						{
							pagemenu1 = pagemenu1 - 1;
						}
					} catch (Exception e)
					{
						pagemenu1 = pagemenu1 - 1;
						e.printStackTrace();
					}
				} else
				{
					pagemenu1 = pagemenu1 - 1;
					Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
							.show();
				}
				// Shown whenever the last page has been reached, including right after the request
				// that fetched it: with 3 pages in total, loading page 3 ends with this toast.
				if (pagemenu1 >= totalpagemenu1)
				{
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
				// Clears the in-flight guard on every response path so the next scroll to the end
				// can load again.
				load1success = true;
			}
		});

	}

	/**
	 * Tab 2 version of loadMoreData1, with the same raise-then-roll-back page rule, sending typeid
	 * as the filter and appending to communityInfoBeans2.
	 */
	private void loadMoreData2(String typeid)
	{
		pagemenu2 = pagemenu2 + 1;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu2);
		params.put("pagesize", pagesizemenu2);
		params.put("typeid", typeid);
		params.put("fid", fid);
		String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				pagemenu2 = pagemenu2 - 1;
				Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
						.show();
				load2success = true;
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				System.out.println("onSuccess-->" + arg0);
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						System.out.println("responseRefresh-->" + response);
						String erron = CommonJsonUtil.getErron(response);
						JSONObject jb = JSONObject.parseObject(response);
						perm = jb.getString("perm");
						if (erron.equals("0"))
						{
							JSONObject data = (JSONObject) jb.get("data");
							mList = JSONArray.parseArray(data.getString("forumlist"),
									CommunityInfoBean.class);
							communityInfoBeans2.addAll(mList);
							newList = communityInfoBeans2;
							mAdapter.notifyDataSetChanged();
						} else
						{
							pagemenu2 = pagemenu2 - 1;
						}
					} catch (Exception e)
					{
						pagemenu2 = pagemenu2 - 1;
						e.printStackTrace();
					}
				} else
				{
					pagemenu2 = pagemenu2 - 1;
					Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
							.show();
				}
				if (pagemenu2 >= totalpagemenu2)
				{
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
				load2success = true;
			}
		});

	}

	/**
	 * Tab 3 version of load-more: raises pagemenu3, lowers it again on failure, and appends to
	 * communityInfoBeans3.
	 */
	private void loadMoreData3(String typeid)
	{
		pagemenu3 = pagemenu3 + 1;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu3);
		params.put("pagesize", pagesizemenu3);
		params.put("typeid", typeid);
		params.put("fid", fid);
		String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				pagemenu3 = pagemenu3 - 1;
				Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
						.show();
				load3success = true;
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				System.out.println("onSuccess-->" + arg0);
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						System.out.println("responseRefresh-->" + response);
						String erron = CommonJsonUtil.getErron(response);
						JSONObject jb = JSONObject.parseObject(response);
						perm = jb.getString("perm");
						if (erron.equals("0"))
						{
							JSONObject data = (JSONObject) jb.get("data");
							mList = JSONArray.parseArray(data.getString("forumlist"),
									CommunityInfoBean.class);
							communityInfoBeans3.addAll(mList);
							newList = communityInfoBeans3;
							mAdapter.notifyDataSetChanged();
						} else
						{
							pagemenu3 = pagemenu3 - 1;
						}
					} catch (Exception e)
					{
						pagemenu3 = pagemenu3 - 1;
						e.printStackTrace();
					}
				} else
				{
					pagemenu3 = pagemenu3 - 1;
					Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
							.show();
				}
				if (pagemenu3 >= totalpagemenu3)
				{
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
				load3success = true;
			}
		});

	}

	/**
	 * Tab 4 version of load-more: raises pagemenu4, lowers it again on failure, and appends to
	 * communityInfoBeans4.
	 */
	private void loadMoreData4(String typeid)
	{
		pagemenu4 = pagemenu4 + 1;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("page", "" + pagemenu4);
		params.put("pagesize", pagesizemenu4);
		params.put("typeid", typeid);
		params.put("fid", fid);
		String url = "https://api.bbs.forum.example/index.php?m=forum&c=forumThreadList&a=viewthreadlist";
		httpClient.post(url, params, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				pagemenu4 = pagemenu4 - 1;
				Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
						.show();
				load4success = true;
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				System.out.println("onSuccess-->" + arg0);
				if (arg0 == 200)
				{
					try
					{
						String response = CommonUtils.getResponse(arg2);
						System.out.println("responseRefresh-->" + response);
						String erron = CommonJsonUtil.getErron(response);
						JSONObject jb = JSONObject.parseObject(response);
						perm = jb.getString("perm");
						if (erron.equals("0"))
						{
							JSONObject data = (JSONObject) jb.get("data");
							mList = JSONArray.parseArray(data.getString("forumlist"),
									CommunityInfoBean.class);
							communityInfoBeans4.addAll(mList);
							newList = communityInfoBeans4;
							mAdapter.notifyDataSetChanged();
						} else
						{
							pagemenu4 = pagemenu4 - 1;
						}
					} catch (Exception e)
					{
						pagemenu4 = pagemenu4 - 1;
						e.printStackTrace();
					}
				} else
				{
					pagemenu4 = pagemenu4 - 1;
					Toast.makeText(getActivity(), "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT)
							.show();
				}
				if (pagemenu4 >= totalpagemenu4)
				{
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
				load4success = true;
			}
		});

	}

	/**
	 * Switches tabs from the four header buttons: it highlights the pressed icon and resets the
	 * other three, then shows the tab's held list or fetches it when the list is still null.
	 * Pressing the tab already selected does nothing.
	 */
	private class MenuOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_menu_new:
					// The guard skips both icon work and reloading when tab 0 is already selected.
					if (menu_select != 0)
					{
						btn_menu_new.setImageResource(R.mipmap.menu_new_select);
						btn_menu_good.setImageResource(R.mipmap.menu_good);
						btn_menu_office.setImageResource(R.mipmap.menu_office);
						btn_menu_nearby.setImageResource(R.mipmap.menu_picture);
						menu_select = 0;
						// Tab 1 loads through getMenu1Data, which can serve the cache before
						// fetching; the other tabs always fetch.
						if (communityInfoBeans1 == null)
						{
							getMenu1Data();
						} else
						{
							newList = communityInfoBeans1;
							mAdapter.setData(newList);
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				case R.id.btn_menu_good:
					if (menu_select != 1)
					{
						btn_menu_good.setImageResource(R.mipmap.menu_good_select);
						btn_menu_new.setImageResource(R.mipmap.menu_new);
						btn_menu_office.setImageResource(R.mipmap.menu_office);
						btn_menu_nearby.setImageResource(R.mipmap.menu_picture);
						// The filter is worked out only on a tab's first load; later switches
						// reuse the list that was fetched with it.
						if (communityInfoBeans2 == null)
						{
							if (menudataList == null)
							{
								// Without a second menu entry, the filter falls back to "100"; for
								// example, a menu of one entry gives typeid2 "100".
								typeid2 = "100";
							} else
							{
								if (menudataList.size() > 1)
								{
									typeid2 = ""
											+ menudataList.get(1).getLink();
								} else
								{
									typeid2 = "100";
								}
							}
							// Shown only if not already up, since another tab's load may still be
							// showing the shared dialog.
							if (!progressDialog.isShowing())
								progressDialog.show();
							getMenu2Data(typeid2);
						} else
						{
							newList = communityInfoBeans2;
							mAdapter.setData(newList);
							mAdapter.notifyDataSetChanged();
						}
						// Set after the load starts; the request is asynchronous, so it is still
						// in place before any response arrives.
						menu_select = 1;
					}
					break;
				case R.id.btn_menu_office:
					if (menu_select != 2)
					{
						btn_menu_office.setImageResource(R.mipmap.menu_office_select);
						btn_menu_good.setImageResource(R.mipmap.menu_good);
						btn_menu_new.setImageResource(R.mipmap.menu_new);
						btn_menu_nearby.setImageResource(R.mipmap.menu_picture);
						if (communityInfoBeans3 == null)
						{
							if (menudataList == null)
							{
								typeid3 = "100";
							} else
							{
								if (menudataList.size() > 2)
								{
									typeid3 = ""
											+ menudataList.get(2).getLink();
								} else
								{
									typeid3 = "100";
								}
							}
							if (!progressDialog.isShowing())
								progressDialog.show();
							getMenu3Data(typeid3);

						} else
						{
							newList = communityInfoBeans3;
							mAdapter.setData(newList);
							mAdapter.notifyDataSetChanged();
						}
						menu_select = 2;
					}
					break;
				case R.id.btn_menu_nearby:
					if (menu_select != 3)
					{
						btn_menu_nearby.setImageResource(R.mipmap.menu_picture_select);
						btn_menu_good.setImageResource(R.mipmap.menu_good);
						btn_menu_new.setImageResource(R.mipmap.menu_new);
						btn_menu_office.setImageResource(R.mipmap.menu_office);
						if (communityInfoBeans4 == null)
						{
							if (menudataList == null)
							{
								typeid4 = "100";
							} else
							{
								if (menudataList.size() > 3)
								{
									typeid4 = ""
											+ menudataList.get(3).getLink();
								} else
								{
									typeid4 = "100";
								}
							}
							if (!progressDialog.isShowing())
								progressDialog.show();
							getMenu4Data(typeid4);
						} else
						{
							newList = communityInfoBeans4;
							mAdapter.setData(newList);
							mAdapter.notifyDataSetChanged();
						}
						menu_select = 3;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Handles the two screens this fragment starts for a result: code 1 from the new-post screen
	 * and code 7 from the thread screen. Nothing is reloaded unless the result is RESULT_OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// After a new post, the header counts and tab 1 are reloaded and tab 0 is highlighted
			// at once, before the refresh returns.
			case 1:
				if (resultCode == getActivity().RESULT_OK)
				{
					getHeaderDataFromUrl(false);
					refreshData();
					btn_menu_new.setImageResource(R.mipmap.menu_new_select);
					btn_menu_good.setImageResource(R.mipmap.menu_good);
					btn_menu_office.setImageResource(R.mipmap.menu_office);
					btn_menu_nearby.setImageResource(R.mipmap.menu_picture);
					menu_select = 0;
				}
				break;
			// Returning from a thread with OK reloads the pinned threads and tab 1, covering
			// pinning or deleting done on that screen.
			case 7:
				if (resultCode == getActivity().RESULT_OK)
				{
					getTopDataFromNet();
					refreshData();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Receives the login broadcast registered in onActivityCreated.
	 */
	class Receiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The avatar URL comes in the intent's "url" extra and is shown with the same
			// placeholder options as at startup.
			UILUtils.display(intent.getStringExtra("url"), iv_head_back, options);
		}
	}
}
