/*
 * States a viewer can be in, from unset through initialised, paused and stopped.
 */
package src.com.VncGateway.Viewer;

public enum ViewerState {
	Null, Init, Paused, Stop
}
