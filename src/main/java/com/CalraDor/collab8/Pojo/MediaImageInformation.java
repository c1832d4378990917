/*
 * Describes one image, either by name and path or as a folder entry with folder name, image path
 * and the path without its file name. Equality and hashing use only the image path, so the same
 * image reached through different names or folders counts once in a collection.
 */
package com.CalraDor.collab8.Pojo;

public class MediaImageInformation {
    public boolean selection;

    public String   imageName,
                    imagePath;

    String      folderName,
                pathWithoutFileName;

    /**
     * Starts false, so getIsDownloading returns a non-null value until a null is set.
     */
    Boolean     isDownloading   = false;

    public MediaImageInformation() {
    }

    /**
     * Leaves folderName and pathWithoutFileName null.
     */
    public MediaImageInformation(String imageName, String imagePath) {
        this.imagePath = imagePath;
        this.imageName = imageName;
    }

    /**
     * Leaves imageName null. The third argument is stored as given and is not derived from
     * imagePath.
     */
    public MediaImageInformation(String folderName, String imagePath, String imgPathWithoutFile) {
        this.folderName = folderName;
        this.imagePath = imagePath;
        this.pathWithoutFileName = imgPathWithoutFile;
    }

    public boolean isSelection() {
        return selection;
    }

    public void setSelection(boolean selection) {
        this.selection = selection;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        // Exact class comparison, so a subclass instance never equals a plain one.
        if(obj.getClass() != getClass()) {
            return false;
        }
        if(obj == this) {

            return true;

        }
        MediaImageInformation mMediaFile = (MediaImageInformation) obj;
        // Compares image paths only; selection, names and download state are ignored.
        return getImagePath().equals(mMediaFile.getImagePath());
    }

    @Override
    public int hashCode() {
        return imagePath == null ? 0 : imagePath.hashCode();
    }

    public Boolean getIsDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(Boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public String getPathWithoutFileName() {
        return pathWithoutFileName;
    }

    public void setPathWithoutFileName(String pathWithoutFileName) {
        this.pathWithoutFileName = pathWithoutFileName;
    }
}
