/*
 * Names the media kinds a value can take, including the All and NA members.
 */
package com.CalraDor.collab8.Pojo;

public enum MediaFileType {
    Image,
    PDF,
    STREAMMEDIA,
    PPT,
    Video,
    YouTube,
    All,
    NA
}
