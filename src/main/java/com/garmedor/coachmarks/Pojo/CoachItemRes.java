package com.garmedor.coachmarks.Pojo;

import android.widget.ImageView;

/**
 * A coach mark whose picture is a drawable resource.
 */
public class CoachItemRes extends CoachItem {

    private final int drawableRes;

    public CoachItemRes(int drawableRes, String text) {
        super(text);
        this.drawableRes = drawableRes;
    }

    @Override
    public void showImage(ImageView imageView) {
        imageView.setImageResource(drawableRes);
    }
}
