/*
 * Feeds H.264 byte chunks into an Android MediaCodec decoder that renders to a Surface. The first
 * handleH264Data call builds and starts the codec through initializeH264. After that, bFrameSkip
 * checks each chunk and drops non-reference slices. Any other chunk is queued to the codec, and
 * one output buffer is then dequeued for it. close tears the codec down and clears the setup flag,
 * so the next chunk rebuilds it.
 */
package src.com.VncGateway.Parser.VNCParser.Decoder.H264;

import android.media.MediaCodec;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import src.com.VncGateway.Connectors.Server.EServerType;
import src.com.VncGateway.Parser.VNCParser.Decoder.BaseDecoder;

import wow.com.projectutilities.CodecUtils.CodecBuilder.MediaCodecFactory;
import android.util.Size;

public class H264Decoder implements BaseDecoder
{
    /**
     * Null until initializeH264 builds it, and null again after close.
     */
    private MediaCodec codec = null;
    private boolean pauseRendering = false;
    private String Tag = "H264Decoder";
    /**
     * Set by initializeH264 and cleared by close; while it is false, the next handleH264Data call
     * rebuilds the codec.
     */
    private Boolean oneTimeDecoderSetup = false;
    /**
     * Wall-clock time at codec start; queued timestamps are the milliseconds elapsed since then.
     */
    private long startMs;
    EServerType serverType;

    public H264Decoder(EServerType serverType)
    {
        this.serverType = serverType;
    }

    // Scans the NAL units and reports whether the first slice is a non-reference (droppable) one
    private boolean bFrameSkip(byte[] buff, int len){

        boolean bFrameSkip = false;
        int offset = 0;
        boolean found = false;

        while (true) {
            int zeros = 0;
            found = false;
            // A start code is two or more zero bytes followed by 1; once one is found, offset
            // points at the NAL header byte after it.
            while (offset < len && !found) {
                byte nextbyte = buff[offset++];
                if (nextbyte == 0) { zeros++; continue; };
                if (nextbyte == 1 && zeros >= 2) found = true;
                zeros = 0;
            }
            if (!found) return bFrameSkip;
            // Example: header 0x41 gives type 1 and ref_idc 2, so the chunk is kept; header 0x01
            // gives type 1 and ref_idc 0, so it is skipped.
            int nal_unit_type = (buff[offset] & 0x1F);
            int nal_ref_idc = (buff[offset] & 0x60) >> 5;

            // skip Frames
            switch (nal_unit_type) {
                case 1: // coded slice (non-IDR)
                    // Falls through to the return, so the first slice found decides the result.
                    if ( nal_ref_idc == 0 )
                        bFrameSkip = true;
                case 5: // coded slice (IDR)
                case 7: // SPS
                    return bFrameSkip;
                case 6: // SEI
                case 8: // PPS
                case 9: // AUD
                    // SEI, PPS and AUD units are passed over and the scan for the next start code
                    // goes on; other unlisted types also resume scanning, starting from the header
                    // byte.
                    offset += 2;
                    continue;
            }
        }
    }

	@Override
	public void close() 
	{
        oneTimeDecoderSetup = false;
		if (null != codec) {
            // Each teardown step has its own try, so a failing flush or stop still lets release
            // run.
            try {
                codec.flush();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                codec.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                codec.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            codec = null;
            System.gc();
        }
	}

	public void handleH264Data(byte[] data, Surface surface, Size has264Resolution) throws IOException, InterruptedException
	{
        MediaCodec.BufferInfo info;
		if (oneTimeDecoderSetup == false)
		{
            initializeH264(surface, has264Resolution);
            // Gives the freshly started codec 100 ms before the first chunk is queued.
            Thread.sleep(100);
        }
        // Non-reference slices are dropped before any input buffer is taken.
        if (bFrameSkip(data, data.length))
            return;

        int inIndex = 0;

        // Waits at most 1000 microseconds; if no buffer is free, the chunk is dropped without
        // error.
        inIndex = codec.dequeueInputBuffer(1000);

        if (inIndex >= 0 && data.length > 0) {
            ByteBuffer buffer = codec.getInputBuffer(inIndex);
            buffer.put(data);
            long timestamp = ((System.currentTimeMillis() - startMs));

            codec.queueInputBuffer(inIndex,
                    0,
                    data.length,
                    timestamp,
                    0);
            try {
                info = new MediaCodec.BufferInfo();
                // Only one output buffer is pulled per queued input, again waiting at most 1000
                // microseconds; status codes are ignored.
                int outIndex = codec.dequeueOutputBuffer(info, 1000);
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:;
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        break;
                    default:
                        // While rendering is paused, the decoded frame is released without being
                        // drawn to the surface.
                        codec.releaseOutputBuffer(outIndex, !pauseRendering);
                        break;
                }
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
	}

	public void initializeH264(Surface surface, Size has264Resolution) throws IOException
	{
        if (oneTimeDecoderSetup == true) {
            return;
        }
        codec = null;
        int width=has264Resolution.getWidth();
        int height=has264Resolution.getHeight();
        oneTimeDecoderSetup = true;
        MediaCodecFactory codecFactory = new MediaCodecFactory(width, height);

        // VNC servers get the VNC-specific decoder configuration; every other server type gets the
        // plain H.264 one.
        codec = (serverType == EServerType.VNC) ? codecFactory.createVideoDecoderForVnc(surface) : codecFactory.createVideoDecoderForH264(surface);
        // A null codec is left unstarted.
        if (codec != null) {
            codec.start();
        }
        startMs = System.currentTimeMillis();
	}

	public void setPauseRendering(boolean value)
	{
		this.pauseRendering = value;
	}
}
