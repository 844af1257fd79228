/*
 * Holds the name, path, folder flag, two timestamps and a size of one entry in mutable fields,
 * each with a getter and setter; nothing is checked, so nulls and any long value pass straight
 * through.
 */
package com.cyritra.gpuuploadervn.Model;

/**
 * One file or folder of a history entry, serialized by Jackson.
 */
public class DetailFileHistory {
    private String Name;
    private String Path;
    private boolean IsFolder;
    private long LastModify;
    private long Created;
    private long Size;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPath() {
        return Path;
    }

    public void setPath(String path) {
        Path = path;
    }

    /**
     * Named getIsFolder rather than isIsFolder, so bean introspection reads this as a boolean
     * property called isFolder.
     */
    public boolean getIsFolder() {
        return IsFolder;
    }

    public void setIsFolder(boolean isFolder) {
        IsFolder = isFolder;
    }

    public long getLastModify() {
        return LastModify;
    }

    public void setLastModify(long lastModify) {
        LastModify = lastModify;
    }

    public long getCreated() {
        return Created;
    }

    public void setCreated(long created) {
        Created = created;
    }

    public long getSize() {
        return Size;
    }

    public void setSize(long size) {
        Size = size;
    }
}
