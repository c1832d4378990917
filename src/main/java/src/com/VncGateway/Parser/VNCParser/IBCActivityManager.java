package src.com.VncGateway.Parser.VNCParser;

import android.app.ActivityManager;

/**
 * Reports the memory class (in megabytes) that sizes the viewer's bitmap buffer.
 */
public interface IBCActivityManager {

    int getMemoryClass(ActivityManager am);
}
