/*
 * Turns a list of CommunityMenuBean entries into rows. Each row shows the entry's top image plus a
 * block of sub-item images, and the block's layout depends on how many sub-items the entry has.
 * getView inflates a row once, keeps its child views in a ViewHolder stored in the view tag, and
 * on every bind shows one container chosen by submenu size (2 to 6, or more than 6) while hiding
 * the rest. Tapping a sub-image opens SysWebViewActivity with that sub-item's link; with more than
 * six sub-items, tapping the container opens HandbookMoreActivity with the whole list.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.HandbookMoreActivity;
import com.cyririo.template.activity.SysWebViewActivity;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.modules.CommunitySubMenuBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.MyGridView;
import com.cyririo.template.views.imageview.CourseBackImageView;
import com.cyririo.template.views.imageview.CourseImageView;

import java.io.Serializable;
import java.util.List;

/**
 * Items come from the inherited mDatas list, indexed by the position getView receives; mInflater
 * and mContext are also used from the base adapter.
 */
public class GuideCourseAdapter extends CustomBaseAdapter<CommunityMenuBean> {

    /**
     * Used only for each row's top image. Loading, empty-URI and failure all show the same mipmap
     * placeholder, results are cached in memory and on disk, and EXIF orientation is taken into
     * account. Sub-item images go through UILUtils.displayImage without these options.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.iconloading_rec)
            .showImageForEmptyUri(R.mipmap.iconloading_rec).showImageOnFail(R.mipmap.iconloading_rec).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).build();

    /**
     * Only hands the context to the base adapter; nothing here fills the data list.
     */
    public GuideCourseAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Starts as the recycled view and is replaced only when a new row has to be inflated.
        View view = convertView;
        // 视图持有者
        ViewHolder holder;
        // 判断View是否为空
        if (convertView == null) {
            // The large layout is chosen only when the stored screen width is at least 1080 and
            // the stored density is exactly 2. For example, width 1080 with density 3 falls back
            // to the normal layout. The choice is made only at inflation, so a recycled view keeps
            // whichever layout it was created with.
            if (MyApplication.screenWidth >= 1080 && MyApplication.screenDensity == 2) {
                // attachToRoot is false, so the row picks up the parent's layout params without
                // being added to it; the list view adds the returned row itself.
                view = mInflater.inflate(R.layout.guide_course_item_large, parent, false);
            } else {
                // 通过LayoutInflater将xml中定义的视图实例化到一个View中
                view = mInflater.inflate(R.layout.guide_course_item, parent, false);
            }
            // 初始化持有者
            holder = new ViewHolder();
            // Both layouts must define every id looked up here with the matching view type. A
            // wrong type makes the cast throw. A missing id leaves the field null, so the later
            // setVisibility or display call fails once that branch runs.
            holder.ll_has_two = (LinearLayout) view.findViewById(R.id.ll_has_two);
            holder.iv_top_has_two = (CourseBackImageView) view.findViewById(R.id.iv_top_has_two);
            holder.iv_has_two_1 = (CourseImageView) view.findViewById(R.id.iv_has_two_1);
            holder.iv_has_two_2 = (CourseImageView) view.findViewById(R.id.iv_has_two_2);
            holder.ll_has_three = (LinearLayout) view.findViewById(R.id.ll_has_three);
            holder.iv_top_has_three = (CourseBackImageView) view.findViewById(R.id.iv_top_has_three);
            holder.iv_has_three_1 = (CourseImageView) view.findViewById(R.id.iv_has_three_1);
            holder.iv_has_three_2 = (CourseImageView) view.findViewById(R.id.iv_has_three_2);
            holder.iv_has_three_3 = (CourseImageView) view.findViewById(R.id.iv_has_three_3);
            holder.ll_has_fore = (LinearLayout) view.findViewById(R.id.ll_has_fore);
            holder.iv_top_has_fore = (CourseBackImageView) view.findViewById(R.id.iv_top_has_fore);
            holder.iv_has_fore_1 = (CourseImageView) view.findViewById(R.id.iv_has_fore_1);
            holder.iv_has_fore_2 = (CourseImageView) view.findViewById(R.id.iv_has_fore_2);
            holder.iv_has_fore_3 = (CourseImageView) view.findViewById(R.id.iv_has_fore_3);
            holder.iv_has_fore_4 = (CourseImageView) view.findViewById(R.id.iv_has_fore_4);
            holder.ll_has_five = (LinearLayout) view.findViewById(R.id.ll_has_five);
            holder.iv_top_has_five = (CourseBackImageView) view.findViewById(R.id.iv_top_has_five);
            holder.iv_has_five_1 = (CourseImageView) view.findViewById(R.id.iv_has_five_1);
            holder.iv_has_five_2 = (CourseImageView) view.findViewById(R.id.iv_has_five_2);
            holder.iv_has_five_3 = (CourseImageView) view.findViewById(R.id.iv_has_five_3);
            holder.iv_has_five_4 = (CourseImageView) view.findViewById(R.id.iv_has_five_4);
            holder.iv_has_five_5 = (CourseImageView) view.findViewById(R.id.iv_has_five_5);
            holder.ll_has_six = (LinearLayout) view.findViewById(R.id.ll_has_six);
            holder.iv_top_has_six = (CourseBackImageView) view.findViewById(R.id.iv_top_has_six);
            holder.iv_has_six_1 = (CourseImageView) view.findViewById(R.id.iv_has_six_1);
            holder.iv_has_six_2 = (CourseImageView) view.findViewById(R.id.iv_has_six_2);
            holder.iv_has_six_3 = (CourseImageView) view.findViewById(R.id.iv_has_six_3);
            holder.iv_has_six_4 = (CourseImageView) view.findViewById(R.id.iv_has_six_4);
            holder.iv_has_six_5 = (CourseImageView) view.findViewById(R.id.iv_has_six_5);
            holder.iv_has_six_6 = (CourseImageView) view.findViewById(R.id.iv_has_six_6);
            holder.ll_has_more = (LinearLayout) view.findViewById(R.id.ll_has_more);
            holder.iv_top_has_more = (CourseBackImageView) view.findViewById(R.id.iv_top_has_more);
            holder.grid = (MyGridView) view.findViewById(R.id.grid);
            // Storing the holder in the tag is what lets the else branch skip all these lookups
            // when the view is recycled.
            view.setTag(holder); // 设置view的持有者
        } else {
            // Assumes every convertView handed back was created by this adapter, since its tag is
            // cast straight to ViewHolder.
            holder = (ViewHolder) view.getTag(); // 获取view的持有者
        }
        // 设置持有者的各个属性

        final List<CommunitySubMenuBean> communitySubMenuBeans = mDatas.get(position).getSubmenu();
        // A null submenu falls to the outer else, which hides every container and leaves an empty
        // row.
        if (communitySubMenuBeans != null) {
            // Worked example with four sub-items: the size 4 branch shows ll_has_fore and loads
            // the entry image into iv_top_has_fore. Sub-items 0 to 3 go into iv_has_fore_1 to
            // iv_has_fore_4, and tapping iv_has_fore_3 opens the web screen with
            // submenu.get(2).getLink(). Each branch for sizes 2 to 6 follows this pattern with its
            // own container.
            if (communitySubMenuBeans.size() == 2) {
                holder.ll_has_two.setVisibility(View.VISIBLE);
                holder.ll_has_three.setVisibility(View.GONE);
                holder.ll_has_fore.setVisibility(View.GONE);
                holder.ll_has_five.setVisibility(View.GONE);
                holder.ll_has_six.setVisibility(View.GONE);
                holder.ll_has_more.setVisibility(View.GONE);
                // The top image comes from the menu entry itself, not from a sub-item, and it is
                // the only image loaded with the shared options.
                UILUtils.display(mDatas.get(position).getImage(), holder.iv_top_has_two, options);
                // Sub-item i is loaded into the view whose suffix is i+1, so index 0 goes to
                // iv_has_two_1 and index 1 to iv_has_two_2.
                UILUtils.displayImage(communitySubMenuBeans.get(0).getImage(), holder.iv_has_two_1);
                UILUtils.displayImage(communitySubMenuBeans.get(1).getImage(), holder.iv_has_two_2);
                // setOnClickListener replaces any listener left on this view from an earlier bind,
                // so a recycled row does not keep a handler bound to another position for the
                // visible images.
                holder.iv_has_two_1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        // The link is looked up through mDatas and position when the tap happens,
                        // not from the list captured at bind time. It therefore reflects whatever
                        // the data list holds at that position at click time.
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(0).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        // The URL extra carries the tapped sub-item's link; the type and share
                        // extras have the same fixed values for every sub-item tap in this
                        // adapter.
                        mContext.startActivity(intent);

                    }
                });
                // Same as the first handler but reads index 1; the index in each handler must
                // match the image slot it is attached to.
                holder.iv_has_two_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(1).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);

                    }
                });
            } else if (communitySubMenuBeans.size() == 3) {
                // Three sub-items: only ll_has_three is shown, and indexes 0 to 2 map to
                // iv_has_three_1 to iv_has_three_3.
                holder.ll_has_two.setVisibility(View.GONE);
                holder.ll_has_three.setVisibility(View.VISIBLE);
                holder.ll_has_fore.setVisibility(View.GONE);
                holder.ll_has_five.setVisibility(View.GONE);
                holder.ll_has_six.setVisibility(View.GONE);
                holder.ll_has_more.setVisibility(View.GONE);

                UILUtils.display(mDatas.get(position).getImage(), holder.iv_top_has_three, options);
                UILUtils.displayImage(communitySubMenuBeans.get(0).getImage(), holder.iv_has_three_1);
                UILUtils.displayImage(communitySubMenuBeans.get(1).getImage(), holder.iv_has_three_2);
                UILUtils.displayImage(communitySubMenuBeans.get(2).getImage(), holder.iv_has_three_3);
                // The three handlers build the same intent and differ only in the submenu index
                // they read.
                holder.iv_has_three_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(0).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_three_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(1).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_three_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(2).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
            } else if (communitySubMenuBeans.size() == 4) {
                // Four sub-items: only ll_has_fore is shown, and its four image views receive
                // indexes 0 to 3.
                holder.ll_has_two.setVisibility(View.GONE);
                holder.ll_has_three.setVisibility(View.GONE);
                holder.ll_has_fore.setVisibility(View.VISIBLE);
                holder.ll_has_five.setVisibility(View.GONE);
                holder.ll_has_six.setVisibility(View.GONE);
                holder.ll_has_more.setVisibility(View.GONE);

                // The top image must go into the view inside the container being shown; a view in
                // a hidden container would not be seen.
                UILUtils.display(mDatas.get(position).getImage(), holder.iv_top_has_fore, options);
                UILUtils.displayImage(communitySubMenuBeans.get(0).getImage(), holder.iv_has_fore_1);
                UILUtils.displayImage(communitySubMenuBeans.get(1).getImage(), holder.iv_has_fore_2);
                UILUtils.displayImage(communitySubMenuBeans.get(2).getImage(), holder.iv_has_fore_3);
                UILUtils.displayImage(communitySubMenuBeans.get(3).getImage(), holder.iv_has_fore_4);
                // The four handlers differ only in the index passed to get, 0 through 3, matching
                // iv_has_fore_1 through iv_has_fore_4.
                holder.iv_has_fore_1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(0).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_fore_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(1).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_fore_3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(2).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_fore_4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(3).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
            } else if (communitySubMenuBeans.size() == 5) {
                // Five sub-items: only ll_has_five is shown, with indexes 0 to 4 loaded into
                // iv_has_five_1 to iv_has_five_5.
                holder.ll_has_two.setVisibility(View.GONE);
                holder.ll_has_three.setVisibility(View.GONE);
                holder.ll_has_fore.setVisibility(View.GONE);
                holder.ll_has_five.setVisibility(View.VISIBLE);
                holder.ll_has_six.setVisibility(View.GONE);
                holder.ll_has_more.setVisibility(View.GONE);

                UILUtils.display(mDatas.get(position).getImage(), holder.iv_top_has_five, options);
                UILUtils.displayImage(communitySubMenuBeans.get(0).getImage(), holder.iv_has_five_1);
                UILUtils.displayImage(communitySubMenuBeans.get(1).getImage(), holder.iv_has_five_2);
                UILUtils.displayImage(communitySubMenuBeans.get(2).getImage(), holder.iv_has_five_3);
                UILUtils.displayImage(communitySubMenuBeans.get(3).getImage(), holder.iv_has_five_4);
                UILUtils.displayImage(communitySubMenuBeans.get(4).getImage(), holder.iv_has_five_5);
                // Adding a slot to any size case takes a view id in both layouts, a holder field
                // and lookup, a display call and a handler reading the next index.
                holder.iv_has_five_1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(0).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_five_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(1).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_five_3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(2).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_five_4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(3).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_five_5.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(4).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
            } else if (communitySubMenuBeans.size() == 6) {
                // Six is the largest count that gets individual image slots; a seventh sub-item
                // moves the row to the ll_has_more case below.
                holder.ll_has_two.setVisibility(View.GONE);
                holder.ll_has_three.setVisibility(View.GONE);
                holder.ll_has_fore.setVisibility(View.GONE);
                holder.ll_has_five.setVisibility(View.GONE);
                holder.ll_has_six.setVisibility(View.VISIBLE);
                holder.ll_has_more.setVisibility(View.GONE);

                // Six display calls fill the six slots in index order, after the entry's top
                // image.
                UILUtils.display(mDatas.get(position).getImage(), holder.iv_top_has_six, options);
                UILUtils.displayImage(communitySubMenuBeans.get(0).getImage(), holder.iv_has_six_1);
                UILUtils.displayImage(communitySubMenuBeans.get(1).getImage(), holder.iv_has_six_2);
                UILUtils.displayImage(communitySubMenuBeans.get(2).getImage(), holder.iv_has_six_3);
                UILUtils.displayImage(communitySubMenuBeans.get(3).getImage(), holder.iv_has_six_4);
                UILUtils.displayImage(communitySubMenuBeans.get(4).getImage(), holder.iv_has_six_5);
                UILUtils.displayImage(communitySubMenuBeans.get(5).getImage(), holder.iv_has_six_6);
                // As in the other cases, each handler reads its index through mDatas at tap time,
                // not from the captured list.
                holder.iv_has_six_1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(0).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_six_2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(1).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_six_3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(2).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_six_4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(3).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_six_5.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(4).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
                holder.iv_has_six_6.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SysWebViewActivity.class);
                        // Because the index is read at tap time, the list at this position must
                        // still hold at least six items when the tap happens.
                        intent.putExtra("URL", mDatas.get(position).getSubmenu().get(5).getLink());
                        intent.putExtra("type", "");
                        intent.putExtra("share", "true");
                        mContext.startActivity(intent);
                    }
                });
            } else if (communitySubMenuBeans.size() > 6) {
                // With more than six sub-items, only the entry's top image in ll_has_more is
                // shown; tapping it lists them all in HandbookMoreActivity.
                holder.ll_has_two.setVisibility(View.GONE);
                holder.ll_has_three.setVisibility(View.GONE);
                holder.ll_has_fore.setVisibility(View.GONE);
                holder.ll_has_five.setVisibility(View.GONE);
                holder.ll_has_six.setVisibility(View.GONE);
                holder.ll_has_more.setVisibility(View.VISIBLE);
                // Only the top image is loaded here; no sub-item image is displayed in this case.
                UILUtils.display(mDatas.get(position).getImage(), holder.iv_top_has_more, options);
                // The listener is set on the whole container rather than on an image, so a tap
                // anywhere in ll_has_more opens the full list.
                holder.ll_has_more.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, HandbookMoreActivity.class);
                        // Passes the list captured at bind time rather than looking it up again by
                        // position. The cast succeeds only if the runtime list class implements
                        // Serializable, and putting it in the intent also needs its elements to be
                        // serializable.
                        intent.putExtra("submenudataList", (Serializable) communitySubMenuBeans);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // Reached for an empty list or a single sub-item: every container is hidden, so
                // such entries produce a row with nothing visible.
                holder.ll_has_two.setVisibility(View.GONE);
                holder.ll_has_three.setVisibility(View.GONE);
                holder.ll_has_fore.setVisibility(View.GONE);
                holder.ll_has_five.setVisibility(View.GONE);
                holder.ll_has_six.setVisibility(View.GONE);
                holder.ll_has_more.setVisibility(View.GONE);
            }
        } else {
            // Same all-hidden state for a null submenu; the full reset matters for recycled rows
            // that previously showed a container.
            holder.ll_has_two.setVisibility(View.GONE);
            holder.ll_has_three.setVisibility(View.GONE);
            holder.ll_has_fore.setVisibility(View.GONE);
            holder.ll_has_five.setVisibility(View.GONE);
            holder.ll_has_six.setVisibility(View.GONE);
            holder.ll_has_more.setVisibility(View.GONE);
        }

        // This is either the recycled convertView or the freshly inflated row, with exactly one
        // container or none visible.
        return view;
    }

    /**
     * 视图持有者，用此中类的实例保存已经和视图绑定的XML资源
     */
    class ViewHolder {
        /**
         * One container per layout case; getView makes at most one of them visible on each bind.
         */
        LinearLayout ll_has_two, ll_has_three, ll_has_fore, ll_has_five, ll_has_six, ll_has_more;
        /**
         * One top-image view per container, each filled from the menu entry's own image.
         */
        CourseBackImageView iv_top_has_two, iv_top_has_three, iv_top_has_fore, iv_top_has_five, iv_top_has_six,
                iv_top_has_more;
        /**
         * Slots are grouped by suffix: this line holds slot 1 of every container, the next holds
         * slot 2, and so on. Slot n therefore exists only in containers for n or more sub-items;
         * for example, slot 3 is present for the three to six cases only.
         */
        CourseImageView iv_has_two_1, iv_has_three_1, iv_has_fore_1, iv_has_five_1, iv_has_six_1;
        CourseImageView iv_has_two_2, iv_has_three_2, iv_has_fore_2, iv_has_five_2, iv_has_six_2;
        CourseImageView iv_has_three_3, iv_has_fore_3, iv_has_five_3, iv_has_six_3;
        CourseImageView iv_has_fore_4, iv_has_five_4, iv_has_six_4;
        CourseImageView iv_has_five_5, iv_has_six_5;
        CourseImageView iv_has_six_6;
        MyGridView grid;
    }
}
