/*
 * Binds community submenu entries into a grid of image tiles with names, and can collapse the list
 * to its first two entries. Callers set the showMore flag through setShowMore before calling
 * setData, and setData uses it to decide whether to trim the list. getView then reads only the
 * items left in mDatas, so a collapsed grid shows two tiles. Tapping a tile's image opens
 * SysWebViewActivity on that entry's link.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.moegr.escn.R;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.modules.CommunitySubMenuBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.StrokeTextView;
import com.cyririo.template.views.imageview.DoujinSubImageView;

import java.util.ArrayList;
import java.util.List;

public class DoujinGridAdapter extends CustomBaseAdapter<CommunitySubMenuBean> {

    /**
     * True means every item is shown. Once it becomes true, it stays true across later setData
     * calls until setShowMore(false) is called.
     */
    private boolean showMore = false;

    public DoujinGridAdapter(Context context) {
        super(context);
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public boolean getShowMore() {
        return showMore;
    }

    @Override
    public void setData(List<CommunitySubMenuBean> datas) {
        super.setData(datas);
        if (showMore) {
            showMore = true;
        } else {
            // A list of two or fewer items needs no trimming, so the flag is set to true. For
            // example, after a 2-item list is shown, a later 6-item list is also shown in full.
            if (datas.size() <= 2) {
                showMore = true;
            } else {
                // collapsed: only the first two items are shown
                showMore = false;
                // mDatas gets a new list, so the caller's list is not modified. With 5 items, only
                // positions 0 and 1 are kept, and fewer than 2 items can't reach this branch.
                mDatas = new ArrayList<CommunitySubMenuBean>();
                for (int i = 0; i < 2; i++) {
                    mDatas.add(datas.get(i));
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates its layout and looks up its views once, then stores them in the tag.
        // A recycled row reuses the tagged holder instead.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.doujinsub_item, parent, false);
            holder = new ViewHolder();
            holder.iv_image = (DoujinSubImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_name = (StrokeTextView) convertView.findViewById(R.id.tv_name);
            holder.tv_name.setTypeface(Typeface.SERIF);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UILUtils.displayImage(mDatas.get(position).getImage(), holder.iv_image);
        holder.tv_name.setText(mDatas.get(position).getName());
        // The listener is replaced on every bind, so a recycled view opens the link of the
        // position it now shows, not the one it showed before.
        holder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SysWebViewActivity.class);
                // The extras pass the entry's link and its image as the share icon. The share flag
                // is the string "true", not a boolean, and the type is empty.
                intent.putExtra("URL", mDatas.get(position).getLink());
                intent.putExtra("type", "");
                intent.putExtra("share", "true");
                intent.putExtra("shareicon", mDatas.get(position).getImage());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        DoujinSubImageView iv_image;
        StrokeTextView tv_name;
    }
}
