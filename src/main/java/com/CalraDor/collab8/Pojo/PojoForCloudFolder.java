/*
 * Pairs a cloud folder's display name with its path as plain strings.
 */
package com.CalraDor.collab8.Pojo;

public class PojoForCloudFolder {

    String strFolderName, strFolderPath;

    /**
     * This constructor is package-private, so only classes in this package can build an empty
     * instance; both fields then stay null.
     */
    PojoForCloudFolder() {

    }

    public PojoForCloudFolder(String strFolderName, String strFolderPath) {
        this.strFolderName = strFolderName;
        this.strFolderPath = strFolderPath;
    }

    public String getStrFolderName() {
        return strFolderName;
    }

    public String getStrFolderPath() {
        return strFolderPath;
    }

    public void setStrFolderName(String strFolderName) {
        this.strFolderName = strFolderName;
    }

    public void setStrFolderPath(String strFolderPath) {
        this.strFolderPath = strFolderPath;
    }
}
