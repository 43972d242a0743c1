/*
 * Shows a single system message whose fields arrive as the intent's string extras authoravatar,
 * author, message and dateline. These are the same keys that SystemMsgAdapter rows carry. The back
 * button finishes the screen.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyririo.template.BaseActivity;
import com.cyririo.template.utils.UILUtils;
import com.moegr.escn.R;

/** One system message, as SystemMsgActivity passes it (authoravatar, author, message, dateline). */
public class SystemMsgInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemmsginfo_layout);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(R.string.personal_systemmsg);
		findViewById(R.id.head_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each value is read straight from the intent. An extra that was not put comes back as
		// null and is passed on as it is.
		UILUtils.displayavaImage(getIntent().getStringExtra("authoravatar"), (ImageView) findViewById(R.id.iv_avatar));
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("author"));
		((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra("message"));
		((TextView) findViewById(R.id.time)).setText(getIntent().getStringExtra("dateline"));
	}
}
