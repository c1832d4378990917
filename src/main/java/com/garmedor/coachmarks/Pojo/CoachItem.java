package com.garmedor.coachmarks.Pojo;

import android.widget.ImageView;

/**
 * One coach mark: a picture of a control and the text that explains it.
 */
public abstract class CoachItem {

    private final String text;

    protected CoachItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Shows this item's picture in imageView.
     */
    public abstract void showImage(ImageView imageView);
}
