package src.com.VncGateway.Parser.VNCParser;

/**
 * The credentials for Apple Remote Desktop authentication (security type 30).
 */
public class RFBSecurityARD {

    private String username;
    private String password;

    public RFBSecurityARD(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
