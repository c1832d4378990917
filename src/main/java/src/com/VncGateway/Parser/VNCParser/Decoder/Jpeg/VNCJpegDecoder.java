/*
 * Decodes Tight-encoded framebuffer rectangles read from the parser's input stream and writes the
 * pixels into a bitmap buffer, then asks the viewer to redraw that area. The constructor picks the
 * buffer class once, from a connection option or the device memory class. handleJPEGData reads a
 * control byte, then takes one of three routes: a solid fill, a JPEG image decoded by
 * BitmapFactory, or pixel data (raw if under 12 bytes, otherwise zlib) that is palette-, gradient-
 * or truecolor-decoded. Four Inflater objects hold zlib stream state between calls until the
 * control byte resets them or close ends them.
 */
package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import src.com.VncGateway.Parser.VNCParser.AbstractConnectionBean;
import src.com.VncGateway.Parser.VNCParser.Decoder.BaseDecoder;
import src.com.VncGateway.Util.Utils;
import src.com.VncGateway.Parser.VNCParser.VNCParser;
import src.com.VncGateway.Viewer.VncViewer;

/**
 * Each pixel written to the buffer is an int packed as 0xRRGGBB, always with a zero alpha byte,
 * found by stepping through bitmapData.offset and getBmWidth.
 */
public class VNCJpegDecoder implements BaseDecoder {
    AbstractBitmapData          bitmapData;
    private Paint               handleRREPaint          = new Paint();
 
    private String              TAG                 = "JpegDecoder";
    boolean                     fullBuffer              = false;
    boolean                     useCompact              = false;
 
    boolean                     forceCompact            = false;
    private boolean             pauseRendering        = false;
    private int[]               colorPalette            = null;
    private BitmapFactory.Options bitmapopts          = new BitmapFactory.Options();
    private Paint               handleTightRectPaint    = new Paint();
    /** reusable array to hold incoming solid color */
    private byte[]              solidColorBuf           = new byte[3];
    /**
     * One inflater per zlib stream id 0 to 3. Each keeps its history across rectangles, so a
     * stream's data only inflates correctly in the inflater that decoded the earlier data of that
     * stream.
     */
    private Inflater[]          tightInflaters          = new Inflater[4];
    private int                 bytesPerPixel           = 0;
    private byte[]              tightPalette8           = new byte[2];
    /** reusable array to hold zlib compressed data */
    private byte[]              zlibData                = new byte[4096];

    /**
     * Sized for 256 palette entries of 3 bytes each, the largest palette a one-byte count (value +
     * 1) can announce.
     */
    private byte[]              colorBuf            = new byte[768];
    private int[]               tightPalette24          = new int[256];
    /**
     * Holds the raw data of rectangles whose data size is under 12 bytes, which arrive without
     * zlib.
     */
    private byte[]              uncompDataBuf           = new byte[4 * 9];
    private VncViewer vncViewer;
        private COLORMODEL          colorModel              = null;

    public VNCJpegDecoder(VncViewer vncViewer) {
        this.vncViewer = vncViewer;
        handleRREPaint.setStyle(Paint.Style.FILL);
        handleTightRectPaint.setStyle(Paint.Style.FILL);
        bitmapopts.inPurgeable = false;
        bitmapopts.inDither = false;
        // The second group of assignments overwrites the first, so decoding runs purgeable,
        // dithered, scaled and in RGB_565.
        bitmapopts.inTempStorage = new byte[32 * 1024];
        bitmapopts.inPreferredConfig = Bitmap.Config.ARGB_4444;
        bitmapopts.inScaled = false;
        bitmapopts.inPurgeable = true;
        bitmapopts.inDither = true;
        bitmapopts.inTempStorage = new byte[32 * 1024];
        bitmapopts.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapopts.inScaled = true;

        // Requires a parser instance to exist already; without one, initializeBitmap returns early
        // and bitmapData stays null.
        initializeBitmap(vncViewer.getSize().getWidth(), vncViewer.getSize().getHeight());
    }

    @Override
    public void close() {
        // Inflater.end frees native zlib memory. The slot is cleared so later use gets a fresh
        // inflater.
        for (int i = 0; i < tightInflaters.length; i++) {
            if (tightInflaters[i] != null) {
                tightInflaters[i].end();
                tightInflaters[i] = null;
            }
        }
        disposeDrawable();
    }
    /**
     * Undoes the gradient filter one RGB channel at a time. The prediction is the pixel above plus
     * the pixel to the left minus the pixel above-left, clamped to 0..255. The received byte is
     * then added with 8-bit wraparound. Example: above 100, left 120, above-left 90 gives 130, and
     * a received byte of 250 yields (130 + 250) & 0xFF = 124.
     */
    private void decodeGradientData(int x, int y, int w, int h, byte[] buf)
    {
        // prevRow starts as all zeros, so in the first row the "above" values are 0 and each pixel
        // is predicted from its left neighbour alone.
        byte[] prevRow = new byte[w * 3];
        byte[] thisRow = new byte[w * 3];
        byte[] pix = new byte[3];
        int[] est = new int[3];
        int[] bm =  bitmapData.getBitmapPixels();
        int off = bitmapData.offset(x,y);
        int p;
        for (int j0 = 0; j0 < h; j0++) {

                /* First pixel in a row */
                for (int i0 = 0; i0 < 3; i0++) {
                    // The first pixel of a row has no left neighbour, so its prediction is simply
                    // the pixel above.
                    pix[i0] = (byte) (prevRow[i0] + buf[j0 * w * 3 + i0]);
                    thisRow[i0] = pix[i0];
                }
                p = ((((pix[0] & 0xff) << 16) | ((pix[1] & 0xff) << 8) | (pix[2] & 0xff)));
                bm[off++] = p;

                /* Remaining pixels of a row */
                for (int i0 = 1; i0 < w; i0++) {
                    for (int i1 = 0; i1 < 3; i1++) {
                        est[i1] = (prevRow[i0 * 3 + i1] & 0xFF) + (pix[i1] & 0xFF) -
                                (prevRow[(i0-1) * 3 + i1] & 0xFF);
                        if (est[i1] > 0xFF) {
                            est[i1] = 0xFF;
                        } else  if (est[i1] < 0x00) {
                            est[i1] = 0x00;
                        }
                        pix[i1] = (byte) (est[i1] + buf[(j0 * w + i0) * 3 + i1]);
                        thisRow[i0 * 3 + i1] = pix[i1];
                    }

                    p = ((((pix[0] & 0xff) << 16) | ((pix[1] & 0xff) << 8) | (pix[2] & 0xff)));
                    bm[off++] = p;
                }
                // Swapping the two rows avoids allocating; the old row is overwritten in full on
                // the next pass.
                byte[] tmpBuf = prevRow;
                prevRow = thisRow;
                thisRow = tmpBuf;
                // After w pixels, this moves the offset to column x of the next row, given rows
                // that are getBmWidth apart.
                off += (bitmapData.getBmWidth() - w);
        }
    }
    /**
     * Unpacks 1-bit pixels, most significant bit first. Each row is padded to whole bytes. With
     * the byte palette, each bit picks a palette byte, which is used as an index into
     * colorPalette.
     */
    private void decodeMonoData(int x, int y, int w, int h, byte[] buf, byte[] palette)
    {
       int off = bitmapData.offset(x,y);
         int[] bm =  bitmapData.getBitmapPixels();
        // Example: w = 10 gives rowBytes 2. Row bytes then sit 2 apart in buf, though only 10 bits
        // of each row are used.
        int rowBytes = (w + 7) / 8;
        byte b;
        for (int dy = 0; dy < h; dy++) {
            for (int dx = 0; dx < w / 8; dx++) {
                b = buf[dy * rowBytes + dx];
                for (int i= 7; i >= 0; i--) {
                    bm[off++] = colorPalette[palette[(b >> i) & 1] & 0xFF];
                }
            }
            // Handles the w % 8 leftover bits of the last byte. For w = 10 this runs for i = 7 and
            // 6. When w is a multiple of 8 the start 7 is below 8 and the loop does nothing.
            for (int i= 7; i >= 8 - w % 8; i--) {
                bm[off++] = colorPalette[palette[(buf[dy * rowBytes + w / 8] >> i) & 1] & 0xFF];
            }
            off += (bitmapData.getBmWidth() - w);
        }
    }
    /**
     * Same bit unpacking as the byte-palette version, but each bit indexes the two packed RGB ints
     * of tightPalette24 directly.
     */
    private void decodeMonoData(int x, int y, int w, int h, byte[] buf, int[] palette)
    {
       int off = bitmapData.offset(x,y);
         int[] bm =  bitmapData.getBitmapPixels();
        int rowBytes = (w + 7) / 8;
        byte b;
        for (int dy = 0; dy < h; dy++) {
            for (int dx = 0; dx < w / 8; dx++) {
                b = buf[dy * rowBytes + dx];
                for (int i= 7; i >= 0; i--) {
                    bm[off++] = palette[(b >> i) & 1];
                }
            }
            for (int i= 7; i >= 8 - w % 8; i--) {
                bm[off++] = palette[(buf[dy * rowBytes + w / 8] >> i) & 1];
            }
            off += (bitmapData.getBmWidth() - w);
        }
    }
    private void disposeDrawable(){

        if (bitmapData != null)
            bitmapData.release();
        bitmapData = null;
        // System.gc only requests a collection, so the old buffer's memory may not be freed at
        // once.
        System.gc();
    }
    /**
     * Chooses the buffer class. A full-screen buffer is used when memory allows: compact if the
     * framebuffer area times 7 bytes fits in the memory class, plain full if times 6 fits.
     * Otherwise a LargeBitmapData is sized to the canvas.
     */
    private  void initializeBitmap(int canvasWidth, int canvasHeight){
        if (vncViewer.getVncParserInstance()==null){return;}
        VNCParser vncParserInstance = vncViewer.getVncParserInstance();
        AbstractConnectionBean connectionBean = vncViewer.getClientTexture().getClient().getConnectionBean();

       int vncViewSurfaceAreaMapped = vncParserInstance.framebufferWidth() * vncParserInstance.framebufferHeight();
        int vncViewSurfaceArea = vncViewSurfaceAreaMapped;
        // getMemoryClass reports megabytes, hence the 1024 * 1024 below. Example: 1920x1080 is
        // 2,073,600 pixels; times 7 is 14,515,200 bytes, under the 67,108,864 of a 64 MB class, so
        // compact is chosen.
        capacity = BCFactory.getInstance().getBCActivityManager()
                .getMemoryClass(Utils.getActivityManager(vncViewer.getContext()));
        long bitmapDataOption = (connectionBean.getForceFull());

        // Pick the bitmap buffer type from the forced option or the available memory class
        if(bitmapDataOption == 0)  {
            if (vncViewSurfaceArea * 7 <= capacity * 1024 * 1024) {
                fullBuffer = true;
                useCompact = true;
            } else if (vncViewSurfaceArea * 6 <= capacity * 1024 * 1024) {
                fullBuffer = true;
                useCompact = false;
            } else {
                fullBuffer = false;
            }
        } else if (connectionBean.getForceFull() == 1) {
            fullBuffer = true;
            useCompact = false;
        } else {
            fullBuffer = false;
        }
        
        if (!fullBuffer) {
            bitmapData = new LargeBitmapData(vncParserInstance, vncViewer, canvasWidth, canvasHeight,
                    capacity);
        } else
            try {
                if (!useCompact)
                    bitmapData = new FullBufferBitmapData(vncParserInstance, vncViewer, capacity);
                else
                    bitmapData = new CompactBitmapData(vncParserInstance, vncViewer, forceCompact);
            } catch (Throwable e) {
                e.printStackTrace();
                disposeDrawable();
                fullBuffer = false;
                bitmapData = new LargeBitmapData(vncParserInstance, vncViewer, canvasWidth, canvasHeight,
                        capacity);
            }
        

    }

    public void doneWaiting() {
        bitmapData.lockForUpdate();
    }
 
   /**
    * Scratch state for handleJPEGData. These are set afresh on each call and carry no meaning
    * between calls.
    */
   private int idx ;
   private int offset;
   private boolean valid;
   private int comp_ctl;
   private int rowSize;
   private int dataSize;
   private int jpegDataLen;
   private int numColors;
   private int boffset;
   private int stream_id;
   private boolean useGradient;
   private int dy;
   private int dx;
   private int capacity;
   private int colorIndex;
    /**
     * Decodes one Tight rectangle at (x, y) with size w by h. Every byte of the rectangle is read
     * even when it is not drawable. This keeps the stream aligned for the next message; the valid
     * check therefore comes after each read.
     */
    public void handleJPEGData(VNCParser vncParserInstance, int x, int y, int w, int h) throws Exception {
        int[] bm =  bitmapData.getBitmapPixels();
        valid = bitmapData.validDraw(x, y, w, h);
        comp_ctl = vncParserInstance.is.readUnsignedByte();
        rowSize = w;
        boffset = 0;
        numColors = 0;
        useGradient = false;
        // The low four control bits each reset one zlib stream. After the four shifts only the
        // high nibble is left. Example: 0x93 resets streams 0 and 1 and leaves 0x09, the JPEG
        // case.
        for (stream_id = 0; stream_id < 4; stream_id++) {
            if ((comp_ctl & 0x01) != 0) {
                if (tightInflaters[stream_id] != null)
                    tightInflaters[stream_id].end();
                tightInflaters[stream_id] = null;
            }
            comp_ctl >>= 1;
        }
        // After the shift, values 0 to 7 mean basic compression: bit 0x04 says a filter id follows
        // and the low two bits give the zlib stream. 8 means fill and 9 means JPEG; anything above
        // 9 is rejected.
        if (comp_ctl > 0x09) {
            throw new Exception("Incorrect tight subencoding: " + comp_ctl);
        }
        // Handle solid-color rectangles.
        if (comp_ctl == 0x08) {
    
            if (bytesPerPixel == 1) {
                idx = vncParserInstance.is.readUnsignedByte();
                handleTightRectPaint.setColor(colorPalette[idx & 0xFF]);
            } else {
                vncParserInstance.readFully(solidColorBuf, 0, 3);
                // Solid colours get an opaque alpha because they are painted through a Paint
                // rather than written into the pixel array.
                handleTightRectPaint.setColor(0xFF000000 | ((solidColorBuf[0] & 0xFF) << 16) |
                        ((solidColorBuf[1] & 0xFF) << 8) | (solidColorBuf[2] & 0xFF));
            }

            if(valid){
                bitmapData.drawRect(x, y, w, h, handleTightRectPaint);
                vncViewer.reDraw(x, y, w, h);
            }
            
            return;

        }
        // Starts empty. Outside the JPEG route it is reused as the inflate output and grown to
        // dataSize below.
        byte[] jpegData = new byte[0];
        if (comp_ctl == 0x09) {
            // JPEG data
            // Read the length of the data following.
            jpegDataLen = vncParserInstance.readCompactLen();
            jpegData = new byte[jpegDataLen];
            vncParserInstance.readFully(jpegData, 0, jpegDataLen);
            if (valid == false)
                return;
          
                try {
                    // The decoded bitmap's pixels are copied into the shared array at the
                    // rectangle's offset, using the buffer width as stride, before it is handed to
                    // updateBitmap.
                    Bitmap jpegBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegDataLen, bitmapopts);
                    jpegBitmap.getPixels(bm, bitmapData.offset(x,y), bitmapData.getBmWidth(), 0, 0, w, h);
                    bitmapData.updateBitmap(jpegBitmap,x,y,w,h);
                    // The view is redrawn and re-rendered only when the viewer has flagged a
                    // pending redraw. The flag is cleared, so one JPEG rectangle consumes it.
                    if (vncViewer.redrawViewStatus) {
                        vncViewer.reDraw(x, y, w, h);

                        vncViewer.redrawViewStatus = false;
                        if (pauseRendering == false)
                            vncViewer.renderBitmapData(bitmapData.getBitmap());
                    }
                    jpegBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            return;
        }
 
        // Read and decode filter id, if any.
        if ((comp_ctl & 0x04) != 0) {
            int filter_id = vncParserInstance.is.readUnsignedByte();
            if (filter_id ==  0x01) {
                // Read filter parameter.
                numColors = vncParserInstance.is.readUnsignedByte() + 1;
                // Handle 2-color palette filter.
                if (bytesPerPixel == 1) {
                    if (numColors !=  0x02) {
                        throw new Exception("Incorrect tight palette size: " + numColors);
                    }
                   vncParserInstance.readFully(tightPalette8, 0, 2);
                } else {
                      vncParserInstance.readFully(colorBuf, 0, numColors * 3);
                    for (colorIndex = 0; colorIndex < numColors; colorIndex++) {
                                idx = (colorIndex * 3);
                        tightPalette24[colorIndex] =  (((colorBuf[idx] & 0xFF) << 16) |
                                ((colorBuf[idx + 1] & 0xFF) << 8) |
                                (colorBuf[idx + 2] & 0xFF) );
                    }
                }
                // Two-colour data is packed one bit per pixel. For example w = 10 gives 2 bytes
                // per row instead of 10.
                if (numColors ==  0x02)
                    rowSize = (w + 7) /  0x08;
            } else if (filter_id ==  0x02) {
                useGradient = true;
            } else if (filter_id !=  0x00) {
                throw new Exception("Incorrect tight filter id: " + filter_id);
            }
        }
        // Without a palette, each truecolor pixel takes 3 bytes; with a palette, each pixel takes
        // a one-byte index.
        if (numColors ==  0x00 && bytesPerPixel !=  0x01) {
            rowSize *=  0x03;
        }
        // Computed in long so that a large w * h cannot wrap to a small or negative int before the
        // check. Example: truecolor w = 10, h = 4 gives 30 * 4 = 120 bytes, which goes the zlib
        // route.
        long dataSizeLong = (long) rowSize * h;
        if (dataSizeLong < 0 || dataSizeLong > Integer.MAX_VALUE) {
            throw new Exception("Incorrect tight data size: " + dataSizeLong);
        }
        dataSize = (int) dataSizeLong;
        // Read, optionally uncompress and decode data.
        if (dataSize <  0x0C) {
            // Data size is small - not compressed with zlib.
            vncParserInstance.readFully(uncompDataBuf, 0, dataSize);
            if (valid == false)
                return;

            if (numColors != 0) {
                // Indexed colors.
                if (numColors ==  0x02) {
                    // Two colors.
                    if (bytesPerPixel == 1) {
                        decodeMonoData(x, y, w, h, uncompDataBuf, tightPalette8);
                    } else {
                        decodeMonoData(x, y, w, h, uncompDataBuf, tightPalette24);
                    }
                } else {

                    boffset = 0;
                    // dy is a bitmap row, so each row restarts at bitmapData.offset(x, dy). The
                    // data offset boffset keeps running across rows because rows are packed with
                    // no padding.
                    for (dy = y; dy < y + h; dy++) {
                        offset = bitmapData.offset(x,dy);
                        for (dx = x; dx < x + w; dx++) {

                            bm[offset++] = tightPalette24[uncompDataBuf[boffset++] & 0xFF];
                        }
                    }

                }
            } else if (useGradient) {
                // Gradient-filtered data (no zlib).
                decodeGradientData(x, y, w, h, uncompDataBuf);
           
            } else {
                // Truecolor data (no zlib).
                boffset = 0;
                if (bytesPerPixel == 1) {
                    for (dy = y; dy < y + h; dy++) {
                        offset = bitmapData.offset(x,dy);
                        for (dx = 0; dx < w; dx++) {  
                             bm[offset++] = colorPalette[uncompDataBuf[boffset++] & 0xFF];
                           
                        }
                    }
                } else {
                    for (dy = y; dy < y + h; dy++) {
                        offset = bitmapData.offset(x,dy);
                        for (dx = 0; dx < w; dx++) {

                            // Truecolor data is three bytes per pixel in R, G, B order, so pixel n
                            // starts at byte 3n.
                            idx = boffset * 3;
                            bm[offset++] =  (((uncompDataBuf[idx] & 0xFF) << 16) |
                                    ((uncompDataBuf[idx + 1] & 0xFF) << 8) |
                                    (uncompDataBuf[idx + 2] & 0xFF) );
                            boffset++;
                        }
                    }
                }
            }
        } else {
            // Read the length of compressed data.
            int zlibDataLen = vncParserInstance.readCompactLen();
     
            // The buffer is grown to twice the needed length, so slightly larger later blocks
            // reuse it. Example: 5000 bytes when 4096 are held makes a 10,000-byte buffer.
            if (zlibData.length < zlibDataLen) {
                zlibData = new byte[zlibDataLen * 2];
            }
            vncParserInstance.readFully(zlibData, 0, zlibDataLen);

            // Instantiate new decompressor if needed.
            stream_id = comp_ctl & 0x03;
            if (tightInflaters[stream_id] == null) {
                tightInflaters[stream_id] = new Inflater();
            }
            // Uncompress the data.
            Inflater myInflater = tightInflaters[stream_id];
            myInflater.setInput(zlibData, 0, zlibDataLen);
            if (dataSize > jpegData.length) {
                jpegData = new byte[dataSize];
            }
            // A DataFormatException is only logged; decoding then proceeds with the buffer as it
            // stands.
            try {
                myInflater.inflate(jpegData, 0, dataSize);
            } catch (DataFormatException e) {
                e.printStackTrace();
            }
            if (valid == false)
                return;
            // Decode the data.
            if (numColors != 0) {
                if (numColors ==  0x02) {
                    if (bytesPerPixel == 1) {
                
                        decodeMonoData(x, y, w, h, jpegData, tightPalette8);
                    
                    } else {
                        decodeMonoData(x, y, w, h, jpegData, tightPalette24);
                    }
                } else {
                    // More than two colors.
                    boffset = 0;
                    // Same indexed-colour expansion as the raw route, reading one palette index
                    // per byte from the inflated data.
                    for (dy = y; dy < y + h; dy++) {
                        offset = bitmapData.offset(x,dy);
                        for (dx = x; dx < x + w; dx++) {

                            bm[offset++] = tightPalette24[jpegData[boffset++] & 0xFF];
                        }
                    }
                }
            } else {
                if (useGradient) {
                    decodeGradientData(x, y, w, h, jpegData);
                } else {
                    boffset = 0;
                    if (bytesPerPixel == 1) {
                        for (dy = y; dy < y + h; dy++) {
                            offset = bitmapData.offset(x,dy);
                            for (dx = 0; dx < w; dx++) {    
                                    bm[offset++] = colorPalette[jpegData[boffset++] & 0xFF];                 
                            }
                        }
                    } else {
                        for (dy = y; dy < y + h; dy++) {
                            offset = bitmapData.offset(x,dy);
                            for (dx = 0; dx < w; dx++) {

                                idx = boffset * 3;
                                bm[offset++] =  (((jpegData[idx] & 0xFF) << 16) |
                                        ((jpegData[idx + 1] & 0xFF) << 8) |
                                        (jpegData[idx + 2] & 0xFF) );
                                boffset++;
                            }
                        }
                    }

                }
               
            }
        }
        // Reached only by the raw and zlib routes when the rectangle is valid; fill and JPEG
        // return earlier. Failures of the update are logged, not thrown.
        try {
                bitmapData.updateBitmap(x,y,w,h);
                vncViewer.reDraw(x, y, w, h);
                vncViewer.redrawViewStatus = false;
           

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



	public boolean isUseFull() {
		return fullBuffer;
	}




	/**
	 * Only checked on the JPEG route, where it stops renderBitmapData from being called.
	 */
	public void setPauseRendering(boolean b) {
		this.pauseRendering = b;
	}




	public void syncScroll() {
		bitmapData.prepareBuffer();
	}




	/**
	 * Any Throwable from resizing the buffer is logged so the caller continues.
	 */
	public void updateFBSize() {
		try {
			bitmapData.frameBufferSizeChanged();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}




	public void writeFullUpdateRequest(boolean b) {
		bitmapData.prepareFullUpdateRequest(b);
	}

}
