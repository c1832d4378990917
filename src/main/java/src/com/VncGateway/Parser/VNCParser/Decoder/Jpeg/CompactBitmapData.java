package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

import android.graphics.Bitmap;

import src.com.VncGateway.Parser.VNCParser.RfbConnectable;
import src.com.VncGateway.Viewer.VncViewer;

/**
 * The whole framebuffer as FullBufferBitmapData keeps it, with a 32-bit bitmap when memory allows
 * (about 8 bytes a pixel), or the 16-bit one when forceCompact is set.
 */
class CompactBitmapData extends FullBufferBitmapData {

    CompactBitmapData(RfbConnectable conn, VncViewer viewer, boolean forceCompact) {
        super(conn, viewer, forceCompact ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888,
                Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
