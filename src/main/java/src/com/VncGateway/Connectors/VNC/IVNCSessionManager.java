/*
 * Abstract base for session managers that holds a boxed listening-mode flag, FALSE by default, and
 * requires subclasses to stop with a close listener.
 */
package src.com.VncGateway.Connectors.VNC;

public abstract class IVNCSessionManager {
    private Boolean isListeningMode = Boolean.FALSE;

    public Boolean getListeningMode() {
        return isListeningMode;
    }

    public abstract void stop(ReInitOnCloseListener reInitOnCloseListener);

    public void setListeningMode(Boolean isListeningMode) {
        this.isListeningMode = isListeningMode;
    }
}
