/*
 * Binds personal thread rows, given as string maps, to list items. A new item is inflated only
 * when no reused view is passed in. The list is held by reference, so callers change it and call
 * notifyDataSetChanged.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.moegr.escn.R;

import java.util.HashMap;
import java.util.List;

/**
 * Threads of the personal lists (my threads, my replies, favourite threads): rows are maps with the
 * keys subject, forumname, author, dateline, views and replies (and tid, fid, favid for the callers).
 */
public class MyThreadAdapter extends BaseAdapter {

	/**
	 * Kept only to format the views and replies strings in getView.
	 */
	private Context context;
	private List<HashMap<String, String>> mList;
	private LayoutInflater mInflater;

	public MyThreadAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.mList = list;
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
			convertView = mInflater.inflate(R.layout.mythread_item, parent, false);
		}
		// All six fields are set on every call, so a reused row shows nothing from its previous
		// row. views and replies are the format arguments of personal_views and personal_replies.
		// Keys such as tid, fid and favid are not shown here.
		HashMap<String, String> row = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_subject)).setText(row.get("subject"));
		((TextView) convertView.findViewById(R.id.tv_forumname)).setText(row.get("forumname"));
		((TextView) convertView.findViewById(R.id.tv_author)).setText(row.get("author"));
		((TextView) convertView.findViewById(R.id.tv_dateline)).setText(row.get("dateline"));
		((TextView) convertView.findViewById(R.id.tv_views)).setText(context.getString(R.string.personal_views, row.get("views")));
		((TextView) convertView.findViewById(R.id.tv_replies)).setText(context.getString(R.string.personal_replies, row.get("replies")));
		return convertView;
	}
}
