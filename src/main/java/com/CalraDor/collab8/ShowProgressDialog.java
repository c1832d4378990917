/*
 * Shows the show_progress_dialog layout in a dialog with no title bar that a touch outside
 * dismisses. It registers no listener itself, so onDismiss and onClick run only if a caller
 * attaches this instance.
 */
package com.CalraDor.collab8;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.Welnonex.collaboration.R;

public class ShowProgressDialog extends Dialog implements android.view.View.OnClickListener,DialogInterface.OnDismissListener
{
    public ShowProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_progress_dialog);
        this.setCanceledOnTouchOutside(true);

    }
	@Override
	public void onDismiss(DialogInterface dialog) {
		dialog.dismiss();		
	}    
    public void onClick(View v) {}

}
