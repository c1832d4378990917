/*
 * Drives one outgoing VNC client session. connectTo stores the server address, port and version.
 * start then records the status listener, publishes the version to ProjectVariables and calls
 * Client.connectSocket with connectListener, which keeps the connected Client and reports it
 * onward. setupTextureView hands a viewer viewerStatusListener, through which the viewer reports
 * its ClientTexture and its closing. Most getters read through that texture's VncViewer and fall
 * back to null, (0, 0) or false. stop clears the texture before closing the viewer, so a close it
 * requested is not reported as a server-side close.
 */
package src.com.VncGateway.Connectors.Client;

import android.graphics.Bitmap;
import android.util.Pair;

import src.com.VncGateway.Connectors.Client.Listener.ClientConnectListener;
import src.com.VncGateway.Connectors.Client.Listener.VNCClientStatusListener;
import src.com.VncGateway.Connectors.Server.ClientTexture;
import src.com.VncGateway.Connectors.VNC.IVNCSessionManager;
import src.com.VncGateway.Connectors.VNC.ReInitOnCloseListener;
import src.com.VncGateway.Connectors.VNC.VNCStatusListener;
import src.com.VncGateway.ProjectVariables;
import src.com.VncGateway.Viewer.Listener.ViewerStatusListener;
import src.com.VncGateway.Viewer.VncViewer;

import android.util.Size;

public class ClientSessionManager extends IVNCSessionManager{

    /**
     * invalidInt is the initial displayMode until setDisplayMode is called.
     */
    public static String invalid = "INVALID";
    public static int invalidInt = -999;

    private Client client;
    private String clientName = "";
    private ClientTexture clientTexture;
    private int selectedConnType;
    private boolean isRenderingLinux = false;
    private boolean chkDualDisplay = false;
    private int displayMode = invalidInt;
    private boolean repeaterTextSet;
    private VNCClientStatusListener vncClientStatusListener;
    String serverAddress = "";
    /**
     * Stay -999 until connectTo; stop resets address and port but not the version.
     */
    int serverPort = -999;
    int serverVersion = -999;

    ClientConnectListener connectListener = new ClientConnectListener() {
        @Override
        public void validation(Client client, Boolean isConnected) {

        }

        @Override
        public void connectionFailure(Client client, Exception e) {
            // Reports the manager's stored client, not the callback's argument, so on a first
            // failed connect this is null. After an earlier success it is that earlier client.
            if(vncClientStatusListener != null){
                vncClientStatusListener.onClientConnectionFailure(ClientSessionManager.this.client, e);
            }
        }

        @Override
        public void isConnected(Client client, Boolean isConnected) {
            if(isConnected){
                // Stored before notifying so the listener can already read it back.
                ClientSessionManager.this.client = client;
                if(vncClientStatusListener != null){
                    vncClientStatusListener.onClientSocketConnected(ClientSessionManager.this.client);
                }
            }else {
                if(vncClientStatusListener != null){
                    vncClientStatusListener.onClientConnectionFailure(ClientSessionManager.this.client, null);
                }
            }
        }

    };

    private ViewerStatusListener viewerStatusListener = new ViewerStatusListener() {
        @Override
        public void addToClientTextureMap(ClientTexture clientTexture) {
            // Every viewer-based getter below depends on this texture having been reported.
            ClientSessionManager.this.clientTexture = clientTexture;
        }

        @Override
        public void onClientClosed(ClientTexture clientTexture) {
            if(vncClientStatusListener != null){
                // removeViewer(null) is sent on every close, before checking whose close it was.
                vncClientStatusListener.removeViewer(null);
                // A close that stop did not ask for (stop lets the texture go first): the server's.
                if (clientTexture != null && clientTexture == ClientSessionManager.this.clientTexture) {
                    ClientSessionManager.this.clientTexture = null;
                    vncClientStatusListener.onClose(clientTexture.getClient());
                }
            }
        }


        @Override
        public void updateUIModeInfo(int mode) {
            if(vncClientStatusListener != null){
                vncClientStatusListener.updateUIModeInfo(mode);
            }
        }

    };

    public void connectTo(String serverAddress, int serverPort, int serverVersion){
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.serverVersion = serverVersion;
    }

    public ClientTexture getClientTexture() {
        return clientTexture;
    }

    public Bitmap getCurrentBitmap(){
        if(this.clientTexture != null && this.clientTexture.getVncViewer() != null){
            return this.clientTexture.getVncViewer().getBitmap();
        }
        return null;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    /**
     * Returns (0, 0) when there is no texture or viewer, or no remote size yet.
     */
    public Pair getRemoteDimension(){
        if(this.clientTexture != null && this.clientTexture.getVncViewer() != null){
            Size size = this.clientTexture.getVncViewer().getRemoteSize();
            if (size != null) {
                return new Pair(size.getWidth(), size.getHeight());
            }
        }
        return new Pair(0, 0);
    }

    public Size getRemoteSize() {
        if(this.clientTexture != null && this.clientTexture.getVncViewer() != null){
            return this.clientTexture.getVncViewer().getRemoteSize();
        }
        return null;
    }

    public VncViewer getViewer() {
        if(this.clientTexture != null && this.clientTexture.getVncViewer() != null){
            return this.clientTexture.getVncViewer();
        }
        return null;
    }

    public Pair getViewerDimension(){
        if(this.clientTexture != null && this.clientTexture.getVncViewer() != null){
            Size size = this.clientTexture.getVncViewer().getSize();
            return new Pair(size.getWidth(), size.getHeight());
        }
        return new Pair(0, 0);
    }

    public boolean isChkDualDisplay() {
        return chkDualDisplay;
    }

    /**
     * Depends on the texture, not the socket: false until the viewer has reported its
     * ClientTexture, even if the socket is connected.
     */
    public boolean isClientActive() {
        if (this.clientTexture == null) {
            return false;
        }
        return this.clientTexture.isConnected();
    }

    /**
     * The H264 pause flag is the viewer's rendering pause; the setter below does nothing when
     * there is no viewer.
     */
    public boolean isPauseH264Data() {
        if(this.clientTexture != null && this.clientTexture.getVncViewer() != null){
            return this.clientTexture.getVncViewer().isPausedRendering();
        }
        return false;
    }

    public void isRenderingLinux(boolean isRenderingLinux){
        this.isRenderingLinux = isRenderingLinux;
    }

    public void setChkDualDisplay(boolean chkDualDisplay) {
        this.chkDualDisplay = chkDualDisplay;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setPauseH264Data(boolean pause) {
        if (this.clientTexture != null && this.clientTexture.getVncViewer() != null) {
            this.clientTexture.getVncViewer().setPauseRendering(pause);
        }
    }

    public void setPort(int port){
        this.serverPort = port;
    }

    public void setupTextureView(VncViewer viewer, Client client){
        // Passes the listening mode that start sets to false, and this manager's
        // viewerStatusListener so the texture comes back here.
        viewer.initViewer(client, viewerStatusListener, getListeningMode(), this.isRenderingLinux);
    }

    /**
     * connectTo must come first; otherwise address "" and version -999 are used, and -999 is below
     * 25, so the plain socket path is taken. The listener must be a VNCClientStatusListener or the
     * cast throws ClassCastException.
     */
    public void start(final VNCStatusListener vncAppStatusListener) {
        setListeningMode(false);
        vncClientStatusListener = (VNCClientStatusListener)vncAppStatusListener;
        // Set before connectSocket, because its thread reads this value to choose SSL or plain.
        ProjectVariables.serverVersionCurrent = serverVersion;
        Client.connectSocket(clientName, serverAddress, serverPort, connectListener);
    }

    @Override
    public void stop(final ReInitOnCloseListener closeListener){
        // Runs on a new thread, so stop returns before the viewer has closed.
        new Thread(new Runnable() {
            public void run() {
                ClientTexture closing = ClientSessionManager.this.clientTexture;
                if(closing != null && closing.getVncViewer() != null){
                    // Cleared first, so any onClientClosed for this texture no longer matches the
                    // field and skips onClose.
                    ClientSessionManager.this.clientTexture = null;
                    closing.getVncViewer().closeConnection();
                    if(vncClientStatusListener != null){
                        vncClientStatusListener.removeViewer(closing);
                    }
                    ClientSessionManager.this.client = null;
                    serverAddress = "";
                    serverPort = -999;
                    // Reached only when a texture with a viewer existed; otherwise the close
                    // listener is never called.
                    if(closeListener != null){
                        closeListener.onCloseWrapUp();
                    }
                }
            }
        }).start();
    }
}
