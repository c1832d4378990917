package com.photoalbum;

/**
 * One picture or video found in the MediaStore: its display name, file path and size as the
 * MediaStore reports them.
 */
public class pictureFacer {
    private String picturName;
    private String picturePath;
    private String pictureSize;

    public void setPicturName(String picturName) {
        this.picturName = picturName;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public void setPictureSize(String pictureSize) {
        this.pictureSize = pictureSize;
    }
}
