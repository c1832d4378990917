/*
 * Callbacks for server start, the closing of a numbered port, and an accepted client.
 */
package src.com.VncGateway.Connectors.Server.Listener;

import src.com.VncGateway.Connectors.Client.Client;

public interface IGatewayStatusListener {
    void onServerInit();
    void onServerClosing(int closingPort);
    void onClientAccepted(Client clientConnected);
}
