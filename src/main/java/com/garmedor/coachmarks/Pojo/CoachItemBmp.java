package com.garmedor.coachmarks.Pojo;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A coach mark whose picture is a bitmap, e.g. a snapshot of a header control.
 */
public class CoachItemBmp extends CoachItem {

    private final Bitmap bitmap;

    public CoachItemBmp(Bitmap bitmap, String text) {
        super(text);
        this.bitmap = bitmap;
    }

    @Override
    public void showImage(ImageView imageView) {
        imageView.setImageBitmap(bitmap);
    }
}
