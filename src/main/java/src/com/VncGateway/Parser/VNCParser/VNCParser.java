/*
 * Runs the client side of an RFB (VNC) session over the viewer's socket. It negotiates the
 * protocol version and a security type, then authenticates. Next it reads the server's init
 * message, then loops over FramebufferUpdate messages and hands JPEG (Tight) or H.264 rectangles
 * to a decoder. The input stream `is` and outputStream are shared by every reader and writer, and
 * input events, cut text and update requests go out on the same stream. readServerInit is what
 * sets inNormalProtocol, and setEncodings sends nothing until it is set. So processProtocol only
 * announces encodings when readServerInit ran before it.
 */
package src.com.VncGateway.Parser.VNCParser;

import android.view.Surface;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Arrays;

import src.com.VncGateway.Connectors.Server.EServerType;
import src.com.VncGateway.Parser.VNCParser.Decoder.BaseDecoder;
import src.com.VncGateway.Parser.VNCParser.Decoder.H264.H264Decoder;
import src.com.VncGateway.Parser.VNCParser.Decoder.Jpeg.VNCJpegDecoder;
import src.com.VncGateway.Parser.XMLParser.XMLParser;
import src.com.VncGateway.Viewer.Listener.ViewerAttributeFetcher;

import android.util.Size;

/**
 * Overrides RfbConnectable's update-request, pixel-format, input-event, cut-text and lifecycle
 * methods with RFB wire encodings.
 */
public class VNCParser extends RfbConnectable {

    /**
     * Header of the rectangle being read, filled by readUpdateRectHeader; these fields are static,
     * so all instances share one copy.
     */
    public static int updateRectW;
    public static int updateRectH;
    public static int updateRectX;
    public static int updateRectY;
    /**
     * Selects the branch taken for each rectangle in processProtocol's switch.
     */
    public static int updateRectEncoding;
    /**
     * When true, processProtocol sends a full-screen update request before entering its receive
     * loop.
     */
    boolean linuxRendering = false;
    // TIGHT decoder settings
    public static int TightMinToCompress = 12;
    private String TAG = VNCParser.class.getSimpleName();
    /**
     * Write index into eventBuf; each event writer resets it to 0 before filling the buffer.
     */
    int bufferPos;
    /**
     * Set at the end of readServerInit and cleared by closeSocket; setEncodings returns without
     * sending while this is false.
     */
    private boolean inNormalProtocol = false;
    /**
     * Sent first in the SetEncodings list and mapped to a name by getEncoding; 7 is registered as
     * Tight in initCapabilities.
     */
    private int preferredEncoding = 7;
    /**
     * Added to the -256 base in setEncodings, so the default 6 is sent as -250.
     */
    private int compressLevel = 6;
    /**
     * Added to the -32 base in setEncodings, so the default 6 is sent as -26.
     */
    private int jpegQuality = 6;
    /**
     * While false, setEncodings also asks for the two cursor-shape pseudo-encodings.
     */
    private boolean useLocalCursor = false;
    /**
     * Last list sent by setEncodings, compared against the next list so an identical one is not
     * resent; null with a count of 0 until the first send.
     */
    private int[] encodingsSaved = null;
    private int nEncodingsSaved = 0;
    /**
     * Single byte sent by writeClientInit; a nonzero value asks the server to share the desktop
     * with other clients.
     */
    private int shareDesktop = 1;
    /**
     * Cleared by close() from another thread; volatile so the processProtocol loop sees the change
     * at its next condition check.
     */
    private volatile boolean maintainConnection = true;
    /**
     * Passed to the decoder before each JPEG or H.264 rectangle; toggled by pause and resume.
     */
    boolean paused = false;
    /**
     * While true, the pointer, key and cut-text writers return without sending anything.
     */
    private boolean viewOnly = false;
    /**
     * Name from ServerInit; in listening mode it is also parsed as XML for a display tag.
     */
    private String desktopName = "";
    /**
     * Derived from the desktop name in listening mode; WindowsRotatable adds an extra byte to
     * ServerInit and to size-change rectangles.
     */
    EClientDisplayType displayType = EClientDisplayType.NONE;
    /**
     * Client version chosen by chooseClientVersion from the server's; clientMinor gates list-based
     * security selection (7+) and SecurityResult reads (8+).
     */
    private int clientMajor;
    private int clientMinor;
    /**
     * Server version parsed from the three-digit fields of the version message; both stay 0 if no
     * version message is read.
     */
    private int serverMajor;
    private int serverMinor;
    /**
     * Set by readServerInit and size-change rectangles, and used for full-screen update requests
     * and getRemoteSize.
     */
    private int framebufferWidth;
    private int framebufferHeight;
    /**
     * Capability lists for the Tight security type, created by initCapabilities and filled by
     * readCapabilities.
     */
    CapsContainer tunnelCaps;
    CapsContainer authCaps;
    CapsContainer vendorCaps;
    CapsContainer serverMessageCaps;
    CapsContainer encodingCaps;
    /**
     * Set only when the server offers Tight security (16); tells readServerInit to read the extra
     * capability lists.
     */
    boolean hasCapabilities;
    /**
     * Rectangle count of the current update; frameCount counts updates read so far.
     */
    int rectCount;
    int frameCount;
    /**
     * Reused four-byte scratch buffer for writeIntBytes.
     */
    byte[] intBuf = new byte[4];
    /**
     * Set by exchangeDhKeys and used by sendArdAuth, so the key exchange must run first.
     */
    DH dhKeyExchange;
    long keySeed;
    /**
     * Display mode from the extended version message or setDisplayMode; "2" makes the first Linux
     * update request non-incremental.
     */
    String displayMode;
    /**
     * Shared scratch buffer for pointer and key events, which use at most 8 of its 72 bytes.
     */
    byte[] eventBuf = new byte[72];
    /**
     * Supplies the socket, viewer, IP and size; processProtocol returns at once when it is null,
     * and deRegisterListener clears it to stop the loop.
     */
    ViewerAttributeFetcher viewerFetcher;
    /**
     * Replaced by setStreams, so reads after that call use the new transport.
     */
    public DataInputStream is;
    OutputStream outputStream;
    /**
     * Output surface handed to the H.264 decoder with each frame.
     */
    private Surface surface;
    /**
     * Streams are taken from the viewer's socket only when a viewer is given; an IOException there
     * is printed and leaves that stream null. Without a viewer, setStreams must supply both
     * streams before any read or write.
     */
    public VNCParser(ViewerAttributeFetcher viewerFetcher, boolean isLocal, boolean isLinux, Surface h264Surface) {
        linuxRendering = isLinux;
        // isLocal becomes the listening mode that readServerInit and the size-change case check
        // through isListeningMode.
        setListeningMode(isLocal);
        this.viewerFetcher = viewerFetcher;
        this.surface = h264Surface;
        if (viewerFetcher != null) {

            try {
                is = new DataInputStream(fetchSocket().getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outputStream = fetchSocket().getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            viewerFetcher.isListeningMode();

        }
    }


    /**
     * Example: a server at 3.7 gives 3.7, one at 3.3 to 3.6 gives 3.3, and 3.8 or any major above
     * 3 gives 3.8. hasCapabilities is reset here, so only a later Tight selection sets it again.
     */
    synchronized void chooseClientVersion() {

        // Choose latest version of protocol supported by both client and server

        clientMajor = 3;
        if (serverMajor <= 3 && serverMinor < 8) {
            if (serverMinor < 7) {
                clientMinor = 3;
            } else {
                clientMinor = 7;
            }
        } else {
            clientMinor = 8;
        }
        hasCapabilities = false;
    }


    /**
     * Connect the inputStream and outputStream. Use this if some other
     * transport layer than TCP is already set up.
     *
     * @param inputStream  The <code>InputStream</code> for the connection
     * @param outputStream The <code>OutputStream</code> for the connection
     */
    public void setStreams(InputStream inputStream,
                           OutputStream outputStream) {
        // The 8192-byte buffer keeps the many one- and two-byte reads from each hitting the
        // socket.
        this.is = new DataInputStream(new BufferedInputStream(inputStream, 8192));
        this.outputStream = outputStream;
    }

    void resetPointerState(int buttonMask) {


    }

    void setFramebufferSize(int width, int height) {
        framebufferWidth = width;
        framebufferHeight = height;
    }

    public void setDisplayMode(String mode) {
        this.displayMode = mode;
    }

    /**
     * Reads the 12-byte ProtocolVersion message and parses major and minor from fixed offsets. It
     * then sends the identical 12 bytes back, so the client answers with the server's own version
     * string. A read failure becomes an IllegalStateException.
     */
    void readProtocolVersion() {

        byte[] buff = new byte[12];
        try {
            readFully(buff);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not read protocol version", e);
        }
        if ((buff[0] == 'R' && buff[1] == 'F' && buff[2] == 'B' && buff[3] == ' ' && buff[4] >= '0' && buff[4] <= '9' && buff[5] >= '0' && buff[5] <= '9' && buff[6] >= '0' && buff[6] <= '9' && buff[7] == '.' && buff[8] >= '0'
                && buff[8] <= '9' && buff[9] >= '0' && buff[9] <= '9' && buff[10] >= '0' && buff[10] <= '9' && buff[11] == '\n')) {

        } else {

            if ((buff[0] == 'V' && buff[1] == 'M' && buff[2] == 'D' && buff[3] == ' ' && buff[4] >= '0' && buff[4] <= '9' && buff[5] >= '0'
                    && buff[5] <= '9' && buff[6] >= '0' && buff[6] <= '9' && buff[7] == '.' && buff[8] >= '0'
                    && buff[8] <= '9' && buff[9] >= '0' && buff[9] <= '9' && buff[10] >= '0' && buff[10] <= '9')) {

            }
        }


        // Digits at offsets 4-6 and 8-10 form each number; for "RFB 003.008\n", "003" gives
        // 0*100+0*10+3 = 3 and "008" gives 8.
        serverMajor = (buff[4] - '0') * 100 + (buff[5] - '0') * 10 + (buff[6] - '0');
        serverMinor = (buff[8] - '0') * 100 + (buff[9] - '0') * 10 + (buff[10] - '0');
        try {
            // A write failure is printed and not rethrown, so the handshake continues.
            outputStream.write(buff);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * A serverVersion above 20 expects a 14-byte extended message whose text after a '|' is the
     * display mode; anything else reads the standard 12-byte message. A null version reads nothing
     * and leaves the server version at 0.0, so chooseClientVersion picks 3.3. A non-numeric value
     * throws NumberFormatException.
     */
    void checkServerVersion(String serverVersion) throws Exception {
        final String serverVersionLog = "serverVersion" + serverVersion;
        if(serverVersion!=null) {
            if (Integer.parseInt(serverVersion) > 20) {
                byte bufBytes[] = new byte[14];
                readFully(bufBytes);
                final String byteValueLog = "BYTEVALUE" + new String(bufBytes);
                serverMajor = (bufBytes[4] - '0') * 100 + (bufBytes[5] - '0') * 10 + (bufBytes[6] - '0');
                serverMinor = (bufBytes[8] - '0') * 100 + (bufBytes[9] - '0') * 10 + (bufBytes[10] - '0');
                // Rejects majors 0-2; the standard path has no such check.
                if (serverMajor < 3) {
                    throw new Exception("RFB server does not support protocol version 3");
                }
                outputStream.write(bufBytes);
                // Takes the second '|'-separated field; a message without '|' throws
                // ArrayIndexOutOfBoundsException.
                setDisplayMode(new String(bufBytes).split("\\|")[1].trim());
            } else {
                readProtocolVersion();
            }
        }


    }


    /**
     * Covers the whole framebuffer as last read; before readServerInit the size is 0 by 0.
     */
    public void writeFullUpdateRequestForLinux(boolean incremental) {

        writeFramebufferUpdateRequest(0, 0, getRemoteSize().getWidth(), getRemoteSize().getHeight(), incremental);

    }

    /**
     * Builds the 10-byte request: type, incremental flag, then x, y, w and h as big-endian 16-bit
     * values, so only the low 16 bits of each are sent. Example: w = 1920 (0x780) is written as
     * 0x07, 0x80. Write failures are printed, not thrown.
     */
    @Override
    public void writeFramebufferUpdateRequest(int x, int y, int w, int h, boolean incremental) {

        byte b[] = new byte[10];

        // FramebufferUpdateRequest message
        b[0] = (byte) 3;
        b[1] = (byte) (incremental ? 1 : 0);
        b[2] = (byte) ((x >> 8) & 0xff);
        b[3] = (byte) (x & 0xff);
        b[4] = (byte) ((y >> 8) & 0xff);
        b[5] = (byte) (y & 0xff);
        b[6] = (byte) ((w >> 8) & 0xff);
        b[7] = (byte) (w & 0xff);
        b[8] = (byte) ((h >> 8) & 0xff);
        b[9] = (byte) (h & 0xff);

        try {
            outputStream.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the 20-byte SetPixelFormat message; bytes 1-3 and 18-19 stay zero as padding, and
     * each max is 16-bit big-endian.
     */
    @Override
    public void writeSetPixelFormat(int bitsPerPixel, int depth, boolean bigEndian, boolean trueColour, int redMax,
                                    int greenMax, int blueMax, int redShift, int greenShift, int blueShift,
                                    boolean greyScale) {

        byte[] b = new byte[20];

        // SetPixelFormat message
        b[0] = (byte) 0;
        b[4] = (byte) bitsPerPixel;
        b[5] = (byte) depth;
        b[6] = (byte) (bigEndian ? 1 : 0);
        b[7] = (byte) (trueColour ? 1 : 0);
        b[8] = (byte) ((redMax >> 8) & 0xff);
        b[9] = (byte) (redMax & 0xff);
        b[10] = (byte) ((greenMax >> 8) & 0xff);
        b[11] = (byte) (greenMax & 0xff);
        b[12] = (byte) ((blueMax >> 8) & 0xff);
        b[13] = (byte) (blueMax & 0xff);
        b[14] = (byte) redShift;
        b[15] = (byte) greenShift;
        b[16] = (byte) blueShift;
        b[17] = (byte) (greyScale ? 1 : 0);

        try {
            outputStream.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * OutputStream.write(int) sends only the low byte, so this is the one-byte ClientInit shared
     * flag.
     */
    public void writeClientInit() throws IOException {

        outputStream.write(shareDesktop);

    }

    /**
     * Writes i as four big-endian bytes through the shared intBuf; example: 258 goes out as 00 00
     * 01 02.
     */
    void writeIntBytes(int i) throws IOException {

        intBuf[0] = (byte) ((i >> 24) & 0xff);
        intBuf[1] = (byte) ((i >> 16) & 0xff);
        intBuf[2] = (byte) ((i >> 8) & 0xff);
        intBuf[3] = (byte) (i & 0xff);

        outputStream.write(intBuf);

    }

    /**
     * Builds fresh containers on each call and registers the codes this client knows, each with
     * its vendor and name signature. readCapabilities later passes the server's entries to enable,
     * and selectSecurityType walks the enabled auth entries in order.
     */
    void initCapabilities() {

        tunnelCaps = new CapsContainer();
        authCaps = new CapsContainer();
        vendorCaps = new CapsContainer();
        serverMessageCaps = new CapsContainer();
        encodingCaps = new CapsContainer();

        authCaps.add(1, "STDV", VNCConstants.AUTH_STDV_NOAUTH__, "No authentication");
        authCaps.add(2, "STDV", VNCConstants.AUTH_STDV_VNCAUTH_, "Standard VNC password authentication");

        encodingCaps.add(1, "STDV", "COPYRECT", "Standard CopyRect encoding");
        encodingCaps.add(2, "STDV", "RRE_____", "Standard RRE encoding");
        encodingCaps.add(4, "STDV", "CORRE___", "Standard CoRRE encoding");
        encodingCaps.add(5, "STDV", "HEXTILE_", "Standard Hextile encoding");
        encodingCaps.add(16, "STDV", "ZRLE____", "Standard ZRLE encoding");

        encodingCaps.add(6, "TRDV", "ZLIB____", "Zlib encoding");

        encodingCaps.add(7, "TGHT", "TIGHT___", "Tight encoding");

        encodingCaps.add(-256, "TGHT", "COMPRLVL", "Compression level");

        encodingCaps.add(-32, "TGHT", "JPEGQLVL", "JPEG quality level");

        encodingCaps.add(-240, "TGHT", "X11CURSR", "X-style cursor shape update");

        encodingCaps.add(-239, "TGHT", "RCHCURSR", "Rich-color cursor shape update");

        encodingCaps.add(-232, "TGHT", "POINTPOS", "Pointer position update");

        encodingCaps.add(-224, "TGHT", "LASTRECT", "LastRect protocol extension");

        encodingCaps.add(-223, "TGHT", "NEWFBSIZ", "Framebuffer size change");

    }

    /**
     * Reads the server's two-byte VeNCrypt version as one 16-bit value. Bytes 0,2 give 2 and are
     * accepted, while 0,1 gives 1, which is answered with 0,0 and fails. Otherwise the client
     * answers version 0.2, requires a zero acknowledgement, and reads a one-byte count of 32-bit
     * subtypes. It picks the first subtype it supports, in server order.
     */
    int negotiateVeNCrypt() throws Exception {

        int majorVersion = is.readUnsignedByte() << 8 | is.readUnsignedByte();

        if (majorVersion < 2) {

            outputStream.write((byte) 0);

            outputStream.write((byte) 0);

            throw new Exception("Server reported an unsupported VeNCrypt version");

        }

        outputStream.write((byte) 0);
        outputStream.write((byte) 2);

        if (is.readUnsignedByte() != 0) {

            throw new Exception("Server reported it could not support the VeNCrypt version");

        }

        int selectedSubType;

        int nSubtypes = is.readUnsignedByte();

        int[] validSubTypes = new int[nSubtypes];

        for (int i = 0; i < nSubtypes; i++) {

            validSubTypes[i] = is.readInt();

        }

        // Go through the VeNCrypt sub-types until we find one we support
        for (selectedSubType = 0; selectedSubType < nSubtypes; selectedSubType++) {

            // The returned subtype drives initializeAndAuthenticate's switch. Subtypes 1, 2 and
            // 256 are returned right after being written. Subtypes 257-262 also need a nonzero
            // setup result byte first. Unrecognised subtypes are skipped, and if none match the
            // method throws.
            switch (validSubTypes[selectedSubType]) {

                case 1:
                case 2:
                case 256:

                    // Choose the desired auth without waiting for a setup result
                    writeIntBytes(validSubTypes[selectedSubType]);
                    final String subtypeMessage = "Selecting VeNCrypt subtype: " + validSubTypes[selectedSubType];
                    return (validSubTypes[selectedSubType]);

                case 257:
                case 258:
                case 259:
                case 260:
                case 261:
                case 262:

                    // Choose the desired auth
                    writeIntBytes(validSubTypes[selectedSubType]);
                    final String tlsSubtypeMessage = "Selecting VeNCrypt subtype: " + validSubTypes[selectedSubType];
                    int result = readVeNCryptResult();
                    if (result == 0) {

                        throw new Exception("VeNCrypt setup on the server failed. Please check your certificate if applicable.");
                    }
                    return (validSubTypes[selectedSubType]);

            }

        }
        throw new Exception("No valid VeNCrypt sub-type");
    }

    /**
     * Used from protocol 3.7 on. A count of zero means a failure reason follows, which
     * readFailureReason throws. Tight (16) wins whenever the server offers it. Otherwise secType
     * picks the accepted set: 3 takes only 18, 4 only 19, and 2 takes 1, 2, 113 or -6. Any other
     * value takes 1, 2, 18 or 19, or 30 when a username was given. The first match in server order
     * is written back.
     */
    int selectSecurityFromList(int bitPref, int secType) throws Exception {

        int nServerSecTypes;
        int secTypesBytes;
        nServerSecTypes = is.readUnsignedByte();

        if (nServerSecTypes == 0) {

            readFailureReason();
            return 0;

        }
        secTypesBytes = 0;
        byte[] bufBytes = new byte[nServerSecTypes];

        readFully(bufBytes);
        for (int i = 0; i < nServerSecTypes; i++) {

            // Tight security type carries capability lists
            if (bufBytes[i] == 16) {

                hasCapabilities = true;
                outputStream.write((byte) 16);
                return 16;
            }

        }

        for (int i = 0; i < nServerSecTypes; i++) {

            final String receivedMessage = "Received security type: " + bufBytes[i];
            if (secType == 3) {

                if (bufBytes[i] == 18) {

                    secTypesBytes = bufBytes[i];
                    break;
                }

            } else if (secType == 4) {

                if (bufBytes[i] == 19) {

                    secTypesBytes = bufBytes[i];
                    break;
                }

            } else if (secType == 2) {

                // Bytes are signed here, so an offered type 250 compares as -6.
                if (bufBytes[i] == 1 || bufBytes[i] == 2 || bufBytes[i] == 113 || bufBytes[i] == -6) {

                    secTypesBytes = bufBytes[i];
                    break;
                }

            } else {

                if (bufBytes[i] == 1 || bufBytes[i] == 2 || bufBytes[i] == 18 || bufBytes[i] == 19) {

                    secTypesBytes = bufBytes[i];
                    break;

                }

                if ((bitPref & 1) != 0) {

                    if (bufBytes[i] == 30) {

                        secTypesBytes = bufBytes[i];
                        break;

                    }

                }

            }

        }
        // Zero here means no offered type matched the rules for this secType.
        if (secTypesBytes == 0) {

            throw new Exception("Server did not offer supported security type. Please ensure you have picked the right item in Connection Type.");

        }

        outputStream.write(secTypesBytes);
        return secTypesBytes;
    }

    /**
     * Versions 3.7 and 3.8 pick from a server list; 3.3 takes the single type the server dictates.
     */
    int selectAuthScheme(int bitPref, int tunType) throws Exception {

        return clientMinor >= 7 ? selectSecurityFromList(bitPref, tunType) : selectLegacySecurity(bitPref);

    }

    /**
     * In 3.3 the server sends one 32-bit type. 0 carries a failure reason that readFailureReason
     * throws, and 1 or 2 are accepted as sent. -6 and 113 need a username (bit 0 of bitPref), and
     * any other value throws.
     */
    int selectLegacySecurity(int bitPref) throws Exception {

        int secType = is.readInt();

        if (secType == 0) {

            readFailureReason();
            return 0;

        }
        if (secType == 1 || secType == 2) {

            return secType;

        } else if (secType == -6 || secType == 113) {
            if ((bitPref & 1) == 1) {

                return secType;

            } else {

                throw new Exception("Username required.");


            }

        } else {

            throw new Exception(new StringBuilder().append("Unknown security type from RFB server: ").append(secType).toString());

        }

    }

    /**
     * Reads the Tight auth capability list. A count of 0 returns 1 (no authentication) without
     * writing anything. Otherwise it writes and returns the first enabled type that is 1 or 2, or
     * throws if none is.
     */
    int selectSecurityType() throws Exception {

        int nServerAuthTypes = is.readInt();

        if (nServerAuthTypes == 0) {

            return 1;

        }

        readCapabilities(this.authCaps, nServerAuthTypes);

        for (int i = 0; i < authCaps.numEnabled(); i++) {

            int authType = authCaps.getByOrder(i);

            if (authType == 1 || authType == 2) {

                writeIntBytes(authType);
                return authType;

            }

        }

        throw new Exception("No suitable authentication scheme found");
    }

    /**
     * Performs the protocol version handshake and the authentication.
     *
     * @param username      Username for plain/ARD authentication
     * @param password      Password for VNC/"plain"/ARD authentication
     * @param include       Whether the header is exchanged before the handshake
     * @param header        The header String (only processed if needed)
     * @param tunType       The tunType to check against
     * @param host          The host
     * @param serverVersion The server version; values above 20 use the extended version message
     * @throws Exception Upon some I/O error, e.g. a socket exception
     */
    public void initializeAndAuthenticate(String username, String password, boolean include, String header, int tunType, String host, String serverVersion) throws Exception {

        // Before the version handshake, 12 bytes are read into buff and discarded, and the header
        // is sent in a fixed 250-byte zero-padded block.
        if (include && header != null && header.length() > 0) {

            final String protocolMsg;
            byte[] buff = new byte[12];
            protocolMsg = new StringBuilder().append("protocolMsg").append(buff).toString();

            is.read(buff);
            byte b[] = new byte[250];
            System.arraycopy(header.getBytes(), 0, b, 0, header.length());
            outputStream.write(b);
            final String buffer = new StringBuilder().append("buffer").append(b).toString();
        }

        // Protocol version handshake
        checkServerVersion(serverVersion);

        final String versionCheck = new StringBuilder().append("versionCheck").append(serverVersion).toString();

        final String serverProtocolMessage = "RFB server supports protocol version " + serverMajor + "." + serverMinor;

        chooseClientVersion();
        final String clientProtocolMessage = "Using RFB protocol version " + clientMajor + "." + clientMinor;

        // authentication
        int bitPref = 0;


        // Bit 0 of bitPref records that a username was given; it unlocks types 30, -6 and 113
        // during selection.
        if (username.length() > 0) {

            bitPref |= 1;

        }
        final String bitPrefString = new StringBuilder().append("bitPref = ").append(bitPref).toString();

        // The first selection may return an intermediate type. 16 reads the Tight tunnel and auth
        // lists, and 19 negotiates a VeNCrypt subtype. 18 sets up TLS and selects again over it
        // with secType 0. -6 and 113 become 17, which means a Diffie-Hellman exchange followed by
        // ARD credentials.
        int secType = selectAuthScheme(bitPref, tunType);
        if (secType == 16) {

            initCapabilities();
            readTunnelCaps();
            secType = selectSecurityType();

        } else if (secType == 19) {

            // Continue to negotiate the VeNCrypt auth type
            secType = negotiateVeNCrypt();

        } else if (secType == 18) {

            // Set up TLS, then select the security type again
            setupTls();
            secType = selectAuthScheme(bitPref, 0);

        } else if (secType == -6 || secType == 113) {

            secType = 17;

        } else if (secType == 30) {

            RFBSecurityARD ard = new RFBSecurityARD(username, password);
            // Reads a 32-bit status; 1 is followed by an error string that is thrown, and any
            // other value ends authentication without the switch below.
            if (is.readInt() == 1) {

                throw new Exception(new StringBuilder().append("Error from VNC server: ").append(readString()).toString());

            } else {

                return;
            }

        }

        // Types 257-262 wrap the socket in TLS through setupTls before any credential bytes are
        // exchanged. After that, 259 and 262 send plain credentials, 258 and 261 do VNC
        // authentication, and 257 and 260 use none.
        switch (secType) {

            case 1:

                handleNoAuth();
                break;

            case 2:

                performVncAuth(password);
                break;

            case 17:

                exchangeDhKeys();
                sendArdAuth(username, password);
                break;

            case 257:

                setupTls();
                handleNoAuth();
                break;

            case 258:

                setupTls();
                performVncAuth(password);
                break;

            case 260:

                setupTls();
                handleNoAuth();
                break;

            case 261:

                setupTls();
                performVncAuth(password);
                break;

            case 259:

                setupTls();
                sendPlainAuth(username, password);
                break;

            case 262:
                setupTls();
                sendPlainAuth(username, password);
                break;

            case 256:
                sendPlainAuth(username, password);
                break;

            default:
                throw new Exception("Unknown authentication scheme " + secType);

        }

    }

    @Override
    public boolean isInNormalProtocol() {
        return inNormalProtocol;
    }

    /**
     * If the server lists tunnel types, they are recorded and answered with code 0; with zero
     * types nothing is written.
     */
    void readTunnelCaps() throws IOException {

        int nServerTunnelTypes = is.readInt();
        if (nServerTunnelTypes != 0) {
            readCapabilities(tunnelCaps, nServerTunnelTypes);
            writeIntBytes(0);

        }

    }

    /**
     * VNC challenge-response: the 16-byte challenge is encrypted in place as two 8-byte DES blocks
     * and sent back as the response. The key is at most the first 8 password characters, cut at
     * any NUL, zero-padded; example: "secret" gives s,e,c,r,e,t,0,0.
     */
    void performVncAuth(String password) throws Exception {

        // Read challenge & obtain corresponding encryption key
        byte[] challenge = new byte[16];
        readFully(challenge);
        DesCipher cipher;
        // Calculate the correct response
        if (password.length() > 8) {

            password = password.substring(0, 8);

        }

        int firstZero = password.indexOf(0);
        if (firstZero != -1) {

            password = password.substring(0, firstZero);

        }

        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0};

        System.arraycopy(password.getBytes(), 0, key, 0, password.length());

        cipher = new DesCipher(key);

        cipher.encrypt(challenge, 0, challenge, 0);
        cipher.encrypt(challenge, 8, challenge, 8);

        outputStream.write(challenge);

        checkAuthResult("VNC authentication");

    }

    /**
     * Needs exchangeDhKeys first for dhKeyExchange and keySeed. The username and password are
     * truncated or zero-padded to 256 and 64 bytes. Both are then encrypted with a DES key derived
     * from the shared key and sent back to back, 320 bytes in all.
     */
    void sendArdAuth(String username, String password) throws Exception {

        long resp = dhKeyExchange.createEncryptionKey(keySeed);

        DesCipher cipher = new DesCipher(DH.longToBytes(resp));

        byte[] uBytes = new byte[256];
        byte[] pBytes = new byte[64];

        System.arraycopy(username.getBytes(), 0, uBytes, 0, Math.min(username.length(), 256));

        if (username.length() < 256) {

            for (int i = username.length(); i < 256; i++) {

                uBytes[i] = 0;

            }

        }

        System.arraycopy(password.getBytes(), 0, pBytes, 0, Math.min(password.length(), 64));

        if (password.length() < 64) {

            for (int i = password.length(); i < 64; i++) {

                pBytes[i] = 0;
            }

        }
        cipher.encryptText(uBytes, uBytes, DH.longToBytes(resp));
        cipher.encryptText(pBytes, pBytes, DH.longToBytes(resp));
        outputStream.write(uBytes);
        outputStream.write(pBytes);
        checkAuthResult("VNC authentication");

    }

    /**
     * Sends two 32-bit byte lengths, then the raw bytes in the platform default charset; example:
     * "bob" and "pw" send lengths 3 and 2, then 5 bytes.
     */
    void sendPlainAuth(String username, String password) throws Exception {

        byte[] uBytes = username.getBytes();
        byte[] pBytes = password.getBytes();

        writeIntBytes(uBytes.length);
        writeIntBytes(pBytes.length);

        outputStream.write(uBytes);
        outputStream.write(pBytes);

        checkAuthResult("Plain authentication");

    }

    /**
     * Stops the protocol loop.
     */
    @Override
    public void close() {
        // A read already blocked in processProtocol is not interrupted; the loop ends once that
        // read returns and the condition is checked.
        maintainConnection = false;

    }

    /**
     * Reads a 32-bit length and that many bytes, and always ends by throwing an Exception with the
     * text as its message.
     */
    void readFailureReason() throws Exception {

        int nBytes = is.readInt();
        byte[] bufBytes = new byte[nBytes];
        readFully(bufBytes);
        String result = new String(bufBytes);
        throw new Exception(result);

    }

    /**
     * Each entry is 16 bytes: a 32-bit code, a 4-byte vendor signature and an 8-byte name, handed
     * to the container's enable.
     */
    void readCapabilities(CapsContainer caps, int numCaps) throws IOException {

        byte[] bufCode = new byte[4];
        byte[] bufName = new byte[8];
        int code;

        for (int i = 0; i < numCaps; i++) {

            code = is.readInt();
            readFully(bufCode);
            readFully(bufName);
            caps.enable(new CapabilityInfo(code, bufCode, bufName));

        }
    }

    /**
     * Only 3.8 sends a SecurityResult after no authentication, so earlier versions read nothing
     * here.
     */
    void handleNoAuth() throws Exception {

        if (clientMinor >= 8) {

            checkAuthResult("No authentication");

        }

    }

    /**
     * Result 0 is success, 1 is failure (with a reason string from 3.8 on) and 2 is too many
     * tries. Any other value throws, so the method returns normally only on 0.
     */
    void checkAuthResult(String auth) throws Exception {

        int authResult = is.readInt();
        switch (authResult) {

            case 0:
                System.out.println(auth + ": success");
                break;

            case 1:

                if (clientMinor >= 8) {

                    readFailureReason();

                } else {

                    throw new Exception(auth + ": failed");

                }
                break;

            case 2:

                throw new Exception(auth + ": failed, too many tries");

            default:

                throw new Exception(auth + ": unknown result " + authResult);

        }

    }

    void setupTls() throws Exception {

        // Gives TLSTunnel the viewer's socket and this parser; the rest of the handshake must run
        // on this same parser afterwards.
        new TLSTunnel(fetchSocket()).setup(this);

    }

    void exchangeDhKeys() throws Exception {

        // Reads the generator, the prime and a third long kept as keySeed, then sends this side's
        // intermediate key as 8 bytes.
        long dhBase = is.readLong();
        long dhPrime = is.readLong();

        keySeed = is.readLong();
        dhKeyExchange = new DH(dhBase, dhPrime);
        long myKey = dhKeyExchange.createInterKey();
        outputStream.write(DH.longToBytes(myKey));

    }

    /**
     * Main receive loop, run after the handshake. It sends SetEncodings and, for Linux rendering,
     * a first full-screen request. It then reads FramebufferUpdate messages until close,
     * deRegisterListener or a lost socket stops it. Only message type 0 is accepted, and any other
     * type ends the session with an exception. The decoder is created by the first JPEG or H.264
     * rectangle and kept for the session. Every exit path closes it and the streams.
     */
    public void processProtocol() throws Exception {

        final String renderingMessage = "isLinuxRendering " + linuxRendering + " DisplaymMode " + displayMode;
        if (viewerFetcher == null) {
            return;
        }

        String ip = viewerFetcher.getIp();

        BaseDecoder baseDecoder = null;

        try {

            setEncodings();
            if (linuxRendering) {
                if (displayMode != null) {
                    // Mode "2" asks for a non-incremental first update, so the whole screen is
                    // sent; any other mode, or none, asks for an incremental one.
                    if (displayMode.equals("2")) {
                        writeFullUpdateRequestForLinux(false);

                    } else {
                        writeFullUpdateRequestForLinux(true);
                    }
                } else {
                    writeFullUpdateRequestForLinux(true);
                }
            }
            final String ipMessage = "frame updates IP : " + ip;
            while (maintainConnection && viewerFetcher != null && viewerFetcher.isSocketConnected()) {
                // With a JPEG decoder in full mode, the blocking message-type read sits between
                // the decoder's syncScroll and doneWaiting calls.
                if (baseDecoder != null && ((VNCJpegDecoder.class.isInstance(baseDecoder)) && ((VNCJpegDecoder) baseDecoder).isUseFull())) {
                    ((VNCJpegDecoder) baseDecoder).syncScroll();


                    int messageType = readMessageType();

                    ((VNCJpegDecoder) baseDecoder).doneWaiting();

                    // Only FramebufferUpdate messages are expected
                    if (messageType != 0) {

                        throw new Exception(new StringBuilder().append("Unknown RFB message type ").append(messageType).toString());

                    }

                } else {

                    int messageType = readMessageType();

                    if (messageType != 0) {

                        throw new Exception(new StringBuilder().append("Unknown RFB message type ").append(messageType).toString());

                    }

                }

                readUpdateHeader();

                boolean breakFlag = false;
                // i counts from 1 so the redraw flag is set just before the last rectangle of the
                // update is read.
                for (int i = 1; i <= rectCount; i++) {

                    if (i == rectCount) {
                        viewerFetcher.setRedrawViewStatus(true);
                    }

                    readUpdateRectHeader();


                    switch (updateRectEncoding) {

                        // The first Tight rectangle creates a VNCJpegDecoder for the viewer, which
                        // updates its framebuffer size and asks for a full update. Each
                        // rectangle's coordinates then go to handleJPEGData together with this
                        // parser.
                        case 7:

                            // Update performed via JPEG decoder
                            if (viewerFetcher == null) {
                                break;
                            }
                            if (baseDecoder == null) {

                                baseDecoder = new VNCJpegDecoder(viewerFetcher.fetchViewer());
                                ((VNCJpegDecoder) baseDecoder).updateFBSize();
                                ((VNCJpegDecoder) baseDecoder).writeFullUpdateRequest(false);
                            }

                            if (VNCJpegDecoder.class.isInstance(baseDecoder)) {

                                ((VNCJpegDecoder) baseDecoder).setPauseRendering(paused);
                                ((VNCJpegDecoder) baseDecoder).handleJPEGData(this, updateRectX,
                                        updateRectY, updateRectW, updateRectH);
                            }
                            break;

                        // In listening mode a WindowsRotatable display sends one extra byte after
                        // this header, which is read and dropped. The new size is stored and the
                        // rest of the update is skipped.
                        case -223:

                            // New framebuffer size
                            if (isListeningMode()) {
                                switch (displayType) {
                                    case WindowsRotatable:
                                        is.readByte();
                                        break;
                                }

                            }

                            setFramebufferSize(updateRectW, updateRectH);
                            breakFlag = true;
                            break;

                        // LastRect ends the update early, whatever rectCount said.
                        case -224:

                            // LastRect
                            breakFlag = true;
                            break;

                        // A 32-bit length precedes the frame. A negative length, or the -1 left
                        // when reading it fails, ends the session. The frame is read in full
                        // before a decoder is created or used.
                        case 10:

                            // H.264 frame
                            int temp = -1;
                            try {
                                temp = readCompactLenForH264();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (temp < 0) {
                                throw new IOException("Invalid H.264 frame length " + temp);
                            }

                            byte[] imgData;

                            try {
                                imgData = readH264Frame(temp);
                            } catch (IOException e) {
                                e.printStackTrace();
                                throw e;
                            }
                            if (viewerFetcher != null) {

                                if (baseDecoder == null) {
                                    baseDecoder = new H264Decoder(EServerType.VNC);
                                }

                                if (H264Decoder.class.isInstance(baseDecoder)) {


                                    ((H264Decoder) baseDecoder).setPauseRendering(paused);
                                    ((H264Decoder) baseDecoder).handleH264Data(imgData, surface, viewerFetcher.getSize());
                                    // Clears the frame bytes after the decoder has been handed
                                    // them.
                                    Arrays.fill(imgData, (byte) 0);
                                    System.gc();
                                }

                            }
                            Arrays.fill(imgData, (byte) 0);
                            System.gc();
                            break;

                        // Carries no payload in this client, so only the header is consumed.
                        case -232:

                            // Pointer position update
                            break;


                        // Any other encoding ends the session, with the value shown in decimal and
                        // hex; example: -223 appears as 0xffffff21.
                        default:

                            final String unknownEncodingMessage = new StringBuilder().append("Unknown RFB rectangle encoding ").append(updateRectEncoding).append(" (0x").append(Integer.toHexString(updateRectEncoding)).append(")").toString();
                            throw new Exception(unknownEncodingMessage);


                    }

                    if (breakFlag) {
                        break;
                    }


                }

            }
            // Normal exit after the loop ends.
            if (baseDecoder != null) {

                baseDecoder.close();

            }
            closeSocket();

        } catch (Exception e) {

            e.printStackTrace();
            if (baseDecoder != null) {
                baseDecoder.close();
            }
            closeSocket();
            throw e;

        }

        finally {

            if (baseDecoder != null) {

                baseDecoder.close();

            }
            closeSocket();

        }

    }

    /**
     * The type byte was already consumed by readMessageType; this reads the padding byte and the
     * 16-bit rectangle count.
     */
    void readUpdateHeader() throws IOException {

        // padding byte
        is.readByte();
        rectCount = is.readUnsignedShort();
        frameCount++;

    }

    /**
     * Each rectangle header is 12 bytes: four unsigned 16-bit values, then a signed 32-bit
     * encoding.
     */
    void readUpdateRectHeader() throws IOException {

        updateRectX = is.readUnsignedShort();
        updateRectY = is.readUnsignedShort();
        updateRectW = is.readUnsignedShort();
        updateRectH = is.readUnsignedShort();

        updateRectEncoding = is.readInt();

    }

    int readMessageType() throws IOException {

        return is.readUnsignedByte();

    }

    final int readVeNCryptResult() throws IOException {

        return is.readUnsignedByte();

    }

    final int readServerInt() throws IOException {

        return is.readInt();

    }

    /**
     * Tight compact length: each byte gives 7 bits, and a set high bit means another byte follows,
     * while the third byte contributes all 8 bits. Example: 0x90, 0x4E gives 0x10 + (0x4E << 7) =
     * 16 + 9984 = 10000. The maximum is 4194303.
     */
    public int readCompactLen() throws IOException {

        int[] portion = new int[3];
        portion[0] = is.readUnsignedByte();
        int len = (portion[0] & 0x7F);
        if ((portion[0] & 0x80) != 0) {
            portion[1] = is.readUnsignedByte();
            len |= (portion[1] & 0x7F) << 7;
            if ((portion[1] & 0x80) != 0) {
                portion[2] = is.readUnsignedByte();
                len |= (portion[2] & 0xFF) << 14;
            }
        }
        return len;
    }

    /**
     * H.264 lengths are a plain big-endian 32-bit value, which may be negative.
     */
    public int readCompactLenForH264() throws IOException {

        return is.readInt();

    }

    /**
     * Reads in chunks of at most 64 KiB, so the output grows only as data actually arrives.
     * Example: 150000 bytes are read as 65536, 65536 and 18928. A length of 0 returns an empty
     * array.
     */
    private byte[] readH264Frame(int length) throws IOException {
        int chunkSize = Math.min(length, 65536);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            is.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        Arrays.fill(chunk, (byte) 0);
        return out.toByteArray();
    }

    /**
     * These overloads block until the buffer range is filled and throw EOFException if the stream
     * ends first.
     */
    public void readFully(byte buf[]) throws IOException {

        readFully(buf, 0, buf.length);

    }

    public void readFully(byte buf[],
                          int offset,
                          int len) throws IOException {
        is.readFully(buf, offset, len);
    }

    public void readFully(int size, byte buf[]) throws IOException {
        is.readFully(buf, 0, size);
    }

    /**
     * Reads exactly numBytes bytes into a new array; after the first full read bytesRead equals
     * numBytes, so the loop stops.
     */
    public byte[] readFully(int check, int numBytes) throws IOException {


        Boolean loop = true;
        byte[] feedback = new byte[numBytes];
        int bytesRead = 0;
        while (loop) {
            is.readFully(feedback);
            bytesRead = bytesRead + numBytes;


            if (bytesRead == numBytes) {
                loop = Boolean.valueOf(false);
            }

            if (fetchSocket().isClosed()) {
                loop = Boolean.valueOf(false);
            }
        }

        return feedback;

    }

    /**
     * Reads ServerInit: 16-bit width and height, then the 16-byte pixel format, which is read to
     * advance the stream. The name follows as a 32-bit length and bytes. In listening mode the
     * display type comes from an XML display tag inside the name.
     */
    public void readServerInit() throws IOException {

        framebufferWidth = is.readUnsignedShort();
        framebufferHeight = is.readUnsignedShort();
        final String sizeMessage = "Read framebuffer size: " + framebufferWidth + "x" + framebufferHeight;

        // Read the pixel format
        int bitsPerPixel = is.readUnsignedByte();
        int depth = is.readUnsignedByte();
        int bigEndian = is.readUnsignedByte();
        int trueColour = is.readUnsignedByte();
        int redMax = is.readUnsignedShort();
        int greenMax = is.readUnsignedShort();
        int blueMax = is.readUnsignedShort();
        int redShift = is.readUnsignedByte();
        int greenShift = is.readUnsignedByte();
        int blueShift = is.readUnsignedByte();
        // pixel format padding
        readFully(new byte[3]);

        // Read the server name
        byte[] nameBytes = new byte[is.readInt()];
        readFully(nameBytes);
        desktopName = new String(nameBytes);
        if (isListeningMode()) {
            displayType = readDisplayCount();
            final String displayTypeMessage = "Display Type >>" + displayType.name();

            // Each listed size is halved in both dimensions, e.g. 0x800 by 0x500 (2048x1280)
            // becomes 0x400 by 0x280 (1024x640); unlisted sizes stay as sent.
            switch (displayType) {
                case Mac:
                    if (framebufferWidth == 0x800 && framebufferHeight == 0x500) {
                        framebufferWidth = 0x400;
                        framebufferHeight = 0x280;
                    } else if (framebufferWidth == 0x900 && framebufferHeight == 0x5a0) {
                        framebufferWidth = 0x480;
                        framebufferHeight = 0x2d0;
                    } else if (framebufferWidth == 0xa00 && framebufferHeight == 0x640) {
                        framebufferWidth = 0x500;
                        framebufferHeight = 0x320;


                    } else if (framebufferWidth == 0xb40 && framebufferHeight == 0x708) {
                        framebufferWidth = 0x5a0;
                        framebufferHeight = 0x384;
                    } else if (framebufferWidth == 0xd20 && framebufferHeight == 0x834) {
                        framebufferWidth = 0x690;
                        framebufferHeight = 0x41A;
                    } else if (framebufferWidth == 0xf00 && framebufferHeight == 0x870) {
                        framebufferWidth = 0x780;
                        framebufferHeight = 0x438;
                    } else if (framebufferWidth == 0xf00 && framebufferHeight == 0x960) {
                        framebufferWidth = 0x780;
                        framebufferHeight = 0x4B0;

                    }

                    break;
                case WindowsRotatable:
                    // This display type sends one extra byte after the name, read so the stream
                    // stays aligned.
                    int rotateValue = is.readUnsignedByte();
                    break;
            }
        }

        final String adjustedSizeMessage = "Read framebuffer size: " + framebufferWidth + "x" + framebufferHeight;


        // Tight adds three 16-bit counts and 16 bits of padding, followed by the vendor,
        // server-message and encoding lists in that order.
        if (hasCapabilities) {
            int nServerMessageCaps, nEncodingCaps, nVendorCaps;

            nVendorCaps = is.readUnsignedShort();
            nServerMessageCaps = is.readUnsignedShort();
            nEncodingCaps = is.readUnsignedShort();
            is.readUnsignedShort();

            readCapabilities(vendorCaps, nVendorCaps);
            readCapabilities(serverMessageCaps, nServerMessageCaps);
            readCapabilities(encodingCaps, nEncodingCaps);
        }

        // Marks the handshake done, which lets setEncodings send its list.
        inNormalProtocol = true;

    }

    /**
     * Reads a 32-bit length, rejects anything over 65535, then decodes the bytes as UTF-8. A
     * negative length throws NegativeArraySizeException.
     */
    public final String readString() throws Exception {

        String s = null;
        int length = readServerInt();
        if (length > 65535) {

            throw new Exception("Max string length exceeded");

        }
        byte[] strbuf = new byte[length];
        readFully(strbuf, 0, length);
        s = new String();
        try {
            s = new String(strbuf, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;

    }

    /**
     * Deregister listener.
     */
    @Override
    public void deRegisterListener() {
        // The processProtocol loop stops at its next check, and fetchSocket returns null from then
        // on.
        viewerFetcher = null;
    }

    @Override
    public void setIsInNormalProtocol(boolean state) {
        inNormalProtocol = state;
    }

    /**
     * Write a <code>PointerEvent</code>.
     *
     * @param x          The x coordinate
     * @param y          The y coordinate
     * @param mod        The modifier state
     * @param buttonMask The pressed buttons
     */
    @Override
    public void writePointerEvent(int x, int y, int mod, int buttonMask) {

        if (viewOnly) {
            return;
        }

        bufferPos = 0;
        resetPointerState(mod);
        // PointerEvent message
        eventBuf[bufferPos++] = (byte) 5;
        eventBuf[bufferPos++] = (byte) buttonMask;
        eventBuf[bufferPos++] = (byte) ((x >> 8) & 0xff);
        eventBuf[bufferPos++] = (byte) (x & 0xff);
        eventBuf[bufferPos++] = (byte) ((y >> 8) & 0xff);
        eventBuf[bufferPos++] = (byte) (y & 0xff);

        if (buttonMask == 0) {
            resetPointerState(0);
        }

        try {
            outputStream.write(eventBuf, 0, bufferPos);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Put a key event into the event buffer.
     *
     * @param keySym   The key symbol
     * @param modifier The modifier state
     * @param down     Whether the key is pressed
     */
    @Override
    public void writeKeyEvent(int keySym, int modifier, boolean down) {

        if (viewOnly) {
            return;
        }

        // KeyEvent message
        bufferPos = 0;
        eventBuf[bufferPos++] = (byte) 4;
        eventBuf[bufferPos++] = (byte) (down ? 1 : 0);
        eventBuf[bufferPos++] = (byte) 0;
        eventBuf[bufferPos++] = (byte) 0;
        eventBuf[bufferPos++] = (byte) ((keySym >> 24) & 0xff);
        eventBuf[bufferPos++] = (byte) ((keySym >> 16) & 0xff);
        eventBuf[bufferPos++] = (byte) ((keySym >> 8) & 0xff);
        eventBuf[bufferPos++] = (byte) (keySym & 0xff);

        try {
            outputStream.write(eventBuf, 0, bufferPos);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the encoding list in order: preferredEncoding, Tight, compression and quality levels,
     * cursor shapes unless a local cursor is used, then pointer position, LastRect and size
     * change. With the defaults that is 7, 7, -250, -26, -240, -239, -232, -224, -223. The list is
     * sent only if it differs from the one last sent.
     */
    void setEncodings() {

        if (!inNormalProtocol) {

            return;

        }
        final int maxEnc = 20;
        int[] encs = new int[maxEnc];

        int nEncs = 0;
        encs[nEncs++] = preferredEncoding;

        // Tight
        encs[nEncs++] = 7;
        // compression level and JPEG quality pseudo-encodings
        encs[nEncs++] = -256 + compressLevel;
        encs[nEncs++] = -32 + jpegQuality;

        if (!useLocalCursor) {
            // X-style and rich-color cursor shape updates
            encs[nEncs++] = -240;
            encs[nEncs++] = -239;
        }

        // pointer position update
        encs[nEncs++] = -232;

        // LastRect
        encs[nEncs++] = -224;

        // framebuffer size change
        encs[nEncs++] = -223;

        // On the first call nEncodingsSaved is 0 and nEncs is at least 7, so the null
        // encodingsSaved is never indexed.
        boolean encodingChanged = (nEncs != nEncodingsSaved);
        if (!encodingChanged) {
            for (int i = 0; i < nEncs; i++) {

                if (encs[i] != encodingsSaved[i]) {

                    encodingChanged = true;
                    break;

                }

            }

        }

        if (encodingChanged) {
            try {

                writeEncodings(encs, nEncs);

            } catch (Exception e) {
                e.printStackTrace();

            }

            encodingsSaved = encs;
            nEncodingsSaved = nEncs;

        }

    }

    /**
     * SetEncodings: type 2, one padding byte, a 16-bit count, then 4 big-endian bytes per
     * encoding. Negative values go out in two's complement, e.g. -223 as ff ff ff 21.
     */
    synchronized void writeEncodings(int[] encs, int nEncs) throws IOException {
        byte[] buf = new byte[4 + 4 * nEncs];

        // SetEncodings message
        buf[0] = (byte) 2;
        buf[2] = (byte) ((nEncs >> 8) & 0xff);
        buf[3] = (byte) (nEncs & 0xff);

        for (int i = 0; i < nEncs; i++) {

            buf[4 + 4 * i] = (byte) ((encs[i] >> 24) & 0xff);
            buf[5 + 4 * i] = (byte) ((encs[i] >> 16) & 0xff);
            buf[6 + 4 * i] = (byte) ((encs[i] >> 8) & 0xff);
            buf[7 + 4 * i] = (byte) (encs[i] & 0xff);

        }
        outputStream.write(buf);

    }

    /**
     * Write a ClientCutText message.
     *
     * @param text The text
     */
    @Override
    public void writeClientCutText(String text) {

        try {
            // The length is counted in default-charset bytes, not characters, and must match the
            // bytes copied later.
            writeCutTextBytes(text, text.getBytes().length);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * ClientCutText: type 6, three padding bytes, a 32-bit length, then the text bytes; example:
     * "hello" makes a 13-byte message.
     */
    synchronized void writeCutTextBytes(String text, int length) throws IOException {

        if (viewOnly) {
            return;
        }

        byte[] buf = new byte[length + 8];

        // ClientCutText message
        buf[0] = (byte) 6;
        buf[4] = (byte) ((length >> 24) & 0xff);
        buf[5] = (byte) ((length >> 16) & 0xff);
        buf[6] = (byte) ((length >> 8) & 0xff);
        buf[7] = (byte) (length & 0xff);

        System.arraycopy(text.getBytes(), 0, buf, 8, length);

        outputStream.write(buf);

    }

    /**
     * Close the connection streams.
     */
    private synchronized void closeSocket() {

        inNormalProtocol = false;
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (outputStream != null) {
            try {

                outputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        System.gc();
    }

    /**
     * Return the socket of the viewer.
     *
     * @return The socket, or null without a viewer
     */
    private Socket fetchSocket() {
        Socket socket = null;

        if (viewerFetcher != null) {
            socket = viewerFetcher.fetchSocket();
        }
        return socket;
    }

    @Override
    public void pause() {
        // Takes effect at the next rectangle, when the flag is passed to the decoder.
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    /**
     * Get the name of the remote desktop as set by the RFB server.
     *
     * @return the Name as a <code>String</code>
     */
    @Override
    public String desktopName() {
        return desktopName;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    /**
     * @return the framebuffer width
     */
    @Override
    public int framebufferWidth() {
        return framebufferWidth;
    }

    /**
     * @return the framebuffer height
     */
    @Override
    public int framebufferHeight() {
        return framebufferHeight;
    }


    @Override
    public String getEncoding() {
        // Codes without a case here give an empty string.
        switch (preferredEncoding) {
            case 7:
                return "TIGHT";
            case 6:
                return "ZLIB";
            case 16:
                return "ZRLE";
            case 4:
                return "CoRRE";
            case 2:
                return "RRE";
            case 5:
                return "HEXTILE";
        }
        return "";
    }


    @Override
    public Size getRemoteSize() {
        // Builds a new Size on each call, so it reflects any halving or size-change update applied
        // so far.
        return new Size(framebufferWidth, framebufferHeight);
    }


    @Override
    public void requestUpdate(boolean incremental) {
        // Asks for the whole framebuffer as currently known, starting at the origin.
        writeFramebufferUpdateRequest(0, 0, framebufferWidth, framebufferHeight, incremental);
    }

    @Override
    public void requestResolution(int width, int height) {

    }

    /**
     * Parses the desktop name as UTF-8 XML for a "display" tag. A missing or empty value gives
     * NONE, and a non-numeric one throws NumberFormatException.
     */
    private EClientDisplayType readDisplayCount() throws UnsupportedEncodingException {
        ByteArrayInputStream in = new ByteArrayInputStream(desktopName.getBytes("UTF8"));
        String value = XMLParser.parseTagData(in, "display");
        return value != null && !"".equals(value) ? EClientDisplayType.parseCount(Integer.parseInt(value)) : EClientDisplayType.NONE;
    }

    /**
     * Each constant's value is the number expected in the display tag; NONE's -999 marks no match.
     */
    enum EClientDisplayType {
        NONE(-999),
        Mac(2),
        WindowsRotatable(3),
        WindowsNormal(1);
        int value;

        private EClientDisplayType(int value) {
            this.value = value;
        }

        /**
         * Linear search over all constants; a count matching none of them returns NONE.
         */
        public static EClientDisplayType parseCount(int count) {
            for (EClientDisplayType type : EClientDisplayType.values()) {
                if (type.getValue() == count) {
                    return type;
                }
            }
            return NONE;
        }

        public int getValue() {
            return value;
        }
    }


}
