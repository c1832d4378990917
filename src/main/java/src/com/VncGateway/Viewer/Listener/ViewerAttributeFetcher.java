/*
 * Callbacks through which a VNC viewer reads its connection settings (listening mode, address,
 * port, size, surface, socket, input stream) and pushes back changes: desktop name, new bitmaps,
 * redraw status and closing.
 */
package src.com.VncGateway.Viewer.Listener;

import android.graphics.Bitmap;
import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import src.com.VncGateway.Viewer.VncViewer;

import android.util.Size;

public interface ViewerAttributeFetcher {
	public Boolean isListeningMode();
	public Surface getSurface();
	public Socket fetchSocket();
	public VncViewer fetchViewer();
	public String getIp();
	public int getPort();
	public Size getSize();
	public InputStream fetchInputStream() throws IOException;
	public void updateDesktopName(String name);
	public void updateBitmap(Bitmap bitmap);
	public void performClosing();
	public boolean isSocketConnected();
	public void setRedrawViewStatus(Boolean status);
	
}
