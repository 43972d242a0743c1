/*
 * Draws each pet of a row as an image with a border when the pet is marked selected, plus an extra
 * button shown only when the pet has no stories. Selection and stories live on the PetsBean
 * objects, which StoryPersonAdapter changes before it calls notifyDataSetChanged, so getView only
 * reads them.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.moegr.escn.R;
import com.cyririo.template.modules.PetsBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.imageview.PetsImageButton;
import com.cyririo.template.views.imageview.PetsImageView;

public class StoryPetsAdapter extends CustomBaseAdapter<PetsBean> {

	public StoryPetsAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.storypets_item, parent,false);
			viewHolder=new ViewHolder();
			viewHolder.iv_pets=(PetsImageView) convertView.findViewById(R.id.iv_pets);
			viewHolder.btn_pets=(PetsImageButton) convertView.findViewById(R.id.btn_pets);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Both branches set the background so a recycled view never keeps the previous pet's
		// border; #00ffffff has zero alpha and is transparent.
		if(mDatas.get(position).isSelect()){
			viewHolder.iv_pets.setBackgroundResource(R.drawable.pets_image_border);
		}else{
			viewHolder.iv_pets.setBackgroundColor(Color.parseColor("#00ffffff"));
		}
		UILUtils.displayImage(mDatas.get(position).getImage(), viewHolder.iv_pets);
		if(mDatas.get(position).getStoryMainSubBeans()!=null&&mDatas.get(position).getStoryMainSubBeans().size()!=0){
			viewHolder.btn_pets.setVisibility(View.GONE);
		}else{
			viewHolder.btn_pets.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		PetsImageButton btn_pets;
		PetsImageView iv_pets;
	}

}
