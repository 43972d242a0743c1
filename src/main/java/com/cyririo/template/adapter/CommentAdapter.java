/*
 * Renders each CommentBean from the inherited mDatas list as a comment row with the author's name,
 * a title shared by all rows, like and reply counts, the comment text and an avatar. Inflated rows
 * are reused through a ViewHolder kept in the row's tag. Tapping the avatar opens
 * PersonalInfoActivity with uid, avtUrl and username extras.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.moegr.escn.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyririo.template.activity.PersonalInfoActivity;
import com.cyririo.template.modules.CommentBean;
import com.cyririo.template.utils.UILUtils;
import com.cyririo.template.views.CircleImageView;
import com.cyririo.template.views.CustomFontTextView;

public class CommentAdapter extends CustomBaseAdapter<CommentBean> {
	DisplayImageOptions options;
	/**
	 * Heading shown on every row alike; it comes from the constructor and is never read from the
	 * beans.
	 */
	String title;

	public CommentAdapter(Context context, String title) {
		super(context);
		this.title = title;
		// Built once per adapter, so every row shares one option set with the default avatar as
		// placeholder.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.default_avatar) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 创建配置过得DisplayImageOption对象
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// No row to recycle: inflate without attaching so the parent's layout params apply, and
		// look the views up once.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_item, parent,false);
			holder = new ViewHolder();
			holder.tv_author = (CustomFontTextView) convertView.findViewById(R.id.tv_author);
			holder.tv_title = (CustomFontTextView) convertView.findViewById(R.id.tv_title);
			holder.tv_good = (CustomFontTextView) convertView.findViewById(R.id.tv_good);
			holder.tv_reply = (CustomFontTextView) convertView.findViewById(R.id.tv_reply);
			holder.top_msg = (CustomFontTextView) convertView.findViewById(R.id.top_msg);
			holder.top_avatar = (CircleImageView) convertView.findViewById(R.id.top_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each bean must carry at least one user; entry 0 supplies name, avatar and click extras,
		// and an empty list throws here.
		holder.tv_author.setText(mDatas.get(position).getUser().get(0).getName());
		holder.tv_title.setText(title);
		holder.tv_good.setText(mDatas.get(position).getLikesum());
		holder.tv_reply.setText(mDatas.get(position).getComcount());
		holder.top_msg.setText(mDatas.get(position).getContent());
		UILUtils.display(mDatas.get(position).getUser().get(0).getHeadurl(),
				holder.top_avatar, options);// 加载头像

		// Set again on every bind so a recycled avatar opens the profile for the row's current
		// position.
		holder.top_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("uid", mDatas.get(position).getUser().get(0).getUserid());
				intent.putExtra("avtUrl",mDatas.get(position).getUser().get(0).getHeadurl());
				intent.putExtra("username", mDatas.get(position).getUser().get(0).getName());
				intent.setClass(mContext, PersonalInfoActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		CircleImageView top_avatar;
		CustomFontTextView tv_author;
		CustomFontTextView tv_title;
		CustomFontTextView tv_good;
		CustomFontTextView tv_reply;
		CustomFontTextView top_msg;

	}

}
