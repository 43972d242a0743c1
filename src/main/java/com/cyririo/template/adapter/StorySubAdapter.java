/*
 * Lists the stories of one card as buttons that open StoryDetailActivity with the story id.
 * setData trims and reorders the list according to the showMore and showOrder flags, which callers
 * set beforehand.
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

import java.util.ArrayList;
import java.util.List;

public class StorySubAdapter extends CustomBaseAdapter<StoryMainSubBean> {

	private boolean showMore=false;//显示更多
	private boolean showOrder=true;//是否为正序
	public StorySubAdapter(Context mContext) {
		super(mContext);
	}
	
	public void setShowMore(boolean showMore){
		this.showMore=showMore;
	}
	
	public boolean getShowMore(){
		return this.showMore;
	}
	
	public void setShowOrder(boolean showOrder){
		this.showOrder=showOrder;
	}
	
	public boolean getShowOrder(){
		return this.showOrder;
	}
	
	/**
	 * Worked case: with six entries, showMore false and showOrder false, mDatas becomes a new list
	 * of entries 3, 2, 1, 0. The caller's list is not modified, because both steps copy into fresh
	 * ArrayLists, and a null list becomes empty.
	 */
	@Override
	public void setData(List<StoryMainSubBean> datas) {
		if(datas==null){
			datas=new ArrayList<>();
		}
		super.setData(datas);
		if(showMore){
			showMore=true;
		}else if(datas.size()<=4){
			showMore=true;
		}else{
			showMore=false;
			mDatas=new ArrayList<>();
			// This branch runs only when the list holds more than four entries, so taking exactly
			// four keeps get(i) in range.
			for(int i=0;i<4;i++){
				mDatas.add(datas.get(i));
			}
		}
		
		if(showOrder){
			showOrder=true;
		}else{
			showOrder=false;
			List<StoryMainSubBean> tempDatas=mDatas;
			mDatas=new ArrayList<>();
			for(int i=tempDatas.size()-1;i>=0;i--){
				mDatas.add(tempDatas.get(i));
			}
		}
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
		// mDatas is read at click time with the bound position, so the tap opens whatever entry
		// sits at that slot in the trimmed, possibly reversed list.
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
