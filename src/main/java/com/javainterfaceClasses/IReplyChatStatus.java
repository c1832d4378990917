package com.javainterfaceClasses;

/**
 * Told which user was picked in the chat list, to reply to.
 */
public interface IReplyChatStatus {
    void setUserSelectedName(String userName);
}
