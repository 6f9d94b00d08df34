package com.dortetia.hzparking;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog at the bottom of the screen offering the ways to mark the car, and cancel.
 */
public class ActionSheet {
	static final String[] ITEMS = { "标记车位", "标记当前地图中心点" };

	public interface OnActionSheetSelected {
		/**
		 * whichButton is the item's index; returning true closes the sheet.
		 */
		public boolean onClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i <= ITEMS.length; i++) {
			final int which = i;
			Button button = new Button(context);
			button.setText(i < ITEMS.length ? ITEMS[i] : "取消");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (which == ITEMS.length) {
						dialog.cancel();
					} else if (actionSheetSelected.onClick(which)) {
						dialog.dismiss();
					}
				}
			});
			layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog.setContentView(layout);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}
}
