/*
 * Callbacks reporting a client's connection result, its validation outcome and any connection
 * failure.
 */
package src.com.VncGateway.Connectors.Client.Listener;

import src.com.VncGateway.Connectors.Client.Client;

public interface ClientConnectListener {
    public void isConnected(Client c, Boolean status);
    public void validation(Client c, Boolean status);
    public void connectionFailure(Client c, Exception e);
}
