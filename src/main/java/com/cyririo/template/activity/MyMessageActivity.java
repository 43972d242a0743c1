/*
 * Sends taps on the back button and the two rows through one onClick. The rows open the
 * thread-notice or system-message list, and closing that list comes back here.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyririo.template.BaseActivity;
import com.moegr.escn.R;

/** My messages (the personal tab's messages row): two rows, thread notices and system messages, each opening its list. */
public class MyMessageActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage_layout);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(R.string.personal_message);
		findViewById(R.id.head_back_btn).setOnClickListener(this);
		findViewById(R.id.item_threadmsg_layout).setOnClickListener(this);
		findViewById(R.id.item_systemmsg_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_threadmsg_layout:
			startActivity(new Intent(this, ThreadMsgActivity.class));
			break;
		case R.id.item_systemmsg_layout:
			startActivity(new Intent(this, SystemMsgActivity.class));
			break;
		// Every other id finishes the screen, and here that is only the back button. Any new
		// clickable view given this listener would also close it.
		default:
			finish();
			break;
		}
	}
}
