/*
 * Shows a story list as buttons labelled with the title and thread on two lines. Tapping a button
 * starts StoryDetailActivity with the story id in the "id" extra. Unlike StorySubAdapter, it shows
 * every entry in the given order, with no trimming or reversing.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.moegr.escn.R;
import com.cyririo.template.activity.StoryDetailActivity;
import com.cyririo.template.modules.StoryMainSubBean;
import com.cyririo.template.views.imageview.StorySubImageButton;

public class StorySubPersonAdapter extends CustomBaseAdapter<StoryMainSubBean> {

	public StorySubPersonAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.storysub_item, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.btn_sub=(StorySubImageButton) convertView.findViewById(R.id.btn_sub);
			viewHolder.btn_sub.setTypeface(Typeface.SERIF);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		//点击跳转到详情页
		viewHolder.btn_sub.setText(mDatas.get(position).getTitle()+"\n"+mDatas.get(position).getThread());
		// The listener is set again on every bind so a recycled button opens the story now at this
		// position.
		viewHolder.btn_sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(mContext, StoryDetailActivity.class);
				intent.putExtra("id",mDatas.get(position).getId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		StorySubImageButton btn_sub;
	}

}
