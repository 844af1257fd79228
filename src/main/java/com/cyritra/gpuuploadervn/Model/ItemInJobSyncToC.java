/*
 * Holds one source-to-destination entry of a sync job. IsFolder is an int flag, and the list cell
 * renderer treats only 1 as a folder.
 */
package com.cyritra.gpuuploadervn.Model;

public class ItemInJobSyncToC {
    private String SourceFile;
    private String DestFile;
    private int IsFolder;

    public String getSourceFile() {
        return SourceFile;
    }

    public void setSourceFile(String sourceFile) {
        SourceFile = sourceFile;
    }

    public String getDestFile() {
        return DestFile;
    }

    public void setDestFile(String destFile) {
        DestFile = destFile;
    }

    public int getIsFolder() {
        return IsFolder;
    }

    public void setIsFolder(int isFolder) {
        IsFolder = isFolder;
    }
}
