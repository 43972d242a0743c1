package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyririo.template.modules.SmileyGroupBean;
import com.moegr.escn.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * One page of the smiley panel (NewPostActivity): each smiley's picture from the assets. A cell is a
 * LinearLayout whose second child, a hidden TextView, holds the smiley's asset path, which the
 * panel's click reads.
 */
public class FaceGVAdapter extends BaseAdapter {

	private List<SmileyGroupBean.SmileyBean> list;
	private Context mContext;

	public FaceGVAdapter(List<SmileyGroupBean.SmileyBean> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.face_item, parent, false);
		}
		LinearLayout cell = (LinearLayout) convertView;
		String local = list.get(position).getLocal();
		try (InputStream in = mContext.getAssets().open(local)) {
			((ImageView) cell.getChildAt(0)).setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			e.printStackTrace();
		}
		((TextView) cell.getChildAt(1)).setText(local);
		return convertView;
	}
}
