/*
 * Keeps a TLS socket session with a gateway on port 9985 and turns the gateway's replies into
 * state on the shared MainClass object and into status strings sent through
 * mainClass.notifyObserver. connectSSLClient opens the socket, and sslClientStatusListner takes it
 * on through session validation to the read and write streams. It then sets bConnected and starts
 * threadReadFromServer, which reads chunks, joins their lines and hands the text to getData.
 * getData sorts each reply by substring tests into a Register login reply, a media status,
 * progress, volume or a moderator PIN result. Outgoing commands (register XML, moderator PIN,
 * writeData payloads) are each written on a new thread, so callers must connect and wait for
 * validation first; closeConnection clears every stream and the client.
 */
package com.Connection.collaboration;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.Welnonex.collaboration.CLoginActivity;
import com.Welnonex.collaboration.CMultiMediaFragment2;
import com.Welnonex.collaboration.CSelectedVideoFragment;
import com.Welnonex.collaboration.CYouTubeFragmentView;
import com.Welnonex.collaboration.R;
import com.CalraDor.collab8.AppVariables;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.LoginListener;
import com.CalraDor.collab8.Pojo.MediaDocumentInformation;
import com.CalraDor.collab8.Utils.CollabUtility;
import com.qrcodereader.AESEncryption;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import src.com.VncGateway.sslconnection.SSLSocketClient;

/**
 * Feature flags parsed from the P4 field of a Register reply live in the int fields below; they
 * stay 0 until a reply from a newer server with enough P4 fields has been parsed.
 */
public class LoginConnection {

    AESEncryption aesEncryption = new AESEncryption();
    private static final String Tag = "LoginConnection";

    /**
     * Status strings passed to mainClass.notifyObserver to report whether the user name, room
     * code, password or location counts as valid; MISSINGDATA also ends most login outcomes,
     * including failures of connectSSLClient and the listener.
     */
    private static final String ValidData = "ValidData";
    private static final String NonValidData = "NonValidData";
    private static final String ValidRoom = "ValidRoom";
    private static final String NonValidRoom = "NonValidRoom";
    private static final String ValidPass = "ValidPass";
    private static final String NonValidPass = "NonValidPass";
    private static final String ValidLoc = "ValidLoc";
    private static final String NonValidLoc = "NonValidLoc";
    private static final String MISSINGDATA = "MISSINGDATA";
    /**
     * Sent as P2 in every register command and compared numerically with srvrServerAppVersion; it
     * must stay a plain integer string, or every Integer.parseInt comparison throws.
     */
    public static String appServerAppVersion = "16";
    /**
     * Overwritten from the Pwd field of each Register reply; while it is "0" the check 0 > 16
     * fails, so volume replies take the older rcvProgVal path.
     */
    public static String srvrServerAppVersion = "0";
    /**
     * Marks an empty P3 field in the login decision tree, so it must never equal a real P3 code;
     * progress values equal to it are also ignored.
     */
    private static final int BLANK = -999;
    /**
     * Login outcome strings: SUCCESS means the user type was set and the local room code cleared,
     * while the ROOMCODE and NOROOMCODE variants report a mode switch or a re-prompt for the
     * matching form.
     */
    private static final String NONPRESENTATION_SUCCESS = "NONPRESENTATION-SUCCESS";
    private static final String PRESENTATION_SUCCESS = "PRESENTATION-SUCCESS";
    private static final String NONPRESENTATION_NOROOMCODE = "NONPRESENTATION-NOROOMCODE";
    private static final String NONPRESENTATION_ROOMCODE = "NONPRESENTATION-ROOMCODE";
    private static final String PRESENTATION_NOROOMCODE = "PRESENTATION-NOROOMCODE";
    private static final String PRESENTATION_ROOMCODE = "PRESENTATION-ROOMCODE";
    /**
     * Per-gateway feature flags filled by getData through their setters and read back through the
     * public getters.
     */
    private int moderatorStatus;
    private int valDualDisplayStatus;
    private int viaAdminStatus;
    private int annotationStatus;
    private int presentationStatus;
    private int HdmiToVMDStatus;

    MainClass mainClass;
    Context context;
    /**
     * True only between a successful validation, which has both streams set, and disconnect or
     * closeConnection; the reader loop and getData dispatch both test it.
     */
    private boolean bConnected = false;

    /**
     * Null until validation succeeds and again after closeConnection; writeSocket and
     * writeSocketForRegister write through it with no null check of their own.
     */
    DataOutputStream outputStream;

    /**
     * Created in the constructor or lazily by connectSSLClient, and set to null by
     * closeConnection; most public methods treat null as not connected.
     */
    private SSLSocketClient sslSocketClient;
    private int port = 9985;
    /**
     * Only one listener is kept; sslClientStatusListner calls it after validation, and only while
     * the current context is a CLoginActivity.
     */
    LoginListener loginListener;
    /**
     * Reader for incoming text, taken from the IOBuffers returned by startReadWrite;
     * threadReadFromServer stops looping once it is null.
     */
    private BufferedReader input;
    /**
     * Holds what follows the first seven characters of the last media status reply.
     */
    public String multimediaResponse;

    /**
     * The context is used only to look up string resources for toasts; MainClass.getMainObj
     * supplies the shared state object used by every method.
     */
    public LoginConnection(Context context) {
        this.context = context;
        mainClass = MainClass.getMainObj();
        // The field has no initializer, so this check always passes here and each instance starts
        // with its own client.
        if (sslSocketClient == null) {
            sslSocketClient = new SSLSocketClient();
        }
    }

    /**
     * Handles one batch of text from threadReadFromServer. The reply kind is chosen by substring
     * tests in the order written, against marker strings from AESEncryption.decrypt1 and literals
     * such as "-3", "-1" and "-5". The first test that matches wins, so a reply containing several
     * markers is handled only by the earliest branch. Results go to fields of mainClass and to
     * notifyObserver calls. Any exception thrown outside the inner catches returns to
     * threadReadFromServer, which logs it and keeps reading.
     */
    private void getData(String str) {
        String corMsg;

        Log.d(Tag, "getData >>" + str);
        // Register reply: an XML document whose root carries UN, Pwd, Rcode, P1, P2, P3 and P4,
        // and P5 on newer gateways.
        if (str.contains(AESEncryption.decrypt1(""))) {

            try {

                // Each parsing step only prints its exception, so a malformed reply leaves doc
                // null and getDocumentElement throws; the outer catch then drops the reply with no
                // notification.
                InputStream is = null;
                try {
                    is = new ByteArrayInputStream(str.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                Document doc = null;
                DocumentBuilder db = null;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // Reject DOCTYPE declarations so a reply cannot pull in external entities
                try {
                    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
                try {
                    db = dbf.newDocumentBuilder();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
                try {
                    // The stream is closed only after a successful parse; on a SAXException it is
                    // left to the garbage collector.
                    doc = db.parse(is);
                    is.close();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Everything below reads from this root element, so a reply whose expected tags
                // sit elsewhere in the tree is still found by getElementsByTagName, which searches
                // all descendants.
                Element element = doc.getDocumentElement();
                Log.d(Tag, "Register Command Reply " + element.getTextContent());

                // getP4 starts as an empty string so that the later empty check works even if the
                // element block is skipped.
                String getP2 = null, getP3 = null, getP4 = "", UN = null, Pwd = null, Rcode = null;
                String operatingSystemName = "0";
                if (element.getNodeType() == Node.ELEMENT_NODE) {

                    Element line = element;

                    // item(0) returns null for a missing tag, so a reply lacking any of UN, Pwd,
                    // Rcode, P1, P3, P2 or P4 throws here and is dropped by the outer catch.
                    UN = line.getElementsByTagName("UN").item(0).getTextContent();

                    Pwd = line.getElementsByTagName("Pwd").item(0).getTextContent();

                    Rcode = line.getElementsByTagName("Rcode").item(0).getTextContent();
                    Log.d(Tag, "getData >>" + Rcode);

                    // The P1 value is not kept, but the line still requires the tag to exist.
                    line.getElementsByTagName("P1").item(0).getTextContent();

                    getP3 = line.getElementsByTagName("P3").item(0).getTextContent();

                    getP2 = line.getElementsByTagName("P2").item(0).getTextContent();

                    getP4 = line.getElementsByTagName("P4").item(0).getTextContent();
                    // Doubled separators are collapsed once before splitting, so "1~~0" becomes
                    // "1~0" and splits into "1" and "0"; a triple "~~~" becomes "~~" and still
                    // yields an empty field.
                    if (getP4.contains("~~")) {
                        getP4 = getP4.replace("~~", "~");
                    }

                    // Pwd is split on "-": field 0 is the device address, field 1 the server
                    // version, field 3 the operating system code and field 4 the product model.
                    // For example "A-22-x-1-M" gives version 22, OS code 1 and model M; field 2 is
                    // not read.
                    String[] versionArray = Pwd.split("-");
                    mainClass.deviceIPForViewMainDisplay = versionArray[0];
                    Log.d(Tag, "Value of deviceIPForViewMainDisplay is  <<<<>>>>>>>>>. " + mainClass.deviceIPForViewMainDisplay);

                    // With fewer than four fields the server version is set equal to the app's
                    // own, so every "server newer" test below fails and the version-incompatible
                    // toast is shown.
                    if (versionArray.length > 3) {
                        srvrServerAppVersion = versionArray[1];
                        operatingSystemName = versionArray[3];

                        if (versionArray.length > 4) {
                            mainClass.strProductModelNum = versionArray[4];
                        }

                    } else {
                        srvrServerAppVersion = appServerAppVersion;
                        operatingSystemName = "0";
                    }

                    // P5 is read only from newer servers and only when the raw text contains
                    // "<P5>", because item(0) would otherwise be null.
                    if (Integer.parseInt(srvrServerAppVersion) > Integer.parseInt(appServerAppVersion)) {
                        if (str.contains("<P5>")) {
                            String getP5 = line.getElementsByTagName("P5").item(0).getTextContent();
                            mainClass.strP5Val = getP5;
                            Log.d(Tag, "" + mainClass.strP5Val);
                        }
                    }
                }

                Log.d(Tag, "" + Pwd);
                Log.d(Tag, " Value of supportedOperatingSystem is <<<<>>>>>>>>>. " + operatingSystemName);

                // A non-numeric OS code throws here and is swallowed by the outer catch.
                int supportedOperatingSystem = Integer.parseInt(operatingSystemName);

                // Codes 1 and 3 both map to Linux; any code other than 0, 1, 3 or 4 leaves
                // gatewayOperatingSystem as it was.
                if (supportedOperatingSystem == 0) {
                    mainClass.gatewayOperatingSystem = MainClass.OSType.Windows;
                } else if (supportedOperatingSystem == 1) {
                    mainClass.gatewayOperatingSystem = MainClass.OSType.Linux;
                } else if (supportedOperatingSystem == 3) {
                    mainClass.gatewayOperatingSystem = MainClass.OSType.Linux;
                } else if (supportedOperatingSystem == 4) {
                    mainClass.gatewayOperatingSystem = MainClass.OSType.Fedora;
                }

                int p3Tag;
                int modTag;
                // These values are stored before the version check, so even an incompatible reply
                // overwrites p3FinalStatus and roomCode.
                mainClass.p3FinalStatus = getP3;
                mainClass.roomCode = Rcode;
                // A non-numeric P2 throws after p3FinalStatus and roomCode have already been
                // stored.
                mainClass.p2Status = Integer.parseInt(getP2);

                // All login handling requires a server version strictly greater than
                // appServerAppVersion; equal or older versions go to the toast at the end.
                if (Integer.parseInt(srvrServerAppVersion) > Integer.parseInt(appServerAppVersion)) {
                    Log.d(Tag, "getData:- p3FinalStatus " + mainClass.p3FinalStatus);
                    Log.d(Tag, "getData:- Room Code " + Rcode);
                    String[] AllTagsFromServer;
                    String annotationTagVal;
                    String presentationTagVal;
                    String viaAdminTagVal;
                    String p4tagValueForDualDisplay;

                    // An empty P4 gives zero fields, so none of the flag blocks below run and
                    // every flag keeps its previous value.
                    if (!"".equals(getP4)) {
                        corMsg = getP4;
                        AllTagsFromServer = corMsg.split("~");
                    } else {
                        AllTagsFromServer = new String[0];
                    }

                    // Needs at least 12 fields: index 7 is annotation, 8 presentation, 9 hide
                    // admin and 11 dual display, while index 10 is not read. Each value is parsed
                    // as an int, so a non-numeric field aborts the rest of the reply.
                    if (AllTagsFromServer.length > 11) {
                        annotationTagVal = AllTagsFromServer[7];
                        presentationTagVal = AllTagsFromServer[8];
                        viaAdminTagVal = AllTagsFromServer[9];
                        p4tagValueForDualDisplay = AllTagsFromServer[11];
                        Log.d(Tag, "P4tagValueForDualDisplay= " + p4tagValueForDualDisplay);
                        presentationStatus = Integer.parseInt(presentationTagVal);
                        annotationStatus = Integer.parseInt(annotationTagVal);
                        viaAdminStatus = Integer.parseInt(viaAdminTagVal);
                        valDualDisplayStatus = Integer.parseInt(p4tagValueForDualDisplay);
                        setHideAdminStatus(viaAdminStatus);
                        setAnnotationStatus(annotationStatus);
                        setPresentationStatus(presentationStatus);
                        setDualDisplayStatus(valDualDisplayStatus);
                    }

                    // The moderator flag at index 12 needs at least 13 fields.
                    if (AllTagsFromServer.length > 12) {
                        modTag = Integer.parseInt(AllTagsFromServer[12]);
                        moderatorStatus = modTag;
                        setModeratorStatus(moderatorStatus);
                    }

                    // The HDMI-to-VMD flag at index 6 needs at least 7 fields, so a 7 to 11 field
                    // list sets only this flag and the DND and chat flags.
                    if (AllTagsFromServer.length > 6) {
                        String hdmiToVmdTagVal = AllTagsFromServer[6];
                        HdmiToVMDStatus = Integer.parseInt(hdmiToVmdTagVal);
                        setHdmiToVMDStatus(HdmiToVMDStatus);
                    }

                    // Field 0 drives DND (0 off, 1 or 2 on, other values leave it unchanged) and
                    // field 1 drives chat (0 off, 1 on).
                    if (AllTagsFromServer.length >= 2) {
                        int dndFlag = Integer.parseInt(AllTagsFromServer[0]);
                        if (dndFlag == 0) {
                            mainClass.isDNDFeatureEnabled = false;
                        } else if (dndFlag == 1) {
                            mainClass.isDNDFeatureEnabled = true;
                        } else if (dndFlag == 2) {
                            mainClass.isDNDFeatureEnabled = true;
                        }

                        int chatEnabledFeatureFlag = Integer.parseInt(AllTagsFromServer[1]);
                        if (chatEnabledFeatureFlag == 0) {
                            mainClass.isChatEnabledFeatureAvailable = false;
                        } else if (chatEnabledFeatureFlag == 1) {
                            mainClass.isChatEnabledFeatureAvailable = true;
                        }

                        // Field 2, the moderator button, is read only for server versions above
                        // 20, and fields 3 and 4 only above 21; this block checks only that at
                        // least two fields exist.
                        if (Integer.parseInt(srvrServerAppVersion) > 20) {
                            int moderatorFlag = Integer.parseInt(AllTagsFromServer[2]);
                            if (moderatorFlag == 0) {
                                mainClass.isModeratorButtonAvailable = false;
                            } else if (moderatorFlag == 1) {
                                mainClass.isModeratorButtonAvailable = true;
                            }
                        }

                        // Field 3 equal to "1" selects connection type "1" with XMPP port 5222,
                        // and anything else selects "2" with port 5224. XMPP_PORT is a static
                        // field, so this affects every later XMPP login in the process.
                        if (Integer.parseInt(srvrServerAppVersion) > 21) {
                            if (AllTagsFromServer[3].equals("1")) {
                                mainClass.appVariable.strChkConnectionType = "1";
                                XMPPLoginConfig.XMPP_PORT = 5222;
                            } else {
                                mainClass.appVariable.strChkConnectionType = "2";
                                XMPPLoginConfig.XMPP_PORT = 5224;
                            }
                            mainClass.appVariable.strIpForDualNetwork = AllTagsFromServer[4];
                        }

                        Log.d(Tag, "isDNDFeatureEnabled " + mainClass.isDNDFeatureEnabled + " isChatEnabledFeatureAvailable " + mainClass.isChatEnabledFeatureAvailable);
                    }

                    // The login tree splits first on UN "-2", then on an empty room code, then on
                    // a room code login, and last on the NFC or auto-login case. Inside each part
                    // the branch depends on the current mainClass.loginType and the numeric P3
                    // code.
                    if (UN.trim().equals("-2")) {

                        // Blank P3 becomes BLANK so the int comparisons below can treat it as its
                        // own case; a non-numeric P3 throws and drops the reply.
                        if (mainClass.p3FinalStatus.trim().isEmpty()) {
                            p3Tag = BLANK;
                        } else {
                            p3Tag = Integer.parseInt(mainClass.p3FinalStatus);
                        }
                        // loginType is read once, so the branches compare the value in force when
                        // the reply arrived even though some branches change mainClass.loginType.
                        int loginType = mainClass.loginType;

                        // Login type 0 with no P3 code: the non-presentation login without a room
                        // code.
                        if (loginType == 0 && p3Tag == BLANK) {

                            // With the user name field hidden there is nothing for the user to
                            // fix, so the data is reported valid.
                            if (!mainClass.isUserNameVisible) {
                                mainClass.notifyObserver(MISSINGDATA);
                                mainClass.notifyObserver(ValidData);
                                return;
                            }
                            // UN is "-2" throughout this branch, so a filled nick name leads to
                            // the duplicate nick name toast.
                            if (!mainClass.appVariable.user_Nick_Name.equals("")) {

                                if (UN.trim().equals("0")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(ValidData);
                                    return;
                                }

                                Log.d(Tag, "NONPRESENTATION_SUCCESS Duplicate " + UN);
                                mainClass.notifyObserver(ValidData);

                                if (!UN.trim().equals("-2")) {
                                    return;
                                }
                                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_NICK_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_NICK_NAME));
                                mainClass.notifyObserver(MISSINGDATA);
                            } else {

                                if (!mainClass.appVariable.user_Nick_Name.equals("")) {
                                    return;
                                }
                                if (UN.trim().equals("0")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                } else {
                                    // An empty nick name prompts the user to enter one; both paths
                                    // then fall through to NonValidData.
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
                                    mainClass.notifyObserver(MISSINGDATA);
                                }
                            }
                            mainClass.notifyObserver(NonValidData);
                            return;

                        } else if (loginType != 2 && p3Tag == 0) {

                            // P3 code 0 while not in presentation mode switches loginType to 2 and
                            // reports the switch to observers.
                            mainClass.loginType = 2;
                            mainClass.notifyObserver(PRESENTATION_NOROOMCODE);
                            return;

                        } else if ((loginType != 2) && (p3Tag == 4 || p3Tag == 9)) {

                            // Codes 4 and 9 switch the same way and also set nick_Room_Code.
                            mainClass.nick_Room_Code = true;
                            mainClass.loginType = 2;
                            mainClass.notifyObserver(PRESENTATION_NOROOMCODE);
                            return;

                        } else if (loginType == 2 && p3Tag == 0) {

                            // Presentation login with P3 0: when the user name or password field
                            // is hidden, both are reported valid.
                            if (!mainClass.isUserNameVisible || !mainClass.isPasswordVisible) {
                                mainClass.notifyObserver(PRESENTATION_NOROOMCODE);
                                mainClass.notifyObserver(ValidData);
                                mainClass.notifyObserver(ValidPass);
                                return;
                            }
                            if (!UN.trim().equals("0")) {

                                // The nick name and password are checked in turn: both empty
                                // reports both invalid, a nick with no password returns early
                                // without UIVISIBLE, and one empty field with the other filled
                                // returns silently.
                                if (mainClass.appVariable.user_Nick_Name.equals("")
                                        && mainClass.appVariable.password.equals("")) {
                                    mainClass.notifyObserver(NonValidData);
                                    mainClass.notifyObserver(NonValidPass);
                                    mainClass.notifyObserver(MISSINGDATA);
                                } else if (!mainClass.appVariable.user_Nick_Name.equals("")
                                        && mainClass.appVariable.password.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidPass);
                                    mainClass.notifyObserver(ValidData);
                                    return;
                                } else if (mainClass.appVariable.user_Nick_Name.equals("")
                                        || mainClass.appVariable.password.equals("")) {
                                    return;
                                } else {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidPass);
                                    mainClass.notifyObserver(NonValidData);
                                }

                                mainClass.notifyObserver("UIVISIBLE");
                                return;
                            }

                        } else if (loginType != 0 && p3Tag == BLANK) {
                            // A blank P3 while not in mode 0 switches back to the non-presentation
                            // mode.
                            mainClass.loginType = 0;
                            mainClass.notifyObserver(NONPRESENTATION_NOROOMCODE);
                            return;
                        } else if (loginType == 2 && p3Tag == 1) {
                            // P3 code 1 in presentation mode only shows the name-in-use toast and
                            // then reaches the MISSINGDATA notification after the tree.
                            CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_USER_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_USER_NAME));
                        } else if (loginType == 2 && (p3Tag == 4 || p3Tag == 9)) {
                            // Presentation codes 4 or 9 under UN "-2": this path reaches the
                            // name-in-use toast.
                            if (!UN.trim().equals("0")) {

                                Log.d(Tag, "PRESENTATION_SUCCESS duplicate" + UN);

                                if (!UN.trim().equals("-2")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(ValidData);
                                    mainClass.appVariable.roomCode = "";
                                    return;
                                }
                                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_USER_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_USER_NAME));
                                mainClass.notifyObserver(MISSINGDATA);
                                mainClass.notifyObserver(NonValidData);
                                return;
                            }
                        } else {
                            // Any other loginType and P3 combination returns without a MISSINGDATA
                            // notification.
                            return;
                        }

                    } else if (Rcode.equals("")) {

                        // Empty room code: isRoomcoded 0 marks the login as one without a room.
                        mainClass.isRoomcoded = 0;
                        Log.d(Tag, "getData:- main.nickroomCode " + mainClass.nick_Room_Code);

                        if (mainClass.p3FinalStatus.trim().isEmpty()) {
                            p3Tag = BLANK;
                        } else {
                            p3Tag = Integer.parseInt(mainClass.p3FinalStatus);
                        }
                        int loginType = mainClass.loginType;

                        // Non-presentation login without a room code: a hidden user name field
                        // skips validation, an empty nick is reported invalid, and a UN other than
                        // "0" or "-2" is a success.
                        if (loginType == 0 && p3Tag == BLANK) {
                            if (!mainClass.isUserNameVisible) {
                                mainClass.notifyObserver(NONPRESENTATION_NOROOMCODE);
                                return;
                            }
                            if (mainClass.appVariable.user_Nick_Name.equals("")) {
                                mainClass.notifyObserver(NonValidData);
                                if (!UN.trim().equals("0")) {
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
                                }
                            } else {
                                mainClass.notifyObserver(ValidData);
                                if (!UN.trim().equals("0")) {
                                    Log.d(Tag, "NONPRESENTATION_SUCCESS" + UN);
                                    // On success the user type is NONPRESENTATION and the local
                                    // room code is cleared; UN "-2" instead means the nick name is
                                    // already taken.
                                    if (!UN.trim().equals("-2")) {
                                        mainClass.appVariable.userType = AppVariables.UserType.NONPRESENTATION;
                                        mainClass.notifyObserver(NONPRESENTATION_SUCCESS);
                                        mainClass.appVariable.roomCode = "";
                                        return;
                                    }
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_NICK_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_NICK_NAME));
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidData);
                                    return;
                                }
                            }
                        } else if (loginType != 2 && p3Tag == 0) {
                            // Same mode switch to presentation as in the UN "-2" part.
                            mainClass.loginType = 2;
                            mainClass.notifyObserver(PRESENTATION_NOROOMCODE);
                            return;
                        } else if (loginType != 2 && (p3Tag == 4 || p3Tag == 9)) {
                            mainClass.nick_Room_Code = true;
                            mainClass.loginType = 2;
                            mainClass.notifyObserver(PRESENTATION_NOROOMCODE);
                            return;
                        } else if (loginType == 2 && p3Tag == 0) {
                            // Presentation login with P3 0 and hidden fields only reports
                            // PRESENTATION_NOROOMCODE, unlike the UN "-2" case, which also reports
                            // the fields valid.
                            if (!mainClass.isUserNameVisible || !mainClass.isPasswordVisible) {
                                mainClass.notifyObserver(PRESENTATION_NOROOMCODE);
                                return;
                            }

                            if (!UN.trim().equals("0")) {
                                // Checks the nick name and password in the same way as in the UN
                                // "-2" part, with only the order of the notifications changed.
                                if (mainClass.appVariable.user_Nick_Name.equals("")
                                        && mainClass.appVariable.password.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidData);
                                    mainClass.notifyObserver(NonValidPass);
                                } else if (!mainClass.appVariable.user_Nick_Name.equals("")
                                        && mainClass.appVariable.password.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidPass);
                                    mainClass.notifyObserver(ValidData);
                                    return;
                                } else if (mainClass.appVariable.user_Nick_Name.equals("")
                                        || mainClass.appVariable.password.equals("")) {
                                    return;
                                } else {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidPass);
                                    mainClass.notifyObserver(NonValidData);
                                }
                                mainClass.notifyObserver("UIVISIBLE");
                                return;
                            }

                        } else if (loginType != 0 && p3Tag == BLANK) {
                            // A blank P3 outside mode 0 switches back to mode 0.
                            mainClass.loginType = 0;
                            mainClass.notifyObserver(NONPRESENTATION_NOROOMCODE);
                            return;
                        } else if (loginType == 2 && (p3Tag == 4 || p3Tag == 9)) {
                            // Successful presentation login: code 4 makes the user
                            // PRESENTATION_ADMIN and 9 makes them PRESENTATION_USER, then the room
                            // code is cleared and PRESENTATION_SUCCESS is sent.
                            if (!UN.trim().equals("0")) {
                                Log.d(Tag, "PRESENTATION_SUCCESS" + UN);

                                if (!UN.trim().equals("-2")) {
                                    mainClass.notifyObserver(ValidData);

                                    if (p3Tag == 4) {
                                        mainClass.appVariable.userType = AppVariables.UserType.PRESENTATION_ADMIN;
                                    } else if (p3Tag == 9) {
                                        mainClass.appVariable.userType = AppVariables.UserType.PRESENTATION_USER;
                                    }
                                    mainClass.appVariable.roomCode = "";
                                    mainClass.notifyObserver(PRESENTATION_SUCCESS);
                                    return;
                                }
                                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_USER_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_USER_NAME));
                                mainClass.notifyObserver(MISSINGDATA);
                                mainClass.notifyObserver(NonValidData);
                                return;
                            }
                        } else if (loginType == 0 && p3Tag == 3) {
                            // P3 code 3 in mode 0 (logged as easy login): success sets the user
                            // type to PRESENTATION_USER but sends NONPRESENTATION_SUCCESS.
                            if (!mainClass.isUserNameVisible) {
                                mainClass.notifyObserver(NONPRESENTATION_NOROOMCODE);
                                mainClass.notifyObserver(ValidLoc);
                                return;
                            }
                            if (!mainClass.appVariable.user_Nick_Name.equals("")) {
                                mainClass.notifyObserver(ValidData);
                                if (!UN.trim().equals("0")) {
                                    Log.d(Tag, "EASYLOGIN_SUCCESS" + UN);
                                    if (!UN.trim().equals("-2")) {
                                        mainClass.appVariable.userType = AppVariables.UserType.PRESENTATION_USER;
                                        mainClass.notifyObserver(NONPRESENTATION_SUCCESS);
                                        mainClass.appVariable.roomCode = "";
                                        return;
                                    }
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_NICK_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_NICK_NAME));
                                }
                            } else {
                                mainClass.notifyObserver(NonValidData);
                                if (!UN.trim().equals("0")) {
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
                                }
                            }
                        } else if (loginType != 0 && p3Tag == 3) {
                            // Code 3 outside mode 0 switches to mode 0 and reports the
                            // no-room-code form.
                            mainClass.loginType = 0;
                            mainClass.notifyObserver(NONPRESENTATION_NOROOMCODE);
                            return;
                        } else {
                            return;
                        }
                    } else if ((!mainClass.nfcLoginTagEnable || Rcode.equals(""))
                            && (!mainClass.autoLoginFromExtractedIp || !UN.equals("1") || Rcode.equals(""))) {
                        // The room code is non-empty on arrival here, so the branch runs when NFC
                        // tag login is off and the login is not an auto login with UN "1"; the
                        // other room code cases go to the last branch.
                        if (Rcode.equals("") || mainClass.nfcLoginTagEnable) {
                            return;
                        }
                        // isRoomcoded 1 marks a login that carries a room code.
                        mainClass.isRoomcoded = 1;
                        Log.d(Tag, "getData:- main.nickroomCode " + mainClass.nick_Room_Code);
                        if (mainClass.p3FinalStatus.trim().isEmpty()) {
                            p3Tag = BLANK;
                        } else {
                            p3Tag = Integer.parseInt(mainClass.p3FinalStatus);
                        }
                        int loginType = mainClass.loginType;

                        // Non-presentation login with a room code: the local roomCode must equal
                        // the server's Rcode before the nick name is checked.
                        if (loginType == 0 && p3Tag == BLANK) {

                            // A server room code of "1" forces the local code to "1", so the
                            // comparison below matches whatever the user typed; for example a
                            // local "7" with Rcode "1" becomes "1" and gives ValidRoom.
                            if (Rcode.equals("1")) {
                                mainClass.appVariable.roomCode = "1";
                            }

                            // On a match with a filled nick name, a UN other than "0" or "-2"
                            // succeeds, and ValidData is sent both before and after
                            // NONPRESENTATION_SUCCESS.
                            if (mainClass.appVariable.roomCode.equals(Rcode)) {
                                mainClass.notifyObserver(ValidRoom);
                                if (!mainClass.appVariable.user_Nick_Name.equals("")) {
                                    mainClass.notifyObserver(ValidData);

                                    if (!UN.trim().equals("0")) {
                                        Log.d(Tag, "NONPRESENTATION_SUCCESS" + UN);
                                        if (!UN.trim().equals("-2")) {
                                            mainClass.appVariable.userType = AppVariables.UserType.NONPRESENTATION;
                                            mainClass.notifyObserver(NONPRESENTATION_SUCCESS);
                                            mainClass.appVariable.roomCode = "";
                                            mainClass.notifyObserver(ValidData);
                                            return;
                                        }
                                        CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_NICK_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_NICK_NAME));
                                        mainClass.notifyObserver(MISSINGDATA);
                                        mainClass.notifyObserver(NonValidData);
                                        return;
                                    }
                                } else {
                                    // A matching room with an empty nick name is still reported as
                                    // NonValidRoom and the form is made visible again.
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver("UIVISIBLE");

                                    if (!mainClass.isUserNameVisible || !mainClass.isRoomCodeVisible) {
                                        mainClass.notifyObserver(NONPRESENTATION_ROOMCODE);
                                        return;
                                    }
                                    if (!UN.trim().equals("0")) {
                                        CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
                                        mainClass.notifyObserver(MISSINGDATA);
                                        mainClass.notifyObserver(NonValidData);
                                        return;
                                    }
                                }
                            } else {
                                // Room code mismatch: hidden user name or room fields end the
                                // check with ValidRoom; otherwise the nick name and the local room
                                // code decide which fields are flagged.
                                mainClass.notifyObserver(NonValidRoom);
                                mainClass.notifyObserver("UIVISIBLE");

                                if (!mainClass.isUserNameVisible || !mainClass.isRoomCodeVisible) {
                                    mainClass.notifyObserver(NONPRESENTATION_ROOMCODE);
                                    mainClass.notifyObserver(ValidRoom);
                                    return;
                                }
                                if (!UN.trim().equals("0")) {
                                    if (mainClass.appVariable.user_Nick_Name.equals("")) {
                                        CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
                                        mainClass.notifyObserver(NonValidData);
                                    } else {
                                        mainClass.notifyObserver(ValidData);

                                        // An empty local room code adds MISSINGDATA before the
                                        // room is flagged invalid.
                                        if (mainClass.appVariable.roomCode.equals("")) {
                                            mainClass.notifyObserver(MISSINGDATA);
                                            mainClass.notifyObserver(NonValidRoom);
                                            mainClass.notifyObserver("UIVISIBLE");
                                            return;
                                        }
                                        mainClass.notifyObserver(NonValidRoom);
                                        mainClass.notifyObserver("UIVISIBLE");
                                    }
                                }
                            }
                        } else if (loginType != 2 && p3Tag == 0) {
                            // P3 0 outside presentation mode switches to mode 2 with the room code
                            // form.
                            mainClass.loginType = 2;
                            mainClass.notifyObserver(PRESENTATION_ROOMCODE);
                            return;
                        } else if (loginType != 2 && (p3Tag == 4 || p3Tag == 9)) {
                            // Codes 4 and 9 switch to mode 2 and also set nick_Room_Code.
                            mainClass.nick_Room_Code = true;
                            mainClass.loginType = 2;
                            mainClass.notifyObserver(PRESENTATION_ROOMCODE);
                            return;
                        } else if (loginType == 2 && p3Tag == 0) {

                            // Presentation login with a room code and P3 0: when any of the three
                            // fields is hidden, all three are reported valid.
                            if (!mainClass.isUserNameVisible || !mainClass.isRoomCodeVisible
                                    || !mainClass.isPasswordVisible) {
                                mainClass.notifyObserver(ValidRoom);
                                mainClass.notifyObserver(ValidData);
                                mainClass.notifyObserver(ValidPass);
                                mainClass.notifyObserver(PRESENTATION_ROOMCODE);
                                return;
                            }
                            // With UN other than "0", each pattern of empty and filled nick name,
                            // password and room code sends its own set of flags. The all-empty
                            // case is handled first.
                            if (!UN.trim().equals("0")) {
                                if (mainClass.appVariable.user_Nick_Name.equals("")
                                        && mainClass.appVariable.password.equals("")
                                        && mainClass.appVariable.roomCode.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver(NonValidPass);
                                    mainClass.notifyObserver(NonValidData);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                                // This condition is false only for an empty nick name with both
                                // password and room code filled, which is handled at the final
                                // else.
                                if (!mainClass.appVariable.user_Nick_Name.equals("")
                                        || mainClass.appVariable.password.equals("")
                                        || mainClass.appVariable.roomCode.equals("")) {
                                    // An empty nick name and room code with a filled password
                                    // flags the nick name and room as invalid.
                                    if (mainClass.appVariable.user_Nick_Name.equals("")
                                            && !mainClass.appVariable.password.equals("")
                                            && mainClass.appVariable.roomCode.equals("")) {
                                        mainClass.notifyObserver(MISSINGDATA);
                                        mainClass.notifyObserver(NonValidData);
                                        mainClass.notifyObserver(ValidPass);
                                        mainClass.notifyObserver(NonValidRoom);
                                        mainClass.notifyObserver("UIVISIBLE");
                                        return;
                                    }
                                    if (mainClass.appVariable.user_Nick_Name.equals("")
                                            && mainClass.appVariable.password.equals("")
                                            && !mainClass.appVariable.roomCode.equals("")) {
                                        mainClass.notifyObserver(MISSINGDATA);
                                        mainClass.notifyObserver(NonValidData);
                                        mainClass.notifyObserver(NonValidPass);
                                        mainClass.notifyObserver(ValidRoom);
                                        mainClass.notifyObserver("UIVISIBLE");
                                        return;
                                    }
                                    // A filled nick name with an empty password and room code does
                                    // not return, so the MISSINGDATA after the tree follows.
                                    if (!mainClass.appVariable.user_Nick_Name.equals("")
                                            && mainClass.appVariable.password.equals("")
                                            && mainClass.appVariable.roomCode.equals("")) {
                                        mainClass.notifyObserver(NonValidPass);
                                        mainClass.notifyObserver(ValidData);
                                        mainClass.notifyObserver(NonValidRoom);
                                        mainClass.notifyObserver("UIVISIBLE");
                                    } else if (!mainClass.appVariable.user_Nick_Name.equals("")
                                            && !mainClass.appVariable.password.equals("")
                                            && !mainClass.appVariable.roomCode.equals("")) {
                                        // All three fields are filled: when the room code matches
                                        // Rcode the room is valid and the nick name and password
                                        // are flagged, and otherwise only the room is flagged.
                                        if (mainClass.appVariable.roomCode.equals(Rcode)) {
                                            mainClass.notifyObserver(MISSINGDATA);
                                            mainClass.notifyObserver(NonValidPass);
                                            mainClass.notifyObserver(NonValidData);
                                            mainClass.notifyObserver(ValidRoom);
                                        } else {
                                            mainClass.notifyObserver(MISSINGDATA);
                                            mainClass.notifyObserver(ValidData);
                                            mainClass.notifyObserver(ValidPass);
                                            mainClass.notifyObserver(NonValidRoom);
                                        }
                                        mainClass.notifyObserver("UIVISIBLE");
                                        return;
                                    } else if (!mainClass.appVariable.user_Nick_Name.equals("")
                                            && !mainClass.appVariable.password.equals("")
                                            && mainClass.appVariable.roomCode.equals("")) {
                                        // A filled nick name and password with no room code also
                                        // sends CHKROOMEMPTY.
                                        mainClass.notifyObserver(MISSINGDATA);
                                        mainClass.notifyObserver("CHKROOMEMPTY");
                                        mainClass.notifyObserver(ValidData);
                                        mainClass.notifyObserver(ValidPass);
                                        mainClass.notifyObserver(NonValidRoom);
                                        mainClass.notifyObserver("UIVISIBLE");
                                        return;
                                    } else if (mainClass.appVariable.user_Nick_Name.equals("")
                                            || !mainClass.appVariable.password.equals("")
                                            || mainClass.appVariable.roomCode.equals("")) {
                                        return;
                                    } else {
                                        // A filled nick name and room code with an empty password.
                                        mainClass.notifyObserver(ValidData);
                                        mainClass.notifyObserver(ValidRoom);
                                        mainClass.notifyObserver(NonValidPass);
                                    }
                                } else {
                                    // An empty nick name with a filled password and room code.
                                    mainClass.notifyObserver(NonValidData);
                                    mainClass.notifyObserver(ValidPass);
                                    mainClass.notifyObserver(ValidRoom);
                                }
                            }

                        } else if (loginType != 0 && p3Tag == BLANK) {
                            // A blank P3 outside mode 0 switches back to the non-presentation room
                            // code form.
                            mainClass.loginType = 0;
                            mainClass.notifyObserver(NONPRESENTATION_ROOMCODE);
                            return;
                        } else if (loginType == 2 && (p3Tag == 4 || p3Tag == 9)) {
                            // As in mode 0, a server code "1" forces the local room code to match.
                            if (Rcode.equals("1")) {
                                mainClass.appVariable.roomCode = "1";
                            }

                            // nick_Room_Code is true only when the server's room code is "0".
                            mainClass.nick_Room_Code = (Rcode.equals("0"));

                            // Room mismatch: hidden fields end the check with everything reported
                            // valid, and otherwise CHKROOMEMPTY is sent after MISSINGDATA.
                            if (!mainClass.appVariable.roomCode.equals(Rcode)) {
                                mainClass.notifyObserver(NonValidRoom);
                                mainClass.notifyObserver("UIVISIBLE");

                                if (!mainClass.isUserNameVisible || !mainClass.isRoomCodeVisible
                                        || !mainClass.isPasswordVisible) {
                                    mainClass.notifyObserver(PRESENTATION_ROOMCODE);
                                    mainClass.notifyObserver(ValidPass);
                                    mainClass.notifyObserver(ValidData);
                                    mainClass.notifyObserver(ValidRoom);
                                    return;
                                }
                                if (!UN.trim().equals("0")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver("CHKROOMEMPTY");
                                    return;
                                }
                            } else {
                                // Room match with UN other than "0" and "-2": success with the
                                // user type chosen by P3 code 4 or 9, as in the no-room case.
                                mainClass.notifyObserver(ValidRoom);
                                if (!UN.trim().equals("0")) {
                                    Log.d(Tag, "PRESENTATION_SUCCESS" + UN);
                                    if (!UN.trim().equals("-2")) {
                                        mainClass.notifyObserver(ValidData);

                                        if (p3Tag == 4) {
                                            mainClass.appVariable.userType = AppVariables.UserType.PRESENTATION_ADMIN;
                                        } else if (p3Tag == 9) {
                                            mainClass.appVariable.userType = AppVariables.UserType.PRESENTATION_USER;
                                        }
                                        mainClass.notifyObserver(PRESENTATION_SUCCESS);
                                        mainClass.appVariable.roomCode = "";
                                        return;
                                    }
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_USER_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_USER_NAME));
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidData);
                                    return;
                                }
                            }
                        } else if (loginType == 0 && p3Tag == 3) {
                            // Easy login (P3 3) with a room code: the "1" override, then the room
                            // comparison, then the nick name check.
                            if (Rcode.equals("1")) {
                                mainClass.appVariable.roomCode = "1";
                            }

                            // With a matching room, an empty nick name is flagged, and a filled
                            // one succeeds as PRESENTATION_USER unless UN is "0" or "-2".
                            if (mainClass.appVariable.roomCode.equals(Rcode)) {
                                mainClass.notifyObserver(ValidRoom);
                                if (mainClass.appVariable.user_Nick_Name.equals("")) {
                                    mainClass.notifyObserver(NonValidData);

                                    if (!mainClass.isUserNameVisible || !mainClass.isRoomCodeVisible) {
                                        mainClass.notifyObserver(ValidRoom);
                                        mainClass.notifyObserver(ValidData);
                                        mainClass.notifyObserver(NONPRESENTATION_ROOMCODE);
                                        return;
                                    }
                                    if (UN.trim().equals("0")) {
                                        mainClass.notifyObserver(MISSINGDATA);
                                        mainClass.notifyObserver(NonValidData);
                                    } else {
                                        CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
                                        mainClass.notifyObserver(MISSINGDATA);
                                        mainClass.notifyObserver(NonValidData);
                                    }
                                    return;
                                }
                                mainClass.notifyObserver(ValidData);

                                if (!UN.trim().equals("0")) {
                                    if (!UN.trim().equals("-2")) {
                                        mainClass.appVariable.userType = AppVariables.UserType.PRESENTATION_USER;
                                        mainClass.notifyObserver(NONPRESENTATION_SUCCESS);
                                        mainClass.appVariable.roomCode = "";
                                        mainClass.notifyObserver(ValidData);
                                        return;
                                    }
                                    Log.d(Tag, "EASY_LOGIN_FAILED" + UN);
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_NICK_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_NICK_NAME));
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidData);
                                    return;
                                }
                            } else {

                                // Room mismatch: hidden fields report everything valid, UN "0"
                                // flags the room, and otherwise the nick name and then the local
                                // room code decide what is flagged.
                                if (!mainClass.isUserNameVisible || !mainClass.isRoomCodeVisible) {
                                    mainClass.notifyObserver(NONPRESENTATION_ROOMCODE);
                                    mainClass.notifyObserver(ValidRoom);
                                    mainClass.notifyObserver(ValidData);
                                    return;
                                }
                                if (UN.trim().equals("0")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                                mainClass.notifyObserver(ValidData);

                                if (mainClass.appVariable.user_Nick_Name.equals("")) {
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidData);
                                    return;
                                }
                                mainClass.notifyObserver(ValidData);

                                if (mainClass.appVariable.roomCode.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                                mainClass.notifyObserver(NonValidRoom);
                                mainClass.notifyObserver("UIVISIBLE");
                            }
                        } else if (loginType != 0 && p3Tag == 3) {
                            // Code 3 outside mode 0 switches to mode 0; unlike the last branch
                            // below, no auto-login success follows.
                            mainClass.loginType = 0;
                            mainClass.notifyObserver(NONPRESENTATION_NOROOMCODE);
                            return;
                        } else {
                            return;
                        }
                    } else {
                        // Room code login triggered by an NFC tag or by an address extracted for auto login
                        mainClass.isRoomcoded = 1;
                        // NFC tag or auto-login room code path; the decisions mirror the room code
                        // branch, with the differences noted below.
                        Log.d(Tag, "getData:- main.nickroomCode " + mainClass.nick_Room_Code);
                        if (mainClass.p3FinalStatus.trim().isEmpty()) {
                            p3Tag = BLANK;
                        } else {
                            p3Tag = Integer.parseInt(mainClass.p3FinalStatus);
                        }
                        int loginType = mainClass.loginType;

                        // Non-presentation login here needs no room comparison: a filled nick name
                        // succeeds for any UN except "-2", including "0".
                        if (loginType == 0 && p3Tag == BLANK) {

                            // An empty nick name with the user name field hidden still reports the
                            // room as valid.
                            if (mainClass.appVariable.user_Nick_Name.equals("")) {
                                mainClass.notifyObserver(NonValidData);
                                if (!mainClass.isUserNameVisible) {
                                    mainClass.notifyObserver(NONPRESENTATION_ROOMCODE);
                                    mainClass.notifyObserver(ValidRoom);
                                    return;
                                }
                                if (UN.trim().equals("0")) {
                                    return;
                                }
                                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
                            } else {
                                mainClass.notifyObserver(ValidData);
                                if (!UN.trim().equals("-2")) {
                                    mainClass.appVariable.userType = AppVariables.UserType.NONPRESENTATION;
                                    mainClass.notifyObserver(NONPRESENTATION_SUCCESS);
                                    mainClass.appVariable.roomCode = "";
                                    return;
                                }
                                CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_NICK_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_NICK_NAME));
                            }
                        } else if (loginType != 2 && p3Tag == 0) {
                            // Mode switches as in the other branches, here with the room code
                            // form.
                            mainClass.loginType = 2;
                            mainClass.notifyObserver(PRESENTATION_ROOMCODE);
                            return;
                        } else if (loginType != 2 && (p3Tag == 4 || p3Tag == 9)) {
                            mainClass.nick_Room_Code = true;
                            mainClass.loginType = 2;
                            mainClass.notifyObserver(PRESENTATION_ROOMCODE);
                            return;
                        } else if (loginType == 2 && p3Tag == 0) {

                            // Presentation login with P3 0: hidden fields report the room,
                            // password, location and data as valid.
                            if (!mainClass.isUserNameVisible || !mainClass.isRoomCodeVisible
                                    || !mainClass.isPasswordVisible) {
                                mainClass.notifyObserver(ValidRoom);
                                mainClass.notifyObserver(ValidPass);
                                mainClass.notifyObserver(ValidLoc);
                                mainClass.notifyObserver(ValidData);
                                mainClass.notifyObserver(PRESENTATION_ROOMCODE);
                                return;
                            }
                            // Each empty or filled pattern of nick name, password and room code
                            // gets its own notifications; empty nick name with password and room
                            // filled returns without UIVISIBLE.
                            if (!UN.trim().equals("0")) {
                                if (mainClass.appVariable.user_Nick_Name.equals("")
                                        && mainClass.appVariable.password.equals("")
                                        && mainClass.appVariable.roomCode.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidData);
                                    mainClass.notifyObserver(NonValidPass);
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                                if (mainClass.appVariable.user_Nick_Name.equals("")
                                        && !mainClass.appVariable.password.equals("")
                                        && !mainClass.appVariable.roomCode.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(ValidRoom);
                                    mainClass.notifyObserver(ValidPass);
                                    mainClass.notifyObserver(NonValidData);
                                    return;
                                }
                                if (mainClass.appVariable.user_Nick_Name.equals("")
                                        && !mainClass.appVariable.password.equals("")
                                        && mainClass.appVariable.roomCode.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(ValidPass);
                                    mainClass.notifyObserver(NonValidData);
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                                if (mainClass.appVariable.user_Nick_Name.equals("")
                                        && mainClass.appVariable.password.equals("")
                                        && !mainClass.appVariable.roomCode.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(ValidRoom);
                                    mainClass.notifyObserver(NonValidPass);
                                    mainClass.notifyObserver(NonValidData);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                                if (!mainClass.appVariable.user_Nick_Name.equals("")
                                        && mainClass.appVariable.password.equals("")
                                        && mainClass.appVariable.roomCode.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(ValidData);
                                    mainClass.notifyObserver(NonValidPass);
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                                if (!mainClass.appVariable.user_Nick_Name.equals("")
                                        && !mainClass.appVariable.password.equals("")
                                        && !mainClass.appVariable.roomCode.equals("")) {
                                    // All fields filled: a room code differing from Rcode flags
                                    // only the room; a matching one flags the password and nick
                                    // name.
                                    if (!mainClass.appVariable.roomCode.equals(Rcode)) {
                                        mainClass.notifyObserver(MISSINGDATA);
                                        mainClass.notifyObserver(NonValidRoom);
                                        mainClass.notifyObserver("UIVISIBLE");
                                        mainClass.notifyObserver(ValidData);
                                        mainClass.notifyObserver(ValidPass);
                                        return;
                                    }
                                    mainClass.notifyObserver(NonValidPass);
                                    mainClass.notifyObserver(NonValidData);
                                    mainClass.notifyObserver(ValidRoom);
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                                if (!mainClass.appVariable.user_Nick_Name.equals("")
                                        && !mainClass.appVariable.password.equals("")
                                        && mainClass.appVariable.roomCode.equals("")) {
                                    // A filled nick name and password with an empty room code does
                                    // not return, so MISSINGDATA follows after the tree.
                                    mainClass.notifyObserver(ValidData);
                                    mainClass.notifyObserver(ValidPass);
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver("CHKROOMEMPTY");
                                    mainClass.notifyObserver("UIVISIBLE");
                                } else if (mainClass.appVariable.user_Nick_Name.equals("")
                                        || !mainClass.appVariable.password.equals("")
                                        || mainClass.appVariable.roomCode.equals("")) {
                                    return;
                                } else {
                                    // Reached for a filled nick name and room code with an empty
                                    // password.
                                    mainClass.notifyObserver(ValidData);
                                    mainClass.notifyObserver(ValidRoom);
                                    mainClass.notifyObserver(NonValidPass);
                                }
                            }
                        } else if (loginType != 0 && p3Tag == BLANK) {
                            // A blank P3 outside mode 0 switches back to the non-presentation room
                            // code form.
                            mainClass.loginType = 0;
                            mainClass.notifyObserver(NONPRESENTATION_ROOMCODE);
                            return;
                        } else if (loginType == 2 && (p3Tag == 4 || p3Tag == 9)) {
                            // Presentation codes 4 or 9: the "1" override and room comparison as
                            // before, but nick_Room_Code is not updated here and no ValidRoom is
                            // sent on success.
                            if (Rcode.equals("1")) {
                                mainClass.appVariable.roomCode = "1";
                            }

                            // On a mismatch, hidden fields end with only PRESENTATION_ROOMCODE;
                            // otherwise the room is flagged and the form shown.
                            if (!mainClass.appVariable.roomCode.equals(Rcode)) {
                                mainClass.notifyObserver(NonValidRoom);
                                mainClass.notifyObserver("UIVISIBLE");

                                if (!mainClass.isUserNameVisible || !mainClass.isRoomCodeVisible
                                        || !mainClass.isPasswordVisible) {
                                    mainClass.notifyObserver(PRESENTATION_ROOMCODE);
                                    return;
                                }
                                if (!UN.trim().equals("0")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                            } else {
                                // Matching room with UN other than "0" and "-2": success with
                                // PRESENTATION_ADMIN for code 4 or PRESENTATION_USER for 9.
                                if (!UN.trim().equals("0")) {
                                    Log.d(Tag, "PRESENTATION_SUCCESS" + UN);
                                    if (!UN.trim().equals("-2")) {
                                        mainClass.notifyObserver(ValidData);

                                        if (p3Tag == 4) {
                                            mainClass.appVariable.userType = AppVariables.UserType.PRESENTATION_ADMIN;
                                        } else if (p3Tag == 9) {
                                            mainClass.appVariable.userType = AppVariables.UserType.PRESENTATION_USER;
                                        }
                                        mainClass.notifyObserver(PRESENTATION_SUCCESS);
                                        mainClass.appVariable.roomCode = "";
                                        return;
                                    }
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_USER_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_USER_NAME));
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidData);
                                    return;
                                }
                            }
                        } else if (loginType == 0 && p3Tag == 3) {
                            // Easy login with a room code: same flow as the room code branch,
                            // except that UN "0" with a matching room and an empty nick name also
                            // sends CHKROOMVALID.
                            if (Rcode.equals("1")) {
                                mainClass.appVariable.roomCode = "1";
                            }

                            if (!mainClass.appVariable.roomCode.equals(Rcode)) {

                                if (!mainClass.isUserNameVisible || !mainClass.isRoomCodeVisible) {
                                    mainClass.notifyObserver(NONPRESENTATION_ROOMCODE);
                                    mainClass.notifyObserver(ValidRoom);
                                    mainClass.notifyObserver(ValidData);
                                    return;
                                }
                                if (UN.trim().equals("0")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                                mainClass.notifyObserver(ValidData);

                                if (mainClass.appVariable.user_Nick_Name.equals("")) {
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidData);
                                    return;
                                }
                                mainClass.notifyObserver(ValidData);

                                if (mainClass.appVariable.roomCode.equals("")) {
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidRoom);
                                    mainClass.notifyObserver("UIVISIBLE");
                                    return;
                                }
                                mainClass.notifyObserver(NonValidRoom);
                                mainClass.notifyObserver("UIVISIBLE");
                            } else {
                                mainClass.notifyObserver(ValidRoom);
                                if (mainClass.appVariable.user_Nick_Name.equals("")) {
                                    mainClass.notifyObserver(NonValidData);

                                    if (!mainClass.isUserNameVisible || !mainClass.isRoomCodeVisible) {
                                        mainClass.notifyObserver(ValidRoom);
                                        mainClass.notifyObserver(ValidData);
                                        mainClass.notifyObserver(NONPRESENTATION_ROOMCODE);
                                        return;
                                    }
                                    if (UN.trim().equals("0")) {
                                        mainClass.notifyObserver(MISSINGDATA);
                                        mainClass.notifyObserver(NonValidData);
                                        mainClass.notifyObserver("CHKROOMVALID");
                                        return;
                                    }
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_PLEASE_ENTER_NICK_NAME));
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidData);
                                    return;
                                }
                                mainClass.notifyObserver(ValidData);

                                if (!UN.trim().equals("0")) {
                                    if (!UN.trim().equals("-2")) {
                                        mainClass.appVariable.userType = AppVariables.UserType.PRESENTATION_USER;
                                        mainClass.notifyObserver(NONPRESENTATION_SUCCESS);
                                        mainClass.appVariable.roomCode = "";
                                        mainClass.notifyObserver(ValidData);
                                        return;
                                    }
                                    Log.d(Tag, "EASY_LOGIN_FAILED" + UN);
                                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_CONNECTION_NICK_NAME_ALREADY_IN_USE_PLEASE_TRY_WITH_ANOTHER_NICK_NAME));
                                    mainClass.notifyObserver(MISSINGDATA);
                                    mainClass.notifyObserver(NonValidData);
                                    return;
                                }
                            }
                        } else if (loginType != 0 && p3Tag == 3) {
                            // Code 3 outside mode 0 switches to mode 0; an auto login from an
                            // extracted address then succeeds at once as PRESENTATION_USER without
                            // checking any field.
                            mainClass.loginType = 0;
                            if (!mainClass.autoLoginFromExtractedIp) {
                                mainClass.notifyObserver(NONPRESENTATION_NOROOMCODE);
                                return;
                            }
                            mainClass.appVariable.userType = AppVariables.UserType.PRESENTATION_USER;
                            mainClass.notifyObserver(NONPRESENTATION_SUCCESS);
                            mainClass.appVariable.roomCode = "";
                            return;
                        } else {
                            return;
                        }
                    }

                } else {
                    // Reached when the server version is not newer than appServerAppVersion,
                    // including when Pwd had fewer than four fields.
                    mainClass.toastLong(CollabUtility.getStringResource(context.getResources(), R.string.LOGIN_NOT_AUTHORISED_VERSION_INCOMPATIBLE));
                }
                // Reached after the version toast and after any login branch that did not return,
                // so these outcomes end with MISSINGDATA.
                mainClass.notifyObserver(MISSINGDATA);
            } catch (Exception e) {
                // Parse errors, missing tags and non-numeric fields all end here: the reply is
                // logged and dropped, and observers get no notification.
                e.printStackTrace();
            }

        } else if (str.contains(AESEncryption.decrypt1(""))) {

            // Media status reply: the first seven characters are dropped, and the trimmed rest is
            // the status code, such as "0", "1" or "3".
            multimediaResponse = str.substring(7, str.length());
            Log.d(Tag, "response of multimedia " + multimediaResponse);

            String statusValue = multimediaResponse.trim();

            // DisplayButtonStatus is sent for every status, and a second time for status "1".
            mainClass.notifyObserver("DisplayButtonStatus");

            // Statuses "0" and "3" go to sendDataStatus, unless picture-in-picture is on, in which
            // case sendMessage(2) is used.
            if (statusValue.equals("0")) {
                if (!mainClass.pipStatus) {
                    mainClass.sendDataStatus(statusValue);
                } else {
                    mainClass.sendMessage(2);
                }
            } else if (statusValue.equals("3")) {
                // Status "3" also marks media as playing before forwarding.
                mainClass.chkMediaPlay = true;
                if (!mainClass.pipStatus) {
                    mainClass.sendDataStatus(statusValue);
                } else {
                    mainClass.sendMessage(2);
                }
            } else if (statusValue.equals("1")) {
                // Status "1" turns picture-in-picture off and marks media as playing.
                mainClass.pipStatus = false;
                mainClass.chkMediaPlay = true;

                mainClass.notifyObserver("DisplayButtonStatus");

                try {
                    // The sleep runs on the reader thread, so no further reply is read during this
                    // second.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Log.d(Tag, "main.mediaCheck " + mainClass.mediaCheck.name());
                Log.d(Tag, "main.mbDisplayMe " + mainClass.mbDisplayMe);

                // The media-playing toast and item count update appear only while this device is
                // displaying and no media check is pending.
                if (mainClass.mbDisplayMe && mainClass.mediaCheck != MainClass.MediaCheck.Pending) {
                    mainClass.notifyObserver("MEDIAPLAYING");
                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.GENERAL_WAIT_MEDIA_IS_PLAYING));
                    mainClass.notifyObserver("ITEMCOUNTUPDATE");
                }
            }

            // Set after every media status, including codes not matched above.
            mainClass.mediaCheck = MainClass.MediaCheck.Done;

        } else if (str.contains("-3")) {
            // Media-started reply, matched by a substring test on "-3": playback is marked active
            // before the URL is parsed.
            mainClass.chkMediaPlay = true;
            mainClass.notifyObserver("DisplayButtonStatus");

            // The display is paused only on screen number "1" and only while data writes are not
            // paused.
            if (mainClass.mbDisplayMe && !mainClass.stopWriteDataPause) {
                if (MainClass.ScreenNumberNew.equals("1")) {
                    mainClass.pauseDisplay();
                }
            }

            // When no local multimedia is playing, the open media screens are told to disable
            // their layout.
            if (!mainClass.mediaController.multIsPlaying) {
                if (mainClass.currentFragment instanceof CMultiMediaFragment2 ||
                        mainClass.currentFragment instanceof CSelectedVideoFragment ||
                        mainClass.currentFragment instanceof CYouTubeFragmentView) {
                    mainClass.notifyObserver("disable_layout");
                }
            }

            String str1 = str;
            // The reply is split on "|", and token 1 holds the stream URL; with no "|" the method
            // returns after the state changes above.
            String[] mediaResponseTokens = str1.split("\\|");

            if (mediaResponseTokens.length < 2) return;

            str1 = mediaResponseTokens[1];
            Uri uri = Uri.parse(str1);
            String rtspPort = "" + uri.getPort();
            uri.getPath();

            String[] rtspTokens = str1.split(rtspPort + "/");

            // A leading slash is added so the path is absolute before it is wrapped in a File.
            if (!rtspTokens[1].startsWith("/")) {
                rtspTokens[1] = "/" + rtspTokens[1];
            }
            // Only "%20" is decoded; other percent escapes stay as they are in the file path and
            // name.
            rtspTokens[1] = rtspTokens[1].replace("%20", " ");

            // The File wraps the remote path, and its name after the last "/" becomes the stream
            // file name shown by the media screens.
            mainClass.mediaController.fileCurrentlyPlaying = new File(rtspTokens[1]);
            String tempP = rtspTokens[1];
            tempP = tempP.substring(tempP.lastIndexOf('/') + 1, tempP.length());
            new MediaDocumentInformation(tempP, rtspTokens[1], false, false);
            mainClass.mediaController.strFilePlayingNameForStream = tempP;

            Log.d(Tag, "fileCurrentlyPlaying " + mainClass.mediaController.fileCurrentlyPlaying.length());

            if (mainClass.currentFragment instanceof CMultiMediaFragment2 ||
                    mainClass.currentFragment instanceof CSelectedVideoFragment ||
                    mainClass.currentFragment instanceof CYouTubeFragmentView) {
                mainClass.notifyObserver("CurrentlyPlaying");
            }

        } else if (str.contains("-1")) {
            // Media-stopped reply, matched by a substring test on "-1" after "-3" was tried.
            mainClass.chkMediaPlay = false;
            mainClass.notifyObserver("DisplayButtonStatus");

            // While local multimedia plays, it is stopped unless the multimedia or selected video
            // screen is open, in which case that screen is told that play completed.
            if (mainClass.mediaController.multIsPlaying) {
                if (!(mainClass.currentFragment instanceof CMultiMediaFragment2) &&
                        !(mainClass.currentFragment instanceof CSelectedVideoFragment)) {
                    mainClass.mediaController.stopMultimedia();
                } else {
                    mainClass.notifyObserver("MediaPlayComplete");
                }

            } else {
                // Without local playback the current file is cleared, and the media screens are
                // re-enabled.
                mainClass.mediaController.fileCurrentlyPlaying = null;

                if (mainClass.currentFragment instanceof CMultiMediaFragment2 ||
                        mainClass.currentFragment instanceof CSelectedVideoFragment ||
                        mainClass.currentFragment instanceof CYouTubeFragmentView) {
                    mainClass.notifyObserver("enable_layout");
                }
            }

            // The shared display resumes only when this device is displaying, is not waiting and
            // data writes are not paused.
            if (mainClass.mbDisplayMe && !mainClass.chkDisplayWaitingStatus &&
                    mainClass.mbDisplayMe && !mainClass.stopWriteDataPause) {
                mainClass.resumeDisplay();
            }

        } else if (str.contains("-5")) {
            // Media-paused reply: the controller is marked paused and observers are told.
            mainClass.mediaController.multIsPaused = true;
            mainClass.notifyObserver("MEDIAPAUSED");

        } else if (str.contains(AESEncryption.decrypt1(""))) {
            // Moderator PIN result split on "|": token 1 "success" clears moderatorValidationFail
            // and sends LeaveModerator; any other value sets the failure flag, and a reply with no
            // "|" ends this call with an exception.
            String[] mediaResponseTokens = str.split("\\|");
            if (mediaResponseTokens[1].equals("success")) {
                mainClass.moderatorValidationFail = false;
                mainClass.notifyObserver("LeaveModerator");
            } else {
                mainClass.moderatorValidationFail = true;
            }
            // moderatorPinAnswered is set for both outcomes, so a waiting caller can tell a
            // failure from no reply.
            mainClass.moderatorPinAnswered = true;

        } else if (!str.contains(AESEncryption.decrypt1(""))) {

            // Progress values are ignored unless local multimedia is playing.
            if (!mainClass.mediaController.multIsPlaying) return;

            corMsg = str;
            try {

                // The text must be a whole number string such as "0.4567"; anything else is logged
                // by the NumberFormatException catch.
                Double prog = Double.parseDouble(corMsg);

                if (prog == null) return;
                // The BLANK sentinel and negative values are ignored.
                if (prog == BLANK) return;
                if (prog < 0) return;

                // The fraction becomes a whole percent rounded up: 0.4567 becomes 45.67 and then
                // 46.
                int VasPrg = (int) Math.ceil(BigDecimal.valueOf(prog).movePointRight(2).doubleValue());
                Log.d(Tag, "Media Progress" + VasPrg);
                mainClass.mediaController.mediaProgress = VasPrg;

                if (mainClass.currentFragment instanceof CMultiMediaFragment2 ||
                        mainClass.currentFragment instanceof CSelectedVideoFragment ||
                        mainClass.currentFragment instanceof CYouTubeFragmentView) {

                    mainClass.notifyObserver("MediaProgress");
                }

            } catch (NumberFormatException nf) {
                nf.printStackTrace();
            }

        } else {
            // Volume reply, "|"-separated: fewer than two tokens are ignored.
            String[] mediaResponseTokens = str.split("\\|");

            if (mediaResponseTokens.length < 2) return;

            try {
                // Newer servers also send a mute flag in token 2, where "1" means muted; a missing
                // token 2 throws and is logged by the catch below.
                if (Integer.parseInt(srvrServerAppVersion) > Integer.parseInt(appServerAppVersion)) {

                    if (mediaResponseTokens[2].equals("1")) {
                        mainClass.mediaController.chkSoundMuteVal = 1;
                        mainClass.mediaController.chkSoundStatusMute = true;
                    } else {
                        mainClass.mediaController.chkSoundMuteVal = 0;
                        mainClass.mediaController.chkSoundStatusMute = false;
                    }

                    corMsg = mediaResponseTokens[1].trim();

                    // Spaces inside the volume text are removed before it is handed to
                    // rcvProgValversion27.
                    corMsg = corMsg.replace(" ", "");
                    mainClass.mediaController.currentVol = "" + mainClass.mediaController.rcvProgValversion27(corMsg);

                    if (mainClass.mediaController.currentVol == null) return;

                    if (mainClass.mediaController.currentVol.equals("")) return;

                    mainClass.notifyObserver("set_vol");

                } else {
                    // Older servers send only the volume, converted by rcvProgVal.
                    corMsg = mediaResponseTokens[1].trim();

                    corMsg = corMsg.replace(" ", "");
                    mainClass.mediaController.currentVol = "" + mainClass.mediaController.rcvProgVal(corMsg);

                    if (mainClass.mediaController.currentVol == null) return;

                    if (mainClass.mediaController.currentVol.equals("")) return;

                    mainClass.notifyObserver("set_vol");
                }
            } catch (Exception e) {
                // Any exception while handling the volume is only logged, and set_vol is not sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * Teardown in a fixed order: the flag goes false first so the reader loop stops at its next
     * check, then input is shut down and the reader closed, output shut down, and a 1 ms timeout
     * set so a blocked read ends before disconnect. Every reference is then nulled, so writeData
     * and the command methods throw until connectSSLClient builds a new client.
     */
    public void closeConnection() {

        bConnected = false;

        if (sslSocketClient != null) {
            sslSocketClient.shutdownInput();
        }

        try {
            if (input != null) {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (sslSocketClient != null) {
            sslSocketClient.shutdownOutput();
        }

        if (sslSocketClient != null) {
            sslSocketClient.setSoTimeout(1);
        }

        if (sslSocketClient != null) {
            sslSocketClient.disconnect();
        }

        outputStream = null;
        input = null;
        sslSocketClient = null;

        System.gc();
    }

    /**
     * The listener is attached before connect, so the outcome arrives through
     * sslClientStatusListner (isConnected, then validation). Connection errors are caught here;
     * each one unregisters the listener and notifies MISSINGDATA.
     */
    public void connectSSLClient(String ip, SSLSocketClient.SSLMode sslMode) {
        if (sslSocketClient == null) {
            sslSocketClient = new SSLSocketClient();
        }
        sslSocketClient.setSSLClientStatusListner(sslClientStatusListner);
        try {
            sslSocketClient.connect(ip, port, sslMode);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            sslSocketClient.unregisterListener();
            // Key management and algorithm errors also show the not-authorised toast, while an
            // unknown host, IO or provider error gives only MISSINGDATA.
            CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
            mainClass.notifyObserver(MISSINGDATA);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            sslSocketClient.unregisterListener();
            CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
            mainClass.notifyObserver(MISSINGDATA);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            sslSocketClient.unregisterListener();
            mainClass.notifyObserver(MISSINGDATA);
        } catch (IOException e) {
            e.printStackTrace();
            // A null client here means closeConnection cleared it during connect, so there is no
            // listener left to unregister.
            if (sslSocketClient == null) {
                mainClass.notifyObserver(MISSINGDATA);
                return;
            }
            sslSocketClient.unregisterListener();
            mainClass.notifyObserver(MISSINGDATA);
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            if (sslSocketClient == null) {
                mainClass.notifyObserver(MISSINGDATA);
                return;
            }
            sslSocketClient.unregisterListener();
            mainClass.notifyObserver(MISSINGDATA);
        }
    }

    /**
     * Values from the last Register reply with enough P4 fields, or 0 if none has been parsed.
     */
    public int getAnnotationStatus() {
        return annotationStatus;
    }

    public int getDualDisplayStatus() {
        return valDualDisplayStatus;
    }

    public int getHdmiToVMDStatus() {
        return HdmiToVMDStatus;
    }

    public int getHideAdminStatus() {
        return viaAdminStatus;
    }

    /**
     * Sends "basicpassword|" followed by the PIN on a new thread. It throws when the socket is
     * missing, not connected, not secured or has no output stream, and returns without sending
     * when the reader is missing.
     */
    public void getModeratorCommand(final String pin) throws IOException {

        if (sslSocketClient == null || !sslSocketClient.isConnected() || !sslSocketClient.isSecured()) {
            throw new IOException("Invalid socket exception");
        }

        if (outputStream == null) {
            throw new IOException("Validate Session and instantiate printwriter");
        }

        if (outputStream == null || input == null)
            return;
        System.gc();
        new Thread() {
            @Override
            public void run() {
                String basicpassword = "basicpassword|" + pin;
                writeSocket(basicpassword);
            }
        }.start();
    }

    public int getModeratorStatus() {
        return moderatorStatus;
    }

    /**
     * Sends its command on a new thread after the same socket and stream checks as
     * getModeratorCommand.
     */
    public void getPlsCommand() throws IOException {

        if (sslSocketClient == null || !sslSocketClient.isConnected() || !sslSocketClient.isSecured()) {
            throw new IOException("Invalid socket exception");
        }

        if (outputStream == null) {
            throw new IOException("Validate Session and instantiate printwriter");
        }

        if (outputStream == null || input == null)
            return;
        System.gc();
        new Thread() {
            @Override
            public void run() {
                String commandPLS = "";
                writeSocket(commandPLS);
            }
        }.start();
    }

    public int getPresentationStatus() {
        return presentationStatus;
    }

    public boolean getbConnected() {
        return bConnected;
    }

    /**
     * Returns true when a connected socket's remote address differs from the argument.
     * InetAddress.toString gives "hostname/literal" or "/literal", so the caller must pass that
     * form. When not connected, or if reading the address fails, it returns false.
     */
    public Boolean ipShift(String IpAddress) {
        if (sslSocketClient != null && sslSocketClient.isConnected()) {
            try {
                if (IpAddress.equals(sslSocketClient.getInetAddress().toString())) {
                    return false;
                } else {
                    return true;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * False when no client exists, for example after closeConnection.
     */
    public Boolean isConnected() {

        if (sslSocketClient != null) {
            return sslSocketClient.isConnected();
        }

        return false;
    }

    /**
     * False when no client exists; otherwise the client's own secured state.
     */
    public Boolean isSecured() {

        if (sslSocketClient != null) {
            return sslSocketClient.isSecured();
        }

        return false;
    }

    /**
     * Builds the Register XML and writes it on a new thread with no connection check, so it must
     * follow a successful validation; socketConnected1 checks this before calling. UN, Pwd, Rcode
     * and P1 come from the escaped arguments, P2 is appServerAppVersion, and P4 and P5 are sent
     * empty.
     */
    public void registerLogin(final String ipAddress, final String user, final String pwd, final String roomID) {
        new Thread() {
            public void run() {

                AESEncryption aesEncryption = new AESEncryption();

                String registerCommand = "";

                // Escaping keeps user text from changing the element structure; for example the
                // name "a<b" is sent as "a&lt;b".
                String xmlUser = escapeXml(user);
                String xmlPwd = escapeXml(pwd);
                String xmlRoomID = escapeXml(roomID);
                String xmlIpAddress = escapeXml(ipAddress);

                // P3 is "1-1" only when bypassRoomCodeString is "rem1"; "rem0" and every other
                // value send "0-1". A null bypassRoomCodeString throws on this worker thread.
                if (mainClass.bypassRoomCodeString.equals("rem1")) {

                    // An empty password is replaced by the string from aesEncryption.decrypt1, and
                    // that string is not escaped.
                    if (pwd.equals("")) {
                        registerCommand = "<Register><UN>" + xmlUser + "</UN><Pwd>" + aesEncryption.decrypt1
                                ("") + "</Pwd><Rcode>" + xmlRoomID + "</Rcode><P1>" + xmlIpAddress + "</P1><P2>" + appServerAppVersion + "</P2><P3>1-1" + "</P3><P4></P4><P5></P5></Register>";
                    } else {
                        registerCommand = "<Register><UN>" + xmlUser + "</UN><Pwd>" + xmlPwd + "</Pwd><Rcode>" + xmlRoomID + "</Rcode><P1>" + xmlIpAddress + "</P1><P2>" + appServerAppVersion + "</P2><P3>1-1" + "</P3><P4></P4><P5></P5></Register>";
                    }

                } else if (mainClass.bypassRoomCodeString.equals("rem0")) {

                    if (pwd.equals("")) {
                        registerCommand = "<Register><UN>" + xmlUser + "</UN><Pwd>" + aesEncryption.decrypt1
                                ("") + "</Pwd><Rcode>" + xmlRoomID + "</Rcode><P1>" + xmlIpAddress + "</P1><P2>" + appServerAppVersion + "</P2><P3>0-1" + "</P3><P4></P4><P5></P5></Register>";
                    } else {
                        registerCommand = "<Register><UN>" + xmlUser + "</UN><Pwd>" + xmlPwd + "</Pwd><Rcode>" + xmlRoomID + "</Rcode><P1>" + xmlIpAddress + "</P1><P2>" + appServerAppVersion + "</P2><P3>0-1" + "</P3><P4></P4><P5></P5></Register>";
                    }
                } else {

                    if (pwd.equals("")) {
                        registerCommand = "<Register><UN>" + xmlUser + "</UN><Pwd>" + aesEncryption.decrypt1
                                ("") + "</Pwd><Rcode>" + xmlRoomID + "</Rcode><P1>" + xmlIpAddress + "</P1><P2>" + appServerAppVersion + "</P2><P3>0-1" + "</P3><P4></P4><P5></P5></Register>";
                    } else {
                        registerCommand = "<Register><UN>" + xmlUser + "</UN><Pwd>" + xmlPwd + "</Pwd><Rcode>" + xmlRoomID + "</Rcode><P1>" + xmlIpAddress + "</P1><P2>" + appServerAppVersion + "</P2><P3>0-1" + "</P3><P4></P4><P5></P5></Register>";
                    }
                }

                Log.d(Tag, "RegisterCommand length " + registerCommand.length());

                // The whole command goes out in one write followed by a flush.
                writeSocketForRegister("" + registerCommand);
            }
        }.start();
    }

    /**
     * Replaces the five XML special characters with entities, so "it's <x>" becomes "it&apos;s
     * &lt;x&gt;". Other characters, including control characters, are copied unchanged.
     */
    private static String escapeXml(String value) {
        // Null passes through, and string concatenation then sends the text "null" inside the
        // element.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Replaces any earlier listener, because only one is held.
     */
    public void registerLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * The setters are called by getData after each parse, so values set from outside last only
     * until the next Register reply.
     */
    public void setAnnotationStatus(int annotationStatus) {
        this.annotationStatus = annotationStatus;
    }

    public void setDualDisplayStatus(int valDualDisplayStatus) {
        this.valDualDisplayStatus = valDualDisplayStatus;
    }

    public void setHdmiToVMDStatus(int HdmiToVMD_Status) {
        this.HdmiToVMDStatus = HdmiToVMD_Status;
    }

    public void setHideAdminStatus(int viaAdminStatus) {
        this.viaAdminStatus = viaAdminStatus;
    }

    public void setModeratorStatus(int moderatorStatus) {
        this.moderatorStatus = moderatorStatus;
    }

    public void setPresentationStatus(int presentationStatus) {
        this.presentationStatus = presentationStatus;
    }

    /**
     * The flag gates both the reader loop and the hand-off to getData, so setting it false from
     * outside stops reply handling.
     */
    public void setbConnected(boolean bConnected) {
        this.bConnected = bConnected;
    }

    /**
     * Sends the register command only when the client is secured and both streams exist; otherwise
     * it does nothing and reports nothing.
     */
    public void socketConnected1(String currentIP, String user, String pwd, String roomID) {

        if (sslSocketClient == null || !sslSocketClient.isSecured()) return;

        if (outputStream == null || input == null) return;

        registerLogin(currentIP, user, pwd, roomID);
        return;
    }

    /**
     * Reader loop started by validation. It reads up to 1024 characters at a time, trims each CR
     * LF line and joins the lines into mainClass.appVariable.sb with no separator, then passes the
     * joined text to getData. For example a read of "A\r\nB\r\n" reaches getData as "AB", and a
     * reply split across two reads reaches it as two separate calls.
     */
    public class threadReadFromServer implements Runnable {

        @Override
        public void run() {
            // Every part of the condition is checked again before each read, so closeConnection or
            // disconnected ends the loop by clearing the flag or the references.
            while (bConnected && sslSocketClient != null && sslSocketClient.isConnected() && sslSocketClient.isSecured() && input != null) {

                try {
                    // A fresh buffer is used on each read; only the first returnLen characters are
                    // kept, so a 10-character read keeps the first 10 of the 1024 appended.
                    char[] cbuf = new char[1024];
                    StringBuilder sb_Temp = new StringBuilder();
                    int returnLen = -1;

                    if (input != null) {
                        returnLen = input.read(cbuf);
                        // The end of the stream: the gateway closed the connection.
                        if (returnLen == -1)
                            break;
                        if (returnLen != -1) {
                            sb_Temp.append(cbuf);
                            String temp = sb_Temp.substring(0, returnLen);
                            // readStr holds the raw text of the last chunk, before the lines are
                            // split and trimmed.
                            mainClass.appVariable.readStr = temp;
                            String[] s1 = temp.split("\r\n");

                            for (int cnt = 0; cnt < s1.length; cnt++) {
                                String temp1 = s1[cnt].trim();
                                mainClass.appVariable.sb.append(temp1);
                            }
                        }
                    }

                    // Send data to ServerData handler.
                    if (bConnected) {
                        String tempStr = "";
                        if (mainClass.appVariable != null) {
                            sb_Temp.delete(0, sb_Temp.length());
                            // The shared builder is emptied after it is copied, so each getData
                            // call sees only text gathered since the previous one.
                            tempStr = mainClass.appVariable.sb.toString();
                            mainClass.appVariable.sb.delete(0, mainClass.appVariable.sb.length());
                            if (!(tempStr.trim().equals(""))) {
                                getData(tempStr);
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // A timeout is treated as an idle poll while the connection still stands;
                    // after closeConnection sets a 1 ms timeout and clears the flag, it ends the
                    // loop.
                    e.printStackTrace();
                    if (bConnected && sslSocketClient != null && sslSocketClient.isConnected()) {
                        continue;
                    }
                    break;
                } catch (SocketException e) {
                    // A failed read means the connection is broken: a next read fails the same way.
                    e.printStackTrace();
                    break;
                } catch (IOException e) {
                    // Other IO errors end the loop, and no disconnect notification is sent from
                    // here.
                    e.printStackTrace();
                    break;
                } catch (Exception e) {
                    // Any other exception, including those thrown by getData, is logged and
                    // reading continues.
                    e.printStackTrace();
                    continue;
                }
            }
        }
    }

    /**
     * Throws IOException when the socket is missing, not connected, not secured or has no output
     * stream. The write runs on a new thread, so write errors are only logged and never reach the
     * caller, and separate calls have no ordering guarantee between them.
     */
    public void writeData(final String data) throws IOException {
        if (sslSocketClient == null || !sslSocketClient.isConnected() || !sslSocketClient.isSecured()) {
            Log.d(Tag, "bConnected " + bConnected + " sslSocketClient " + sslSocketClient);
            throw new IOException("Invalid socket exception");
        }

        if (outputStream == null) {
            throw new IOException("Validate Session and instantiate printwriter");
        }

        if (outputStream == null)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                writeSocket(data);
            }
        }).start();
    }

    /**
     * Encodes and writes the whole message, then flushes even if the write failed.
     */
    private void writeSocket(String msg) {

        byte[] byteData;
        try {
            // getBytes uses the platform default charset, which is UTF-8 on Android, so the round
            // trip through UTF-8 sends the message's UTF-8 bytes.
            String s = new String(msg.getBytes(), "UTF-8");
            byteData = s.getBytes();
            try {
                // A failed write is only logged, so the caller of writeData gets no error.
                outputStream.write(byteData, 0, byteData.length);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same write and flush as writeSocket, used for the register command, with the command length
     * logged when logging is visible.
     */
    private void writeSocketForRegister(String data) {

        if (mainClass.isLogVisible()) {
            Log.d("", "data length " + data.length());
        }

        byte[] byteData;

        try {
            String s = new String(data.getBytes(), "UTF-8");
            byteData = s.getBytes();
            try {
                outputStream.write(byteData, 0, byteData.length);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A callback for SSLSocketClient Connection.
     */
    private SSLSocketClient.SSLClientStatusListener sslClientStatusListner = new SSLSocketClient.SSLClientStatusListener() {

        // A dropped connection clears the flag, so the reader loop exits at its next check, and
        // then shows the network timeout toast and notifies MISSINGDATA.
        @Override
        public void disconnected() {
            bConnected = false;
            mainClass.showFailToConnect = true;
            CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.GENERAL_NETWORK_TIMEOUT));
            mainClass.notifyObserver(MISSINGDATA);
        }

        // A successful connect starts session validation, whose result comes back through
        // validation. A failed connect only clears the flag and notifies nobody.
        @Override
        public void isConnected(Boolean success) {

            if (success) {
                sslSocketClient.validateSession();
            } else {
                bConnected = false;
            }
        }

        // Only a successful validation that also returns IO buffers completes the connection;
        // every other path unregisters the listener where it can and reports the network timeout.
        @Override
        public void validation(Boolean success) {

            if (success) {
                try {
                    SSLSocketClient.IOBuffers ioBuffer = sslSocketClient.startReadWrite();

                    if (ioBuffer != null) {
                        // Both streams are set before bConnected and before the reader starts,
                        // because the reader loop's condition needs input non-null and the flag
                        // true.
                        input = ioBuffer.getInStream();
                        outputStream = ioBuffer.getOutStream();
                        bConnected = true;

                        new Thread(new threadReadFromServer()).start();

                        // The login listener is told only while the login screen is the current
                        // context.
                        if (mainClass.currentContext instanceof CLoginActivity) {
                            if (loginListener != null) {
                                loginListener.validation(success);
                            }
                        }
                        return;
                    }

                    // Null buffers mean the streams could not be opened: the listener is
                    // unregistered and the failure reported.
                    sslSocketClient.unregisterListener();
                    bConnected = false;
                    CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.GENERAL_NETWORK_TIMEOUT));
                    mainClass.showFailToConnect = true;
                    mainClass.notifyObserver(MISSINGDATA);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // After an IO error the method goes on to the failure notification below.
                    sslSocketClient.unregisterListener();
                }
            }

            // Reached for a failed validation and after an IOException from startReadWrite.
            bConnected = false;
            mainClass.showFailToConnect = true;
            CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.GENERAL_NETWORK_TIMEOUT));
            mainClass.notifyObserver(MISSINGDATA);
        }
    };
}
