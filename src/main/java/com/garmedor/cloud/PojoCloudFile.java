/*
 * Holds one cloud-storage entry: its identity, names, path, raw and formatted size, type codes,
 * dates and download progress. The full constructors fill the identity and descriptive fields and
 * derive the formatted size from the raw size. setSize keeps that formatted size in step
 * afterwards. Equality depends on the drive type of the object it is called on: Dropbox entries
 * match by path and SkyDrive entries by id.
 */
package com.garmedor.cloud;

import com.CalraDor.collab8.Utils.CollabUtility;

import java.util.Date;

public class PojoCloudFile extends AbstractCloudFile{

    /**
     * Each constant carries a fixed integer from 1 to 5, returned by getValue; equals switches on
     * these constants.
     */
    public enum DriveType{
        GoogleDrive(1),DropBox(2), SkyDrive(3), CLOUDFILELIST(4), UNDEFINED(5);

        private final int value;
        DriveType(int value){
            this.value = value;
        }
        public int getValue(){
            return value;
        }
    }

    /**
     * A public flag kept apart from setSelected; isSetSelected and setSetSelected read and write
     * only setSelected.
     */
    public boolean selected;
    private String fileName;
    private String fileType;
    private long size;
    /**
     * Derived from size by setStrSizeReadable; it stays null on objects made with the no-argument
     * or drive-type-only constructors until setSize is called.
     */
    private String strSizeReadable;
    private String filePath;
    private String fileNameWithExt;
    private DriveType driveType;
    /**
     * Starts equal to id in both full constructors, but setId does not update it, so the two can
     * differ after either setter runs.
     */
    private String downloadFileID;
    private int fileType1;
    private int fileType2;
    /**
     * Boxed and defaulting to false; the setters accept any Boolean, so the getters return
     * whatever was last set, null included.
     */
    private Boolean isDir = false;
    private Boolean isDownloading = false;
    private String id;
    private boolean setSelected = false;
    private String fileRevision;
    private String filePathLower;
    private Date fileCreatedDate;
    /**
     * Progress value; isDownloadComplete treats exactly 100 as finished, so 99 and 101 both read
     * as not complete.
     */
    private long downloadStatus;

    public PojoCloudFile(){
    }

    /**
     * Leaves every field but the drive type at its default, including a null formatted size.
     */
    public PojoCloudFile(DriveType driveType){
        this.driveType = driveType;
    }

    /**
     * Builds an entry that also records a revision and a lower-case path; the download id starts
     * as the entry id.
     */
    public PojoCloudFile(String id, String fileName, String fileType, long size, String filePath, String fileNameWithExt, DriveType driveType,
                         int fileType1, int fileType2, String fileRevision ,String filePathLower, Date fileCreatedDate) {
        this.id = id;
        this.downloadFileID = id;
        this.fileName = fileName;
        this.fileType = fileType;
        this.size = size;
        // Must run after size is assigned, because it formats getSize(); called earlier it would
        // format 0.
        this.setStrSizeReadable();
        this.filePath = filePath;
        this.fileNameWithExt = fileNameWithExt;
        this.driveType = driveType;
        this.fileType1 = fileType1;
        this.fileType2 = fileType2;
        this.fileRevision = fileRevision;
        this.filePathLower = filePathLower;
        this.fileCreatedDate = fileCreatedDate;
    }

    /**
     * Same as the constructor above, except that the revision and lower-case path stay null.
     */
    public PojoCloudFile(String id, String fileName, String fileType, long size, String filePath, String fileNameWithExt, DriveType driveType,
                         int fileType1, int fileType2, Date fileCreatedDate) {
        this.id = id;
        this.downloadFileID = id;
        this.fileName = fileName;
        this.fileType = fileType;
        this.size = size;
        this.setStrSizeReadable();
        this.filePath = filePath;
        this.fileNameWithExt = fileNameWithExt;
        this.driveType = driveType;
        this.fileType1 = fileType1;
        this.fileType2 = fileType2;
        this.fileCreatedDate = fileCreatedDate;
    }

    /**
     * Formatting is delegated entirely to CollabUtility.readableFileSize, so the text depends on
     * that helper.
     */
    private void setStrSizeReadable(){
        this.strSizeReadable = CollabUtility.readableFileSize(this.getSize());
    }

    /**
     * Only this object's drive type picks the rule; the other object's drive type is never
     * checked. Any type other than DropBox or SkyDrive yields false, even when obj is this same
     * instance.
     */
    @Override
    public boolean equals(final Object obj){
        boolean flag = false;

        if(obj == null){
            return false;
        }

        switch(driveType){
            // Two Dropbox entries with the path "/docs/a.pdf" are equal even when their ids
            // differ.
            case DropBox:
                if(obj instanceof PojoCloudFile) {
                    if (this.filePath.equals(((PojoCloudFile) obj).getFilePath())) {
                        flag = true;
                    }
                }
                break;

            // SkyDrive entries match by id alone; their paths may differ.
            case SkyDrive:
                if(obj instanceof PojoCloudFile) {
                    if (this.id.equals(((PojoCloudFile) obj).getId())) {
                        flag = true;
                    }
                }
                break;

            default:
                flag = false;
                break;
        }

        return flag;
    }

    public String getDownloadFileID() {
        return downloadFileID;
    }

    public long getDownloadStatus() {
        return downloadStatus;
    }

    public DriveType getDriveType() {
        return driveType;
    }

    public Date getFileCreatedDate() {
        return fileCreatedDate;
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

    public String getFilePathLower() {
        return filePathLower;
    }

    public String getFileRevision() {
        return fileRevision;
    }

    public String getFileType() {
        return fileType;
    }

    public int getFileType1() {
        return fileType1;
    }

    public int getFileType2() {
        return fileType2;
    }

    public String getId() {
        return id;
    }

    public Boolean getIsDir(){
        return isDir;
    }

    public Boolean getIsDownloading(){
        return isDownloading;
    }

    public String getReadableSize() {
        return strSizeReadable;
    }

    public long getSize() {
        return size;
    }

    /**
     * Compares with the long value 100, so only an exact match counts as complete.
     */
    public Boolean isDownloadComplete(){
        if(downloadStatus == 100){
            return true;
        }else{
            return false;
        }
    }

    public boolean isSetSelected() {
        return setSelected;
    }

    public void setDownloadFileID(String downloadFileID) {
        this.downloadFileID = downloadFileID;
    }

    public void setDownloadStatus(long downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public void setDriveType(DriveType driveType) {
        this.driveType = driveType;
    }

    public void setFileCreatedDate(Date fileCreatedDate) {
        this.fileCreatedDate = fileCreatedDate;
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

    public void setFilePathLower(String filePathLower) {
        this.filePathLower = filePathLower;
    }

    public void setFileRevision(String fileRevision) {
        this.fileRevision = fileRevision;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileType1(int fileType1) {
        this.fileType1 = fileType1;
    }

    public void setFileType2(int fileType2) {
        this.fileType2 = fileType2;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDir(Boolean isDir) {
        this.isDir = isDir;
    }

    public void setIsDownloading(Boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public void setSetSelected(boolean setSelected) {
        this.setSelected = setSelected;
    }

    /**
     * Refreshes the formatted size, so getReadableSize stays in step with getSize.
     */
    public void setSize(long size) {
        this.size = size;
        setStrSizeReadable();
    }

    /**
     * Prints the formatted size rather than the byte count, and leaves out the revision,
     * lower-case path, creation date and selection flags.
     */
    @Override
    public String toString() {
        return "PojoCloudFile{" +
                "fileName='" + fileName + '\'' +
                ", fileType='" + fileType + '\'' +
                ", fileSize='" + strSizeReadable + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileNameWithExt='" + fileNameWithExt + '\'' +
                ", driveType=" + driveType +
                ", downloadFileID='" + downloadFileID + '\'' +
                ", fileType1=" + fileType1 +
                ", fileType2=" + fileType2 +
                ", isDir=" + isDir +
                ", isDownloading=" + isDownloading +
                ", id='" + id + '\'' +
                ", downloadStatus=" + downloadStatus +
                '}';
    }
}
