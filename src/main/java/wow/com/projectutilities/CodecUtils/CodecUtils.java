/*
 * Rounds video dimensions down to multiples of 16 and returns them as a Size.
 */
package wow.com.projectutilities.CodecUtils;

import android.util.Size;

public class CodecUtils {

    /**
     * Rounds width and height down to multiples of 16.
     *
     * @param width
     * @param height
     */
    public static Size formatParams(int width, int height) {

        int mWidth = width;
        int mHeight = height;

        int remainder = width % 16;
        if (remainder != 0) {
            // Integer division truncates, so a width of 1080 becomes 67 * 16 = 1072, while 1920 is
            // left unchanged.
            mWidth = (width / 16) * 16;
        }

        remainder = height % 16;
        if (remainder != 0) {
            mHeight = (height / 16) * 16;
        }

        return new Size(mWidth, mHeight);
    }

    /**
     * Delegates to the int overload using the Size's width and height.
     */
    public static Size formatParams(Size size) {
        return formatParams(size.getWidth(), size.getHeight());
    }

}
