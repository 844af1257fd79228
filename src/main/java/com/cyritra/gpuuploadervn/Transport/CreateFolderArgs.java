/*
 * Event data that SftpImpl.createFolder sends to its listeners: the new folder's name, the parent
 * path it went under, and Status 1 when made or 0 when it failed.
 */
package com.cyritra.gpuuploadervn.Transport;

public class CreateFolderArgs {
    private String Name;
    private String Path;
    private int Status;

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

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
