/*
 * Polls every 500 ms until the owner marks the moderator PIN answered or the popup closes. It then
 * shows the authentication error on failure, or hides the error and dismisses the popup.
 */
package com.CalraDor.collab8;

import android.os.Handler;
import android.view.View;

import com.Welnonex.collaboration.R;

class ModeratorDelayRunnable implements Runnable {

    final ModeratorClickListener listener;

    ModeratorDelayRunnable(ModeratorClickListener l) {
        listener = l;
    }

    @Override
    public void run() {
        if (!listener.owner.moderatorPinAnswered && listener.popup.isShowing()) {
            new Handler().postDelayed(this, 500);
            return;
        }
        if (listener.owner.moderatorValidationFail) {
            listener.errorView.setVisibility(View.VISIBLE);
            listener.errorView.setText(R.string.LOGIN_AUTHENTICATION_MODERATOR);
        } else {
            listener.errorView.setVisibility(View.GONE);
            listener.popup.dismiss();
        }
    }

}
