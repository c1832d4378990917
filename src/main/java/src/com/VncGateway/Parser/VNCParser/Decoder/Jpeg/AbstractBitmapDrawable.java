/*
 * Draws the bitmap of an AbstractBitmapData at that data's x and y offsets on the canvas, through
 * one Paint that keeps the alpha and colour filter set through the Drawable API.
 */
package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws the bitmap of a bitmap data at its place in the framebuffer. Each bitmap data creates its
 * own.
 */
public abstract class AbstractBitmapDrawable extends Drawable {

    AbstractBitmapData data;
    Paint paint = new Paint();

    AbstractBitmapDrawable(AbstractBitmapData data) {
        this.data = data;
    }

    @Override
    public void draw(Canvas canvas) {
        // Before the data holds a bitmap, or after dispose clears the data, draw does nothing
        // instead of failing.
        if (data != null && data.bitmap != null) {
            canvas.drawBitmap(data.bitmap, data.xOffset, data.yOffset, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports OPAQUE whatever alpha the paint was given.
        return PixelFormat.OPAQUE;
    }

    public void dispose() {
        data = null;
    }
}
