/*
 * Shows a music player screen that fetches a track list over HTTP, fills a list adapter with it
 * and binds to NewMusicService, which the previous, play and next buttons and the seek bar then
 * drive. onCreateView finds the views and builds the avatar image options. onActivityCreated
 * registers two broadcast receivers, shows a loading dialog, starts the first fetch and prepares
 * the service connection and seek listener. The service reports back through broadcasts that each
 * carry one extra, and these update the time labels, seek bar, title and play icon. onDestroyView
 * unregisters both receivers and releases the binding.
 */
package com.cyririo.template.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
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
import com.cyririo.template.adapter.MusicListAdapter;
import com.cyririo.template.modules.MusicBean;
import com.cyririo.template.service.NewMusicService;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.UProgressDialog;

import java.util.List;

import org.apache.http.Header;

public class MusicFragment extends Fragment {
	private FrameLayout head_back_btn;

	CircleImageView iv_head_back;
	private TextView head_title;

	/**
	 * Becomes true only when an "isplay" broadcast arrives, and false only when the play button
	 * pauses.
	 */
	private boolean isPlaying = false;
	/**
	 * External cache directory with a trailing slash, used as the folder for the saved list JSON.
	 */
	private String localFile;

	private CustomFontTextView tv_music_name;
	private CustomFontTextView tv_current;
	private CustomFontTextView tv_total;
	private SeekBar sb_time;
	private ImageView iv_pre;
	private ImageView iv_play;
	private ImageView iv_next;

	SwipeRefreshLayout mRefreshLayout;
	private ListView music_listview;

	UProgressDialog progressDialog;
	/**
	 * Static, so all instances share it; each successful fetch replaces it with a new list.
	 */
	public static List<MusicBean> musicBeans;

	MusicListAdapter mAdapter;

	/**
	 * Null until onServiceConnected runs and again after a disconnect, so every button and seek
	 * action checks it first.
	 */
	private NewMusicService ms;
	/**
	 * Track length in milliseconds, taken from the "totaltime" broadcast; it scales seek positions
	 * both ways.
	 */
	private double totalTimeInt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.music_layout, container, false);

		localFile = getActivity().getExternalCacheDir().getAbsolutePath() + "/";

		// Shared by the login avatar load here and by Receiver; user_ico shows while loading, for
		// an empty URI and on failure, and images are cached in memory only.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.user_ico) // resource or drawable
				.showImageForEmptyUri(R.mipmap.user_ico) // resource or
															// drawable
				.showImageOnFail(R.mipmap.user_ico) // resource or drawable
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(false).considerExifParams(true)
				.build();

		head_back_btn = (FrameLayout) view.findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 打开侧滑菜单
				SlideMenuWithActivityGroup.mSlideMenu.open(false, true);

			}

		});

		iv_head_back = (CircleImageView) view.findViewById(R.id.iv_head_back);

		// Default avatar, kept until a logged-in avatar URL is loaded.
		iv_head_back.setImageResource(R.mipmap.user_ico);

		head_title = (TextView) view.findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("音 乐");
		
		tv_music_name = (CustomFontTextView) view
				.findViewById(R.id.tv_music_name);

		tv_current = (CustomFontTextView) view.findViewById(R.id.tv_current);
		tv_total = (CustomFontTextView) view.findViewById(R.id.tv_total);
		sb_time = (SeekBar) view.findViewById(R.id.sb_time);
		iv_pre = (ImageView) view.findViewById(R.id.iv_pre);
		iv_pre.setOnClickListener(new MusicOnClickListener());

		iv_play = (ImageView) view.findViewById(R.id.iv_play);
		iv_play.setOnClickListener(new MusicOnClickListener());

		iv_next = (ImageView) view.findViewById(R.id.iv_next);
		iv_next.setOnClickListener(new MusicOnClickListener());

		mRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		mRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
				R.color.google_green, R.color.google_red, R.color.google_yellow);

		music_listview = (ListView) view.findViewById(R.id.music_listview);
		mAdapter = new MusicListAdapter(getActivity());
		music_listview.setAdapter(mAdapter);

		return view;
	}

	Intent bindService;
	private Receiver myReceiver;
	private MusicReceiver musicReceiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// A "LOGINSUCCESS" broadcast carries the new avatar "url" for Receiver to display.
		IntentFilter filter1 = new IntentFilter("LOGINSUCCESS");
		myReceiver = new Receiver();
		getActivity().registerReceiver(myReceiver, filter1);
		// Both response callbacks in getMusic dismiss this dialog, whether the fetch succeeds or
		// fails.
		progressDialog = new UProgressDialog(getActivity(), "加载中");
		progressDialog.show();

		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Passes false so a refresh rebinds only if no service is connected yet.
				getMusic(false);
			}
		});

		getMusic(true);

		System.out.println("-->" + localFile);

		if (HomeFragmentActivity.hasLogin) {
			UILUtils.display(HomeFragmentActivity.avtUrl, iv_head_back, options);
		}

		IntentFilter filter = new IntentFilter("broadcast.intent.action.text");
		musicReceiver = new MusicReceiver();
		getActivity().registerReceiver(musicReceiver, filter);

		// getMusic reads sc only inside its response callback, which runs after this method has
		// assigned it.
		sc = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				ms = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				NewMusicService.MBinder binder = (NewMusicService.MBinder) service;
				ms = binder.getService();
				mAdapter.setService(ms);
			}
		};

		sb_time.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {

					// Maps the 0–100 bar to milliseconds, e.g. progress 25 with a 200000 ms track
					// seeks to 50000.
					double curTimeInt = progress * totalTimeInt / 100;
					if (ms != null) {

						ms.seekTo((int) curTimeInt);
					}
				}

			}
		});

	}

	private String transferMilliToTime(int millis) {
		// 125000 ms gives 2 minutes and 125 % 60 = 5 seconds, i.e. "02:05"; minutes are not
		// wrapped, so one hour shows "60:00".
		return String.format("%02d:%02d", millis / 60000, millis / 1000 % 60);
	}

	private class MusicReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Extras are checked in this order and only the first match is handled; a value of 0
			// counts as absent, so a curtime of 0 does not move the bar.
			if (intent.getIntExtra("curtime", 0) != 0) {
				double curTimeInt = intent.getIntExtra("curtime", 0);

				tv_current.setText(transferMilliToTime((int) curTimeInt));
				// E.g. 50000 of 200000 ms gives 25, which sets the bar to 25.
				double result = curTimeInt / totalTimeInt * 100;
				sb_time.setProgress((int) Math.floor(result));

			} else if (intent.getIntExtra("totaltime", 0) != 0) {
				totalTimeInt = intent.getIntExtra("totaltime", 0);

				tv_total.setText(transferMilliToTime((int) totalTimeInt));
			} else if (!TextUtils.isEmpty(intent.getStringExtra("name"))) {

				System.out.println("title-->" + intent.getStringExtra("name"));
				tv_music_name.setText("正在播放："+intent.getStringExtra("name"));
				// Redraws the list rows whenever a new track name is announced.
				mAdapter.notifyDataSetChanged();
			} else if (intent.getBooleanExtra("isplay", false)) {
				isPlaying = true;
				iv_play.setImageResource(R.drawable.selector_pause);
			}

		}
	}

	private void getMusic(final boolean isfirst) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("gameid", "escn");
		httpClient.get("http://api.music-portal.example/music/list", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// Other status codes skip parsing but still fall through to stop the
						// spinner and dialog.
						if (statusCode == 200) {
							try {
								String jsonStr = CommonUtils
										.getResponse(response);
								JSONObject jsonObject = JSONObject
										.parseObject(jsonStr);
								// The "data" field holds the JSON array that becomes the track
								// list.
								musicBeans = JSONArray.parseArray(
										jsonObject.getString("data"), MusicBean.class);
								System.out.println("--> music size = "
										+ musicBeans.size());
								// Stores the raw response under "music_list_escn" in the cache
								// folder.
								CommonUtils.saveData(localFile,
										"music_list_escn",
										jsonStr);
								mAdapter.setData(musicBeans);
								mAdapter.notifyDataSetChanged();
								// Binds on the first load, or on a refresh while no service is
								// connected, so a refresh does not bind twice.
								if (isfirst || ms == null) {
									bindService = new Intent(getActivity(),
											NewMusicService.class);
									
									// Binding through the application context means the unbind in
									// onDestroyView must use the same context, which it does.
									getActivity()
										.getApplicationContext()
										.bindService(bindService, sc,
												Context.BIND_AUTO_CREATE);

								}
							} catch (Exception e) {
								// A parse or save error is only printed; the adapter keeps its
								// previous data.
								e.printStackTrace();
							}
						}
						mRefreshLayout.setRefreshing(false);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] response, Throwable error) {
						mRefreshLayout.setRefreshing(false);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
	}

	private ServiceConnection sc;

	DisplayImageOptions options;

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The receivers, the service binding and the load dialog go with the view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(myReceiver);
		getActivity().unregisterReceiver(musicReceiver);
		// bindService is set only once a bind has been requested, so the unbind runs only in that
		// case.
		if (bindService != null) {
			getActivity().getApplicationContext().unbindService(sc);
		}
		progressDialog.dismiss();
	}

	class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			UILUtils.display(intent.getStringExtra("url"), iv_head_back,
					options);
		}
	}

	/**
	 * One class serves all three buttons and picks the action from the view id.
	 */
	private class MusicOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_pre:
				if(ms != null){
					// All three actions do nothing while the service's isfirst() returns true.
					if (!ms.isfirst()) {
						ms.playPrevious();
					}
				}
				
				break;
			case R.id.iv_play:
				if(ms != null){
					if (!ms.isfirst()) {
						// Pausing flips the state and icon at once; resuming waits for the
						// service's "isplay" broadcast to do so.
						if (isPlaying) {
							ms.pause();
							isPlaying = false;
							iv_play.setImageResource(R.drawable.selector_play);
						} else {

							ms.restart();

						}
					}
				}
				break;
			case R.id.iv_next:
				if(ms != null){
					if (!ms.isfirst()) {
						ms.playNext();
					}
				}
				
				break;
			}

		}
	}
}
