/*
 * A single coordinator that starts and stops four listening servers, for JPEG, H264, VNC and mouse
 * input, and tracks accepted clients in the ConnectionManager's per-stream texture maps. Each
 * server reports through its own IGatewayStatusListener, which passes accepted clients and start
 * or close events to the one VNCServerStatusListener given to start. Closing the mouse server
 * cascades into closing the VNC, H264 and JPEG servers and clearing their client maps. Each
 * closing callback detaches itself, so later close calls on that server do not notify again.
 */
package src.com.VncGateway.Connectors.Server;

import java.util.Iterator;
import java.util.Map;

import src.com.VncGateway.Connectors.Client.Client;
import src.com.VncGateway.Connectors.ConnectionManager;
import src.com.VncGateway.Connectors.Server.Listener.IGatewayStatusListener;
import src.com.VncGateway.Connectors.Server.Listener.VNCServerStatusListener;
import src.com.VncGateway.Connectors.VNC.IVNCSessionManager;
import src.com.VncGateway.Connectors.VNC.Ports;
import src.com.VncGateway.Connectors.VNC.ReInitOnCloseListener;
import src.com.VncGateway.Connectors.VNC.VNCStatusListener;
import src.com.VncGateway.Viewer.Listener.ViewerStatusListener;
import src.com.VncGateway.Viewer.VncViewer;

public class GatewaySessionManager extends IVNCSessionManager {

    private String TAG = "GatewayManager";
    private static GatewaySessionManager instance = null;

    private Server vncGateway;
    private ConnectionManager connectionManager;
    private Server jPegGateway;
    private Server h264Gateway;
    private Server mouseServer;
    /**
     * Set by start and used by every forwarding listener and by the clear methods; until start
     * runs, callbacks to it are skipped.
     */
    private VNCServerStatusListener vncListener;

    private GatewaySessionManager() {}

    /**
     * Closes the viewer side of the connection and then tells the UI to drop that viewer. An entry
     * without a viewer is skipped entirely, including the UI notice.
     */
    private void closeClientConnections(ClientTexture ct, VNCServerStatusListener vncStatusListener){
        if(ct != null && ct.getVncViewer() != null){
            ct.getVncViewer().closeConnection();

            if(vncStatusListener != null){
                vncStatusListener.removeViewer(ct);
            }
        }
    }

    private void closeH264Gateway(){
        if(h264Gateway != null){
            h264Gateway.closeServer();
        }
    }

    private void closeJpegGateway(){
        if(jPegGateway != null){
            jPegGateway.closeServer();
        }
    }

    /**
     * When the mouse server is open, closing it triggers its callback, which calls this method
     * again. That inner call finishes the VNC, H264 and JPEG shutdown, so the outer call's later
     * steps meet closed sockets and closeServer returns at once.
     */
    private void closeVNCGateway(){
        if (vncGateway != null){

            if(mouseServer != null){
                mouseServer.closeServer();
            }

            clearVNCClientConnections();
            vncGateway.closeServer();
        }

        if (h264Gateway != null) {
            clearH264ClientConnections();
            h264Gateway.closeServer();
        }

        if (jPegGateway !=  null) {
            clearJpegClientConnections();
            jPegGateway.closeServer();
        }
    }

    /**
     * Creates the instance and its ConnectionManager on the first call; later calls return the
     * same object.
     */
    public static GatewaySessionManager getInstance(){
        if (instance == null) {
            instance = new GatewaySessionManager();
            instance.connectionManager = new ConnectionManager();
        }
        return instance;
    }

    private Boolean isH264ServerActive() {
        if(h264Gateway == null){
            return false;
        }

        return h264Gateway.isListening();
    }

    private Boolean isJpegServerActive() {
        if(jPegGateway == null){
            return false;
        }

        return jPegGateway.isListening();
    }

    private Boolean isVNCServerActive() {
        if(vncGateway == null){
            return false;
        }

        return vncGateway.isListening();
    }

    /**
     * The VNC map is keyed by client IP, so this removes whatever texture is stored under that IP.
     */
    private void removeFromClientTextures(Client c){
        if (c != null && connectionManager.getClientTextureMapVnc() != null) {
            connectionManager.getClientTextureMapVnc().remove(c.getIp());
        }
    }

    /**
     * Entries are removed through the iterator, the way to delete from a map during iteration
     * without ConcurrentModificationException. Each entry leaves the map before its viewer is
     * closed.
     */
    public void clearH264ClientConnections() {
        if(connectionManager.getClientTextureMapH264().size() > 0){

            Iterator<Map.Entry<String, ClientTexture>> iterator = (connectionManager.getClientTextureMapH264().entrySet()).iterator();
            while(iterator.hasNext()){

                Map.Entry<String, ClientTexture> entry = iterator.next();
                iterator.remove();

                closeClientConnections(entry.getValue(), vncListener);
            }
        }
    }

    public void clearJpegClientConnections() {
        if(connectionManager.getClientTextureMapJpeg().size() > 0){
            Iterator<Map.Entry<String, ClientTexture>> iterator = (connectionManager.getClientTextureMapJpeg().entrySet()).iterator();
            while(iterator.hasNext()){
                Map.Entry<String, ClientTexture> entry = iterator.next();
                iterator.remove();
                closeClientConnections(entry.getValue(), vncListener);
            }
        }
    }

    /**
     * The only synchronized clear method. It can be reached from closeVNCGateway on a server's
     * accept thread when that server closes.
     */
    public synchronized void clearVNCClientConnections() {
        if(connectionManager.getClientTextureMapVnc().size() > 0){
            Iterator<Map.Entry<String, ClientTexture>> iterator = (connectionManager.getClientTextureMapVnc().entrySet()).iterator();
            while(iterator.hasNext()){
                Map.Entry<String, ClientTexture> entry = iterator.next();
                iterator.remove();
                closeClientConnections(entry.getValue(), vncListener);
            }
        }
    }

    public boolean hasVncClientConnections() {

        if(connectionManager.getClientTextureMapVnc().size() > 0){
            return true;
        }

        return false;
    }
    /**
     * True only when the VNC, JPEG and H264 servers are all listening; the mouse server is not
     * checked. If H264 failed to bind, this is false even while VNC runs.
     */
    public Boolean isGatewayActive(){
        return  isVNCServerActive() && isJpegServerActive() && isH264ServerActive();
    }

    public void setupTextureView(VncViewer vncViewer, Client c){
        vncViewer.initViewer(c, viewerStatusListener, getListeningMode(), false);
    }

    /**
     * The listener must implement VNCServerStatusListener, or the cast throws ClassCastException.
     * JPEG and H264 start independently, and the mouse server starts only if the VNC server opened
     * its port. Each server runs its own accept thread, so onServerInit arrives on those threads,
     * not on the caller's.
     */
    public void start(VNCStatusListener vncStatusListener){

        setListeningMode(true);

        vncListener = (VNCServerStatusListener) vncStatusListener;

        if(jPegGateway == null) {
            jPegGateway = new Server(Ports.JpegServerPort, EServerType.Jpeg);
        }

        // Set before start so that the new accept thread's onServerInit is delivered.
        jPegGateway.setGatewayStatusListener(jpegGatewayStatusListener);
        jPegGateway.start();

        if(h264Gateway == null) {
            h264Gateway = new Server(Ports.H264ServerPort, EServerType.H264);
        }
        h264Gateway.setGatewayStatusListener(h264GatewayStatusListener);
        h264Gateway.start();

        if(vncGateway == null) vncGateway = new Server(Ports.VNCAppServerPort, EServerType.VNC);

        vncGateway.setGatewayStatusListener(vncGatewayStatusListener);
        boolean gatewayStarted = vncGateway.start();

        if (gatewayStarted){
            if(mouseServer == null) mouseServer = new Server(Ports.VNCMousePort, EServerType.Mouse);

            mouseServer.setGatewayStatusListener(mouseGatewayStatusListener);
            mouseServer.start();
        }
    }

    @Override
    public void stop(ReInitOnCloseListener vncStatusListener){
        closeVNCGateway();
        closeJpegGateway();
        closeH264Gateway();
    }

    /**
     * Passes VNC server events on: accepted clients become viewers, and start-up is reported as a
     * display server start.
     */
    private IGatewayStatusListener vncGatewayStatusListener = new IGatewayStatusListener() {

        @Override
        public void onClientAccepted(Client c) {
            if(vncListener != null){
                vncListener.addViewer(c);
            }
        }

        @Override
        public void onServerInit() {
            if(vncListener != null){
                vncListener.onDisplayServerStarted();
            }
        }


        // Detaches itself before reporting, so a later closeServer on this server does not notify
        // again.
        @Override
        public void onServerClosing(int port) {
            if(vncGateway != null){
                vncGateway.setGatewayStatusListener(null);
            }
            if(vncListener != null){
                vncListener.onDisplayServerClosing(EServerType.VNC);
            }
        }
    };

    private IGatewayStatusListener jpegGatewayStatusListener = new IGatewayStatusListener() {
        @Override
        public void onClientAccepted(Client c) {}

        @Override
        public void onServerInit() {}

        @Override
        public void onServerClosing(int port) {
            if(jPegGateway != null){
                jPegGateway.setGatewayStatusListener(null);
            }
            if(vncListener != null){
                vncListener.onDisplayServerClosing(EServerType.Jpeg);
            }
        }
    };

    private IGatewayStatusListener h264GatewayStatusListener = new IGatewayStatusListener() {
        @Override
        public void onClientAccepted(Client c) {
            if(vncListener != null){
                vncListener.addViewer(c);
            }
        }

        @Override
        public void onServerInit() {
            if(vncListener != null){
                vncListener.onDisplayServerStarted();
            }
        }
        @Override
        public void onServerClosing(int port) {
            if(h264Gateway != null){
                h264Gateway.setGatewayStatusListener(null);
            }
            if(vncListener != null){
                vncListener.onDisplayServerClosing(EServerType.H264);
            }
        }
    };

    private IGatewayStatusListener mouseGatewayStatusListener = new IGatewayStatusListener() {
        @Override
        public void onClientAccepted(Client c) {}

        @Override
        public void onServerInit() {}

        // Closing the mouse server tears down the VNC, H264 and JPEG servers too. Detaching first
        // means a later closeServer on the mouse server cannot reach this callback again.
        @Override
        public void onServerClosing(int port) {
            if(mouseServer != null){
                mouseServer.setGatewayStatusListener(null);
            }
            closeVNCGateway();
        }
    };

    /**
     * When a viewer closes, its client is removed from the JPEG and VNC maps before the UI is
     * told. A newly set-up viewer is registered in the VNC map.
     */
    private ViewerStatusListener viewerStatusListener = new ViewerStatusListener() {

        @Override
        public void onClientClosed(ClientTexture ct){
            connectionManager.removeFromClientTexturesJpeg(ct.getClient());
            removeFromClientTextures(ct.getClient());
            if(vncListener != null){
                vncListener.removeViewer(ct);
            }
        }
        @Override
        public void addToClientTextureMap(ClientTexture ct){
            connectionManager.addToClientTextureVnc(ct);
        }

        @Override
        public void updateUIModeInfo(int info) {
        }
    };
}
