/*
 * Holds one beacon's major number and address string, plus an optional scanned Beacon and a
 * validation flag. Identity rests on the major number alone, so lists and sets treat two entries
 * with the same major number as one beacon.
 */
package com.CalraDor.collab8.Pojo;

import com.estimote.sdk.Beacon;

public class BeaconIP {

    Beacon      beacon;
    /**
     * Both strings start empty rather than null, so equals and hashCode work on a freshly built
     * instance.
     */
    String      beaconIP    = "",
                majorNum    = "";
    Boolean     isValidated = false;

    public BeaconIP(){
    }

    public BeaconIP(String majorNum, String beaconIP){
        this.majorNum  = majorNum;
        this.beaconIP  = beaconIP;
    }

    @Override
    public boolean equals(Object obj) {

        if(obj == null)
            return false;
        // Address, scanned data and validation state are ignored; only the major numbers must
        // match.
        if(((BeaconIP)obj).getMajorNum().equals(getMajorNum()))
            return true;
        else
            return false;
    }

    @Override
    public int hashCode() {
        return majorNum == null ? 0 : majorNum.hashCode();
    }

    public Beacon getBeaconData() {
        return beacon;
    }

    public String getBeaconIP() {
        return beaconIP;
    }

    public Boolean getIsValidated() {
        return isValidated;
    }

    public String getMajorNum() {
        return majorNum;
    }

    public void setBeaconData(Beacon beacon) {
        this.beacon = beacon;
    }

    public void setBeaconIP(String beaconIP) {
        this.beaconIP = beaconIP;
    }

    public void setIsValiddated(Boolean isValiddated) {
        this.isValidated = isValiddated;
    }

    public void setMajorNum(String majorNum) {
        this.majorNum = majorNum;
    }
}
