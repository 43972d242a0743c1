/*
 * Binds community thread entries (CommunityInfoBean) from the inherited mDatas list into
 * community_wa_item rows, reusing each row's views through a ViewHolder kept in the view tag.
 * getView fills the text fields from the bean and loads the thread image with UILUtils and the
 * shared options. It also attaches click handlers that read mDatas at the bound position when
 * tapped. A thread image tap goes through imageBrower to ImagePagerActivity, and an avatar tap
 * starts PersonalInfoActivity.
 */
package com.cyririo.template.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.MyApplication;
import com.cyririo.template.activity.ImagePagerActivity;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.listener.BaseViewOnClickListener;
import com.cyririo.template.modules.CommunityInfoBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CustomFontTextView;

import java.util.ArrayList;

public class NewCommunityInfoAdapter extends CustomBaseAdapter<CommunityInfoBean> {
    /**
     * Shared by every row: iconloading_rec stands in while loading, for an empty URI and on
     * failure, and loaded images are cached in memory and on disk.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.iconloading_rec)
            .showImageForEmptyUri(R.mipmap.iconloading_rec)
            .showImageOnFail(R.mipmap.iconloading_rec)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public NewCommunityInfoAdapter(Context context) {
        super(context);

    }

    /**
     * Inflation and the findViewById lookups run only when no recycled view is offered; otherwise
     * the tagged ViewHolder supplies the views. Every field below is set again for the new
     * position, so nothing from the row's earlier item stays visible.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.community_wa_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_avatar = (SimpleDraweeView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_title = (CustomFontTextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_author = (CustomFontTextView) convertView.findViewById(R.id.tv_author);
            viewHolder.tv_time = (CustomFontTextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_content = (CustomFontTextView) convertView.findViewById(R.id.tv_content);
            viewHolder.thread_images = (ImageView) convertView.findViewById(R.id.thread_images);
            viewHolder.tv_like_count = (CustomFontTextView) convertView.findViewById(R.id.tv_like_count);
            viewHolder.tv_reply_count = (CustomFontTextView) convertView.findViewById(R.id.tv_reply_count);
            viewHolder.iv_cream = (ImageView) convertView.findViewById(R.id.iv_cream);
            // The thread image height is fixed once per inflated row at 5/16 of
            // MyApplication.getWidth(), using integer division: a width of 1080 gives 1080 * 5 /
            // 16 = 337.
            LinearLayout.LayoutParams lsParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    MyApplication.getWidth() * 5 / 16);
            viewHolder.thread_images.setLayoutParams(lsParams);
            viewHolder.v_more = convertView.findViewById(R.id.v_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the last row of mDatas shows v_more; the else branch hides it again when that
        // recycled view is reused higher up.
        if (position == mDatas.size() - 1) {
            viewHolder.v_more.setVisibility(View.VISIBLE);
        } else {
            viewHolder.v_more.setVisibility(View.GONE);
        }
        // An empty Timage hides the image view. getTimage must not return null, or equals throws.
        if (mDatas.get(position).getTimage().equals("")) {
            viewHolder.thread_images.setVisibility(View.GONE);
        } else {
            viewHolder.thread_images.setVisibility(View.VISIBLE);
            UILUtils.display(mDatas.get(position).getTimage(), viewHolder.thread_images, options);
        }

        // The listener is replaced on every bind and captures this bind's position, so a recycled
        // row opens its current thread's image; the pager gets a one-item list starting at index
        // 0.
        viewHolder.thread_images.setOnClickListener(new BaseViewOnClickListener() {
            @Override
            public void onClickOnce(View v) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(mDatas.get(position).getTimage());
                imageBrower(0, list);
            }
        });

        // The avatar URL string is handed to the SimpleDraweeView as a Uri; a tap passes the
        // author's id, avatar URL and name to PersonalInfoActivity under the keys uid, avtUrl and
        // username.
        viewHolder.iv_avatar.setImageURI(Uri.parse(mDatas.get(position).getAuthoravatar()));
        viewHolder.iv_avatar.setOnClickListener(new BaseViewOnClickListener() {
            @Override
            public void onClickOnce(View v) {
                Intent intent = new Intent();
                intent.putExtra("uid", mDatas.get(position).getAuthorid());
                intent.putExtra("avtUrl", mDatas.get(position).getAuthoravatar());
                intent.putExtra("username", mDatas.get(position).getAuthor());
                intent.setClass(mContext, PersonalInfoActivity.class);
                mContext.startActivity(intent);
            }
        });
        viewHolder.tv_title.setText(mDatas.get(position).getSubject());
        viewHolder.tv_author.setText(mDatas.get(position).getAuthor());
        viewHolder.tv_time.setText(mDatas.get(position).getLastpost());
        // The message is cleaned inside the bean itself: "&nbsp;" becomes a space and "\r" is
        // dropped. Because the bean is rewritten, the contains checks fail on later binds and the
        // replace runs only once.
        if (mDatas.get(position).getMessage().contains("&nbsp;"))
            mDatas.get(position).setMessage(mDatas.get(position).getMessage().replace("&nbsp;", " "));
        if (mDatas.get(position).getMessage().contains("\r"))
            mDatas.get(position).setMessage(mDatas.get(position).getMessage().replace("\r", ""));
        viewHolder.tv_content.setText(mDatas.get(position).getMessage());
        viewHolder.tv_like_count.setText(mDatas.get(position).getRecommend_add());
        viewHolder.tv_reply_count.setText(mDatas.get(position).getReplies());
        // The cream icon shows only when getDigest() is exactly "1"; any other value hides it.
        // getDigest must not return null.
        if (mDatas.get(position).getDigest().equals("1"))
            viewHolder.iv_cream.setVisibility(View.VISIBLE);
        else
            viewHolder.iv_cream.setVisibility(View.GONE);
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView iv_avatar;
        CustomFontTextView tv_title;
        CustomFontTextView tv_author;
        CustomFontTextView tv_time;
        CustomFontTextView tv_content;
        CustomFontTextView tv_like_count;
        CustomFontTextView tv_reply_count;
        ImageView thread_images;
        ImageView iv_cream;
        View v_more;
    }

    /**
     * Opens ImagePagerActivity at imageList[position] with a fade_in enter animation and 0 for no
     * exit animation. The cast throws ClassCastException if mContext is not an Activity, and that
     * happens after startActivity has already run.
     */
    protected void imageBrower(int position, ArrayList<String> imageList) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageList);
        intent.putExtra("image_index", position);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in, 0);
    }
}
