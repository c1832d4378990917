/*
 * Indeterminate progress dialogs built in four setups that differ in cancelability, background and
 * message. Every constructor casts the context to Activity, so a non-Activity context throws
 * ClassCastException.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.Utils.CollabUtility;

/**
 * Showdial for Initailzing progress bar
 */

public class Showdial extends ProgressDialog {

	/**
	 * Transparent background and no message; neither the back key nor an outside touch cancels it.
	 */
	public Showdial(Context context, int theme, int width) {
		super(context, theme);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
		setIndeterminate(true);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setOwnerActivity((Activity) context);

	}
	
	/**
	 * Same transparent look, but the back key or an outside touch cancels it.
	 */
	public Showdial(Context context, int theme) {
		super(context, theme);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
		setIndeterminate(true);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setOwnerActivity((Activity) context);

	}

	/**
	 * Default background with the please-wait string as its message; it cannot be cancelled.
	 */
	public Showdial(Context context, String msgText) {
		super(context);
		setMessage(CollabUtility.getStringResource(context.getResources(), R.string.SHOWDIAL_PLEASE_WAIT_MESSAGE));
		setIndeterminate(true);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setOwnerActivity((Activity) context);
	}
	
	/**
	 * Loading string as its message on a transparent background; the back key or an outside touch
	 * cancels it.
	 */
	public Showdial(Context context, String msgText, int flag) {
		super(context);
		setMessage(CollabUtility.getStringResource(context.getResources(), R.string.SHOWDIAL_LOADING_MESSAGE));
		getWindow().setBackgroundDrawable(
				new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));
		setIndeterminate(true);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setOwnerActivity((Activity) context);
	}

}
