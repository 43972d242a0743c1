/*
 * Lays out a story as a chat: each StoryContentBean becomes a storydetail_item row that shows
 * either the other-side bubble or the my-side bubble, each with a message, name and circular
 * avatar. setData picks the side of every message after the first by comparing speaker names and
 * stores it in each bean's isleft flag. getView only reads that flag.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.moegr.escn.R;
import com.cyririo.template.modules.StoryContentBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.CustomFontTextView;

import java.util.List;

public class StoryDetailAdapter extends CustomBaseAdapter<StoryContentBean> {
    public StoryDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public void setData(List<StoryContentBean> datas) {
        super.setData(datas);
        // A null or empty list is skipped, and a single item is left as it is.
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 1; i < mDatas.size(); i++) {
                if (mDatas.get(i).getName().equals(mDatas.get(i - 1).getName())) {
                    if (mDatas.get(i - 1).isleft()) {
                        mDatas.get(i).setIsleft(true);
                    } else {
                        mDatas.get(i).setIsleft(false);
                    }
                } else {
                    if (mDatas.get(i - 1).isleft()) {
                        mDatas.get(i).setIsleft(false);
                    } else {
                        mDatas.get(i).setIsleft(true);
                    }
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.storydetail_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.other_layout = (RelativeLayout) convertView.findViewById(R.id.other_layout);
            viewHolder.my_layout = (RelativeLayout) convertView.findViewById(R.id.my_layout);
            viewHolder.other_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            viewHolder.my_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            viewHolder.tv_other = (CustomFontTextView) convertView.findViewById(R.id.tv_other);
            viewHolder.tv_my = (CustomFontTextView) convertView.findViewById(R.id.tv_my);
            viewHolder.iv_other = (CircleImageView) convertView.findViewById(R.id.iv_other);
            viewHolder.iv_my = (CircleImageView) convertView.findViewById(R.id.iv_my);
            viewHolder.name_other = (CustomFontTextView) convertView.findViewById(R.id.name_other);
            viewHolder.name_my = (CustomFontTextView) convertView.findViewById(R.id.name_my);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both layouts are set on every bind so that exactly one is visible and a recycled row
        // never shows both sides; isleft true uses the other_ views, false the my_ views.
        if (mDatas.get(position).isleft()) {
            viewHolder.other_layout.setVisibility(View.VISIBLE);
            viewHolder.my_layout.setVisibility(View.GONE);
            viewHolder.tv_other.setText(mDatas.get(position).getMessage());
            viewHolder.name_other.setText(mDatas.get(position).getName());
            UILUtils.displayImage(mDatas.get(position).getImage(), viewHolder.iv_other);
        } else {
            viewHolder.other_layout.setVisibility(View.GONE);
            viewHolder.my_layout.setVisibility(View.VISIBLE);
            viewHolder.tv_my.setText(mDatas.get(position).getMessage());
            viewHolder.name_my.setText(mDatas.get(position).getName());
            UILUtils.displayImage(mDatas.get(position).getImage(), viewHolder.iv_my);
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout other_layout, my_layout;
        CustomFontTextView tv_other, tv_my;
        CircleImageView iv_other, iv_my;
        CustomFontTextView name_other, name_my;
    }
}
