package com.CalraDor.collab8.Pojo;

/**
 * One entry of a gateway cloud folder listing: name, type ("Folder" or the file type), size as
 * given by the gateway, path on the gateway, whether it is a folder, whether it was picked for
 * download and whether its row is checked.
 */
public class CloudFileListInformation {

    String fileName, fileType, fileSize, filePath;
    boolean dir = false;
    boolean downloadStatus = false;
    public boolean chkboxSelected = false;

    public CloudFileListInformation() {

    }

    public CloudFileListInformation(String fileName, String fileType, String fileSize, String filePath, boolean downloadStatus) {
        this.fileName = fileName;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.downloadStatus = downloadStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean getDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public boolean isDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(boolean downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setChkboxSelected(boolean chkboxSelected) {
        this.chkboxSelected = chkboxSelected;
    }
}
