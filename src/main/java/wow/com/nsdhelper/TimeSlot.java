/*
 * Turns a pair of "HH:mm" strings into start and end Calendars on the day the object is built, and
 * formats them back as text.
 */
package wow.com.nsdhelper;

import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeSlot {

    /**
     * Both fields start at the moment of construction, and only hour and minute are overwritten,
     * so the date, seconds and milliseconds keep that moment's values.
     */
    private Calendar startTime = Calendar.getInstance();
    private Calendar endTime = Calendar.getInstance();

    private String formatHHMM = "HH:mm";

    public TimeSlot(String from, String to) {


        Pair<Integer, Integer> timeFrom = getTimePair(from);

        startTime.set(Calendar.HOUR_OF_DAY, timeFrom.first);
        startTime.set(Calendar.MINUTE, timeFrom.second);

        Pair<Integer, Integer> timeTo = getTimePair(to);

        endTime.set(Calendar.HOUR_OF_DAY, timeTo.first);
        endTime.set(Calendar.MINUTE, timeTo.second);
    }

    private Pair<Integer, Integer> getTimePair(String timeString) {

        Pair<Integer,Integer> hhmm = null;

        // Only the first two ':' pieces are read, so "9:05:30" gives hour 9 and minute 5. A
        // non-numeric piece throws NumberFormatException.
        String arr[] = timeString.split(":");
        if (arr.length < 2) {
            throw new IllegalArgumentException("Invalid time: " + timeString);
        }
        hhmm = new Pair<>(Integer.parseInt(arr[0].trim()), Integer.parseInt(arr[1].trim()));

        return hhmm;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    /**
     * Formats start then end, as in "09:00-10:30", using the default locale.
     */
    public String getTimeSlotTo_From() {

        String from, to;
        SimpleDateFormat sdf =  new SimpleDateFormat(formatHHMM, Locale.getDefault());
        from = sdf.format(startTime.getTime());
        to = sdf.format(endTime.getTime());

        return from + "-" + to;
    }

}
