/*
 * Reports a fixed memory class of 16 whatever ActivityManager is given.
 */
package src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg;

import android.app.ActivityManager;

import src.com.VncGateway.Parser.VNCParser.IBCActivityManager;

class BCActivityManagerDefault implements IBCActivityManager
{

    @Override
    public int getMemoryClass(ActivityManager am) {
        return 16;
    }

}
