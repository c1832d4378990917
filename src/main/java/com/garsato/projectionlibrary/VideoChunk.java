package com.garsato.projectionlibrary;

/**
 * One piece of the encoded H.264 screen stream, as it goes out on the screen socket. Holds the
 * caller's byte array itself, not a copy of it.
 */
public class VideoChunk {
    private byte[] mData;

    public VideoChunk(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
