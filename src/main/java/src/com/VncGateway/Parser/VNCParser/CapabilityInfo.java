package src.com.VncGateway.Parser.VNCParser;

/**
 * One capability of the Tight protocol: a code with a 4-byte vendor and an 8-byte name signature.
 */
public class CapabilityInfo {

    private int code;
    private String vendorSignature;
    private String nameSignature;
    private String description;

    public CapabilityInfo(int code, String vendorSignature, String nameSignature, String description) {
        this.code = code;
        this.vendorSignature = vendorSignature;
        this.nameSignature = nameSignature;
        this.description = description;
    }

    /**
     * A capability as the server lists it; the arrays are copied, so the caller may reuse them.
     */
    public CapabilityInfo(int code, byte[] vendorSignature, byte[] nameSignature) {
        this(code, new String(vendorSignature), new String(nameSignature), null);
    }

    public int getCode() {
        return code;
    }

    public boolean matches(CapabilityInfo other) {
        return code == other.code && vendorSignature.equals(other.vendorSignature)
                && nameSignature.equals(other.nameSignature);
    }
}
