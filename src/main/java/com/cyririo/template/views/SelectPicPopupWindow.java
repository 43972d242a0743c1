package com.cyririo.template.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.moegr.escn.R;

/** The pop-up for a new avatar: take_photo and select_from_gallery go to the caller's listener; cancel closes it. */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.select_from_gallery).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// a background lets a tap outside close it
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
