/*
 * Describes one room entry: name, IP, favourite marker, transient and selection flags, a date,
 * usage and count numbers, section and online flags, and a list of time slots. Time slots arrive
 * as a string of from-to pairs separated by "|"; parseTimeSlots reads that string into the list
 * and timeSlotToString writes the list back out. Identity is room name plus IP, so the same name
 * on two addresses counts as two different rooms.
 */
package com.CalraDor.collab8.Pojo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import wow.com.nsdhelper.TimeSlot;

public class RoomNameListInformation {

    private String              roomName,
                                roomIp;

    /**
     * Starts as an empty list, so timeSlotToString on a new object returns an empty string.
     */
    private ArrayList<TimeSlot> timeSlots   = new ArrayList<>();

    /**
     * Boxed, so it may be null when no constructor argument or setter has supplied a value.
     */
    private Integer             chkForFavourites;

    private boolean             isTransient;

    private  Date               date;

    /**
     * usage changes only through setUsage; the full constructor does not set it.
     */
    private int                 usage       = 0;

    int     count       = 0,
            lastLogin   = 0;

    boolean section = false,
            online  = false;


    public boolean isSelect;

    public RoomNameListInformation() {
    }

    public RoomNameListInformation(String roomIp, String roomName, boolean isTransient, boolean isSelect, Integer chkForFavourites, Date date, int count, int lastLogin, boolean section, boolean online) {
        this.roomIp = roomIp;
        this.roomName = roomName;
        this.isTransient = isTransient;
        this.isSelect = isSelect;
        this.chkForFavourites = chkForFavourites;
        this.date = date;
        this.count = count;
        this.lastLogin = lastLogin;
        this.section = section;
        this.online = online;
    }

    public boolean isOnline() {
        return this.online;
    }

    public boolean isSection() {
        return this.section;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setSection(boolean isSection) {
        this.section = isSection;
    }

    public Integer getChkForFavourites() {
        return chkForFavourites;
    }

    /**
     * Boxes the int count, so the result is never null.
     */
    public Integer getCount() {
        return count;
    }

    public Date getDate() {
        return date;
    }

    public int getLastLogin() {
        return lastLogin;
    }

    public String getRoomIp() {
        return roomIp;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getUsage() {
        return usage;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public void setChkForFavourites(Integer chkForFavourites) {
        this.chkForFavourites = chkForFavourites;
    }

    public void setCount(int intCount) {
        this.count = intCount;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLastLoginDetails(int intTimeStamp) {
        this.lastLogin = intTimeStamp;
    }

    public void setRoomIp(String roomIP) {
        this.roomIp = roomIP;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTimeSlots(ArrayList<TimeSlot> timeSlots) {
        this.timeSlots = timeSlots;
    }

    public void setTransient(boolean aTransient) {
        isTransient = aTransient;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }

    /**
     * Requires a non-null string, and each nonempty slot must contain a "-", or reading the to
     * part fails. Slots are visited from last to first, so "9-10|11-12|" yields [11-12, 9-10].
     * split drops the trailing empty piece and blank pieces are skipped, so "" gives an empty
     * list.
     */
    public void parseTimeSlots(String timeSlotsStr) {
        if (!timeSlotsStr.equals(""))
            this.timeSlots = new ArrayList<>();

        ArrayList<TimeSlot> tempTimeSlots = new ArrayList<>();
        /*    time slots in the string are separated by the "|" char  */
        String[] arrOfStr = timeSlotsStr.split("\\|");

        if (arrOfStr.length > 0) {
            for (int i = arrOfStr.length - 1; i >= 0; i--) {
                String timeSlotStr = arrOfStr[i];
                timeSlotStr = timeSlotStr.trim();

                if (!timeSlotStr.equals("")) {
                    // each slot has the form from-to
                    String[] temp2 = timeSlotStr.split("-");
                    // Only the first two pieces are used, so "9-10-11" gives from "9" and to "10".
                    String timeSlotFrom = temp2[0];
                    String timeSlotTo = temp2[1];

                    tempTimeSlots.add(new TimeSlot(timeSlotFrom, timeSlotTo));
                }

            }
        }

        // Replaces the list wholesale, so any earlier slots are discarded, even when the input
        // contains none.
        this.timeSlots = new ArrayList<>(tempTimeSlots);

    }

    /**
     * Keeps the list order and ends each slot with "|", so two slots a and b give "a|b|".
     * parseTimeSlots skips that trailing empty piece but reverses the order on the way in.
     */
    public String timeSlotToString() {
        StringBuilder result = new StringBuilder();
        if (this.timeSlots.size() > 0) {
            for (TimeSlot timeSlot : this.timeSlots) {
                String tstr = timeSlot.getTimeSlotTo_From();
                result.append(tstr);
                result.append("|");
            }
        }

        return result.toString();
    }

    public String toString() {
        return "[ roomname=" + this.roomName + ", ip=" + this.roomIp + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        RoomNameListInformation that = (RoomNameListInformation) obj;
        // Objects.equals tolerates null names or IPs. The exact class match means a SectionItem
        // never equals a plain entry.
        return Objects.equals(roomName, that.roomName) &&
                Objects.equals(roomIp,that.roomIp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(roomName, roomIp);
    }
}
