/*
 * Fills a grid with submenu images, and tapping one opens that item's link in a web view screen.
 * GuideRookieAdapter creates one of these per expandable entry and passes that entry's submenu
 * list through setData before attaching it to the grid.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.activity.X5WebViewActivity;
import com.cyririo.template.modules.CommunitySubMenuBean;
import com.cyririo.template.utils.UILUtils;

public class GuideRookieSubAdapter extends CustomBaseAdapter<CommunitySubMenuBean> {
	
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.mipmap.iconloading_rec)
	.showImageForEmptyUri(R.mipmap.iconloading_rec)
	.showImageOnFail(R.mipmap.iconloading_rec)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.build();

	public GuideRookieSubAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.guide_rookie_sub_item, parent, false);
			holder = new ViewHolder();
			holder.iv_sub = (ImageView) convertView.findViewById(R.id.iv_sub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UILUtils.display(mDatas.get(position).getImage(), holder.iv_sub, options);
		// The listener is attached again on every bind so that it reads the link for the row's
		// current position, not the position the view was first inflated for.
		holder.iv_sub.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// MyApplication.isX5 selects the web view screen; the URL, an empty type and a
				// share value of "true" go along as extras.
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
		});
		return convertView;
	}
	
	class ViewHolder{
		private ImageView iv_sub;
	}
}
