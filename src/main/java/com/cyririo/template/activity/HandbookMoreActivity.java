/*
 * A list of extra handbook menu entries passed in as the serializable extra "submenudataList".
 * Tapping an entry of type "link" opens a web view activity with its link as "URL" and its
 * navihide value as "toolbar". X5WebViewActivity is used when MyApplication.isX5 is set, otherwise
 * SysWebViewActivity. Entries of type "forum" and any other type do nothing on tap.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.MyApplication;
import com.cyririo.template.adapter.HandbookMoreAdapter;
import com.cyririo.template.modules.CommunitySubMenuBean;

import java.util.List;

public class HandbookMoreActivity extends BaseActivity{

	private FrameLayout head_back_btn ;
	
	private TextView head_title;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handbookmore_layout);
		
		head_title	=	(TextView)findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("更多");
		
		head_back_btn		=	(FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HandbookMoreActivity.this.finish();
			}
		});
		
		listView				=	(ListView)findViewById(R.id.list);
		@SuppressWarnings("unchecked")
		final List<CommunitySubMenuBean> mList	=	(List<CommunitySubMenuBean>) getIntent().getSerializableExtra("submenudataList");
		final HandbookMoreAdapter mAdapter	=	new HandbookMoreAdapter(HandbookMoreActivity.this, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// equals is called on getType(), so an entry with a null type throws on tap.
				if(mList.get(position).getType().equals("link")){
					Intent intent = new Intent();
					intent.putExtra("type", "");
					intent.putExtra("URL", mList.get(position).getLink());
					intent.putExtra("toolbar", mList.get(position).getNavihide());
					// The choice is read at each tap, so a change to MyApplication.isX5 affects
					// the next entry opened.
					if (MyApplication.isX5) {
						intent.setClass(HandbookMoreActivity.this, X5WebViewActivity.class);
					} else {
						intent.setClass(HandbookMoreActivity.this, SysWebViewActivity.class);
					}
				    HandbookMoreActivity.this.startActivity(intent);
				}else if(mList.get(position).getType().equals("forum")){
					
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start/end and session calls are paired with onPause so Umeng can time this screen.
		MobclickAgent.onPageStart("HandbookMoreActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HandbookMoreActivity");
		MobclickAgent.onPause(this);
	}
}
