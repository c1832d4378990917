/*
 * Holds one byte array of audio data and returns the same array reference.
 */
package wow.com.projectutilities.CodecUtils.CodecBuilder;

public class AudioChunk {
    private byte[] mData;

    public AudioChunk(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
};
