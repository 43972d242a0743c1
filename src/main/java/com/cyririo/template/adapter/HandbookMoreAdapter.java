/*
 * Shows CommunitySubMenuBean items as rows, one image and one name each, on top of
 * CustomBaseAdapter. CustomBaseAdapter keeps the list given here and supplies the count and items.
 * Each row looks up its views once and caches them in a ViewHolder stored as the view's tag.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.moegr.escn.R;
import com.cyririo.template.modules.CommunitySubMenuBean;
import com.cyririo.template.utils.UILUtils;

import java.util.List;

/** The "more" list of a guide course entry (HandbookMoreActivity): one row per sub-item, its image and name. */
public class HandbookMoreAdapter extends CustomBaseAdapter<CommunitySubMenuBean> {

	public HandbookMoreAdapter(Context context, List<CommunitySubMenuBean> list) {
		super(context);
		// setData keeps this list itself, so later changes to it appear after
		// notifyDataSetChanged.
		setData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.handbookmore_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			// Keeping the holder in the tag lets a reused row skip findViewById; the else branch
			// reads it back.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UILUtils.displayImage(mDatas.get(position).getImage(), viewHolder.iv_img);
		viewHolder.tv_name.setText(mDatas.get(position).getName());
		return convertView;
	}

	class ViewHolder {
		ImageView iv_img;
		TextView tv_name;
	}
}
