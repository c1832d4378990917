/*
 * Holds one viewer connection's settings as plain fields, with setters and getters that do no
 * checks, so any value passed in is stored exactly as given. The string fields start as empty
 * strings rather than null. The getters for repeater id and host key therefore never return null,
 * and those for user name and password return null only after a setter was given null.
 */
package src.com.VncGateway.Parser.VNCParser;

/**
 * The settings of one viewer connection.
 */
public abstract class AbstractConnectionBean {

    /**
     * The flags and numbers start at false and 0 until their setters run; nothing here checks a
     * range, so a negative port or an unknown encoding or connection type number is kept as is.
     */
    private boolean viewOnly;
    private int prefEncoding;
    private int connectionType;
    private String address = "";
    private int port;
    private String nickname = "";
    private String userName = "";
    private String password = "";
    private boolean keepPassword;
    private boolean useLocalCursor;
    private boolean useRepeater;
    private String repeaterId = "";
    private String sshHostKey = "";
    // 0 picks the bitmap buffer by the memory class, 1 forces a full framebuffer buffer
    private long forceFull = 0;

    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    public void setPrefEncoding(int prefEncoding) {
        this.prefEncoding = prefEncoding;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns the name as stored; setUserName neither trims nor validates it.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKeepPassword(boolean keepPassword) {
        this.keepPassword = keepPassword;
    }

    public void setUseLocalCursor(boolean useLocalCursor) {
        this.useLocalCursor = useLocalCursor;
    }

    public boolean getUseRepeater() {
        return useRepeater;
    }

    public void setUseRepeater(boolean useRepeater) {
        this.useRepeater = useRepeater;
    }

    public String getRepeaterId() {
        return repeaterId;
    }

    public String getSshHostKey() {
        return sshHostKey;
    }

    public long getForceFull() {
        return forceFull;
    }
}
