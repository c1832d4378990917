/*
 * Describes one document by name and path, with two selection flags and a downloading flag.
 * Identity is the path alone, so equals and hashCode let collections find or deduplicate a
 * document by its path, regardless of its name or flags.
 */
package com.CalraDor.collab8.Pojo;

public class MediaDocumentInformation {
    public  boolean selected,
                    chkboxSelected;

    public  String  docName,
                    docPath;

    /**
     * Boxed and initialised to false, so the getter returns null only after the setter is passed
     * null.
     */
    Boolean     isDownloading   = false;


    public MediaDocumentInformation() {
    }

    public MediaDocumentInformation(String docName, String docPath, boolean selected, boolean chkboxSelected) {
        this.docName = docName;
        this.docPath = docPath;
        this.selected = selected;
        this.chkboxSelected = chkboxSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocPath() {
        return docPath;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        // This is an exact class match, so a subclass instance never equals a plain instance, even
        // with the same path.
        if(obj.getClass() != getClass()) {
            return false;
        }
        if(obj == this) {

            return true;

        }
        MediaDocumentInformation mMediaFile = (MediaDocumentInformation) obj;
        // This object's path must be non-null. Two entries with path "/a/b.pdf" are equal even if
        // one is selected and the other is not.
        return getDocPath().equals(mMediaFile.getDocPath());
    }

    @Override
    public int hashCode() {
        String path = getDocPath();
        return path == null ? 0 : path.hashCode();
    }

    public Boolean getIsDownloading() {
        return isDownloading;
    }

    public void setIsDownloading(Boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isChkboxSelected() {
        return chkboxSelected;
    }

    public void setChkboxSelected(boolean chkboxSelected) {
        this.chkboxSelected = chkboxSelected;
    }
}
