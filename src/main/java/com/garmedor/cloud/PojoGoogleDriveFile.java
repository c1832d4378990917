/*
 * Holds one Google Drive entry: id, names, path, list position, raw and formatted size, type
 * codes, creation time and download progress. The full constructor sets these and derives the
 * formatted size. setSize refreshes that formatted size. getFileSizeReadable checks the directory
 * flag each time it is read, so directories show an empty size. Equality compares ids only.
 */
package com.garmedor.cloud;

import com.CalraDor.collab8.Utils.CollabUtility;
import com.google.api.client.util.DateTime;

public class PojoGoogleDriveFile extends AbstractCloudFile{

    /**
     * Fields are package-private, so code in the same package can change them without going
     * through the setters, bypassing the formatted-size refresh.
     */
    PojoCloudFile.DriveType driveType;
    String id;
    String fileName;
    String fileType;
    long size;
    /**
     * Derived by setFileSizeReadable from size and isDir; it holds "" when isDir was true at the
     * time it was computed.
     */
    String fileSizeReadable;
    String filePath;
    String fileNameWithExt;
    int filePosition;
    String downloadFileID;
    /**
     * A double, unlike the long used by PojoCloudFile; isDownloadComplete needs exactly 100.00.
     */
    double downloadStatus;
    int fileType1;
    int fileType2;
    Boolean isDir = false;
    Boolean isDownloading = false;
    DateTime fileCreatedDateTime;

    public PojoGoogleDriveFile() {
    }
    public PojoGoogleDriveFile(PojoCloudFile.DriveType driveType){
        this.driveType = driveType;
    }

    /**
     * isDir is still its default false when setFileSizeReadable runs here, so the size is always
     * formatted. Calling setIsDir(true) later does not clear the stored text, but
     * getFileSizeReadable then returns "".
     */
    public PojoGoogleDriveFile(String id, String fileName, String fileType, long size, String filePath, String fileNameWithExt, int filePosition, PojoCloudFile.DriveType driveType,
                               int fileType1,int fileType2, DateTime fileCreatedDateTime) {
        super();
        this.id = id;
        this.downloadFileID = id;
        this.fileName = fileName;
        this.fileType = fileType;
        this.size = size;
        this.setFileSizeReadable();
        this.filePath = filePath;
        this.fileNameWithExt = fileNameWithExt;
        this.filePosition = filePosition;
        this.driveType = driveType;
        this.fileType1 = fileType1;
        this.fileType2 = fileType2;
        this.fileCreatedDateTime = fileCreatedDateTime;
    }
    /**
     * The argument is cast without a type check, so it must be a PojoGoogleDriveFile. Two entries
     * with the same id are equal whatever their names, paths or sizes.
     */
    @Override
    public boolean equals(final Object obj){
        if(obj == null){
            return false;
        }
        final PojoGoogleDriveFile objBox = (PojoGoogleDriveFile) obj;
        return this.id.equals(objBox.getId());
    }
    public String getDownloadFileID() {
        return downloadFileID;
    }
    public double getDownloadStatus() {
        return downloadStatus;
    }
    public PojoCloudFile.DriveType getDriveType() {
        return driveType;
    }
    public DateTime getFileCreatedDateTime() {
        return fileCreatedDateTime;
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
    public int getFilePosition() {
        return filePosition;
    }
    /**
     * Reads isDir at call time, so a directory gives "" even if a formatted size was stored before
     * the flag was set.
     */
    public String getFileSizeReadable(){
        if(!this.isDir){
            return this.fileSizeReadable;
        }else{
            return "";
        }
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
        return this.isDir;
    }
    public Boolean getIsDownloading(){
        return this.isDownloading;
    }
    public long getSize() {
        return size;
    }
    /**
     * Exact floating-point comparison: 99.99 or 100.01 reads as not complete.
     */
    public Boolean isDownloadComplete(){
        if(this.downloadStatus == 100.00){
            return true;
        }else{
            return false;
        }
    }
    public void setDownloadFileID(String downloadFileID) {
        this.downloadFileID = downloadFileID;
    }
    public void setDownloadStatus(double downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
    public void setDriveType(PojoCloudFile.DriveType driveType) {
        this.driveType = driveType;
    }
    public void setFileCreatedDateTime(DateTime fileCreatedDateTime) {
        this.fileCreatedDateTime = fileCreatedDateTime;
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
    public void setFilePosition(int filePosition) {
        this.filePosition = filePosition;
    }
    /**
     * Public and without arguments; it recomputes from the current size and isDir, so call it
     * again after changing either one directly.
     */
    public void setFileSizeReadable(){
        if(!this.isDir){
            this.fileSizeReadable = CollabUtility.readableFileSize(this.getSize());
        }else{
            this.fileSizeReadable = "";
        }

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
    /**
     * Keeps the stored formatted size in step with the new byte count.
     */
    public void setSize(long size) {
        this.size = size;
        this.setFileSizeReadable();
    }

    /**
     * Only the name and drive type are printed.
     */
    @Override
    public String toString(){
        return "[ fileName="+this.fileName+", driveType="+this.driveType+"]";
    }
}
