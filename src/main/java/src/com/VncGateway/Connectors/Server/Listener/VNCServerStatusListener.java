/*
 * Extends the empty VNC status marker with display-server callbacks for start, closing by server
 * type and exceptions. Viewers are added from a Client but removed by their ClientTexture.
 */
package src.com.VncGateway.Connectors.Server.Listener;

import src.com.VncGateway.Connectors.Client.Client;
import src.com.VncGateway.Connectors.Server.ClientTexture;
import src.com.VncGateway.Connectors.Server.EServerType;
import src.com.VncGateway.Connectors.VNC.VNCStatusListener;

public interface VNCServerStatusListener extends VNCStatusListener {
	
	void onDisplayServerStarted();
	
	void addViewer(Client viewerToAdd);
	
	void removeViewer(ClientTexture viewerToRemove);
	
	void onVMDServerException(Exception e);
	
	void onDisplayServerClosing(EServerType eServerType);
}
