package com.javainterfaceClasses;

/**
 * Told how many rooms the room list now holds.
 */
public interface RoomCountUpdate {
    void roomListCnt(int count);
}
