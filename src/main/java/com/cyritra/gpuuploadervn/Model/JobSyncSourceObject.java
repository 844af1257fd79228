package com.cyritra.gpuuploadervn.Model;

/**
 * Source path with a folder flag. isFolder/setFolder expose a boolean property named "folder".
 */
public class JobSyncSourceObject {
    private boolean isFolder;
    private String source;

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
