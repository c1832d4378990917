/*
 * Represents one participant row: user name, Jabber ID, XMPP presence, a mirroring flag, four
 * image resource ids and a ListTask marker. Ordering compares raw user names, while equality trims
 * surrounding spaces before comparing. Lists of these can therefore be sorted alphabetically and
 * searched by name with contains or indexOf.
 */
package com.CalraDor.collab8.Pojo;

import org.jivesoftware.smack.packet.Presence;

public class PojoGetParticipantListUser implements Comparable<PojoGetParticipantListUser> {

    /**
     * jabberID defaults to an empty string, so the name-only constructor leaves it empty rather
     * than null.
     */
    private String                  userName,
                                    jabberID    = "";

    private boolean                 isMirroring;

    private int                     img,
                                    statusImage,
                                    fileStatusImage,
                                    statusImageForRow;
    private Presence                presence;
    /**
     * This field is public and starts at None; any of the four ListTask values can be assigned
     * directly.
     */
    public  ListTask                listTask    = ListTask.None;

    public PojoGetParticipantListUser(String userName) {
        this.userName = userName;
    }

    public PojoGetParticipantListUser(String userName, String jabberID, int ol_img, int onlineStatusImg, int filetransferStatusImg, int imgForMessageRow, boolean isMirroring) {
        this.userName = userName;
        this.jabberID = jabberID;
        this.img = ol_img;
        this.statusImage = onlineStatusImg;
        this.fileStatusImage = filetransferStatusImg;
        this.statusImageForRow = imgForMessageRow;
        this.isMirroring = isMirroring;
    }

    public int getFileStatusImage() {
        return fileStatusImage;
    }

    public int getImg() {
        return img;
    }

    public boolean getIsMirroring() {
        return isMirroring;
    }

    public String getJabberID() {
        return jabberID;
    }

    public Presence getPresence() {
        return presence;
    }

    public int getStatusImage() {
        return statusImage;
    }

    public int getStatusImageForRow() {
        return statusImageForRow;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int compareTo(PojoGetParticipantListUser userListChat) {
        // The comparison is case-sensitive and untrimmed. So "Bob" sorts before "alice", and "
        // Zed" sorts first because a space precedes letters.
        return userName.compareTo(userListChat.userName);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PojoGetParticipantListUser)) {
            return false;
        }

        PojoGetParticipantListUser strName = (PojoGetParticipantListUser) obj;

        // Trimming makes "Ann " equal "Ann". Both user names must be non-null.
        return this.getUserName().trim().equals(strName.getUserName().trim());
    }

    @Override
    public int hashCode() {
        return getUserName().hashCode();
    }

    public void setFileStatusImage(int filetransferStatusImg) {
        this.fileStatusImage = filetransferStatusImg;

    }

    public void setImg(int ol_img) {
        this.img = ol_img;

    }

    public void setIsMirroring(boolean isMirroring) {
        this.isMirroring = isMirroring;
    }

    public void setJabberID(String jid) {
        this.jabberID = jid;

    }

    public void setPresence(Presence presence) {
        this.presence = presence;
    }

    public void setStatusImage(int OnlineStatusImg) {
        this.statusImage = OnlineStatusImg;
    }

    public void setStatusImageForRow(int imgForMessage) {
        this.statusImageForRow = imgForMessage;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The four states a row's listTask field can hold; nothing in this class reads it.
     */
    public enum ListTask {
        None, Add, Update,Remove
    }

}
