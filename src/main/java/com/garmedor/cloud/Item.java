/*
 * Declares a sortable list row that reports its title, file details, checkbox selection and
 * download state, and says whether it is a section header rather than a file.
 */
package com.garmedor.cloud;

public interface Item  extends Comparable<Item> {

    String getFileType();
    String getTitle();
    String getSize();
    boolean isDir();
    boolean setDir(boolean dir);
    String getFilePath();
    boolean getChkBoxSelected();
    boolean isDownloaded();
    boolean isDownloadedStatus();
    boolean isChkboxSelected(boolean boolflag);
    public void setDownloadStatus(boolean isDownloadStatus);
    public void setChkboxSelected(boolean isSelected);
    public boolean isSection();


}
