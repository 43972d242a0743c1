/*
 * Binds a list of string maps to grid cells. The grid passes back a cell for reuse when it has
 * one, and a new cell is inflated only when it does not. The list is kept by reference, not
 * copied, so the caller changes it and then calls notifyDataSetChanged.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririo.template.utils.UILUtils;
import com.moegr.escn.R;

import java.util.HashMap;
import java.util.List;

/**
 * The forum sections as grid cells (CommunityFragment), one map each: its picture ("imgurl"), its
 * "title" and the posts of today ("todayposts").
 */
public class CommunityAdapter extends BaseAdapter {

	/**
	 * getCount and getView read this list live on every call.
	 */
	private List<HashMap<String, String>> mList;
	private LayoutInflater mInflater;
	private Context context;

	public CommunityAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cell is not attached to the parent here, because the grid adds the returned view
			// itself.
			convertView = mInflater.inflate(R.layout.community_grid_item, parent, false);
		}
		// Every field is rewritten on each call, so a reused cell never shows the previous forum's
		// picture or text. todayposts is passed as the format argument of forumlist_today.
		HashMap<String, String> forum = mList.get(position);
		UILUtils.displayImage(forum.get("imgurl"), (ImageView) convertView.findViewById(R.id.iv_forum));
		((TextView) convertView.findViewById(R.id.tv_forum_title)).setText(forum.get("title"));
		((TextView) convertView.findViewById(R.id.tv_forum_today)).setText(
				context.getString(R.string.forumlist_today, forum.get("todayposts")));
		return convertView;
	}
}
