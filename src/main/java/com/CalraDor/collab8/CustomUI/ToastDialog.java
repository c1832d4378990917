/*
 * Shows one line of text in a dialog without a title bar; the OK button and the close icon each
 * just dismiss it.
 */
package com.CalraDor.collab8.CustomUI;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.Welnonex.collaboration.R;

public class ToastDialog extends Dialog {

    TextView messageText;
    ImageButton closeButton;
    Button okButton;
    String message = "";

    /**
     * The title argument is the body text put in txt_dia, not a window title, because the title
     * bar is removed.
     */
    public ToastDialog(@NonNull Context context, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.toast_dialog);
        messageText = (TextView)findViewById(R.id.txt_dia);
        okButton = (Button)findViewById(R.id.btn_ok);
        closeButton = (ImageButton) findViewById(R.id.imgBtnCancel);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Kept in the field as well as set on the text view; the dialog never changes it
        // afterwards.
        this.message = title;
        messageText.setText(message);
    }

}
