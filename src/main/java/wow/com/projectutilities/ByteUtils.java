package wow.com.projectutilities;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ByteUtils {

    /**
     * 字节数组中两片区域进行比较
     *
     * @param array1
     * @param a1
     * @param array2
     */
    public static boolean startsWith(byte[] array1, int a1, byte[] array2) {
        // An empty array2 matches at any offset up to array1.length. If array2 does not fit after
        // a1, the result is false and no index is read.
        if (array2.length > array1.length - a1) {
            return false;
        }

        for (int i = 0; i < array2.length; i++) {
            if (array1[a1 + i] != array2[i]) {
                return false;
            }
        }

        return true;
    }

    public static boolean startsWith(byte[] array1, byte[] array2) {
        return startsWith(array1, 0, array2);
    }

    /**
     * 字节数组的提取局部
     *
     * @param str
     * @param a1
     * @return
     */
    public static byte[] subbytes(byte[] str, int a1) {
        return subbytes(str, a1, str.length);
    }

    /**
     * a1 is inclusive and a2 is exclusive. For example, (str, 2, 5) returns 3 bytes.
     */
    public static byte[] subbytes(byte[] str, int a1, int a2) {
        byte[] ret = new byte[a2 - a1];
        getBytes(str, a1, a2, ret, 0);
        return ret;
    }

    public static void getBytes(byte[] dest, int a1, int a2, byte[] ret, int a3) {
        System.arraycopy(dest, a1, ret, a3, a2 - a1);
    }

    /**
     * equals
     *
     * @param array1
     * @param array2
     * @return
     */
    public static boolean equals(byte[] array1, byte[] array2) {
        if (array2.length != array1.length) {
            return false;
        }
        return startsWith(array1, 0, array2);
    }

    /**
     * shorts to bytes
     */
    public static byte[] tobytes(int sample, int channel, short[] shorts, boolean swap) {
        byte[] bytes = new byte[sample * channel * 2];
        for (int i = 0; i < shorts.length; i++) {
            byte low = (byte) (shorts[i] & 0xFF);
            byte high = (byte) ((shorts[i] >> 8) & 0xFF);
            if (swap) {
                bytes[(i * 2)] = high;
                bytes[(i * 2) + 1] = low;
            } else {
                bytes[(i * 2)] = low;
                bytes[(i * 2) + 1] = high;
            }

        }
        return bytes;
    }

    public static byte[] shortToBytes(short s) {
        // putShort writes the high byte first. order() only affects later operations, so the
        // returned array is not reordered.
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putShort(s);
        return bb.order(ByteOrder.LITTLE_ENDIAN).array();
    }


    public static byte[][] splitBytes(byte[] data, int chunkSize) {
        int dataLenth = data.length;
        // The count rounds up. For example, 10 bytes with chunkSize 4 give 3 chunks of 4, 4 and 2
        // bytes. A chunkSize of 0 throws ArithmeticException.
        int cout = (dataLenth + chunkSize - 1) / chunkSize;
        byte[][] ret = new byte[cout][];
        int from = 0;
        int to = 0;
        int i = 0;
        while (from + chunkSize <= dataLenth) {
            to += chunkSize;
            ret[i++] = Arrays.copyOfRange(data, from, to);
            from = to;
        }

        if (to < dataLenth) {
            ret[i] = Arrays.copyOfRange(data, to, dataLenth);
        }

        return ret;
    }

    /**
     * shorts to bytes
     */
    public static byte[] tobytes(short[] shorts, boolean swap) {
        byte[] bytes = new byte[shorts.length * 2];
        for (int i = 0; i < shorts.length; i++) {
            byte low = (byte) (shorts[i] & 0xFF);
            byte high = (byte) ((shorts[i] >> 8) & 0xFF);
            if (swap) {
                bytes[(i * 2)] = high;
                bytes[(i * 2) + 1] = low;
            } else {
                bytes[(i * 2)] = low;
                bytes[(i * 2) + 1] = high;
            }

        }
        return bytes;
    }

    /**
     * Each input byte is followed by a zero byte, so the output is twice the input length.
     */
    public static byte[] BytesLEOrdering(byte[] be_buffer) {
        // byteToLE yields 2 bytes per input byte
        ByteBuffer buffer = ByteBuffer.allocate(be_buffer.length * 2);

        for (byte be_byte : be_buffer) {
            buffer.put(byteToLE(be_byte));
        }

        return buffer.array();
    }

    public static byte[] byteToLE(byte be) {
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(be).array();
    }

    /**
     * Write the short data into a new byte[] buffer, using BigEndian byte ordering.
     *
     * @param buffer short[]
     * @return short data encoded as a byte[] using BigEndian byte ordering.
     */
    public static byte[] ShortToByte_Method(short[] buffer) {
        ByteBuffer bb = ByteBuffer.allocate(buffer.length * 2); //Allocates 2 bytes per 1 short
        for (short b : buffer) {
            bb.put(shortToBytes(b));
        }
        byte[] buffer2 = bb.array();
        return buffer2;
    }

    /**
     * Does a naive conversion of a 16 bit short to an 8 bit byte.
     *
     * @param buffer short[]
     * @return short data reduced to one byte per sample.
     */
    public static byte[] MyShortToByteBill(short[] buffer) {
        int len = buffer.length;

        ByteBuffer bb = ByteBuffer.allocate(len); //Allocates 1 byte per 1 short
        for (int i = 0; i < len; ++i) {
            // Integer division truncates toward zero, and the full short range maps into
            // -128..127.
            bb.put((byte) (buffer[i] / 256));
        }
        byte[] buffer2 = bb.array();
        return buffer2;
    }

    /**
     * Converts a 16 bit short[] to an 8 bit byte[] using an alternate scaling method to the one used in MyShortToByteBill
     *
     * @param buffer short[]
     * @return short data reduced to one byte per sample.
     */
    public static byte[] MyShortToByteNeilTwo(short[] buffer) {
        int len = buffer.length;
        float[] floatBuffer = new float[len];
        float max = 0, min = 0;

        for (int i = 0; i < len; i++) {
            floatBuffer[i] = (float) buffer[i];
            if (floatBuffer[i] > max) {
                max = floatBuffer[i];
            }
            if (floatBuffer[i] < min) {
                min = floatBuffer[i];
            }

        }
        // min and max start at 0, so the range always includes zero. For example, samples from
        // -1000 to 1000 give a scale of 8.8125, so 1000 becomes 113.
        float scale = ((max - min) / 256) + 1;

        ByteBuffer bb = ByteBuffer.allocate(len); //Allocates 1 byte per 1 short
        for (int i = 0; i < len; ++i) {
            bb.put((byte) (floatBuffer[i] / scale));
        }
        byte[] buffer2 = bb.array();
        return buffer2;
    }
}
