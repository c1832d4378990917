/*
 * Holds per-session state shared across the app, chiefly which admin and master account names are
 * present in a collaboration room, alongside connection, login and room strings. setAdmin records
 * a recognised name as soon as it is seen and tells MainClass observers "AdminFound". getAdminName
 * and getMasterName first call adminIfNull, which checks whether the remembered names have an
 * available presence in MainClass's participant map and otherwise rescans the whole map with
 * searchAdminMasterName. The admin and master fields are shared by these methods and are only ever
 * assigned AdminString constants, never reset to null.
 */
package com.CalraDor.collab8;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.Welnonex.collaboration.CParticipantListActivity2;
import com.CalraDor.collab8.Pojo.PojoGetParticipantListUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.jivesoftware.smack.packet.Presence;

public class AppVariables {

    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String ERROR = "error";
    public static final String MESSAGE = "message";
	public String mstrLocationIpForParticipant = "";
	public String mstrLocationIpForDnsName = "";
	public String mstrLocationIp = "";
	public String mstrLocationIpForFeature = "";
	public String strIpForDualNetwork = "";
	public String strChkConnectionType = "";
	public  String mstrNickName = "";
	public String readStr = "";
	public  String mstrLoginError = "";
	public String mstrRoomCode = "";
	public String skypeLoginUser = "";
	public String selectedSkypeUserName = "";
	public String callerUser="";
    public UserType userType = UserType.NONE;
    public StringBuffer sb = new StringBuffer();
    /**
     * Null until setAdmin or searchAdminMasterName recognises an admin account; read by
     * getAdminName.
     */
    private AdminString adminName=null;
    public String moderatorName="";
    /**
     * Null until a master account is seen; a collab8admin match also sets this to collab8Master.
     */
    private AdminString masterName=null;
    public String roomCode="";
    public String user_Nick_Name="";
    public String password="";
    /**
     * Set to true by setAdmin on any admin match, and by searchAdminMasterName on a collab8admin
     * match or on a viaadmin match outside CParticipantListActivity2; nothing here sets it back to
     * false.
     */
    public boolean isLoginNotified=false;
    //viaAdmin
    public enum AdminString {
        collab8admin("collab8admin"),
        collab8Master("collab8Master"),
        viaadmin("viaadmin"),
		viamaster("viaMaster");

        private final String text;

        AdminString(final String text) {
            this.text = text;
        }

        /**
         * Case-sensitive exact match on the stored text, so "VIAADMIN" gives null while "viaadmin"
         * gives viaadmin; null is also returned when nothing matches.
         */
        public static AdminString fromString(String text) {
            for (AdminString b : AdminString.values()) {
                if (b.text.equals(text)) {
                    return b;
                }
            }
            return null;
        }

        //check admin string  equals
        public static boolean strContains(String str){
            for (AdminString b : AdminString.values()) {
                if (str.contains(b.toString())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public enum UserType {
        NONE,
        NONPRESENTATION,
        PRESENTATION_ADMIN,
        PRESENTATION_USER
    }

	/**
	 * set admin or master name from the given user name
	 * @param nm name of admin
     */
	public void setAdmin(String nm){
        // Once both roles are known, later names are ignored; until then an admin name can still
        // be overwritten.
        if(adminName!=null && masterName!=null){
            return;
        }
		MainClass mainobj = MainClass.getMainObj();
		// toUpperCase uses the default locale, while the switch below compares against ASCII
		// upper-case keys.
		String adminString = nm.toUpperCase();
        // Under a Turkish default locale, upper-casing maps i to the dotted capital İ, so
        // "VIAADMIN" in the switch would not match; this branch compares with equalsIgnoreCase
        // instead.
        if(Locale.getDefault().getDisplayName().equals("Türkçe (Türkiye)")) {//turkish
            if (adminString.equalsIgnoreCase("viaadmin")) {
                adminName = AdminString.viaadmin;
                isLoginNotified = true;
                // On the participant list screen the name is recorded, but no AdminFound
                // notification is sent.
                if ((Activity) mainobj.currentContext instanceof CParticipantListActivity2 ) {
                    return;
                }
            } else if (adminString.equalsIgnoreCase("collab8admin")) {
                adminName = AdminString.collab8admin;
                isLoginNotified = true;
                masterName = AdminString.collab8Master;
                if ((Activity) mainobj.currentContext instanceof CParticipantListActivity2 ) {
                    return;
                }
            }else if (adminString.equalsIgnoreCase("collab8Master")) {
                masterName = AdminString.collab8Master;
                return;
            }else if (adminString.equalsIgnoreCase("viamaster")) {
                masterName = AdminString.viamaster;
                return;
            }else{
                return;
            }
        }else {
            // Only the two admin cases break out to the notification below, while master and
            // unknown names return silently; e.g. "collab8master" sets masterName and returns, but
            // "Collab8Admin" sets both fields and notifies unless CParticipantListActivity2 is
            // current.
            switch (adminString) {
                case "VIAADMIN":
                    adminName = AdminString.viaadmin;
                    isLoginNotified = true;
                    if ((Activity) mainobj.currentContext instanceof CParticipantListActivity2) {
                        return;
                    }
                    break;
                case "VIAMASTER":
                    masterName = AdminString.viamaster;
                    return;
                case "COLLAB8MASTER":
                    masterName = AdminString.collab8Master;
                    return;
                case "COLLAB8ADMIN":
                    adminName = AdminString.collab8admin;
                    isLoginNotified = true;
                    masterName = AdminString.collab8Master;
                    if ((Activity) mainobj.currentContext instanceof CParticipantListActivity2) {
                        return;
                    }
                    break;
                default:
                    return;
            }
        }
        mainobj.notifyObserver("AdminFound");
	}
	/**
	 * get admin name, optionally searching the participant list first
     * @return admin name or null
     */
	public String getAdminName(Boolean fromCollab) {
        if (fromCollab) {
            adminIfNull();
        }
        if( adminName != null ) {
            return adminName.toString();
        }else{
            return null;
        }
    }

    /**
     * get local ip of device
     *
     * @param mContext context
     * @return local ip of device
     */
    public String getLocalIP(Context mContext) {
        WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // An address of 0 formats as 0.0.0.0.
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        // The int holds the IPv4 address with its first octet in the lowest byte, so the shifts
        // read bytes from low to high; for example 0x0101A8C0 gives 192.168.1.1.
        return (ipAddress >> 0 & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff);

    }

	/**
	 * Looks up the remembered admin and master accounts in MainClass.ListOfParticipants. Only when
	 * neither has an available presence, including when both are null, is every participant
	 * rescanned, so another admin account now in the room can take their place.
	 */
	private void adminIfNull(){
		MainClass mainobj = MainClass.getMainObj();
		boolean adminIsActive =false;
		boolean masterIsActive =false;
		if(adminName != null){
			// The participant map is keyed by user name; this temporary record is used only to get
			// that key from the admin text.
			PojoGetParticipantListUser pojoObj = new PojoGetParticipantListUser(adminName.toString(), "", 0, 0, 0, 0, false);
			if (mainobj.ListOfParticipants.containsKey(pojoObj.getUserName())) {
				if (mainobj.ListOfParticipants.get(pojoObj.getUserName()).getPresence().getType() == Presence.Type.available) {
					adminIsActive=true;
				}
			}
		}
		if(masterName != null){
			PojoGetParticipantListUser pojoObj = new PojoGetParticipantListUser(masterName.toString(), "", 0, 0, 0, 0, false);
			if (mainobj.ListOfParticipants.containsKey(pojoObj.getUserName())) {
				if (mainobj.ListOfParticipants.get(pojoObj.getUserName()).getPresence().getType() == Presence.Type.available) {
					masterIsActive=true;
				}
			}
		}
        if(!adminIsActive && !masterIsActive){
            searchAdminMasterName(mainobj);
        }
    }

	/**
	 * Unlike getAdminName, this always checks against the participant list before returning the
	 * master text or null.
	 */
	public String getMasterName(){
		adminIfNull();
		if( masterName != null ) {
			return masterName.toString();
		}else{
			return null;
		}
	}

	/**
	 * get list of participant and check admin present or not if presence then return else return false.
	 * @return status of search
     */
	public boolean searchAdminMasterName (MainClass mainObject){
        boolean collab8Admin = false;
        boolean collab8Master = false;
		// Iterates over a snapshot copy of the participant values.
		ArrayList<PojoGetParticipantListUser> participantArray = new ArrayList<>(mainObject.ListOfParticipants.values());
		Iterator<PojoGetParticipantListUser> itr = participantArray.iterator();
		PojoGetParticipantListUser userObj;
		String userName;
		while (itr.hasNext()) {
			userObj = itr.next();
			// Later matches overwrite earlier ones, so with both collab8admin and viaadmin
			// present, the map's iteration order decides which admin is kept.
			userName = userObj.getUserName().toUpperCase();
			switch (userName) {         //master
				case "COLLAB8ADMIN":
					collab8Admin = true;
					masterName = AdminString.collab8Master;
					adminName = AdminString.collab8admin;
					//overwrite value with new admin available
                    isLoginNotified=true;
                    if ((Activity) mainObject.currentContext instanceof CParticipantListActivity2 ) {
                    }else{
                        mainObject.notifyObserver("AdminFound");
                    }
					break;
				case "COLLAB8MASTER":
					collab8Master = true;
					masterName = AdminString.collab8Master;
					break;
				// On the participant list screen a viaadmin match sets adminName but neither
				// counts toward the result nor notifies, e.g. a list holding only viaadmin then
				// returns false.
				case "VIAADMIN":
					adminName = AdminString.viaadmin;
                    if ((Activity) mainObject.currentContext instanceof CParticipantListActivity2 ) {
                    }else {
                        collab8Admin = true;
                        isLoginNotified=true;
                        mainObject.notifyObserver("AdminFound");
                    }
					break;
				case "VIAMASTER":
					collab8Master = true;
					masterName = AdminString.viamaster;
					break;
			}
		}
		// True when a collab8 admin or master, a viamaster, or a viaadmin outside the participant
		// list screen was seen.
		return collab8Admin || collab8Master;
	}
}
