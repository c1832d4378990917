/*
 * Pairs a mirroring ID with a user name. Sorting and equality both use only the user name.
 */
package com.CalraDor.collab8.Pojo;

public class PojoGetMirrioringListDetails implements Comparable<PojoGetMirrioringListDetails>{
    String mirrioringID, userName;

    public PojoGetMirrioringListDetails(String mirrioringID, String userName) {
        this.mirrioringID = mirrioringID;
        this.userName = userName;
    }

    public String getMirrioringID() {
        return mirrioringID;
    }

    public String getUserName() {
        return userName;
    }

    public void setMirrioringID(String mirrioringID) {
        this.mirrioringID = mirrioringID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public int compareTo(PojoGetMirrioringListDetails userListChat) {
        // Uses case-sensitive String order, so "Zoe" sorts before "adam" because uppercase letters
        // have lower code points.
        return userName.compareTo(userListChat.userName);
    }

    @Override
    public boolean equals(Object obj) {
        // The mirroring ID is ignored, so two entries for one user with different IDs are equal.
        return userName.equals(((PojoGetMirrioringListDetails) obj).getUserName());
    }
}
