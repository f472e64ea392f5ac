/*
 * Builds a centred loading dialog from the customprogressdialog layout and the
 * CustomProgressDialog style; callers get it from createDialog and show it themselves.
 */
package com.elteto.llgx.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.elteto.llgx.R;

/**
 * 自定义的加载进度框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// Changed before show, so the centred gravity is in place when the window is added.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}
}
