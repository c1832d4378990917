/*
 * Runs one annotation session with the server over a VMDAnnotationClientSocket on port 9998.
 * connectSSLClient registers the status listener and connects. Inside that call the listener
 * validates the session, opens the streams, reads one greeting line, sets bConnected, starts the
 * reader thread and sends the login. Each command method builds one <P> message with UN, Pwd, Cmd
 * and P1 to P10 elements and writes it from a new thread through writeSocket. The reader thread
 * collects incoming text in received, cuts out complete replies and passes them to
 * filterDataForDrawingView, which acts only on replies containing Remove.
 */
package com.Connection.collaboration;

import android.content.Context;

import com.Welnonex.collaboration.R;
import com.Welnonex.collaboration.bVNC.RemoteCanvasActivity;
import com.CalraDor.collab8.MainClass;
import com.CalraDor.collab8.Pojo.Listener.LoginListener;
import com.CalraDor.collab8.Utils.CollabUtility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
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

public class VMDConnection {
        /**
         * True only from a successful validation until closeConnection, a setup failure or
         * setbConnected(false); the reader loop stops when it finds it false.
         */
        private boolean bConnected = false;
        private BufferedReader input; //For Getting Data From Server
        // What was read of the server's replies and not yet parsed: a reply split over reads
        // waits here for its end.
        private final StringBuilder received = new StringBuilder();
        /**
         * Used to look up the not-authorised message shown when connecting fails.
         */
        Context context;
        MainClass mainClass;
        /**
         * Set by registerLoginListener and told only of a successful validation.
         */
        LoginListener loginListener;
        /**
         * Holds only the latest reader thread; a new validation replaces the reference.
         */
        private Thread readerThread;
        /**
         * Fixed server port passed to every connect.
         */
        private int port = 9998;
        private VMDAnnotationClientSocket vmdsslSocketClient;
        private static final String Tag = "VMDConnection";
        /**
         * Set during validation from the client's output stream; null until then.
         */
        DataOutputStream socketOutput;


        /**
         * Sends nothing while the client is missing or not connected. The text is encoded with the
         * platform default charset, written whole and flushed. Write and flush failures are
         * printed and dropped, so callers never learn that a message was lost.
         */
        private void writeSocket(String msg) {
                if (null != vmdsslSocketClient && vmdsslSocketClient.isConnected()) {

                        String str = new String(msg.getBytes());
                        byte[] buff = msg.getBytes();
                        try {
								socketOutput.write(buff,0,buff.length);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
                        try {
                                if (socketOutput != null) {
                                        socketOutput.flush();
                                }

                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }

        }

        /**
         * bConnected is cleared first so the reader loop ends at its next check. Clearing the
         * client field makes isConnected and isSecured return false, and makes connectSSLClient
         * build a new client.
         */
        public void closeConnection() {
                bConnected = false;

                if (null != vmdsslSocketClient) {
                        // Any failure here is swallowed inside the client, so the close below
                        // still runs.
                        vmdsslSocketClient.shutdownInput();

                }
                try {
                        if (null != input) {
                                input.close();
                        }

                } catch (Exception e) {
                        e.printStackTrace();
                }
                if (null != vmdsslSocketClient) {
                        vmdsslSocketClient.disconnect();

                }
                input = null;
                vmdsslSocketClient = null;
        }

        /**
         * Exceptions are printed, not rethrown; callers learn the result through getbConnected or
         * isConnected. Only KeyManagementException and NoSuchAlgorithmException also show the
         * not-authorised toast.
         */
        public void connectSSLClient(String hostName, VMDAnnotationClientSocket.SSLMode sslMode) {

                if (null == vmdsslSocketClient)
                        vmdsslSocketClient = new VMDAnnotationClientSocket();

                // Must be set before connect, because connect's success callback drives
                // validation, stream setup and login.
                vmdsslSocketClient.setSSLClientStatusListner(sslClientStatusListner);
                try {
                        vmdsslSocketClient.connect(hostName, port,
                                        sslMode, mainClass);
                } catch (UnknownHostException e) {
                        e.printStackTrace();
                        // Leaves the client with no listener; the next connectSSLClient sets it
                        // again.
                        if (null != vmdsslSocketClient)
                                vmdsslSocketClient.unregisterListener();
                } catch (IOException e) {
                        e.printStackTrace();
                        if (vmdsslSocketClient != null)
                                vmdsslSocketClient.unregisterListener();
                } catch (KeyManagementException e) {
                        e.printStackTrace();
                        if (null != vmdsslSocketClient)
                                vmdsslSocketClient.unregisterListener();
                        CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
                } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        if (null != vmdsslSocketClient)
                                vmdsslSocketClient.unregisterListener();
                        CollabUtility.showThreadFreeToastLong(mainClass.currentContext, CollabUtility.getResourceString(context, R.string.LOGIN_NOT_AUTHORISED_TO_LOGIN));
                } catch (NoSuchProviderException e) {
                        e.printStackTrace();
                        if (null != vmdsslSocketClient)
                                vmdsslSocketClient.unregisterListener();
                }

        }

        /**
         * Receives the client's callbacks on the thread that called connect. The chain
         * isConnected(true), then validateSession, then validation(true) completes setup; any
         * false result only clears bConnected.
         */
        private VMDAnnotationClientSocket.SSLClientStatusListner sslClientStatusListner = new VMDAnnotationClientSocket.SSLClientStatusListner() {

                @Override
                public void disConnected() {
                        bConnected = false;
                }

                @Override
                public void isConnected(Boolean isConnected) {
                        if (isConnected) {
                                if (null != vmdsslSocketClient)
                                        vmdsslSocketClient.validateSession();
                        } else
                                bConnected = false;
                }

                @Override
                public void validation(Boolean validate, Context context) {
                        if (validate) {
                                try {
                                        // Null here means the socket dropped or the session is
                                        // invalid; the listener is removed and bConnected stays
                                        // false.
                                        VMDAnnotationClientSocket.IOBuffers ioBuf = vmdsslSocketClient.startReadWrite();
                                        if (null != ioBuf) {
                                                input = null;
                                                socketOutput = null;
                                                input = ioBuf.getInStream();
                                                socketOutput = ioBuf.getOutStream();
                                                // The server's first line is consumed before the
                                                // reader thread starts, so it never reaches
                                                // received. It blocks up to the 20 s socket timeout,
                                                // and a timeout throws into the IOException handler
                                                // below, which ends setup.
                                                String XmlStr = input.readLine();
                                                new StringBuilder().append("SOCKETDATA input VMDConnection ").append(XmlStr);
                                                // bConnected must be true before the reader thread
                                                // starts, since its loop checks it first. received
                                                // is emptied so a partial reply left from an earlier
                                                // session does not join the new data.
                                                bConnected = true;
                                                received.setLength(0);
                                                readerThread = new Thread(new ThreadReadFromServerForVMD());
                                                readerThread.start();
                                                // The login goes out on its own thread after the
                                                // reader is running, so the loop is already reading
                                                // when the server replies.
                                                loginCommand(mainClass.appVariable.mstrLocationIp,mainClass.appVariable.user_Nick_Name);

                                                // The LoginListener hears of success only while the
                                                // current fragment is a RemoteCanvasActivity.
                                                if (mainClass != null && loginListener != null && mainClass.currentFragment instanceof RemoteCanvasActivity) {
                                                        loginListener.validation(validate);
                                                }


                                        } else {
                                                vmdsslSocketClient.unregisterListener();
                                                bConnected = false;
                                        }

                                } catch (IOException e) {
                                        // A failed stream setup or first read leaves the client
                                        // without a listener and bConnected false.
                                        e.printStackTrace();
                                        vmdsslSocketClient.unregisterListener();
                                        bConnected = false;
                                }

                        } else {
                                bConnected = false;
                        }

                }


        };

        /**
         * Builds a Draw message with P1 to P8 from the arguments and P9, P10 empty. Arguments are
         * inserted without XML escaping, so a value containing < or & changes the message
         * structure. Each call has its own thread, so two calls in a row can reach the socket in
         * either order.
         */
        public void drawCommand(final String userName, final String strxml1,
                        final String strxml2, final String strxml3,
                        final String strxml4, final String strxml5,
                        final String strxml6, final String strxml7,
                        final String strxml8) {

                Thread drawCommand = new Thread() {
                        public void run() {
                                String drawCommandStr = "<P><UN>" + userName + "</UN>"
                                                + "<Pwd></Pwd>"
                                                + "<Cmd>Draw</Cmd>" + "<P1>" + strxml1
                                                + "</P1>" + "<P2>" + strxml2 + "</P2>"
                                                + "<P3>" + strxml3 + "</P3>" + "<P4>"
                                                + strxml4 + "</P4>" + "<P5>" + strxml5
                                                + "</P5>" + "<P6>" + strxml6 + "</P6>"
                                                + "<P7>" + strxml7 + "</P7>" + "<P8>"
                                                + strxml8 + "</P8>" + "<P9></P9>"
                                                + "<P10></P10>" + "</P>";
                                if (mainClass.isLogVisible())
                                        new StringBuilder().append("").append(drawCommandStr);
                                writeSocket(drawCommandStr);
                        }
                };
                drawCommand.start();
        }


        /**
         * Same Draw message, but P5 and P6 go out empty whatever is passed, and P9 is 1.
         */
        public void drawCommandFromVer24(final String userName,
                        final String strxml1, final String strxml2, final String strxml3,
                        final String strxml4, final String strxml5, final String strxml6,
                        final String strxml7, final String strxml8) {

                Thread drawCommand = new Thread() {
                        public void run() {
                                String drawCommandStr = "<P><UN>" + userName + "</UN>"
                                                + "<Pwd></Pwd>" + "<Cmd>Draw</Cmd>" + "<P1>"
                                                + strxml1 + "</P1>" + "<P2>" + strxml2 + "</P2>"
                                                + "<P3>" + strxml3 + "</P3>" + "<P4>" + strxml4
                                                + "</P4>" + "<P5></P5>"
                                                + "<P6></P6>" + "<P7>" + strxml7 + "</P7>"
                                                + "<P8>" + strxml8 + "</P8>"
                                                + "<P9>1</P9>" + "<P10></P10>" + "</P>";

                                new StringBuilder().append("").append(drawCommandStr);
                                writeSocket(drawCommandStr);
                        }
                };
                drawCommand.start();
        }

        /**
         * EraseAll for userName with every parameter element empty.
         */
        public void eraseAll(final String userName) {

                Thread eraseAll = new Thread() {
                        public void run() {
                                String eraseAllStr = "<P><UN>" + userName + "</UN>"
                                                + "<Pwd></Pwd>"
                                                + "<Cmd>EraseAll</Cmd>" + "<P1></P1>"
                                                + "<P2></P2>" + "<P3></P3>" + "<P4></P4>"
                                                + "<P5></P5>" + "<P6></P6>" + "<P7></P7>"
                                                + "<P8></P8>" + "<P9></P9>"
                                                + "<P10></P10>" + "</P>";

                                writeSocket(eraseAllStr);
                        }
                };
                eraseAll.start();
        }

        /**
         * Erase counterpart of drawCommand, with the same P1 to P8 layout.
         */
        public void eraseCommand(final String userName, final String strxml1,
                        final String strxml2, final String strxml3,
                        final String strxml4, final String strxml5,
                        final String strxml6, final String strxml7,
                        final String strxml8) {

                Thread eraseCommand = new Thread() {
                        public void run() {
                                String eraseCommandStr = "<P><UN>" + userName + "</UN>"
                                                + "<Pwd></Pwd>"
                                                + "<Cmd>Erase</Cmd>" + "<P1>" + strxml1
                                                + "</P1>" + "<P2>" + strxml2 + "</P2>"
                                                + "<P3>" + strxml3 + "</P3>" + "<P4>"
                                                + strxml4 + "</P4>" + "<P5>" + strxml5
                                                + "</P5>" + "<P6>" + strxml6 + "</P6>"
                                                + "<P7>" + strxml7 + "</P7>" + "<P8>"
                                                + strxml8 + "</P8>" + "<P9></P9>"
                                                + "<P10></P10>" + "</P>";

                                writeSocket(eraseCommandStr);
                        }
                };
                eraseCommand.start();
        }


        /**
         * Erase with P1 to P4 and P7 filled; P5, P6 and P8 go out empty and P9 is 1.
         */
        public void eraseCommandFromVer24(final String userName,
                        final String strxml1, final String strxml2, final String strxml3,
                        final String strxml4, final String strxml5, final String strxml6,
                        final String strxml7, final String strxml8) {

                Thread eraseCommand = new Thread() {
                        public void run() {
                                String eraseCommandStr = "<P><UN>" + userName + "</UN>"
                                                + "<Pwd></Pwd>" + "<Cmd>Erase</Cmd>"
                                                + "<P1>" + strxml1 + "</P1>" + "<P2>"
                                                + strxml2 + "</P2>" + "<P3>" + strxml3
                                                + "</P3>" + "<P4>" + strxml4 + "</P4>"
                                                + "<P5></P5>" + "<P6></P6>" + "<P7>" + strxml7
                                                + "</P7>" + "<P8></P8>" + "<P9>1</P9>"
                                                + "<P10></P10>" + "</P>";

                                writeSocket(eraseCommandStr);
                        }
                };
                eraseCommand.start();
        }

        /**
         * Sends a DrawEnd command whose only parameter is strxml1 in P1.
         */
        public void eraseDrawingAreaForPublic(final String userName, final String strxml1) {

                Thread eraseCommand = new Thread() {
                        public void run() {
                                String eraseCommandStr = "<P><UN>" + userName + "</UN>"
                                                + "<Pwd></Pwd>" + "<Cmd>DrawEnd</Cmd>"
                                                + "<P1>" + strxml1 + "</P1>" + "<P2></P2>"
                                                + "<P3></P3>" + "<P4></P4>" + "<P5></P5>"
                                                + "<P6></P6>" + "<P7></P7>"
                                                + "<P8></P8>" + "<P9></P9>" + "<P10></P10>"
                                                + "</P>";
                                writeSocket(eraseCommandStr);
                        }
                };
                eraseCommand.start();
        }



        /**
         * Acts only when the reply text contains Remove anywhere. The text of the first P2 element
         * under the root goes to mainClass.p2StatusForErase before observers get
         * ERASELOCALINPUBLICMODE; for a reply holding <P2>x</P2> that value is x. A reply without
         * P2, or one that fails to parse, ends in a runtime exception, which the reader loop
         * catches.
         */
        public void filterDataForDrawingView(String strResult) {

                if (strResult.contains("Remove")) {
                        InputStream inputstream = null;
                        try {


                                inputstream = new ByteArrayInputStream(
                                                strResult.getBytes("UTF-8"));
                        } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                        }
                        DocumentBuilderFactory factory = DocumentBuilderFactory
                                        .newInstance();
                        // Refuse DOCTYPE declarations so server data cannot pull in external entities
                        try {
                                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                        }
                        DocumentBuilder db = null;
                        try {
                                db = factory.newDocumentBuilder();
                        } catch (ParserConfigurationException e) {
                                e.printStackTrace();
                        }
                        Document dom = null;
                        Element docElement = null;
                        try {
                                dom = db.parse(inputstream);
                                inputstream.close();
                        } catch (SAXException e) {
                                e.printStackTrace();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                        docElement = dom.getDocumentElement();
                        if (mainClass.isLogVisible())
                                new StringBuilder().append("Register Command Reply ").append(docElement.getTextContent());
                        if (docElement.getNodeType() == Node.ELEMENT_NODE) {
                                mainClass.p2StatusForErase = docElement.getElementsByTagName("P2")
                                                .item(0).getTextContent();
                        }

                        mainClass.notifyObserver("ERASELOCALINPUBLICMODE");
                }

        }

        /**
         * Callers read this to learn whether setup finished, since connectSSLClient reports
         * nothing itself.
         */
        public boolean getbConnected() {
                return bConnected;
        }




        /**
         * A Draw message marked with P9 = 4. P5 and P6 go out empty; the rest follows
         * drawCommandFromVer24.
         */
        public void highLightCommand(final String userName, final String strxml1,
                        final String strxml2, final String strxml3, final String strxml4,
                        final String strxml5, final String strxml6, final String strxml7,
                        final String strxml8) {

                Thread highLightCommand = new Thread() {
                        public void run() {
                                String highLightCommandStr = "<P><UN>" + userName + "</UN>"
                                                + "<Pwd></Pwd>" + "<Cmd>Draw</Cmd>" + "<P1>"
                                                + strxml1 + "</P1>" + "<P2>" + strxml2 + "</P2>"
                                                + "<P3>" + strxml3 + "</P3>" + "<P4>" + strxml4
                                                + "</P4>"
                                                + "<P5></P5>" + "<P6></P6>" + "<P7>" + strxml7
                                                + "</P7>" + "<P8>" + strxml8 + "</P8>"
                                                + "<P9>4</P9>" + "<P10></P10>" + "</P>";

                                writeSocket(highLightCommandStr);
                        }
                };
                highLightCommand.start();
        }

        /**
         * False once closeConnection has dropped the client.
         */
        public Boolean isConnected() {
                if (null != vmdsslSocketClient)
                        return vmdsslSocketClient.isConnected();
                else
                        return false;
        }

        public Boolean isSecured() {
                if (null != vmdsslSocketClient)
                        return vmdsslSocketClient.isSecured();
                else
                        return false;
        }

        /**
         * Login message with P2 set to Android and P1, P3 to P10 empty, sent from its own thread.
         */
        public void loginCommand(final String user, final String userPwd) {

                Thread loginCommand = new Thread() {
                        public void run() {
                                String strLoginCmd = "<P><UN>" + userPwd + "</UN>"
                                                + "<Pwd>" + userPwd + "</Pwd>"
                                                + "<Cmd>Login</Cmd>" + "<P1></P1>"
                                                + "<P2>Android</P2>" + "<P3></P3>" + "<P4></P4>"
                                                + "<P5></P5>" + "<P6></P6>" + "<P7></P7>"
                                                + "<P8></P8>" + "<P9></P9>" + "<P10></P10>"
                                                + "</P>";

                                writeSocket(strLoginCmd);
                        }
                };
                loginCommand.start();

        }



        public void registerLoginListener(LoginListener loginListener) {
                this.loginListener = loginListener;
        }



        /**
         * Setting false stops the reader loop at its next check, after the current read returns or
         * times out. It does not close the socket.
         */
        public void setbConnected(boolean bConnected) {
                this.bConnected = bConnected;
        }




        /**
         * The client is made here so the object has one before connectSSLClient runs; mainClass
         * comes from MainClass.getMainObj.
         */
        public VMDConnection(Context context) {
                this.context = context;
                mainClass = MainClass.getMainObj();
                if (vmdsslSocketClient == null) {
                        vmdsslSocketClient = new VMDAnnotationClientSocket();
                }
        }

        /**
         * Reads server text until the connection closes, fails or stops being secured. It collects
         * the text in received and hands on each complete reply.
         */
        public class ThreadReadFromServerForVMD implements Runnable {

                @Override
                public void run() {

                        // isSecured also clears the client's flag once the socket is disconnected,
                        // so a dropped connection ends the loop.
                        while (bConnected && null != vmdsslSocketClient
                                        && vmdsslSocketClient.isConnected()
                                        && vmdsslSocketClient.isSecured() && null != input) {

                                try {


                                        char[] buffer = new char[1024];
                                        StringBuilder truStrBld = new StringBuilder();

                                        if (null != input) {
                                                // Reads up to 1024 chars; -1 means the server closed
                                                // its side, which ends the loop.
                                                int byteCount = input.read(buffer);
                                                if (byteCount == -1)
                                                        break;
                                                if (byteCount != -1) {
                                                        // The whole 1024-char array is appended, so the
                                                        // substring below keeps only the first byteCount
                                                        // chars; after reading 10 chars, str is
                                                        // buffer[0..9].
                                                        truStrBld.append(buffer);
                                                        String str = truStrBld.substring(0, byteCount);
                                                        // The raw chunk is stored on appVariable.readStr,
                                                        // and each read overwrites it.
                                                        mainClass.appVariable.readStr = str;
                                                        // CRLF breaks and surrounding whitespace are
                                                        // removed. The lines are joined into received
                                                        // with no separator.
                                                        String[] lines = str.split("\r\n");
                                                        for (int i = 0; i < lines.length; i++) {
                                                                lines[i] = lines[i].trim();
                                                                received.append(lines[i]);//Required if data is broken in parts on TCP stream


                                                        }

                                                }
                                        }


                                           // Each complete reply (<P>...</P>) is taken out of
                                           // received and parsed alone; the start of a reply whose
                                           // end has not come yet stays for the next read.
                                           if (bConnected && null != mainClass.appVariable) {


                                                truStrBld.delete(0, truStrBld.length());
                                                int end;
                                                // Searching for </P> passes over inner closing tags
                                                // such as </P1> or </P10>, since the character after
                                                // P differs. For received =
                                                // <P><UN>a</UN></P><P><UN>b, end is 13, so the first
                                                // 17 chars form one reply and <P><UN>b stays.
                                                while ((end = received.indexOf("</P>")) != -1) {
                                                        String strResult = received.substring(0, end + 4);
                                                        received.delete(0, end + 4);
                                                        if (!strResult.trim().equals("")) {
                                                                new StringBuilder().append("FINALRESULT ").append(strResult);
                                                                // The reply is already out of received. If parsing
                                                                // throws, this reply is lost, and any later complete
                                                                // replies wait until the next read.
                                                                filterDataForDrawingView(strResult);

                                                         }
                                                }
                                        }




                                } catch (SocketTimeoutException e) {

                                        // This handler has to come before the IOException one,
                                        // because SocketTimeoutException is an IOException. A 20 s
                                        // read timeout with no data only retries while still
                                        // connected.
                                        e.printStackTrace();
                                        if (bConnected && null != vmdsslSocketClient
                                                        && vmdsslSocketClient.isConnected()) {
                                                continue;

                                        } else {
                                                break;
                                        }
                                } catch (SocketException e) {
                                        e.printStackTrace();
                                        // A failed read means the connection is broken: a next
                                        // read fails the same way, so the loop ends.
                                        break;
                                } catch (IOException e) {
                                        e.printStackTrace();
                                        break;

                                } catch (Exception e) {
                                        // Runtime errors, such as one from parsing a reply, skip
                                        // to the next read instead of ending the loop.
                                        e.printStackTrace();
                                        continue;
                                }






                        }
                }
        }

}
