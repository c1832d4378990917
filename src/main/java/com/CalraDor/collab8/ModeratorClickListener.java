package com.CalraDor.collab8;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Welnonex.collaboration.R;

class ModeratorClickListener implements View.OnClickListener {

    final MainClass owner;
    final EditText roomInput;
    final TextView errorView;
    final PopupWindow popup;

    ModeratorClickListener(MainClass m, EditText ri, TextView e, PopupWindow p) {

        owner = m;
        roomInput = ri;
        errorView = e;
        popup = p;

    }

    @Override
    public void onClick(View v) {
        // Input that is empty after trimming is rejected, so whitespace-only names are not sent.
        if (roomInput.getText().toString().trim().equals("")) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.MODERATOR_ROOM_EMPTY);
        } else {
            owner.becomeModeratorText = true;
            owner.moderatorPinAnswered = false;
            owner.sendCommandForModerator(roomInput.getText().toString().trim());

            // The result is read 500 ms later, and again every 500 ms until the answer is in.
            new Handler().postDelayed(new ModeratorDelayRunnable(this), 500);

        }
    }

}
