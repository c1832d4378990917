/*
 * Pairs a chat user's name with a count kept as a string, such as "5". Neither value is parsed or
 * checked, and the no-argument constructor leaves both null.
 */
package com.CalraDor.collab8.Pojo;

public class PojoGetUserListChat {

    String userChatName, userChatCount;

    public PojoGetUserListChat() {

    }

    public PojoGetUserListChat(String strName, String strCount) {
        this.userChatName = strName;
        this.userChatCount = strCount;
    }

    public String getUserChatCount() {
        return userChatCount;
    }

    public String getUserChatName() {
        return userChatName;
    }

    public void setUserChatCount(String userChatCount) {
        this.userChatCount = userChatCount;
    }

    public void setUserChatName(String userChatName) {
        this.userChatName = userChatName;
    }
}
