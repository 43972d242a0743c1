/*
 * Builder.show puts the titles into the fragment's arguments, with the cancel title appended last,
 * and adds the fragment under a tag without a container. onCreateView builds the dim layer and the
 * buttons in code, attaches them to the window's decor view and returns null. onDestroyView
 * detaches them and reports the dismissal. The listener lives only in a field that show sets, not
 * in the arguments.
 */
package com.cyririo.template.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.moegr.escn.R;

/**
 * An action sheet: buttons from the bottom of the screen over a dimmed page, the cancel button
 * last. It is a fragment on the caller's support FragmentManager that lays its view over the
 * activity's window; a button tells the listener its index (0 for the first other button) and
 * closes the sheet.
 */
public class MyActionSheet extends Fragment implements View.OnClickListener {

	public interface ActionSheetListener {
		void onOtherButtonClick(MyActionSheet actionSheet, int index);

		void onDismiss(MyActionSheet actionSheet, boolean isCancel);
	}

	/**
	 * Set by Builder.show right after the fragment is made.
	 */
	private ActionSheetListener listener;
	/**
	 * Stays true unless a button with an index is tapped, so a removal by any other route reports
	 * a cancel.
	 */
	private boolean isCancel = true;
	/**
	 * Kept so onDestroyView can take the view off the decor view, which the fragment manager does
	 * not manage.
	 */
	private View sheet;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String[] titles = getArguments().getStringArray("titles");
		FrameLayout dim = new FrameLayout(getActivity());
		// Half-transparent black over the whole window.
		dim.setBackgroundColor(0x80000000);
		// Only with this flag does a tap on the dim area reach onClick. That view has no tag, so
		// it counts as a cancel.
		if (getArguments().getBoolean("cancelableOnTouchOutside")) {
			dim.setOnClickListener(this);
		}
		LinearLayout buttons = new LinearLayout(getActivity());
		buttons.setOrientation(LinearLayout.VERTICAL);
		buttons.setBackgroundResource(R.drawable.dialog_oper_background);
		for (int i = 0; i < titles.length; i++) {
			Button button = new Button(getActivity());
			button.setText(titles[i]);
			// Example: other titles {"A","B"} give the array {"A","B",cancel} and tags 0, 1 and
			// null. The null tag marks the cancel button.
			button.setTag(i < titles.length - 1 ? i : null);
			button.setOnClickListener(this);
			buttons.addView(button);
		}
		dim.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		sheet = dim;
		((ViewGroup) getActivity().getWindow().getDecorView()).addView(sheet);
		return null;
	}

	/** A button of the sheet, or the dimmed page around it (cancel). */
	@Override
	public void onClick(View v) {
		Integer index = (Integer) v.getTag();
		// Set before dismiss so onDestroyView reports the right kind of close.
		isCancel = index == null;
		// The removal is committed asynchronously, so onOtherButtonClick runs before onDestroyView
		// calls onDismiss.
		dismiss();
		if (index != null) {
			listener.onOtherButtonClick(this, index);
		}
	}

	public void dismiss() {
		// AllowingStateLoss lets this run after the activity has saved its state without throwing,
		// but then the removal may not be kept in that saved state.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) sheet.getParent()).removeView(sheet);
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {
		private final FragmentManager fragmentManager;
		private String cancelTitle;
		/**
		 * Empty by default, so a sheet built without other titles shows only the cancel button.
		 */
		private String[] otherTitles = {};
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public MyActionSheet show() {
			// One extra slot, so the cancel title always comes last, even when cancelTitle is
			// null.
			String[] titles = new String[otherTitles.length + 1];
			System.arraycopy(otherTitles, 0, titles, 0, otherTitles.length);
			titles[otherTitles.length] = cancelTitle;
			Bundle args = new Bundle();
			args.putStringArray("titles", titles);
			args.putBoolean("cancelableOnTouchOutside", cancelableOnTouchOutside);
			MyActionSheet actionSheet = new MyActionSheet();
			actionSheet.setArguments(args);
			actionSheet.listener = listener;
			// The tag names the fragment in the manager. The transaction runs later, so the view
			// shows after this returns, and the returned instance can be dismissed.
			fragmentManager.beginTransaction().add(actionSheet, "actionSheet").commitAllowingStateLoss();
			return actionSheet;
		}
	}
}
