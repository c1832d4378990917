/*
 * Base for a framebuffer image kept as an Android Bitmap with a backing int pixel array, sized
 * from the connection's framebuffer dimensions. Subclasses supply createDrawable, the offset
 * mapping from coordinates to array index, and the drawing and bitmap-update methods; imageRect
 * and fillRect are built on those. release disposes the drawable, recycles the bitmap and drops
 * all buffers.
 */
package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import src.com.VncGateway.Parser.VNCParser.RfbConnectable;
import src.com.VncGateway.Viewer.VncViewer;

public abstract class AbstractBitmapData {

	RfbConnectable connectable;

	int framebufferWidth;
	int framebufferHeight;

	int bitmapHeight;
	int bmWidth;

	Bitmap bitmap;
	Canvas canvas;
	int[] bitmapPixels;

	int xOffset = 0;
	int yOffset = 0;

	public AbstractBitmapDrawable drawable;

	 abstract AbstractBitmapDrawable createDrawable();

	private Paint paint;

	AbstractBitmapData(RfbConnectable conn, VncViewer viewer)
	{
		connectable = conn;

		framebufferWidth = connectable.framebufferWidth();
		framebufferHeight = connectable.framebufferHeight();

		// Calls the subclass factory while the base constructor is still running, before any
		// subclass field initializers have executed.
		drawable = createDrawable();
		paint = new Paint();
	}

	void release() {
		if (drawable != null) {
			drawable.dispose();
		}
		drawable = null;

		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
		canvas = null;
		bitmapPixels = null;
		setBitmapPixels(null);
	}

	public abstract int offset(int x, int y);

	public int bmHeight() {
		return bitmapHeight;
	}

	public abstract void drawRect(int x, int y, int width, int height, Paint paint);

	public abstract void copyRect(int i, int j, int width, int height, int j2, int y2);

	public int fbWidth() {
		return framebufferWidth;
	}

	public int fbHeight() {
		return framebufferHeight;
	}

	public abstract void frameBufferSizeChanged();

	/**
	 * One Paint is reused, so its color is set before each drawRect.
	 */
	public void fillRect(int x, int y, int w, int h, int pixelColor) {
		paint.setColor(pixelColor);
		drawRect(x, y, w, h, paint);
	}

	abstract void prepareBuffer();

	public abstract void updateBitmap(Bitmap currentBitmap, int left, int top,
			int right, int bottom);

	synchronized void lockForUpdate() {
		return;
	}

	public void imageRect(int x, int y, int w, int h, int[] pixels) {

		// Pixels are row-major with stride w: for w=4, row 1 is copied from pixels[4..7] to
		// offset(x, y+1).
		for (int dy = 0; dy < h; dy++) {
			// A row that falls outside either array is logged and skipped, and later rows are
			// still copied.
			try {
				synchronized (bitmap) {
						System.arraycopy(pixels, dy * w, bitmapPixels, offset(x, y + dy), w);
				}
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
		}
		// Pushes the changed region to the bitmap only after all rows are copied.
		updateBitmap(x, y, w, h);
	}

	public abstract void updateBitmap(int x, int y, int w, int h);
	public abstract boolean validDraw(int x, int y, int w, int h);
	
	public void prepareFullUpdateRequest(boolean incremental) {
		return;
	}

	public void setBitmapPixels(int[] bitmapPixels) {
		this.bitmapPixels = bitmapPixels;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int[] getBitmapPixels() {
		return bitmapPixels;
	}

	public int getBmWidth() {
		return bmWidth;
	}

	public void setBmWidth(int bmWidth) {
		this.bmWidth = bmWidth;
	}

	public int getXoffset() {
		return xOffset;
	}

	public int getYoffset() {
		return yOffset;
	}
}
