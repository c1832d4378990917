/*
 * Holds a stream URL path and an optional display name, both as strings.
 */
package com.CalraDor.collab8.Pojo;

public class PojoGetMediaStreamData {

    private String strUrlPath,strUrlName;

    public PojoGetMediaStreamData() {

    }

    /**
     * Sets only the path; strUrlName stays null until the setter supplies it.
     */
    public PojoGetMediaStreamData(String strUrlPath) {
        this.strUrlPath = strUrlPath;

    }

    /**
     * The name comes first here and the path second.
     */
    public PojoGetMediaStreamData(String strUrlName, String strUrlPath) {
        this.strUrlName = strUrlName;
        this.strUrlPath = strUrlPath;
    }

    public String getStrUrlName() {
        return strUrlName;
    }

    public String getStrUrlPath() {
        return strUrlPath;
    }

    public void setStrUrlName(String strUrlName) {
        this.strUrlName = strUrlName;
    }

    public void setStrUrlPath(String strUrlPath) {
        this.strUrlPath = strUrlPath;
    }
}
