/*
 * Binds CommentBean items as reply rows showing only the first user's name and avatar plus the
 * comment text, with no title or counts. Views are cached in a ViewHolder kept in the row tag.
 * Tapping the avatar launches PersonalInfoActivity with uid, avtUrl and username taken from that
 * row's first user.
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

public class CommentSubAdapter extends CustomBaseAdapter<CommentBean> {
	/**
	 * Created per adapter instance as a field, with the same settings CommentAdapter builds in its
	 * constructor.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.default_avatar) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.mipmap.default_avatar) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.mipmap.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.build(); // 创建配置过得DisplayImageOption对象

	public CommentSubAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false so the parent's layout params apply without adding the row to
			// the list directly; the three views are looked up only here.
			convertView = mInflater.inflate(R.layout.comment_sub_item, parent,
					false);
			holder = new ViewHolder();
			holder.tv_author = (CustomFontTextView) convertView
					.findViewById(R.id.tv_author);
			holder.top_msg = (CustomFontTextView) convertView
					.findViewById(R.id.top_msg);
			holder.top_avatar = (CircleImageView) convertView
					.findViewById(R.id.top_avatar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Requires a non-empty user list on each bean; entry 0 gives the name, avatar URL and the
		// click extras.
		holder.tv_author.setText(mDatas.get(position).getUser().get(0)
				.getName());
		holder.top_msg.setText(mDatas.get(position).getContent());
		UILUtils.display(mDatas.get(position).getUser().get(0).getHeadurl(),
				holder.top_avatar, options);// 加载头像

		// Rebound on each getView so a recycled row's avatar opens the profile for its current
		// position, not the row it first showed.
		holder.top_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("uid",
						mDatas.get(position).getUser().get(0)
								.getUserid());
				intent.putExtra("avtUrl", mDatas.get(position).getUser().get(0)
						.getHeadurl());
				intent.putExtra("username", mDatas.get(position).getUser()
						.get(0).getName());
				intent.setClass(mContext, PersonalInfoActivity.class);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		CircleImageView top_avatar;
		CustomFontTextView tv_author;
		CustomFontTextView top_msg;

	}
}
