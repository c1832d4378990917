package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Arrays;

import src.com.VncGateway.Parser.VNCParser.RfbConnectable;
import src.com.VncGateway.Viewer.VncViewer;

/**
 * Keeps the whole framebuffer: the pixels in an array, copied rectangle by rectangle into a bitmap
 * of the same size (16-bit colour, so the pair takes about 6 bytes a pixel).
 * The buffer may also be a window of at most maxWidth x maxHeight at xOffset/yOffset (LargeBitmapData).
 */
class FullBufferBitmapData extends AbstractBitmapData {

    private Bitmap.Config config;
    private int maxWidth;
    private int maxHeight;

    FullBufferBitmapData(RfbConnectable conn, VncViewer viewer, int capacity) {
        this(conn, viewer, Bitmap.Config.RGB_565, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    FullBufferBitmapData(RfbConnectable conn, VncViewer viewer, Bitmap.Config config, int maxWidth, int maxHeight) {
        super(conn, viewer);
        this.config = config;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        allocate();
    }

    private void allocate() {
        bmWidth = Math.min(framebufferWidth, maxWidth);
        bitmapHeight = Math.min(framebufferHeight, maxHeight);
        bitmapPixels = new int[bmWidth * bitmapHeight];
        bitmap = Bitmap.createBitmap(bmWidth, bitmapHeight, config);
        canvas = new Canvas(bitmap);
    }

    @Override
    AbstractBitmapDrawable createDrawable() {
        return new AbstractBitmapDrawable(this) {
        };
    }

    @Override
    public int offset(int x, int y) {
        return (y - yOffset) * bmWidth + (x - xOffset);
    }

    @Override
    public void drawRect(int x, int y, int width, int height, Paint paint) {
        int color = paint.getColor();
        for (int row = y; row < y + height; row++) {
            int start = offset(x, row);
            Arrays.fill(bitmapPixels, start, start + width, color);
        }
        updateBitmap(x, y, width, height);
    }

    @Override
    public void copyRect(int srcX, int srcY, int width, int height, int dstX, int dstY) {
        // Rows are copied from the far end when the target lies below the source, so none is
        // overwritten before it is read.
        if (dstY > srcY) {
            for (int row = height - 1; row >= 0; row--) {
                System.arraycopy(bitmapPixels, offset(srcX, srcY + row), bitmapPixels, offset(dstX, dstY + row), width);
            }
        } else {
            for (int row = 0; row < height; row++) {
                System.arraycopy(bitmapPixels, offset(srcX, srcY + row), bitmapPixels, offset(dstX, dstY + row), width);
            }
        }
        updateBitmap(dstX, dstY, width, height);
    }

    /**
     * Takes the framebuffer size from the connection, and makes a new buffer when it changed.
     */
    @Override
    public void frameBufferSizeChanged() {
        framebufferWidth = connectable.framebufferWidth();
        framebufferHeight = connectable.framebufferHeight();
        if (bmWidth != Math.min(framebufferWidth, maxWidth) || bitmapHeight != Math.min(framebufferHeight, maxHeight)) {
            bitmap.recycle();
            allocate();
        }
    }

    /**
     * Runs before each server message, so a size the last update announced is in place before the
     * next one draws.
     */
    @Override
    void prepareBuffer() {
        frameBufferSizeChanged();
    }

    /**
     * Draws a decoded rectangle (x, y, width, height) into the bitmap.
     */
    @Override
    public void updateBitmap(Bitmap currentBitmap, int x, int y, int width, int height) {
        synchronized (bitmap) {
            canvas.drawBitmap(currentBitmap, x - xOffset, y - yOffset, null);
        }
    }

    @Override
    public void updateBitmap(int x, int y, int w, int h) {
        synchronized (bitmap) {
            bitmap.setPixels(bitmapPixels, offset(x, y), bmWidth, x - xOffset, y - yOffset, w, h);
        }
    }

    @Override
    public boolean validDraw(int x, int y, int w, int h) {
        return x >= xOffset && y >= yOffset && x + w <= xOffset + bmWidth && y + h <= yOffset + bitmapHeight;
    }
}
