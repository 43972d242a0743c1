/*
 * Renders one group's tracks as a name line and an author line. Both lines get a highlight color
 * when the track's isplaying flag is set and white otherwise. MusicListAdapter sets those flags
 * before it passes the list in.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.moegr.escn.R;
import com.cyririo.template.modules.MusicBean;
import com.cyririo.template.views.StrokeTextView;

public class MusicSubAdapter extends CustomBaseAdapter<MusicBean.Musiclist> {

	public MusicSubAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.music_sub_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (StrokeTextView) convertView.findViewById(R.id.tv_name);
			// Serif typefaces are set only when a view is inflated. The colors below must be set
			// on every bind, because a recycled view keeps the previous row's color.
			holder.tv_name.setTypeface(Typeface.SERIF);
			holder.tv_author = (StrokeTextView) convertView.findViewById(R.id.tv_author);
			holder.tv_author.setTypeface(Typeface.SERIF);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mDatas.get(position).isplaying() == true) {
			holder.tv_name.setTextColor(Color.parseColor("#7ac5d3"));
			holder.tv_author.setTextColor(Color.parseColor("#7ac5d3"));
		}else {
			holder.tv_name.setTextColor(Color.parseColor("#ffffff"));
			holder.tv_author.setTextColor(Color.parseColor("#ffffff"));
		}
		holder.tv_name.setText(mDatas.get(position).getName());
		holder.tv_author.setText(mDatas.get(position).getAuthor());
		return convertView;
	}

	class ViewHolder{
		StrokeTextView tv_name;
		StrokeTextView tv_author;
	}
}
