package com.cyririo.template.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.moegr.escn.R;

/** A dialog of actions on a post or a text (delete, report, copy, sticky); the type chooses which buttons show. */
public class OperDialog extends Dialog {

	public static final int TYPE_DELETE = 0;		// btn_delete
	public static final int TYPE_ACCUSE = 1;		// btn_accuse
	public static final int TYPE_COPY = 2;			// btn_copy
	public static final int TYPE_MODERATOR = 3;	// btn_top, btn_delete, btn_accuse
	public static final int TYPE_CANCEL_TOP = 4;	// btn_top, labelled 取消置顶
	public static final int TYPE_OWN_POST = 5;		// btn_delete

	/** Told of a tap on a button (switch on v.getId()) and of the dialog closing, whatever closed it. */
	public interface OperDialogListener {
		void onClick(View v);

		void onDismiss();
	}

	// Read at tap and dismiss time, since callers set it after show().
	private OperDialogListener mListener;

	private final View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onClick(v);
			}
		}
	};

	public OperDialog(Context context, int type) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_oper);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		window.setLayout((int) (dm.widthPixels * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);

		switch (type) {
		case TYPE_DELETE:
		case TYPE_OWN_POST:
			showButton(R.id.btn_delete);
			break;
		case TYPE_ACCUSE:
			showButton(R.id.btn_accuse);
			break;
		case TYPE_COPY:
			showButton(R.id.btn_copy);
			break;
		case TYPE_MODERATOR:
			showButton(R.id.btn_top);
			showButton(R.id.btn_delete);
			showButton(R.id.btn_accuse);
			break;
		case TYPE_CANCEL_TOP:
			showButton(R.id.btn_top).setText(R.string.dialog_oper_cancel_top);
			break;
		}

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
	}

	public void setListener(OperDialogListener listener) {
		mListener = listener;
	}

	private Button showButton(int id) {
		Button button = (Button) findViewById(id);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(mButtonListener);
		return button;
	}
}
