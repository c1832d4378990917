/*
 * Callbacks reporting a client texture being added or closed, and a UI mode status given as an
 * int.
 */
package src.com.VncGateway.Viewer.Listener;

import src.com.VncGateway.Connectors.Server.ClientTexture;

public interface ViewerStatusListener {
	public void addToClientTextureMap(ClientTexture clientTexture);
	public void onClientClosed(ClientTexture clientTexture);
	public void updateUIModeInfo(int status);
}
