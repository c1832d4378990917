/*
 * Holds one cloud download's list position, names, path, progress value, size, folder id, revision
 * and filePathLower, set through the constructor or setters. Equality uses filePath alone, and
 * isDownloadComplete treats a progress value of exactly 100 as done.
 */
package com.garmedor.cloud;

public class CloudFileDownloadingInfo {

    int position;
    String fileName;
    String fileNameWithExt;
    String filePath;
    long downloadStatus;
    long fileSize;
    String fileFolderID;
    private String fileRevision;
    private String filePathLower;


    /**
     * Leaves every field at its default: null strings and zero numbers until setters run.
     */
    public CloudFileDownloadingInfo() {
    }


    /**
     * The int downloadStatus and fileSize widen into the long fields. fileNameWithExt and
     * fileFolderID stay null until their setters are called.
     */
    public CloudFileDownloadingInfo(int pos, String fileName, String filePath, int downloadStatus, int fileSize, String fileRevision, String filePathLower) {
        this.position = pos;
        this.fileName = fileName;
        this.filePath = filePath;
        this.downloadStatus = downloadStatus;
        this.fileSize = fileSize;
        this.fileRevision = fileRevision;
        this.filePathLower = filePathLower;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Two infos with the same filePath are equal whatever their position, size or progress, so
        // a contains or indexOf on a list matches on the path. filePath must be non-null on this
        // object.
        return this.filePath.equals(((CloudFileDownloadingInfo) obj).getFilePath());

    }

    public String getFileFolderID() {
        return fileFolderID;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileNameWithExt() {
        return fileNameWithExt;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDownloadStatus() {
        return downloadStatus;
    }

    public int getPosition() {
        return position;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Only exactly 100 counts as complete; for example 99 and 101 both return false.
     */
    public Boolean isDownloadComplete() {
        if (downloadStatus == 100) {
            return true;
        }
        return false;
    }

    public void setFileFolderID(String fileFolderID) {
        this.fileFolderID = fileFolderID;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileNameWithExt(String fileNameWithExt) {
        this.fileNameWithExt = fileNameWithExt;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDownloadStatus(long downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileRevision() {
        return fileRevision;
    }

    public String getFilePathLower() {
        return filePathLower;
    }

    public void setFileRevision(String fileRevision) {
        this.fileRevision = fileRevision;
    }

    public void setFilePathLower(String filePathLower) {
        this.filePathLower = filePathLower;
    }
}
