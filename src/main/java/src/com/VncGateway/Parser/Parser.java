/*
 * Abstract base for stream parsers: a package-visible listening-mode flag, false by default, plus
 * abstract hooks for remote size, pause and resume, close and listener deregistration.
 */
package src.com.VncGateway.Parser;

import android.util.Size;

public abstract class Parser {
	

	boolean listeningMode = false;

	public boolean isListeningMode() {
		return listeningMode;
	}

	public void setListeningMode(boolean listeningMode) {
		this.listeningMode = listeningMode;
	}

	public abstract Size getRemoteSize();

	public abstract void pause();

	public abstract void resume();
	
	public abstract void close();

	public abstract void deRegisterListener();
}
