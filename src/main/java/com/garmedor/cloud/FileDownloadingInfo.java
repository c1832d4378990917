/*
 * Holds one download's drive type, list position, names, path, folder id, progress value, size,
 * revision and filePathLower, with a getter and setter for each. Its equals chooses the identity
 * key from this object's drive type, so the same class can be looked up in download lists for
 * different drives. isDownloadComplete treats a progress value of exactly 100 as finished.
 */
package com.garmedor.cloud;

public class FileDownloadingInfo {

    int position;
    String fileName;
    String fileNameWithExt;
    String filePath;
    long downloadStatus;
    long fileSize;
    String fileFolderID;
    PojoCloudFile.DriveType driveType;
    private String fileRevision;
    private String filePathLower;


    /**
     * Only the drive type is set; all other fields keep their defaults until setters run.
     */
    public FileDownloadingInfo(PojoCloudFile.DriveType driveType) {
        this.driveType = PojoCloudFile.DriveType.UNDEFINED;
        this.driveType = driveType;
    }

    /**
     * The int downloadStatus and fileSize widen into the long fields. fileNameWithExt and
     * fileFolderID are left null, and only setFileFolderID sets the folder id.
     */
    public FileDownloadingInfo(PojoCloudFile.DriveType driveType, int pos, String fileName, String filePath, int downloadStatus, int fileSize, String fileRevision, String filePathLower) {
        this.driveType = PojoCloudFile.DriveType.UNDEFINED;
        this.driveType = driveType;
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
        // The key depends on this object's driveType: DropBox compares filePath, and SkyDrive
        // compares fileFolderID. GoogleDrive and UNDEFINED both end in false. For example, two
        // SkyDrive infos with different paths but the same folder id are equal.
        switch (this.driveType) {
            case DropBox:
                return this.filePath.equals(((FileDownloadingInfo) obj).getFilePath());
            case SkyDrive:

                // Needs a non-null fileFolderID on this object, set through setFileFolderID,
                // whenever the type is SkyDrive.
                return this.fileFolderID.equals(((FileDownloadingInfo) obj).getFileFolderID());
            case GoogleDrive:
                break;
            case UNDEFINED:
                return false;
        }
        return false;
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

    public PojoCloudFile.DriveType getDriveType() {
        return driveType;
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
     * Only a value of exactly 100 returns true; for example 99 returns false.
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

    /**
     * Changing the drive type also changes which field equals compares.
     */
    public void setDriveType(PojoCloudFile.DriveType driveType) {
        this.driveType = driveType;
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
