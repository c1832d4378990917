package src.com.VncGateway.Parser.VNCParser;

import android.content.Context;

/**
 * The connection settings the viewer builds for each session; they are kept in memory only, so
 * the context is not needed.
 */
public class ConnectionBean extends AbstractConnectionBean {

    public ConnectionBean(Context context) {
        super();
    }
}
