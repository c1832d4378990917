/*
 * Asks what to do with pending whiteboard changes when leaving the whiteboard: save them, discard
 * them, or close without either. Each button ends by dismissing the dialog, and nothing else
 * happens on dismiss.
 */
package com.CalraDor.collab8.CustomUI;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.MainClass;

public class CWhiteBoardDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    Button saveButton, discardButton, cancelButton;
    ImageButton closeButton;
    MainClass mainObj;

    /**
     * Sets the shared current context to this dialog's context before any button can be pressed,
     * so the save path switches the view in this context.
     */
    public CWhiteBoardDialog(Context con) {
        super(con);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.whiteboard_status_dialog);
        mainObj = MainClass.getMainObj();
        mainObj.currentContext = con;
        saveButton = (Button) findViewById(R.id.btn_whiteboard_save);
        discardButton = (Button) findViewById(R.id.btn_discard_wb_changes);
        cancelButton = (Button) findViewById(R.id.btn_cancel_dialog);
        closeButton = (ImageButton)findViewById(R.id.imgBtnCancel);
        saveButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // btn_discard_wb_changes discards the whiteboard commands; btn_cancel_dialog and the close
        // icon only dismiss. Save runs before the feature view switch, which uses currentContext.
        switch (view.getId()) {
            case R.id.btn_whiteboard_save:
                mainObj.saveCommandForWhiteBoard();
                mainObj.setFeatureFragmentView(mainObj.currentContext);
                dismiss();
                break;
            case R.id.btn_discard_wb_changes:
                mainObj.discardCommandForWhiteBoard();
                dismiss();
                break;
            case R.id.btn_cancel_dialog:
                dismiss();
                break;
            case R.id.imgBtnCancel:
                dismiss();
                break;
        }
    }

    /**
     * Empty, so whether changes were saved or discarded depends only on which button was pressed.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {

    }
}
