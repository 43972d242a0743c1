package com.cyririo.template.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.moegr.escn.R;

/** A dialog showing a spinner and a message while work runs; dismiss() may be called from any thread (Dialog posts it to its own thread). */
public class UProgressDialog extends Dialog {

	public UProgressDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.dialog_progress_message)).setText(message);
	}
}
