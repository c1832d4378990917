/*
 * Declares, as abstract methods over Parser, the messages a viewer sends to an RFB server and the
 * server state it reads back. The messages are update requests, pixel format, pointer, key and
 * clipboard events. The state includes the framebuffer size, desktop name and encoding. A subclass
 * supplies every one of them.
 */
package src.com.VncGateway.Parser.VNCParser;

import src.com.VncGateway.Parser.Parser;

/**
 * The client side of an RFB connection: the messages a viewer can send and what it knows of the
 * remote framebuffer.
 */
public abstract class RfbConnectable extends Parser {

    /**
     * With incremental true the server need send only what changed in the area since the last
     * update; false asks for the whole area.
     */
    public abstract void writeFramebufferUpdateRequest(int x, int y, int w, int h, boolean incremental);

    public abstract void writeSetPixelFormat(int bitsPerPixel, int depth, boolean bigEndian, boolean trueColour,
                                             int redMax, int greenMax, int blueMax, int redShift, int greenShift,
                                             int blueShift, boolean greyScale);

    public abstract boolean isInNormalProtocol();

    public abstract void setIsInNormalProtocol(boolean state);

    public abstract void writePointerEvent(int x, int y, int mod, int buttonMask);

    public abstract void writeKeyEvent(int keySym, int modifier, boolean down);

    public abstract void writeClientCutText(String text);

    public abstract String desktopName();

    public abstract int framebufferWidth();

    public abstract int framebufferHeight();

    public abstract String getEncoding();

    public abstract void requestUpdate(boolean incremental);

    public abstract void requestResolution(int width, int height);
}
