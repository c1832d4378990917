/*
 * Holds one short array of audio samples and returns the same array reference.
 */
package wow.com.projectutilities.CodecUtils.CodecBuilder;

public class AudioChunkShort {
    private short[] mData;

    public AudioChunkShort(short[] data) {
        mData = data;
    }

    public short[] getData() {
        return mData;
    }
};
