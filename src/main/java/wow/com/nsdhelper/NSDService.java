/*
 * Holds one discovered network service: its host address and port, plus the values parsed from the
 * text attributes published with it. parseAttributes finds the INFO entry in a byte map and splits
 * it into ip, display name, busy flags and an optional time slot. parseAttributesCompat turns a
 * string map into bytes and sends it through the same path. equals and hashCode use only the
 * parsed ip and the port, and timeTillNextSlot and toString read the slots gathered during
 * parsing.
 */
package wow.com.nsdhelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class NSDService {

    public static String INFO = "INFO";
    /**
     * Indexes into the '|'-separated INFO value: 0 holds the ip and optional name, 1 the time
     * slot, 2 the user status flag.
     */
    private static final int roominfo = 0;
    private static final int roomstatus = 1;
    private static final int userstatus = 2;

    private InetAddress hostAddress;
    private int port;
    private Map<String, byte[]> attributes;
    private String ip = "";
    private String customisedName  = "";
    private boolean isBusy = false;

    /**
     * Only parseAttributes adds to this list and nothing clears it, so parsing twice on one
     * instance appends a second set of slots.
     */
    private ArrayList<TimeSlot> timeSlots = new ArrayList<>();

    public NSDService() {

    }

    /**
     * Needs parseAttributes to have run first, because attributes starts null; entries are joined
     * with no separator between them.
     */
    private String attribToString() {

        StringBuilder str = new StringBuilder();

        for (String key : attributes.keySet()) {
            str.append(key).append(" >> ").append(new String(attributes.get(key)));
        }

        return str.toString();
    }

    private void setAttributes(Map<String,byte[]> attrs) {
        this.attributes = attrs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NSDService that = (NSDService) o;
        // hostAddress, name and slots are ignored, so a service parsed without an INFO entry keeps
        // ip as "" and matches any other such service on port alone.
        return port == that.port && Objects.equals(ip, that.ip);
    }

    public Map<String, byte[]> getAttributes() {
        return attributes;
    }

    public String getCustomisedName() {
        return customisedName;
    }

    public InetAddress getHostAddress() {
        return hostAddress;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public ArrayList<TimeSlot> getTimeSlots() {
        return timeSlots;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, port);
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void parseAttributes(Map<String, byte[]> attribute) {

        String info = "";
        String name = "";
        // The map is copied, so later changes the caller makes to its own map do not reach this
        // object.
        setAttributes(new HashMap<>(attribute));

        // If several keys trim to INFO, the last one in iteration order wins, and HashMap order is
        // unspecified.
        for (String key : attributes.keySet()) {
            if (key.trim().equals(INFO) && attributes.get(key) != null) {
                info = new String(attributes.get(key));
            }
        }

        if (!info.equals("")) {

            // Format: "ip[,name]|timeslot|userstatus"
            String[] arrInfo = info.split("\\|");

            // split drops trailing empty pieces, so an INFO value of just "|" yields an empty
            // array, and this check skips it.
            if (arrInfo.length > 0) {

                if (arrInfo[roominfo].contains(",")) {
                    String[] nameInfo = arrInfo[roominfo].split(",");
                    name = nameInfo.length > 0 ? nameInfo[0].trim() : "";
                    setCustomizedName(nameInfo.length > 1 ? nameInfo[1].trim() : name);
                } else {
                    name = arrInfo[roominfo].trim();
                    setCustomizedName(name);
                }

                setIp(name);


                if (arrInfo.length > 1) {

                    String timeSlot = arrInfo[roomstatus];

                    // Only a user status of exactly "1" marks the service busy; any other value
                    // leaves isBusy as it was.
                    if (arrInfo.length > userstatus && arrInfo[userstatus].equals("1")) {
                        isBusy = true;
                    }

                    // Any slot value other than "0" marks the service busy, including an empty
                    // value or one without a dash, and neither of those adds a TimeSlot.
                    if (!timeSlot.equals("0")) {

                        isBusy  = true;

                        if (!timeSlot.equals("") && timeSlot.contains("-")) {

                            String[] slotArr = timeSlot.split("-");

                            if (slotArr.length > 1) {
                                String from = slotArr[0];
                                String to = slotArr[1];

                                // A non-numeric hour or minute throws NumberFormatException, which
                                // is a subclass of IllegalArgumentException, so it is caught here
                                // and that slot is skipped.
                                try {
                                    TimeSlot slot = new TimeSlot(from, to);
                                    timeSlots.add(slot);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * A null map does nothing, and null keys or values are dropped. Values become bytes in the
     * platform default charset, the same charset new String uses to decode them in
     * parseAttributes.
     */
    public void parseAttributesCompat(Map<String, String> attribute1) {

        if (attribute1 != null) {

            Map<String, byte[]> newAttribs = new HashMap<>();
            for (String key : attribute1.keySet()) {

                if (key != null) {

                    String value = attribute1.get(key);
                    if (value != null) {
                        newAttribs.put(key, value.getBytes());
                    }
                }
            }

            parseAttributes(newAttribs);
        }
    }

    public void setCustomizedName(String customisedName) {
        this.customisedName = customisedName;
    }

    public void setHostAddress(InetAddress hostAddress) {
        this.hostAddress = hostAddress;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Every slot is followed by '|', the last one included, as in "09:00-10:30|"; an empty list
     * gives "".
     */
    public String timeSlotToString() {

        StringBuilder str = new StringBuilder();

        if (timeSlots.size() > 0) {

            for (TimeSlot slot : timeSlots) {

                str.append(slot.getTimeSlotTo_From()).append("|");
            }
        }
        return str.toString();
    }

    /**
     * Returns whole hours until the start of the first slot, in list order, that begins after now,
     * or -1 if there is none. The conversion truncates: a start 90 minutes away gives 1, and one
     * 40 minutes away gives 0.
     */
    public long timeTillNextSlot() {

        Calendar current_calendar = Calendar.getInstance();

        long timeTillNextSlot = -1;

        if (timeSlots.size() > 0) {

            for (TimeSlot slot : timeSlots) {
                if (current_calendar.before(slot.getStartTime())) {
                    timeTillNextSlot = slot.getStartTime().getTimeInMillis() - current_calendar.getTimeInMillis();
                    break;
                }
            }

        }

        return (timeTillNextSlot > 0) ? TimeUnit.MILLISECONDS.toHours(timeTillNextSlot) : timeTillNextSlot;
    }

    @Override
    public String toString() {

        long timeTillNextSlot = timeTillNextSlot();

        // A result of 0 or -1 leaves the time part out.
        String time = (timeTillNextSlot > 0) ? " time till next >>" + timeTillNextSlot : "";

        return "hostAddress=" + hostAddress +
                ", port=" + port + time +"\n";
    }
}
