/*
 * Binds system message rows, given as string maps, to list items. A new item is inflated only when
 * no reused view is passed in. The list is held by reference, so callers update it and call
 * notifyDataSetChanged.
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

/** System messages (SystemMsgActivity): rows are maps with the keys authoravatar, author, message and dateline. */
public class SystemMsgAdapter extends BaseAdapter {

	/**
	 * Read live by getCount and getView; it is not copied.
	 */
	private List<HashMap<String, String>> mList;
	private LayoutInflater mInflater;

	public SystemMsgAdapter(Context context, List<HashMap<String, String>> list) {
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
			// Uses the threadmsg_item layout, whose view ids match those read by
			// SystemMsgInfoActivity.
			convertView = mInflater.inflate(R.layout.threadmsg_item, parent, false);
		}
		// All four fields are rewritten on each call so a reused row carries nothing over.
		HashMap<String, String> row = mList.get(position);
		UILUtils.displayavaImage(row.get("authoravatar"), (ImageView) convertView.findViewById(R.id.iv_avatar));
		((TextView) convertView.findViewById(R.id.tv_title)).setText(row.get("author"));
		((TextView) convertView.findViewById(R.id.tv_message)).setText(row.get("message"));
		((TextView) convertView.findViewById(R.id.time)).setText(row.get("dateline"));
		return convertView;
	}
}
