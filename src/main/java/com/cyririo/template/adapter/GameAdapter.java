/*
 * Binds each CommunityMenuBean to a row showing a title image and up to three submenu images,
 * reusing rows through a ViewHolder kept in the view's tag. The number of submenus picks the
 * layout: none, a single large image, or a row of two or three smaller ones. The list size, data
 * and inflater come from the inherited fields. Taps on the small images are handled only in rows 1
 * and 2, which open the guide or story screen with the tapped image's index.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.activity.GuideActivity;
import com.cyririo.template.activity.StoryActivity;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.modules.CommunitySubMenuBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.imageview.MenuImageView;
import com.cyririo.template.views.imageview.MenuSingleImageView;
import com.cyririo.template.views.imageview.MultyImageView;

import java.util.List;

public class GameAdapter extends CustomBaseAdapter<CommunityMenuBean> {

    /**
     * Loading, empty-URI and failed loads all show iconloading_rec; images are cached in memory
     * and on disk, and EXIF orientation is honored. Only the single-image case passes these
     * options; the other images go through displayImage without them.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.iconloading_rec)
            .showImageForEmptyUri(R.mipmap.iconloading_rec).showImageOnFail(R.mipmap.iconloading_rec)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();


    public GameAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to recycle. The views are found once
        // here and cached in the holder, so rebinding a recycled row skips the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.game_item, parent, false);
            holder = new ViewHolder();
            holder.iv_title = (MenuImageView) convertView.findViewById(R.id.iv_title);
            holder.single_layout = (LinearLayout) convertView.findViewById(R.id.single_layout);
            holder.iv_img = (MenuSingleImageView) convertView.findViewById(R.id.iv_img);
            holder.multy_layout = (LinearLayout) convertView.findViewById(R.id.multy_layout);
            holder.iv_img1 = (MultyImageView) convertView.findViewById(R.id.iv_img1);
            holder.iv_img2 = (MultyImageView) convertView.findViewById(R.id.iv_img2);
            holder.iv_img3 = (MultyImageView) convertView.findViewById(R.id.iv_img3);
            holder.v_more = convertView.findViewById(R.id.v_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The "more" view shows only under the last row; with 4 items it is visible at position 3
        // alone.
        if (position == mDatas.size() - 1) {
            holder.v_more.setVisibility(View.VISIBLE);
        } else {
            holder.v_more.setVisibility(View.GONE);
        }
        //标题图片
        UILUtils.displayImage(mDatas.get(position).getImage(), holder.iv_title);
        List<CommunitySubMenuBean> communitySubMenuBeans = mDatas.get(position).getSubmenu();
        // Every branch sets the visibility of both layouts because a recycled row may still carry
        // another layout's state. A null list is treated like an empty one, and both layouts are
        // hidden.
        if (communitySubMenuBeans == null || communitySubMenuBeans.size() == 0) {
            holder.single_layout.setVisibility(View.GONE);
            holder.multy_layout.setVisibility(View.GONE);
        } else if (communitySubMenuBeans.size() == 1) {
            holder.single_layout.setVisibility(View.VISIBLE);
            holder.multy_layout.setVisibility(View.GONE);
            UILUtils.display(communitySubMenuBeans.get(0).getImage(), holder.iv_img, options);
        } else if (communitySubMenuBeans.size() == 2) {
            holder.single_layout.setVisibility(View.GONE);
            holder.multy_layout.setVisibility(View.VISIBLE);
            holder.iv_img1.setVisibility(View.VISIBLE);
            holder.iv_img2.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the third slot's space, so two images keep the same
            // width and place as in a row of three.
            holder.iv_img3.setVisibility(View.INVISIBLE);
            UILUtils.displayImage(communitySubMenuBeans.get(0).getImage(), holder.iv_img1);
            UILUtils.displayImage(communitySubMenuBeans.get(1).getImage(), holder.iv_img2);
        } else if (communitySubMenuBeans.size() >= 3) {
            holder.single_layout.setVisibility(View.GONE);
            holder.multy_layout.setVisibility(View.VISIBLE);
            holder.iv_img1.setVisibility(View.VISIBLE);
            holder.iv_img2.setVisibility(View.VISIBLE);
            holder.iv_img3.setVisibility(View.VISIBLE);
            UILUtils.displayImage(communitySubMenuBeans.get(0).getImage(), holder.iv_img1);
            UILUtils.displayImage(communitySubMenuBeans.get(1).getImage(), holder.iv_img2);
            UILUtils.displayImage(communitySubMenuBeans.get(2).getImage(), holder.iv_img3);
        }

        // Listeners are set again on every bind so that a recycled row acts on its current
        // position, which each listener captures. Row 1 starts GuideActivity and row 2 starts
        // StoryActivity, and the "position" extra holds the tapped image's index; for example,
        // tapping the second image in row 2 opens StoryActivity with position 1. In any other row
        // a tap does nothing.
        holder.iv_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position==1){
                    Intent guide = new Intent();
                    guide.putExtra("position", 0);
                    guide.setClass(mContext, GuideActivity.class);
                    mContext.startActivity(guide);
                }else if(position==2){
                    Intent story = new Intent();
                    story.putExtra("position", 0);
                    story.setClass(mContext, StoryActivity.class);
                    mContext.startActivity(story);
                }
            }
        });
        holder.iv_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position==1){
                    Intent guide = new Intent();
                    guide.putExtra("position", 1);
                    guide.setClass(mContext, GuideActivity.class);
                    mContext.startActivity(guide);
                }else if(position==2){
                    Intent story = new Intent();
                    story.putExtra("position", 1);
                    story.setClass(mContext, StoryActivity.class);
                    mContext.startActivity(story);
                }
            }
        });
        holder.iv_img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position==1){
                    Intent guide = new Intent();
                    guide.putExtra("position", 2);
                    guide.setClass(mContext, GuideActivity.class);
                    mContext.startActivity(guide);
                }else if(position==2){
                    Intent story = new Intent();
                    story.putExtra("position", 2);
                    story.setClass(mContext, StoryActivity.class);
                    mContext.startActivity(story);
                }
            }
        });


        return convertView;
    }

    /**
     * Holds the row's child views so that getView finds them only once, when the row is inflated.
     */
    class ViewHolder {
        MenuImageView iv_title;
        LinearLayout single_layout;
        MenuSingleImageView iv_img;
        LinearLayout multy_layout;
        MultyImageView iv_img1;
        MultyImageView iv_img2;
        MultyImageView iv_img3;
        View v_more;
    }

}
