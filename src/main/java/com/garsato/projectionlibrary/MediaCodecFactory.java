package com.garsato.projectionlibrary;

import android.util.Size;

import wow.com.projectutilities.CodecUtils.CodecUtils;

/**
 * Sizes for the screen encoder.
 */
public class MediaCodecFactory {

    /**
     * Rounds width and height down to multiples of 16, as CodecUtils.formatParams does.
     */
    public static Size formatParams(int width, int height) {
        return CodecUtils.formatParams(width, height);
    }
}
