/*
 * Kind of stream a gateway server or client carries; Default means unassigned.
 */
package src.com.VncGateway.Connectors.Server;

public enum EServerType {
    Default,
    VNC,
    Mouse,
    Jpeg,
    H264
}
