/*
 * Pairs a destination path string with a flag telling whether it is a folder, both exposed through
 * plain accessors.
 */
package com.cyritra.gpuuploadervn.Model;

public class JobSyncDestinationObject {
    private boolean isFolder;
    private String destination;

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }
}
