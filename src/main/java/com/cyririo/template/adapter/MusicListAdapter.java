/*
 * Lists music groups, each a cover image over a collapsible inner list of tracks, and marks the
 * track that the NewMusicService is playing. setData flattens every group's tracks into
 * submusicList in group order and stamps each track with its group index. The service's play
 * position is an index into that flat list, so this stamp maps it back to a group. Each bind
 * clears every playing flag, sets the flag for the current position and hands the group's tracks
 * to a fresh MusicSubAdapter, which colors them. Tapping a track starts the service at the track's
 * flat index and rebinds the rows.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.modules.MusicBean;
import com.cyririo.template.service.NewMusicService;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.MyListView;
import com.cyririo.template.views.imageview.MusicImageView;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends CustomBaseAdapter<MusicBean> {
	int playPosition;
	NewMusicService service;
	private List<MusicBean.Musiclist> submusicList;
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.mipmap.iconloading_rec)
	.showImageForEmptyUri(R.mipmap.iconloading_rec)
	.showImageOnFail(R.mipmap.iconloading_rec)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.build();

	public MusicListAdapter(Context context) {
		super(context);
	}
	@Override
	public void setData(List<MusicBean> datas) {
		super.setData(datas);
		// Example: groups of 3 and 2 tracks give flat indices 0-2 with parent index 0 and 3-4 with
		// parent index 1, so a play position of 3 is the first track of the second group. Every
		// group's music list must be non-null.
		submusicList = new ArrayList<>();
		for (int i = 0; i < datas.size(); i++) {
			List<MusicBean.Musiclist> tempList = datas.get(i).getMusiclist();
			for (int j = 0; j < tempList.size(); j++) {
				tempList.get(j).setParentindex(i);
			}
			submusicList.addAll(tempList);
		}
	}
	
	public NewMusicService getService() {
		return service;
	}

	public void setService(NewMusicService service) {
		this.service = service;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.music_list_item, parent, false);
			holder = new ViewHolder();
			holder.img = (MusicImageView) convertView.findViewById(R.id.img);
			holder.listView = (MyListView) convertView.findViewById(R.id.listview);
			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UILUtils.display(mDatas.get(position).getCover(), holder.img, options);
		if (mDatas.get(position).isVisibility()== true) {
			holder.listView.setVisibility(View.VISIBLE);
		} else {
			holder.listView.setVisibility(View.GONE);
		}
		if (position == mDatas.size() - 1) {
			holder.view.setVisibility(View.VISIBLE);
		} else {
			holder.view.setVisibility(View.GONE);
		}
		// info is expected as "r,g,b": for example "24,124,144" gives a background of argb(125,
		// 24, 124, 144). Any other number of parts falls back to a fixed color, and a non-numeric
		// part makes parseInt throw.
		String[] infos = mDatas.get(position).getInfo().trim().split(",");//返回一个数组，内容是以","字符串为分隔符分割的内容；
		int[] rgb = new int[3];
		if (infos.length == 3) {
			rgb[0] = Integer.parseInt(infos[0]);
			rgb[1] = Integer.parseInt(infos[1]);
			rgb[2] = Integer.parseInt(infos[2]);
			holder.listView.setBackgroundColor(Color.argb(125,rgb[0], rgb[1], rgb[2]));
		}else {
			holder.listView.setBackgroundColor(Color.parseColor("#7d187c90"));
		}
		//判断是否正在播放
		for (int i = 0; i < submusicList.size(); i++) {
			submusicList.get(i).setIsplaying(false);
		}
		if (service != null) {
			playPosition = service.getPlayPosition();
			if (playPosition >= 0) {
				submusicList.get(playPosition).setIsplaying(true);
				List<MusicBean.Musiclist>  tempList = mDatas.get(submusicList.get(playPosition).getParentindex()).getMusiclist();
				for (int i = 0; i < tempList.size(); i++) {
					if (tempList.get(i).getId().equals(submusicList.get(playPosition).getId())) {
						mDatas.get(submusicList.get(playPosition).getParentindex()).getMusiclist().get(i).setIsplaying(true);
					}
				}
			}
		}
		final MusicSubAdapter musicSubAdapter  = new MusicSubAdapter(mContext);
		musicSubAdapter.setData(mDatas.get(position).getMusiclist());
		holder.listView.setAdapter(musicSubAdapter);
		final ViewHolder cachedHolder = holder;
		holder.img.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Expanding reloads the group's tracks into the sub adapter and notifies it, so
				// the highlight follows the current playing flags.
				if (mDatas.get(position).isVisibility()== true) {
					cachedHolder.listView.setVisibility(View.GONE);
					mDatas.get(position).setVisibility(false);
				}else {
					cachedHolder.listView.setVisibility(View.VISIBLE);
					mDatas.get(position).setVisibility(true);
					musicSubAdapter.setData(mDatas.get(position).getMusiclist());
					musicSubAdapter.notifyDataSetChanged();
				}				
			}
		});
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int subposition, long id) {
				// The tapped track is matched by id against the flat list, and each match starts
				// playback at its own flat index. The final notifyDataSetChanged rebinds the rows
				// so the highlight moves to the new track.
				for (int i = 0; i < submusicList.size(); i++) {
					if (mDatas.get(position).getMusiclist().get(subposition).getId().equals  (submusicList.get(i).getId())) {
						if (service != null) {
							service.startPlay(i);//播放点击项
							service.setCurPage(i); 
							service.setIsfirst(false);
						}
					}
				}
				notifyDataSetChanged();
			}
		});

		return convertView;
	}
	class ViewHolder{
		MyListView listView;
		MusicImageView img;
		View view;
	}

}
