package com.CalraDor.collab8;

/**
 * One local file of the all-files grid: its name, its path and whether the user has ticked it.
 */
public class CGetAllTypesFile {
    public boolean selection;
    private String fileName;
    private String filePath;

    public CGetAllTypesFile(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
