/*
 * Single callback that receives the ClientTexture of a client that logged out.
 */
package src.com.VncGateway.Connectors.Server.Listener;

import src.com.VncGateway.Connectors.Server.ClientTexture;

public interface IUIClientTextureUpdate {
	
	void onClientLogout(ClientTexture clientTexture);
}
