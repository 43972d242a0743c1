/*
 * Shows each StoryMainBean as a card with an image, a name, a title and a grid of its sub-entries,
 * which a nested StorySubAdapter trims and orders. The showMore and showOrder flags on each row's
 * bean are the lasting state. Each bind copies those flags into a fresh sub-adapter. The two text
 * buttons flip the flag on both the bean and the sub-adapter, then rebuild the grid, so the choice
 * survives scrolling and view recycling.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moegr.escn.R;
import com.cyririo.template.modules.StoryMainBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.MyGridView;
import com.cyririo.template.views.imageview.StoryMainImageView;

public class StoryMainAdapter extends CustomBaseAdapter<StoryMainBean> {

	public StoryMainAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// kept in its tag, so every per-row value below must be set on each call.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.storymain_item, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.iv_title=(StoryMainImageView) convertView.findViewById(R.id.iv_title);
			viewHolder.grid=(MyGridView) convertView.findViewById(R.id.grid);
			viewHolder.tv_order=(TextView) convertView.findViewById(R.id.tv_order);
			viewHolder.tv_order.setTypeface(Typeface.SERIF);
			viewHolder.tv_more=(TextView) convertView.findViewById(R.id.tv_more);
			viewHolder.tv_more.setTypeface(Typeface.SERIF);
			viewHolder.tv_charpter=(TextView) convertView.findViewById(R.id.tv_charpter);
			viewHolder.tv_charpter.setTypeface(Typeface.SERIF);
			viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_title.setTypeface(Typeface.SERIF);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		UILUtils.displayImage(mDatas.get(position).getImage(), viewHolder.iv_title);
		viewHolder.tv_charpter.setText(mDatas.get(position).getName());
		viewHolder.tv_title.setText(mDatas.get(position).getTitle());
		if(mDatas.get(position).isShowMore()){
			viewHolder.tv_more.setText("收起");
		}else{
			viewHolder.tv_more.setText("更多");
		}
		if(mDatas.get(position).isShowOrder()){
			viewHolder.tv_order.setText("倒序");
		}else{
			viewHolder.tv_order.setText("正序");
		}
		
		// A new sub-adapter is built on every bind, and both flags must be set before setData
		// because setData reads them to cut and reverse the list.
		final StorySubAdapter storySubAdapter=new StorySubAdapter(mContext);
		storySubAdapter.setShowMore(mDatas.get(position).isShowMore());
		storySubAdapter.setShowOrder(mDatas.get(position).isShowOrder());
		storySubAdapter.setData(mDatas.get(position).getList());
		viewHolder.grid.setAdapter(storySubAdapter);
		
		
		final ViewHolder finalHolder=viewHolder;
		// Listeners are replaced on each bind so a recycled view acts on its current position, not
		// the one it was first bound to.
		viewHolder.tv_order.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(storySubAdapter.getShowOrder()){
					mDatas.get(position).setShowOrder(false);
					storySubAdapter.setShowOrder(false);
					finalHolder.tv_order.setText("正序");
				}else{
					mDatas.get(position).setShowOrder(true);
					storySubAdapter.setShowOrder(true);
					finalHolder.tv_order.setText("倒序");
				}
				// The bean's full list is passed again so setData rebuilds the reversed copy from
				// the source instead of reversing an already reversed list.
				storySubAdapter.setData(mDatas.get(position).getList());
				storySubAdapter.notifyDataSetChanged();
			}
		});
		
		viewHolder.tv_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is read from the sub-adapter, whose setData forces showMore to true
				// for lists of four or fewer entries; for such a row a tap stores false on the
				// bean and shows "更多" while every entry stays visible.
				if(storySubAdapter.getShowMore()){
					mDatas.get(position).setShowMore(false);
					storySubAdapter.setShowMore(false);
					finalHolder.tv_more.setText("更多");
				}else{
					mDatas.get(position).setShowMore(true);
					storySubAdapter.setShowMore(true);
					finalHolder.tv_more.setText("收起");
				}
				storySubAdapter.setData(mDatas.get(position).getList());
				storySubAdapter.notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	class ViewHolder{
		StoryMainImageView iv_title;
		MyGridView grid;
		TextView tv_order,tv_more,tv_charpter,tv_title;
	}

}
