package com.cyririo.template.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.moegr.escn.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The options of one filter category, each cell its "name", selected while chosen. The saved
 * choices come as the category's values joined with commas ("3,5,"), and the caller toggles them.
 */
public class FilterGridAdapter extends BaseAdapter {

	private List<HashMap<String, String>> mList;
	private LayoutInflater mInflater;
	private boolean[] isChoice;

	public FilterGridAdapter(Context context, List<HashMap<String, String>> list, String saved) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		List<String> savedValues = Arrays.asList(saved.split(","));
		isChoice = new boolean[list.size()];
		for (int i = 0; i < list.size(); i++) {
			isChoice[i] = savedValues.contains(list.get(i).get("value"));
		}
	}

	public boolean getisChoice(int position) {
		return isChoice[position];
	}

	public void setisChoice(int position, boolean choice) {
		isChoice[position] = choice;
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
		TextView cell = (TextView) (convertView == null ? mInflater.inflate(R.layout.filter_grid_item, parent, false) : convertView);
		cell.setText(mList.get(position).get("name"));
		// activated, not selected: the grid resets its cells' selected state
		cell.setActivated(isChoice[position]);
		return cell;
	}
}
