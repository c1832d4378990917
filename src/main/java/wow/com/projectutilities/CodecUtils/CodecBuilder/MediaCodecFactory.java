package wow.com.projectutilities.CodecUtils.CodecBuilder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * Makes H.264 decoders of the given size that render onto a Surface.
 */
public class MediaCodecFactory {

    private static final String MIME_TYPE = "video/avc";

    private int width;
    private int height;

    public MediaCodecFactory(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A decoder for the H.264 rectangles of an RFB stream; each carries its SPS/PPS in-band.
     */
    public MediaCodec createVideoDecoderForVnc(Surface surface) throws IOException {
        return createVideoDecoder(surface);
    }

    /**
     * A decoder for a plain H.264 stream.
     */
    public MediaCodec createVideoDecoderForH264(Surface surface) throws IOException {
        return createVideoDecoder(surface);
    }

    private MediaCodec createVideoDecoder(Surface surface) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        MediaCodec codec = MediaCodec.createDecoderByType(MIME_TYPE);
        codec.configure(format, surface, null, 0);
        return codec;
    }
}
