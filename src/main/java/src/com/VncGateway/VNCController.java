/*
 * Holds a lazily created ClientSessionManager and a ContextManager. getClientSessionManager
 * creates the manager on its first call. Until then isClientActive returns false and stopClient
 * does nothing. stopClient passes no close listener, so no wrap-up callback follows. updateContext
 * forwards the context to the ContextManager.
 */
package src.com.VncGateway;

import android.content.Context;

import src.com.VncGateway.Connectors.Client.ClientSessionManager;
import src.com.VncGateway.CustomUI.Layout.VmdGatewayLayout;

public class VNCController {

    ClientSessionManager clientSessionManager;
    private VmdGatewayLayout vmdGatewayLayout;
    private ContextManager contextManager = new ContextManager();

    public ClientSessionManager getClientSessionManager() {
        if (this.clientSessionManager == null) {
            this.clientSessionManager = new ClientSessionManager();
        }
        return this.clientSessionManager;
    }

    public boolean isClientActive(){
        if (this.clientSessionManager == null) {
            return false;
        }
        return this.clientSessionManager.isClientActive();
    }

    public void stopClient() {
        if (this.clientSessionManager != null) {
            this.clientSessionManager.stop(null);
        }
    }

    public void updateContext(Context context) {
        this.contextManager.setContext(context);
    }

}
