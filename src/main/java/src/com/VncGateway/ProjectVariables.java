/*
 * Global server version; connectSocket uses SSL once it reaches SSLCheckServerVersion.
 */
package src.com.VncGateway;

public class ProjectVariables {

    public static int serverVersionCurrent  = 25;

    public static final int SSLCheckServerVersion = 25;

}
