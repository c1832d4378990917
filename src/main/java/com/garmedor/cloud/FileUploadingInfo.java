/*
 * Holds one upload's drive type, list position, names, local path, progress value and size. The
 * picker dialogs set the drive type and test the drive's in-progress list with contains, which
 * relies on equals matching filePath. They read getUploadStatus to decide whether to show a toast.
 * isUploadComplete treats exactly 100 as done.
 */
package com.garmedor.cloud;

public class FileUploadingInfo {

    int position;
    String fileName;
    String fileNameWithExt;
    String filePath;
    long uploadStatus;
    long fileSize;
    PojoCloudFile.DriveType drivetype;

    public FileUploadingInfo() {
    }

    /**
     * The int uploadStatus and fileSize widen into the long fields, and fileNameWithExt stays null
     * until its setter runs.
     */
    public FileUploadingInfo(PojoCloudFile.DriveType drivetype, int pos, String fileName, String filePath, int uploadStatus, int fileSize) {
        this.drivetype = drivetype;
        this.position = pos;
        this.fileName = fileName;
        this.filePath = filePath;
        this.uploadStatus = uploadStatus;
        this.fileSize = fileSize;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses filePath only, so two infos for the same path match whatever their status
        // or drive type. filePath must be set on this object before equals is called.
        return this.filePath.equals(((FileUploadingInfo) obj).getFilePath());
    }

    public PojoCloudFile.DriveType getDrivetype() {
        return drivetype;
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

    public long getUploadStatus() {
        return uploadStatus;
    }

    public int getPosition() {
        return position;
    }

    public long getFileSize() {
        return fileSize;
    }

    public Boolean isUploadComplete() {
        // Only exactly 100 is complete; for example a status of 99 returns false.
        if (uploadStatus == 100) {
            return true;
        }
        return false;
    }

    public void setDrivetype(PojoCloudFile.DriveType drivetype) {
        this.drivetype = drivetype;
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

    public void setUploadStatus(long uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
