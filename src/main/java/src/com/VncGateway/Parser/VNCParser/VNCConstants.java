package src.com.VncGateway.Parser.VNCParser;

/**
 * Capability name signatures of the Tight security type.
 */
public class VNCConstants {

    public static final String AUTH_STDV_NOAUTH__ = "NOAUTH__";
    public static final String AUTH_STDV_VNCAUTH_ = "VNCAUTH_";
}
