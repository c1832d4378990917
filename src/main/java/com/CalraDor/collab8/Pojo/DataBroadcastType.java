/*
 * Names the broadcast channels a value can select, plus an NA member.
 */
package com.CalraDor.collab8.Pojo;

public enum DataBroadcastType {
    BLE,
    SOUND,
    Bonjour,
    NA
}
