/*
 * Binds an accepted client to the viewer that renders it and records which gateway stream type the
 * pair belongs to.
 */
package src.com.VncGateway.Connectors.Server;

import java.io.IOException;
import java.io.InputStream;

import src.com.VncGateway.Connectors.Client.Client;
import src.com.VncGateway.Viewer.VncViewer;

public class ClientTexture {
    private Client client;
    private VncViewer vncViewer;
    /**
     * Stays Default unless setServerType is called; the constructor does not set it.
     */
    EServerType serverType = EServerType.Default;

    public ClientTexture(Client c, VncViewer vv){
        client = c;
        vncViewer = vv;
    }

    /**
     * With a null client, close does nothing, getInputStream returns null and isConnected returns
     * false.
     */
    public void closeClientConnection(){
        if(client == null){
            return;
        }

        client.closeClientConnection();
    }

    public Client getClient(){
        return client;
    }

    public InputStream getInputStream() throws IOException {
        if(client == null){
            return null;
        }
        return client.getInputStream();
    }

    public EServerType getServerType(){
        return serverType;
    }

    public VncViewer getVncViewer(){
        return vncViewer;
    }

    public boolean isConnected(){
        if(client == null){
            return false;
        }

        return client.isConnected();
    }

    public void setServerType(EServerType et){
        serverType = et;
    }

    public void setVncViewer(VncViewer vncViewer){
        this.vncViewer = vncViewer;
    }

}
