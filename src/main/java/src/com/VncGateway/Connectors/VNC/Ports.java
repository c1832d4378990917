/*
 * Fixed port numbers. The three VNC client and mouse ports are offsets 1 to 3 from
 * VNCAppServerPort, so changing 9990 moves all three.
 */
package src.com.VncGateway.Connectors.VNC;

public class Ports {
	public static final int H264ServerPort 				= 9994;
	public static final int JpegServerPort 				= 9987;
	public static final int VNCAppServerPort 			= 9990;
	public static final int VNCClientPortForDualDisplay = VNCAppServerPort + 1; // 9991
	public static final int VNCClientPortSingleDisplay 	= VNCAppServerPort + 2; // 9992
	public static final int VNCMousePort  				= VNCAppServerPort + 3; // 9993
	
}
