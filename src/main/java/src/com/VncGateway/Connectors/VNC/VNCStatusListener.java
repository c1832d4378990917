/*
 * Empty marker interface, which VNCServerStatusListener extends with real callbacks.
 */
package src.com.VncGateway.Connectors.VNC;

public interface VNCStatusListener {
}
