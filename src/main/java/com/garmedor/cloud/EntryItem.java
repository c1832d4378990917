/*
 * Implements Item for one file entry. It holds the title, type, size text and path as strings,
 * plus a checkbox flag and a download flag that callers change through setters.
 */
package com.garmedor.cloud;

public class EntryItem implements Item {
    public String title;
    private String fileSize;
    private String fileType;
    private String filePath;
    /**
     * Starts unchecked; setChkboxSelected writes it, and getChkBoxSelected and isChkboxSelected
     * read it.
     */
    private boolean chkBoxSelected = false;
    boolean dir = false;
    boolean downloaded = false;

    public EntryItem() {

    }

    public EntryItem(String title, String fileType,String fileSize,String filePath,boolean downloadStatus) {
        this.title = title;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.filePath = filePath;
        this.downloaded = false;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Returns the same fileSize string as getSize.
     */
    public String getFileSize() {
        return fileSize;
    }

    @Override
    public String getFilePath(){
        return filePath;
    }


    @Override
    public void setChkboxSelected(boolean selected) {
        this.chkBoxSelected = selected;
    }

    @Override
    public String getFileType() {
        return fileType;
    }

    @Override
    public boolean getChkBoxSelected() {
        return chkBoxSelected;
    }

    @Override
    public String getSize() {
        return fileSize;
    }

    @Override
    public boolean setDir(boolean dir) {
        return this.dir;
    }

    @Override
    public boolean isDir() {
        return false;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isDownloaded() {
        return false;
    }

    @Override
    public void setDownloadStatus(boolean downloadStatus) {
        // Writes the flag that isDownloadedStatus reads back.
        this.downloaded = downloadStatus;
    }

    @Override
    public boolean isDownloadedStatus() {
        return downloaded;
    }

    /**
     * Returns the stored checkbox flag, not the selected argument.
     */
    @Override
    public boolean isChkboxSelected(boolean selected) {
        new StringBuilder().append("EntryItem Item ").append(selected);
        return chkBoxSelected;
    }

    @Override
    public int compareTo(Item o) {
        return 0;
    }

}
