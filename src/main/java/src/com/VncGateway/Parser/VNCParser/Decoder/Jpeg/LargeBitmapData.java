package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

import android.graphics.Bitmap;

import src.com.VncGateway.Parser.VNCParser.RfbConnectable;
import src.com.VncGateway.Viewer.VncViewer;

/**
 * For a framebuffer too large to keep whole: only a window of the view's size, at the framebuffer's
 * top left, is kept; rectangles outside it are not drawn.
 */
class LargeBitmapData extends FullBufferBitmapData {

    LargeBitmapData(RfbConnectable conn, VncViewer viewer, int canvasWidth, int canvasHeight, int capacity) {
        super(conn, viewer, Bitmap.Config.RGB_565, canvasWidth, canvasHeight);
    }
}
