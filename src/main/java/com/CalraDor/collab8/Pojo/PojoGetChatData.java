/*
 * Carries one chat message as plain strings: date, time, meFrom, meTo, message and noOfMessRead.
 * Nothing is parsed or validated, so callers must convert counts or timestamps themselves. The
 * no-argument constructor leaves every field null.
 */
package com.CalraDor.collab8.Pojo;

public class PojoGetChatData {

    /**
     * All six fields are package-private strings; noOfMessRead holds a number in text form, such
     * as "3".
     */
    String date, time, meFrom, meTo, message, noOfMessRead;

    public PojoGetChatData() {

    }



    public PojoGetChatData(String date, String time, String meFrom, String meTo, String message, String noOfMessRead) {
        this.date = date;
        this.time = time;
        this.meFrom = meFrom;
        this.meTo = meTo;
        this.message = message;
        this.noOfMessRead = noOfMessRead;
    }

    public String getDate() {
        return date;
    }

    public String getMeFrom() {
        return meFrom;
    }

    public String getMeTo() {
        return meTo;
    }

    public String getMessage() {
        return message;
    }

    public String getNoOfMessRead() {
        return noOfMessRead;
    }

    public String getTime() {
        return time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMeFrom(String from) {
        this.meFrom = from;
    }

    public void setMeTo(String to) {
        this.meTo = to;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNoOfMessRead(String noOfMessRead) {
        this.noOfMessRead = noOfMessRead;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
