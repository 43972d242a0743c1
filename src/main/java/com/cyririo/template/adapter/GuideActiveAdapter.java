/*
 * Binds GuideBean items to rows that show a title, two texts taken from custom_fields, and a
 * background image. Each row's views are looked up once and kept in a ViewHolder stored in the
 * view's tag, and recycled rows reuse them. Every bind overwrites all four views, so no value from
 * a previous item remains.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.modules.GuideBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.imageview.ActiveImageView;

public class GuideActiveAdapter extends CustomBaseAdapter<GuideBean> {

    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.iconloading_rec)
            .showImageForEmptyUri(R.mipmap.iconloading_rec).showImageOnFail(R.mipmap.iconloading_rec)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    public GuideActiveAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.guide_active_item, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            // The serif typeface is applied only when a row is inflated; recycled rows keep it, so
            // it is not set again on each bind.
            holder.tv_name.setTypeface(Typeface.SERIF);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            holder.tv_text.setTypeface(Typeface.SERIF);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_time.setTypeface(Typeface.SERIF);
            holder.iv_back = (ActiveImageView) convertView.findViewById(R.id.iv_back);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(mDatas.get(position).getTitle());
        // custom_fields and both of its lists may be null or empty. Each text is set only when its
        // list has an element, and only element 0 is used; otherwise it stays cleared, since a
        // recycled row may still show another row's texts.
        holder.tv_text.setText("");
        holder.tv_time.setText("");
        if (mDatas.get(position).getCustom_fields() != null) {
            if (mDatas.get(position).getCustom_fields().getStory_thread_title() != null && mDatas.get(position).getCustom_fields().getStory_thread_title().size() > 0) {
                holder.tv_text.setText(mDatas.get(position).getCustom_fields().getStory_thread_title().get(0));
            }
            if (mDatas.get(position).getCustom_fields().getKeep() != null && mDatas.get(position).getCustom_fields().getKeep().size() > 0) {
                holder.tv_time.setText(mDatas.get(position).getCustom_fields().getKeep().get(0));
            }
        }

        // An image is loaded only when both the thumbnail set and its full-size entry exist.
        // Otherwise an empty URI is passed with the same options, so a recycled row's old picture
        // is replaced instead of staying on screen.
        if (mDatas.get(position).getThumbnail_images() != null && mDatas.get(position).getThumbnail_images().getFull() != null) {
            UILUtils.display(mDatas.get(position).getThumbnail_images().getFull().getUrl(), holder.iv_back, options);
        } else {
            UILUtils.display("", holder.iv_back, options);
        }
        return convertView;
    }

    /**
     * Caches the row's views between binds; it is created and tagged only when a new row is
     * inflated.
     */
    class ViewHolder {
        ActiveImageView iv_back;
        TextView tv_name;
        TextView tv_text;
        TextView tv_time;
    }

}
