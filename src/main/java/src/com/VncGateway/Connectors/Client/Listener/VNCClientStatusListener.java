/*
 * Extends the VNC status callbacks with client-side events: socket connection, failure and close,
 * UI mode updates, and adding or removing viewers.
 */
package src.com.VncGateway.Connectors.Client.Listener;

import src.com.VncGateway.Connectors.Client.Client;
import src.com.VncGateway.Connectors.Server.ClientTexture;
import src.com.VncGateway.Connectors.VNC.VNCStatusListener;

public interface VNCClientStatusListener extends VNCStatusListener {

    void updateUIModeInfo(int info);
    void onClose(Client c);
    void onClientSocketConnected(Client c);
    void onClientConnectionFailure(Client c, Exception e);
    void removeViewer(ClientTexture ct);
    void addViewer(Client c);
}
