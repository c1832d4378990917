/*
 * Adds no members; it differs from its parent only by its class.
 */
package com.CalraDor.collab8.Pojo;

public class SectionItem extends RoomNameListInformation {
}
