/*
 * A TextureView that shows a remote desktop stream. initViewer stores the client and the status
 * listener, then attaches a surface listener. When the texture becomes available, that listener
 * wraps it in a Surface, records the size and calls startCommunication. startCommunication picks a
 * parser from the client's port and runs it on a new thread. The parser pulls the socket, stream,
 * surface and size through attributeFetcher and pushes bitmaps back. When the parser returns or
 * throws, the worker closes the connection and reports the client as closed.
 */
package src.com.VncGateway.Viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import src.com.VncGateway.Connectors.Client.Client;
import src.com.VncGateway.Connectors.Server.ClientTexture;
import src.com.VncGateway.Connectors.VNC.Ports;
import src.com.VncGateway.Parser.H264Parser.H264Parser;
import src.com.VncGateway.Parser.Parser;
import src.com.VncGateway.Parser.VNCParser.ConnectionBean;
import src.com.VncGateway.Parser.VNCParser.VNCParser;
import src.com.VncGateway.Scaling.AbstractScaling;
import src.com.VncGateway.Viewer.Listener.ViewerAttributeFetcher;
import src.com.VncGateway.Viewer.Listener.ViewerStatusListener;

import android.util.Size;

public class VncViewer extends TextureView implements View.OnTouchListener {
	private String TAG = "VncViewer";
	/**
	 * Passed to initializeAndAuthenticate when a VNC session starts, so setServerVersion must be
	 * called before the surface becomes available for a new value to apply.
	 */
	public String serverVersionCheck="24";

	ClientTexture clientTexture;
	public AbstractScaling scaling;
	/**
	 * Subtracted from the dirty-rectangle origin in reDraw before scaling.
	 */
	float offsetX = 0.0f;
	float offsetY = 0.0f;
	/**
	 * When true, surface availability and size changes resume or pause the parser, and the flag is
	 * also handed to each parser it creates.
	 */
	boolean listeningMode = false;
	Size size;
	public boolean redrawViewStatus = false;
	private Surface surface;
	private boolean pauseRendering = false;
	private boolean isLinuxRendering = false;
	/**
	 * Created on the worker thread inside startCommunication and null until then, so every
	 * accessor checks it for null.
	 */
	public Parser parser;
	/**
	 * Private and never assigned in this class, so this flag and nSelectedConnType always reach
	 * initConnectionBean as false and 0.
	 */
	private  boolean repeaterTextSet;
	private int nSelectedConnType;

	public VncViewer(Context context) {
		super(context);
	}

	public VncViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VncViewer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void adjustAspectRatio(final int videoWidth, final int videoHeight) {

		Looper.prepare();
		Handler h = new Handler();
		h.post(new Runnable() {
			public void run() {

				getParent().requestLayout();
				requestLayout();
				final int viewWidth = getWidth();
				final int viewHeight = getHeight();
				final double aspectRatio = (double) videoHeight / videoWidth;

				final int newWidth, newHeight;
				if (viewHeight > (int) (viewWidth * aspectRatio)) {
					// limited by narrow width; restrict height
					newWidth = viewWidth;
					newHeight = (int) (viewWidth * aspectRatio);
				} else {
					// limited by short height; restrict width
					newHeight = viewHeight;
					newWidth = (int) (viewHeight / aspectRatio);
				}
				int xoff = (viewWidth - newWidth) / 2;
				int yoff = (viewHeight - newHeight) / 2;

				Matrix txform = new Matrix();
				getTransform(txform);
				txform.setScale((float) newWidth / viewWidth, (float) newHeight
						/ viewHeight);
				txform.postTranslate(xoff, yoff);
				setTransform(txform);
				refreshDrawableState();
				requestLayout();
			}
		});

	}

	/**
	 * Checks each reference for null, so it can be called before any parser or ClientTexture
	 * exists.
	 */
	public void closeConnection() {
		if (parser != null) {
			parser.close();
			try {
				// Blocks the calling thread for 100 ms between closing the parser and
				// deregistering its listener. An interrupt only logs and cuts the wait short.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			parser.deRegisterListener();
		}
		if (clientTexture != null) {
			clientTexture.closeClientConnection();
		}

	}

	ViewerStatusListener statusListener;

	SurfaceTextureListener surfaceListener = new SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
			// Stored before startCommunication because VNCParser takes this Surface at
			// construction and getSurface on the fetcher returns it.
			VncViewer.this.surface = new Surface(surface);
			size = new Size(getMeasuredWidth(), getMeasuredHeight());
			startCommunication();
			// The parser is built asynchronously on the worker thread, so it may still be null
			// here and the resume is skipped.
			if (listeningMode) {
				if (parser != null) {
					parser.resume();
				}

			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Returning false tells the framework not to release the SurfaceTexture itself, which
			// leaves its release to the application.
			return false;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
			// In listening mode the parser is paused, a new Surface and size are swapped in, and
			// after a 500 ms wait the parser resumes. Outside listening mode a resize does
			// nothing.
			if (listeningMode) {
				if (parser != null) {
					parser.pause();
					VncViewer.this.surface = new Surface(surface);
					size = new Size(getMeasuredWidth(), getMeasuredHeight());
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
			if (listeningMode) {
				if (parser != null) {

					parser.resume();
				}

			}

		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {

		}
	};

	public void attachListener() {
		setSurfaceTextureListener(surfaceListener);
	}

	/**
	 * Draws the bitmap unscaled at the top-left corner with an identity matrix. A drawing
	 * exception is only logged, and the canvas is still posted in finally.
	 */
	public void renderBitmapData(Bitmap localBitmap) {
		Canvas localCanvas = lockCanvas();
		try {
			Bitmap bitmap = localBitmap;
			Matrix localMatrix = new Matrix();
			localCanvas.drawBitmap(bitmap, localMatrix, null);
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			try {
				unlockCanvasAndPost(localCanvas);
			} catch (IllegalArgumentException localIllegalArgumentException) {
				localIllegalArgumentException.printStackTrace();
			}
		}
	}

	/**
	 * Bridge handed to every parser. It serves the connection details from clientTexture's Client
	 * and takes back frames and the desktop name, so it relies on initViewer having set
	 * clientTexture.
	 */
	ViewerAttributeFetcher attributeFetcher = new ViewerAttributeFetcher() {

		@Override
		public void updateBitmap(Bitmap bitmap) {
			renderBitmapData(bitmap);
		}

		@Override
		public void updateDesktopName(String desktopName) {

			clientTexture.getClient().setUserName(desktopName);

		}

		@Override
		public Boolean isListeningMode() {
			return listeningMode;
		}

		@Override
		public InputStream fetchInputStream() throws IOException {
			return clientTexture.getInputStream();
		}

		@Override
		public boolean isSocketConnected() {
			return clientTexture.isConnected();
		}

		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Size getSize() {
			// Re-measures the view on every call instead of returning the cached size, so the
			// parser always sees the current measured dimensions.
			size = new Size(getMeasuredWidth(), getMeasuredHeight());
			return size;
		}

		@Override
		public void setRedrawViewStatus(Boolean status) {
			redrawViewStatus = status;
		}

		@Override
		public String getIp() {
			return clientTexture.getClient().getIp();
		}

		@Override
		public int getPort() {
			return clientTexture.getClient().getPort();
		}

		@Override
		public Socket fetchSocket() {
			return clientTexture.getClient().getSocket();
		}

		@Override
		public VncViewer fetchViewer() {
			return VncViewer.this;
		}

		@Override
		public void performClosing() {

		}
	};

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves every touch unconsumed.
		return false;
	}

	/**
	 * Must run before the texture becomes available, because the surface listener calls
	 * startCommunication, which reads the port from clientTexture.
	 */
	public void initViewer(Client client, ViewerStatusListener statusListener,
			Boolean listeningMode, boolean isLinuxRendering) {
		this.listeningMode = listeningMode;
		this.statusListener = statusListener;
		clientTexture = new ClientTexture(client, this);
		this.isLinuxRendering = isLinuxRendering;
		attachListener();
	}

	/**
	 * Registers clientTexture with the status listener before choosing a parser by port. This
	 * happens even for an unknown port, which then returns without starting a thread.
	 */
	public void startCommunication() {

		if (statusListener != null) {
			statusListener.addToClientTextureMap(clientTexture);
		}
		Thread clientThread = null;
		int portNumber = clientTexture.getClient().getPort();
		switch (portNumber) {
		case Ports.VNCAppServerPort:
		case Ports.VNCClientPortForDualDisplay:
		// All three VNC ports share one path, which runs the full handshake in
		// startVncCommunication.
		case Ports.VNCClientPortSingleDisplay: {
			clientThread = new Thread() {
				public void run() {
					startVncCommunication();
				}
			};
			break;
		}

		case Ports.H264ServerPort: {
			clientThread = new Thread() {
				public void run() {
					parser = new H264Parser(attributeFetcher, listeningMode);
					try {
						((H264Parser) parser).doInBackground();
						closeConnection();
						if (statusListener != null) {
							statusListener.onClientClosed(clientTexture);
						}
					} catch (Exception e) {
						e.printStackTrace();
						closeConnection();
						if (statusListener != null) {
							statusListener.onClientClosed(clientTexture);
						}
					}

				}
			};
			break;

		}
		// The JPEG port is handled by the same H264Parser as the H.264 port.
		case Ports.JpegServerPort: {
			clientThread = new Thread() {
				public void run() {
					parser = new H264Parser(attributeFetcher, listeningMode);
					try {
						((H264Parser) parser).doInBackground();
						closeConnection();
						if (statusListener != null) {
							statusListener.onClientClosed(clientTexture);
						}
					} catch (Exception e) {
						e.printStackTrace();
						closeConnection();
						if (statusListener != null) {
							statusListener.onClientClosed(clientTexture);
						}
					}

				}
			};
			break;
		}
		default:
			// unknown port: no communication is started
			return;
		}
		clientThread.start();
	}

	public boolean isListeningMode() {
		return listeningMode;
	}

	

	public ClientTexture getClientTexture() {
		return clientTexture;
	}

	/**
	 * Returns null until the worker thread has created a parser.
	 */
	public Size getRemoteSize() {
		if (parser != null) {
			return parser.getRemoteSize();
		}
		return null;
	}

	public Size getSize() {
		return size;
	}

	/**
	 * Falls back to a scale of 1 while the public scaling field is unset.
	 */
	public float getScale() {
		if (scaling == null) {
			return 1;
		}
		return scaling.getScale();
	}

	/**
	 * Adds a one-pixel margin around the region and scales it after removing the offsets. For
	 * example, with scale 2, zero offsets, mX 10, mY 20, x 5 and y 5, the result is the rectangle
	 * 18, 38, 32, 52.
	 */
	public void reDraw(float mX, float mY, float x, float y) {
		float scale = getScale();
		mX -= offsetX;
		mY -= offsetY;
		postInvalidate((int) ((mX - 1) * scale), (int) ((mY - 1) * scale),
				(int) ((mX + x + 1) * scale), (int) ((mY + y + 1) * scale));
	}

	/**
	 * The flag is stored even when no parser exists yet, but the pause or resume is only forwarded
	 * to a parser that has already been created.
	 */
	public void setPauseRendering(boolean pauseRendering) {
		this.pauseRendering = pauseRendering;
		if (parser != null) {
			if (pauseRendering) {
				parser.pause();
			} else {
				parser.resume();
			}
		}
	}

	public boolean isPausedRendering() {
		return pauseRendering;
	}

	/**
	 * Returns null both before a parser exists and when the active parser is an H264Parser.
	 */
	public VNCParser getVncParserInstance() {
		if (parser != null && parser instanceof VNCParser) {
			return (VNCParser) parser;
		}
		return null;
	}

	/**
	 * Runs on the worker thread in protocol order: it authenticates, sends ClientInit, reads
	 * ServerInit, reports the display mode and desktop name, and then processProtocol blocks until
	 * the session ends.
	 */
	private void startVncCommunication() {
		this.parser = new VNCParser(attributeFetcher, listeningMode,
				isLinuxRendering, surface);
		ConnectionBean connectionBean = Client.initConnectionBean(
				this.clientTexture.getClient(), getContext(),
				nSelectedConnType, repeaterTextSet);

		try {
			((VNCParser) this.parser).initializeAndAuthenticate(
					connectionBean.getUserName(), connectionBean.getPassword(),
					connectionBean.getUseRepeater(),
					connectionBean.getRepeaterId(),
					connectionBean.getConnectionType(),
					connectionBean.getSshHostKey(), serverVersionCheck);
			((VNCParser) this.parser).writeClientInit();
			((VNCParser) this.parser).readServerInit();

			if (statusListener != null) {
				// getDisplayMode is parsed as a decimal integer. A non-numeric value throws
				// NumberFormatException, which the catch below handles by closing the connection.
				int uiMode = Integer.parseInt(((VNCParser) this.parser)
						.getDisplayMode());
				statusListener.updateUIModeInfo(uiMode);

			}

			String desktopName = ((VNCParser) this.parser)
					.desktopName();
			connectionBean.setUserName(desktopName);
			this.clientTexture.getClient().setUserName(desktopName);
			this.clientTexture.getClient().setConnectionBean(connectionBean);
			((VNCParser) this.parser).processProtocol();
			
			closeConnection();
			if (statusListener != null) {
				statusListener.onClientClosed(clientTexture);
			}
			return;

		} catch (Exception e) {

			e.printStackTrace();
			closeConnection();
			if (statusListener != null) {
				statusListener.onClientClosed(clientTexture);
			}

		} finally {

			closeConnection();
			if (statusListener != null) {
				statusListener.onClientClosed(clientTexture);
			}

		}

	}

	/**
	 * Only read when a VNC session starts, so a change affects later connections and not the
	 * running one.
	 */
	public void setServerVersion(String version) {
		this.serverVersionCheck = version;
	}
}
