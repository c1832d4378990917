package src.com.VncGateway;

import android.content.Context;

/**
 * Holds the context the viewer currently runs in.
 */
public class ContextManager {

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }
}
