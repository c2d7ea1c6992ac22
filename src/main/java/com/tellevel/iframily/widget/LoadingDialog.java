/*
 * Builds a dialog with the CustomProgressDialog theme and the atx2_loadingdialog layout, centred,
 * with the loading animation already running on its image.
 */
package com.tellevel.iframily.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.tellevel.iframily.R;

/**
 * A "loading" dialog: a turning picture and a line of text, in the middle of the screen.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingDialog createDialog(Context context) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.atx2_loadingdialog);
		// Gravity is changed on the window's existing attributes.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView imageView = (ImageView) dialog.findViewById(R.id.loadingImageView);
		// The animation starts before the dialog is shown, so the caller only needs show().
		imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.atx2_loading_anim));
		return dialog;
	}
}
