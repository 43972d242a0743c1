/*
 * Shows a fixed about screen. The only text filled in at run time is the version, read from
 * CommonUtils.getVersion with this activity as the context.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyririo.template.BaseActivity;
import com.cyririo.template.utils.CommonUtils;
import com.moegr.escn.R;

/** About (from the settings): the app's name and what it is, and the installed version. */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus_layout);

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("关于我们");
		// The same head_title and head_back_btn ids serve the other screens shown here. Back only
		// finishes, so the settings screen gets no result.
		findViewById(R.id.head_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.about_version)).setText("版本 " + CommonUtils.getVersion(this));
	}
}
