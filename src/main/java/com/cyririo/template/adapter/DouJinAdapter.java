/*
 * Lists CommunityMenuBean groups, each row showing a name, a nested grid of its submenu items,
 * reply and like counts, and a toggle for the grid. A new DoujinGridAdapter is built for the row
 * on every bind and kept in step with the bean's showmore flag by the toggle. Tapping the like
 * count posts a like for the row's source id and raises the shown number on success; tapping the
 * reply count opens CommentActivity for the same source id.
 */
package com.cyririo.template.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.cyririo.template.activity.CommentActivity;
import com.cyririo.template.modules.CommunityMenuBean;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.CustomFontTextView;
import com.cyririo.template.views.MyGridView;
import com.cyririo.template.views.StrokeTextView;
import com.cyririo.template.views.UProgressDialog;

import org.apache.http.Header;

public class DouJinAdapter extends CustomBaseAdapter<CommunityMenuBean> {

	public DouJinAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.doujin_item, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (StrokeTextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_name.setTypeface(Typeface.SERIF);
			holder.grid = (MyGridView) convertView.findViewById(R.id.grid);
			holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
			holder.tv_more.setTypeface(Typeface.SERIF);
			holder.tv_reply = (CustomFontTextView) convertView
					.findViewById(R.id.tv_reply);
			holder.tv_like = (CustomFontTextView) convertView
					.findViewById(R.id.tv_like);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(mDatas.get(position).getName());
		// Only groups with more than two submenu entries can toggle; each bind resets showmore to
		// false with the label "show more", so an expanded row collapses again when scrolled back.
		// Groups with two or fewer entries, or none, get showmore true and the label "no more".
		if (mDatas.get(position).getSubmenu() != null&&mDatas.get(position).getSubmenu().size()>2) {
			mDatas.get(position).setShowmore(false);
			holder.tv_more.setText("显示更多");
		} else {
			mDatas.get(position).setShowmore(true);
			holder.tv_more.setText("暂无更多");
		}

		// Built fresh on each bind, so the grid never holds data from a row shown before
		// recycling; the toggle listener below closes over this instance.
		final DoujinGridAdapter doujinGridAdapter = new DoujinGridAdapter(mContext);
		doujinGridAdapter.setData(mDatas.get(position).getSubmenu());
		doujinGridAdapter.setShowMore(mDatas.get(position).isShowmore());
		holder.grid.setAdapter(doujinGridAdapter);

		holder.tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDatas.get(position).getSubmenu() != null&&mDatas.get(position).getSubmenu().size()>2) {
					// Flips the grid adapter's flag and mirrors it into the bean, labelling the
					// expanded state "collapse"; setData runs again before notifyDataSetChanged
					// redraws the grid.
					if(doujinGridAdapter.getShowMore()){
						mDatas.get(position).setShowmore(false);
						doujinGridAdapter.setShowMore(false);
						holder.tv_more.setText("显示更多");
					}else{
						mDatas.get(position).setShowmore(true);
						doujinGridAdapter.setShowMore(true);
						holder.tv_more.setText("收起更多");
					}

					doujinGridAdapter.setData(mDatas.get(position).getSubmenu());
					doujinGridAdapter.notifyDataSetChanged();
				}
			}
		});

		holder.tv_reply.setText(mDatas.get(position).getComcount());
		holder.tv_like.setText(mDatas.get(position).getLikesum());
		holder.tv_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fixed prefix plus the bean id, the same string CommentActivity receives as
				// sourceid, so likes and comments share one key.
				addLike(mContext, "escntongren"+mDatas.get(position).getId(),holder.tv_like);
			}
		});

		holder.tv_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, CommentActivity.class);
				intent.putExtra("title", mDatas.get(position).getName());
				intent.putExtra("sourceid", "escntongren"+mDatas.get(position).getId());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		StrokeTextView tv_name;
		TextView tv_more;
		CustomFontTextView tv_reply;
		CustomFontTextView tv_like;
		MyGridView grid;
	}

	/**
	 * Shows a progress dialog, posts sourceid with option "dig", and dismisses the dialog on every
	 * outcome. On HTTP 200 with "erron" equal to "0" it adds one to the number already in
	 * textView; other status codes, a different erron or any parse error show a toast instead. The
	 * bean's likesum is not updated, so a later rebind shows the bean's value again.
	 */
	private void addLike(final Context context, String sourceid,final CustomFontTextView textView) {
		final UProgressDialog dialog = new UProgressDialog(context, "");
		if (!dialog.isShowing())
			dialog.show();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("sourceid", sourceid);
		params.put("option", "dig");
		httpClient.post("http://api.comments.example/comment/burydig/escn", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							try {
								String res = CommonUtils
										.getResponse(responseBody);
								JSONObject json = JSONObject.parseObject(res);
								if (json.getString("erron").equals("0")) {
									Toast.makeText(context, "点赞成功",
											Toast.LENGTH_SHORT).show();
									// The count is read back from the view; text that is not a
									// plain integer throws into the catch below.
									int like = Integer.parseInt(textView.getText().toString());
									textView.setText((like+1)+"");
								} else {
									Toast.makeText(context, "点赞失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(context, "点赞失败",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "服务器异常，请稍候重试..",
									Toast.LENGTH_SHORT).show();
						}
						if (dialog.isShowing())
							dialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Transport failures end here; the dialog is still dismissed.
						Toast.makeText(context, "网络异常，请稍候重试..",
								Toast.LENGTH_SHORT).show();
						if (dialog.isShowing())
							dialog.dismiss();
					}
				});
	}


}
