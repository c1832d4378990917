// A stand-in for tinydnssd (DNS-SD discovery over multicast DNS), because it is not served by any
// registry reachable here. Written for this project's callers, with only the members they use.
package com.youview.tinydnssd;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result types of a discovery, and the multicast DNS messages DiscoverResolver sends and reads
 * (RFC 6762 / RFC 6763).
 */
public class MDNSDiscover {

    static final String MULTICAST_GROUP = "224.0.0.251";
    static final int PORT = 5353;

    static final int TYPE_A = 1;
    static final int TYPE_PTR = 12;
    static final int TYPE_TXT = 16;
    static final int TYPE_SRV = 33;

    private static final int CLASS_IN = 1;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * A resolved service instance: where it listens (srv), its TXT attributes (txt, null when none
     * was answered) and the IPv4 address of its host (a).
     */
    public static class Result {
        public SRV srv;
        public TXT txt;
        public A a;
    }

    public static class SRV {
        public int port;
    }

    public static class TXT {
        public Map<String, String> dict;
    }

    public static class A {
        public String ipaddr;
    }

    /**
     * One resource record of a response. target is the name a PTR or SRV record points to, port the
     * SRV port, dict the TXT attributes, ipaddr the A record's address.
     */
    static class Record {
        String name;
        int type;
        String target;
        int port;
        Map<String, String> dict;
        String ipaddr;
    }

    /**
     * A query message with one question (class IN) for each name and type pair.
     */
    static byte[] query(List<String> names, List<Integer> types) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, 0);             // id
        writeShort(out, 0);             // flags: a standard query
        writeShort(out, names.size());  // questions
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, 0);
        for (int i = 0; i < names.size(); i++) {
            // The name is in presentation form: labels end at a dot, and a backslash makes the
            // character after it (a dot or a backslash) part of the label.
            String name = names.get(i);
            StringBuilder label = new StringBuilder();
            for (int c = 0; c < name.length(); c++) {
                char ch = name.charAt(c);
                if (ch == '\\' && c + 1 < name.length()) {
                    label.append(name.charAt(++c));
                } else if (ch == '.') {
                    writeLabel(out, label.toString());
                    label.setLength(0);
                } else {
                    label.append(ch);
                }
            }
            writeLabel(out, label.toString());
            out.write(0);
            writeShort(out, types.get(i));
            writeShort(out, CLASS_IN);
        }
        return out.toByteArray();
    }

    private static void writeLabel(ByteArrayOutputStream out, String label) {
        if (label.length() > 0) {
            byte[] bytes = label.getBytes(UTF8);
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write((value >> 8) & 0xff);
        out.write(value & 0xff);
    }

    /**
     * The A, PTR, SRV and TXT records in the answer, authority and additional sections of a
     * response; other records are skipped and a query gives none. A message that ends early
     * throws ArrayIndexOutOfBoundsException.
     */
    static List<Record> parseResponse(byte[] data) {
        List<Record> records = new ArrayList<>();
        if ((readShort(data, 2) & 0x8000) == 0) {
            return records;
        }
        int questions = readShort(data, 4);
        int answers = readShort(data, 6) + readShort(data, 8) + readShort(data, 10);
        int[] pos = {12};
        for (int i = 0; i < questions; i++) {
            readName(data, pos);
            pos[0] += 4;
        }
        for (int i = 0; i < answers; i++) {
            Record record = new Record();
            record.name = readName(data, pos);
            record.type = readShort(data, pos[0]);
            int length = readShort(data, pos[0] + 8);
            int start = pos[0] + 10;
            int end = start + length;
            if (end > data.length) {
                throw new ArrayIndexOutOfBoundsException(end);
            }
            int[] rdata = {start};
            switch (record.type) {
                case TYPE_A:
                    if (length == 4) {
                        record.ipaddr = (data[start] & 0xff) + "." + (data[start + 1] & 0xff) + "."
                                + (data[start + 2] & 0xff) + "." + (data[start + 3] & 0xff);
                        records.add(record);
                    }
                    break;
                case TYPE_PTR:
                    record.target = readName(data, rdata);
                    records.add(record);
                    break;
                case TYPE_SRV:
                    // priority (2), weight (2), port (2), target
                    record.port = readShort(data, start + 4);
                    rdata[0] = start + 6;
                    record.target = readName(data, rdata);
                    records.add(record);
                    break;
                case TYPE_TXT:
                    record.dict = new HashMap<>();
                    int p = start;
                    while (p < end) {
                        int n = data[p] & 0xff;
                        if (n > 0) {
                            String entry = new String(data, p + 1, n, UTF8);
                            int eq = entry.indexOf('=');
                            String key = eq < 0 ? entry : entry.substring(0, eq);
                            // The first entry of a key counts (RFC 6763 6.4); a key without '=' has
                            // no value.
                            if (!record.dict.containsKey(key)) {
                                record.dict.put(key, eq < 0 ? null : entry.substring(eq + 1));
                            }
                        }
                        p += 1 + n;
                    }
                    records.add(record);
                    break;
                default:
                    break;
            }
            pos[0] = end;
        }
        return records;
    }

    private static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    /**
     * Reads the domain name at pos[0], following compression pointers, and moves pos[0] past it.
     * The name is in presentation form (see query) and ends with a dot. A pointer must point back,
     * so a message can't loop.
     */
    private static String readName(byte[] data, int[] pos) {
        StringBuilder name = new StringBuilder();
        int p = pos[0];
        int next = -1;
        while (true) {
            int n = data[p] & 0xff;
            if (n == 0) {
                p++;
                break;
            }
            if ((n & 0xc0) == 0xc0) {
                int pointer = ((n & 0x3f) << 8) | (data[p + 1] & 0xff);
                if (next < 0) {
                    next = p + 2;
                }
                if (pointer >= p) {
                    throw new ArrayIndexOutOfBoundsException(pointer);
                }
                p = pointer;
                continue;
            }
            String label = new String(data, p + 1, n, UTF8);
            name.append(label.replace("\\", "\\\\").replace(".", "\\.")).append('.');
            p += 1 + n;
        }
        pos[0] = next < 0 ? p : next;
        return name.toString();
    }
}
