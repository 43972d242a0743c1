/*
 * Binds each PetsMainBean as a block with a header image, a grid of pets and a grid of the stories
 * of one chosen pet. Each bean stores the index of the last tapped pet (lastPostion) and whether
 * its grade section is open (showGrade). getView restores both on every bind, and the listeners
 * update them. The storyMainSubBeans field is shared by all rows and their listeners, so it is
 * reassigned on each bind and each pet tap before it is read.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moegr.escn.R;
import com.cyririo.template.modules.PetsBean;
import com.cyririo.template.modules.PetsMainBean;
import com.cyririo.template.modules.StoryMainSubBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.MyGridView;
import com.cyririo.template.views.imageview.StoryPTImageView;

import java.util.ArrayList;
import java.util.List;

public class StoryPersonAdapter extends CustomBaseAdapter<PetsMainBean>{

	List<StoryMainSubBean> storyMainSubBeans;
	
	public StoryPersonAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public void setData(List<PetsMainBean> datas) {
		super.setData(datas);
		//默认第一个显示等级
		if(mDatas!=null&&mDatas.size()>0){
			mDatas.get(0).setShowGrade(true);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.storyperson_item, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.iv_top=(StoryPTImageView) convertView.findViewById(R.id.iv_top);
			viewHolder.grid_pets=(MyGridView) convertView.findViewById(R.id.grid_pets);
			viewHolder.grid_story=(MyGridView) convertView.findViewById(R.id.grid_story);
			viewHolder.ll_layout=(LinearLayout)convertView.findViewById(R.id.ll_layout);
			viewHolder.ll_nomore=(LinearLayout)convertView.findViewById(R.id.ll_nomore);
			viewHolder.tv_no=(TextView) convertView.findViewById(R.id.tv_no);
			viewHolder.tv_no.setTypeface(Typeface.SERIF);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		UILUtils.displayImage(mDatas.get(position).getStory_img(), viewHolder.iv_top);
		if(mDatas.get(position).isShowGrade()){
			viewHolder.ll_layout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ll_layout.setVisibility(View.GONE);
		}
		
		// The pets adapter is built per bind and captured by both listeners, so selection and
		// grade toggles refresh the grid of this row.
		final StoryPetsAdapter petsAdapter=new StoryPetsAdapter(mContext);
		petsAdapter.setData(mDatas.get(position).getList());
		viewHolder.grid_pets.setAdapter(petsAdapter);
		
		// The story grid opens on the pet at index lastPostion; for example, a row whose pet 2 was
		// last tapped shows pet 2's stories again after scrolling back.
		if(mDatas.get(position).getList()!=null&&mDatas.get(position).getList().size()>0){
			storyMainSubBeans=mDatas.get(position).getList().get(mDatas.get(position).getLastPostion()).getStoryMainSubBeans();
		}else{
			// a row without pets has no stories, not those of the row bound before it
			storyMainSubBeans=null;
		}
		
		if(storyMainSubBeans==null){
			storyMainSubBeans=new ArrayList<>();
		}
	
		
		// The "no more" layout and the story grid are set together in both branches, so exactly
		// one of them is visible after each bind.
		if(storyMainSubBeans.size()==0){
			viewHolder.ll_nomore.setVisibility(View.VISIBLE);
			viewHolder.grid_story.setVisibility(View.GONE);
		}else{
			viewHolder.ll_nomore.setVisibility(View.GONE);
			viewHolder.grid_story.setVisibility(View.VISIBLE);
		}
		final StorySubPersonAdapter storySubPersonAdapter=new StorySubPersonAdapter(mContext);
		if(storyMainSubBeans!=null){
			storySubPersonAdapter.setData(storyMainSubBeans);
			viewHolder.grid_story.setAdapter(storySubPersonAdapter);
		}
		
		
		final ViewHolder finalHolder=viewHolder;
		viewHolder.grid_pets.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int mposition, long id) {
				// mposition indexes this row's pets list, the same list the pets grid shows.
				storyMainSubBeans=mDatas.get(position).getList().get(mposition).getStoryMainSubBeans();
				
				// A pet without stories shows the "no more" layout but keeps the earlier selection
				// border and leaves the story adapter's data as it was.
				if(storyMainSubBeans==null||storyMainSubBeans.size()==0){
					finalHolder.ll_nomore.setVisibility(View.VISIBLE);
					finalHolder.grid_story.setVisibility(View.GONE);
				}else{
					finalHolder.ll_nomore.setVisibility(View.GONE);
					finalHolder.grid_story.setVisibility(View.VISIBLE);
					// Selection is exclusive: every pet of the row is cleared before the tapped
					// one is marked, then the pets grid is redrawn to move the border.
					for(int i=0;i<mDatas.get(position).getList().size();i++){
						mDatas.get(position).getList().get(i).setSelect(false);
					}
					mDatas.get(position).getList().get(mposition).setSelect(true);
					petsAdapter.notifyDataSetChanged();
					
					storySubPersonAdapter.setData(storyMainSubBeans);
					storySubPersonAdapter.notifyDataSetChanged();
				}
				// Stored even for a pet without stories, so the next bind of this row opens on
				// that pet's empty list.
				mDatas.get(position).setLastPostion(mposition);
			}
		});
		
		viewHolder.iv_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles the grade section and stores the flag on the bean; the pets adapter is
				// set on the grid again so the grid rebuilds its item views.
				if(mDatas.get(position).isShowGrade()){
					finalHolder.ll_layout.setVisibility(View.GONE);
					mDatas.get(position).setShowGrade(false);
					petsAdapter.setData(mDatas.get(position).getList());
					finalHolder.grid_pets.setAdapter(petsAdapter);
				}else{
					finalHolder.ll_layout.setVisibility(View.VISIBLE);
					mDatas.get(position).setShowGrade(true);
					petsAdapter.setData(mDatas.get(position).getList());
					finalHolder.grid_pets.setAdapter(petsAdapter);
				}
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		StoryPTImageView iv_top;
		MyGridView grid_pets,grid_story;
		LinearLayout ll_layout,ll_nomore;
		TextView tv_no;
	}

}
