/*
 * Grid of pets for one category built on CustomBaseAdapter. No list is taken at construction; the
 * caller supplies it through setData. Each cell caches its image and name views in a ViewHolder
 * tag.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.moegr.escn.R;
import com.cyririo.template.modules.PetsBean;
import com.cyririo.template.utils.UILUtils;

/** The pets of one category (PetsMainAdapter's grid): each cell shows the pet's image and name. */
public class PetsAdapter extends CustomBaseAdapter<PetsBean> {

	/**
	 * Until setData is called, CustomBaseAdapter reports a count of 0, so an empty grid is drawn
	 * rather than a failure.
	 */
	public PetsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pets_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_pets = (ImageView) convertView.findViewById(R.id.iv_pets);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both fields are set on every call, so a reused cell shows the current pet.
		UILUtils.displayImage(mDatas.get(position).getImage(), viewHolder.iv_pets);
		viewHolder.tv_name.setText(mDatas.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_pets;
		TextView tv_name;
	}
}
