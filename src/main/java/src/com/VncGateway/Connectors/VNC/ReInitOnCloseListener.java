/*
 * Single-method callback type that IVNCSessionManager.stop takes as its argument.
 */
package src.com.VncGateway.Connectors.VNC;

public interface ReInitOnCloseListener {
	void onCloseWrapUp();
}
