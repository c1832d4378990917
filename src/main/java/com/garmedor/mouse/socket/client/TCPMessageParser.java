/*
 * Turns one XML command from an input stream into a TCPBean by pulling events in order. A T start
 * tag creates the bean, and each start tag clears the collected text. Text events store an
 * element's content with double quotes removed, and end tags for T, K, X and Y copy that text into
 * the bean. The bean and text are fields, so a call that sees no T element returns the bean the
 * previous call left, or null on the first call. Parser and I/O errors are printed, and the partly
 * filled bean is still returned.
 */
package com.garmedor.mouse.socket.client;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TCPMessageParser {
    private TCPMessages.TCPBean tcpMessage;
    private String text;

    public TCPMessages.TCPBean parse(InputStream stream) {
        try {
            // Namespace awareness is turned on, so getName returns local names without prefixes.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();

            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(stream, null);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but it is only read in the start and end tag
                // branches.
                String eltName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Clearing here makes an empty element such as <K></K> leave an empty
                        // string, which the end-tag checks then skip.
                        text = "";
                        if (eltName.equalsIgnoreCase("T")) {
                            // TCPBean is an inner class, so it needs an enclosing TCPMessages
                            // instance to be created.
                            tcpMessage = new TCPMessages().new TCPBean();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        text = text.replaceAll("\"", "");
                        break;

                    case XmlPullParser.END_TAG:
                        if (eltName.equalsIgnoreCase("T")) {
                            if (!"".equals(text)) {
                                tcpMessage.setTask(MouseController.TaskEnum.fromString(text));
                            }
                        } else if (eltName.equalsIgnoreCase("K")) {
                            if (!"".equals(text)) {
                                // K holds two comma-separated integers; for example, 3,7 gives
                                // keyX 3 and keyY 7.
                                String[] keys = text.split(",");
                                tcpMessage.setKeyX(Integer.parseInt(keys[0]));
                                tcpMessage.setKeyY(Integer.parseInt(keys[1]));
                            }
                        } else if (eltName.equalsIgnoreCase("X")) {
                            if (!"".equals(text)) {
                                try {
                                    tcpMessage.setX(Float.valueOf(text));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    tcpMessage.setX(Integer.valueOf(text).floatValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (eltName.equalsIgnoreCase("Y")) {
                            if (!"".equals(text)) {
                                try {
                                    tcpMessage.setY(Float.valueOf(text));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    tcpMessage.setY(Integer.valueOf(text).floatValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
                // The parser advances at the bottom of the loop, so the first event,
                // START_DOCUMENT, falls to the default branch.
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tcpMessage;
    }
}
