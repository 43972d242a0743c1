/*
 * Shows each menu entry as an image that either opens its link in a web view screen or, when the
 * entry has a submenu, expands and collapses a grid of sub-items beneath it. getView picks the
 * mode from the submenu, records it in the bean's hasSub flag and builds a GuideRookieSubAdapter
 * for the grid. The click listener then reads hasSub and the bean's hasShow flag. Because the
 * expanded state is kept on the bean and not on the view, a recycled row shows the state of the
 * entry it is now bound to.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.activity.X5WebViewActivity;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.MyGridView;
import com.cyririo.template.views.imageview.RookieImageView;

public class GuideRookieAdapter extends CustomBaseAdapter<CommunityMenuBean> {
	
	/**
	 * The same placeholder is shown while loading, for an empty URI and on failure, and images are
	 * cached in memory and on disk.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.mipmap.iconloading_rec)
	.showImageForEmptyUri(R.mipmap.iconloading_rec)
	.showImageOnFail(R.mipmap.iconloading_rec)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.build();

	public GuideRookieAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A separate final copy is needed because holder is reassigned above, and the anonymous
		// click listener can only capture a final local.
		final ViewHolder cachedHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.guide_rookie_item, parent,	false);
			holder = new ViewHolder();
			holder.iv_main = (RookieImageView) convertView.findViewById(R.id.iv_main);
			holder.grid = (MyGridView) convertView.findViewById(R.id.grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		cachedHolder = holder; 
		UILUtils.display(mDatas.get(position).getImage(), holder.iv_main, options);
		//判断有子视图则显示，没有则跳转到webview
		if(mDatas.get(position).getSubmenu() == null || 
				mDatas.get(position).getSubmenu().size() == 0 ){
			mDatas.get(position).setHasSub(false);
			holder.grid.setVisibility(View.GONE);
		}else {
			mDatas.get(position).setHasSub(true);
			// A new sub adapter is built on every bind, so a reused row's grid always shows the
			// submenu of the entry at this position.
			GuideRookieSubAdapter guideRookieSubAdapter = new GuideRookieSubAdapter(mContext);
			guideRookieSubAdapter.setData(mDatas.get(position).getSubmenu());
			holder.grid.setAdapter(guideRookieSubAdapter);
			// hasShow survives rebinding, so a row scrolled back into view keeps its grid expanded
			// or collapsed as the user left it.
			if(mDatas.get(position).isHasShow() == true){
				holder.grid.setVisibility(View.VISIBLE);
			}else{
				holder.grid.setVisibility(View.GONE);
			}
		}
		holder.iv_main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The grid's visibility and the hasShow flag are toggled together without
				// notifying the adapter, so the next bind of this row reproduces the same
				// visibility.
				if(mDatas.get(position).isHasSub()){
					if(mDatas.get(position).isHasShow()){
						cachedHolder.grid.setVisibility(View.GONE);
						mDatas.get(position).setHasShow(false);
					}else{
						cachedHolder.grid.setVisibility(View.VISIBLE);
						mDatas.get(position).setHasShow(true);
					}
				}else{
					Intent intent = new Intent();
					// MyApplication.isX5 chooses which web view screen opens the link; both
					// screens receive the same extras.
					if (MyApplication.isX5) {
						intent.setClass(mContext, X5WebViewActivity.class);
					} else {
						intent.setClass(mContext, SysWebViewActivity.class);
					}
					intent.putExtra("URL", mDatas.get(position).getLink());
					intent.putExtra("type", "");
					intent.putExtra("share", "true");
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		private RookieImageView iv_main;
		private MyGridView grid;		
	}
}
