/*
 * Keeps three registries of ClientTexture, one each for VNC, JPEG and H264 streams, keyed by the
 * client's IP. The add methods insert, the remove methods delete by IP, and each close method
 * removes the entry, closes the viewer and then tells the UI the client logged out. Getters
 * recreate a map if it is null, so callers always receive a usable map.
 */
package src.com.VncGateway.Connectors;

import java.util.HashMap;

import src.com.VncGateway.Connectors.Client.Client;
import src.com.VncGateway.Connectors.Server.ClientTexture;
import src.com.VncGateway.Connectors.Server.Listener.IUIClientTextureUpdate;

public class ConnectionManager {

    /**
     * One entry per IP in each map; the maps are plain HashMaps with no synchronization here.
     */
    private HashMap<String, ClientTexture> clientTextureMapVnc     = new HashMap<>();
    private HashMap<String, ClientTexture> clientTextureMapJpeg    = new HashMap<>();
    private HashMap<String, ClientTexture> clientTextureMapH264    = new HashMap<>();

    public void addToClientTextureH264(ClientTexture clientTexture){
        if (clientTexture != null && clientTexture.getClient() != null) {
            // A second texture with the same IP replaces the first, and a Client without a socket
            // keys under "".
            this.clientTextureMapH264.put(clientTexture.getClient().getIp(), clientTexture);
        }
    }

    public void addToClientTextureJpeg(ClientTexture clientTexture){
        if (clientTexture != null && clientTexture.getClient() != null) {
            this.clientTextureMapJpeg.put(clientTexture.getClient().getIp(), clientTexture);
        }
    }

    public void addToClientTextureVnc(ClientTexture clientTexture){
        if (clientTexture != null && clientTexture.getClient() != null) {
            this.clientTextureMapVnc.put(clientTexture.getClient().getIp(), clientTexture);
        }
    }

    /**
     * Order is remove, close, notify. The texture, its client's viewer and the callback must all
     * be non-null, or a NullPointerException is thrown.
     */
    public void closeClientConnectionH264(ClientTexture clientTexture, IUIClientTextureUpdate iuiClientTextureUpdate) {
        removeFromClientTexturesH264(clientTexture.getClient());
        clientTexture.getVncViewer().closeConnection();
        iuiClientTextureUpdate.onClientLogout(clientTexture);
    }

    public void closeClientConnectionJpeg(ClientTexture clientTexture, IUIClientTextureUpdate iuiClientTextureUpdate) {
        removeFromClientTexturesJpeg(clientTexture.getClient());
        clientTexture.getVncViewer().closeConnection();
        iuiClientTextureUpdate.onClientLogout(clientTexture);
    }

    public void closeClientConnectionVnc(ClientTexture clientTexture, IUIClientTextureUpdate iuiClientTextureUpdate) {
        removeFromClientTexturesVnc(clientTexture.getClient());
        clientTexture.getVncViewer().closeConnection();
        iuiClientTextureUpdate.onClientLogout(clientTexture);
    }

    /**
     * Returns the live map, so changes made by callers affect this registry.
     */
    public HashMap<String, ClientTexture> getClientTextureMapH264() {
        if (this.clientTextureMapH264 == null) {
            this.clientTextureMapH264 = new HashMap<>();
        }
        return clientTextureMapH264;
    }

    public HashMap<String, ClientTexture> getClientTextureMapJpeg() {
        if (this.clientTextureMapJpeg == null) {
            this.clientTextureMapJpeg = new HashMap<>();
        }
        return clientTextureMapJpeg;
    }

    public HashMap<String, ClientTexture> getClientTextureMapVnc() {
        if (this.clientTextureMapVnc == null) {
            this.clientTextureMapVnc = new HashMap<>();
        }
        return clientTextureMapVnc;
    }

    /**
     * Removal goes by IP only, so it drops whatever texture is stored under that IP, even a
     * different object.
     */
    public void removeFromClientTexturesH264(Client client){
        if (client != null && this.clientTextureMapH264 != null) {
            this.clientTextureMapH264.remove(client.getIp());
        }
    }

    public void removeFromClientTexturesJpeg(Client client) {
        if (client != null && this.clientTextureMapJpeg != null) {
            this.clientTextureMapJpeg.remove(client.getIp());
        }
    }

    public void removeFromClientTexturesVnc(Client client) {
        if (client != null && this.clientTextureMapVnc != null) {
            this.clientTextureMapVnc.remove(client.getIp());
        }
    }

}
