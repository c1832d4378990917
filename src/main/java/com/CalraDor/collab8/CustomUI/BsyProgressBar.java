package com.CalraDor.collab8.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The busy indicator of the request dialog: a spinning progress bar that the dialog shows while a
 * request is on its way and hides when it is done.
 */
public class BsyProgressBar extends ProgressBar {

    public BsyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
