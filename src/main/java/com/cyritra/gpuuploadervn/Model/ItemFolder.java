/*
 * Groups a folder name with a list of ItemFile jobs and an int status. The list is stored by
 * reference, so changes made to it show through getListFiles.
 */
package com.cyritra.gpuuploadervn.Model;

import java.util.List;

public class ItemFolder {
    private String folderName;
    private List<ItemFile> listFiles;
    private int status;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public List<ItemFile> getListFiles() {
        return listFiles;
    }

    public void setListFiles(List<ItemFile> listFiles) {
        this.listFiles = listFiles;
    }
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
