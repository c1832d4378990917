/*
 * Represents a header row in a list of Items. It carries only a title and a checkbox flag. Every
 * file-related query returns a fixed value: null, false or nothing.
 */
package com.garmedor.cloud;

public class SectionItem implements Item  {

    private final String title;
    private boolean chkBoxSelected = false;

    public SectionItem(String title) {
        this.title = title;
    }


    /**
     * Always returns 0, so a sort ranks a section equal to any item and cannot place it by
     * comparison.
     */
    @Override
    public int compareTo(Item paramItem) {
        return 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public boolean isDir() {
        return false;
    }

    @Override
    public boolean setDir(boolean dir) {
        return false;
    }

    @Override
    public String getFileType() { return null;    }

    @Override
    public String getSize() {
        return null;
    }

    @Override
    public boolean getChkBoxSelected() {
        return this.chkBoxSelected;
    }

    /**
     * Ignores the argument and returns the current checkbox state.
     */
    @Override
    public boolean isChkboxSelected(boolean boolflag) {
        return chkBoxSelected;

    }


    @Override
    public String getFilePath() {
        return null;
    }


    /**
     * Returns the checkbox state, not a download state, so selecting a section makes it read as
     * downloaded here.
     */
    @Override
    public boolean isDownloadedStatus() {
        return this.chkBoxSelected;
    }


    /**
     * Does nothing, so isDownloadedStatus is unaffected by this call.
     */
    @Override
    public void setDownloadStatus(boolean isDownloadStatus) {
    }

    @Override
    public void setChkboxSelected(boolean isSelected) {
        this.chkBoxSelected = isSelected;

    }

    @Override public boolean isDownloaded() {
        return false;
    }

}
