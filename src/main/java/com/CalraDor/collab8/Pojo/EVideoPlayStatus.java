/*
 * Pairs each playback command with a fixed integer code, read through getVal. The codes are not
 * contiguous: for example, eMultPlay is 14 and eMultPause is 8.
 */
package com.CalraDor.collab8.Pojo;

public enum EVideoPlayStatus {
    eMultPlay(14),
    eMultPause(8),
    eMultPausePlay(9),
    eMultNext(10),
    eMultPrev(11),
    eMultStop(12),
    eMultForward(20),
    eMultRewind(21),
    eMultSetPosition(22);

    private final int play_status_value;

    EVideoPlayStatus(int level) {
        play_status_value = level;
    }

    public int getVal() {
        return play_status_value;
    }
}
