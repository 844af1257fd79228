/*
 * Mutable payload that is handed to DeleteHandler.DeleteEvent to describe a delete job. It holds
 * the item name, the file and folder totals, a running count of deleted items, the paths already
 * removed, the parent folder, an int status and the ID of the thread that raised the event.
 */
package com.cyritra.gpuuploadervn.Transport;

import java.util.List;

public class DeleteArgs {
    private String Name;
    private int TotalFile;
    private int TotalFolder;
    /**
     * Progress counter to compare against TotalFile and TotalFolder; nothing here keeps it within
     * those totals.
     */
    private int CountDeleted;
    private long ThreadID;
    /**
     * The setter stores the caller's list reference rather than a copy, so later changes made
     * through either reference are seen by both.
     */
    private List<String> listPathDeleted;
    private String parentFolderPath;
    /**
     * No meanings for the int codes are defined in this class, and it starts at 0 until setStatus
     * runs.
     */
    private int Status;

    public String getParentFolderPath() {
        return parentFolderPath;
    }

    public void setParentFolderPath(String parentFolderPath) {
        this.parentFolderPath = parentFolderPath;
    }

    public List<String> getListPathDeleted() {
        return listPathDeleted;
    }

    public void setListPathDeleted(List<String> listPathDeleted) {
        this.listPathDeleted = listPathDeleted;
    }

    public long getThreadID() {
        return ThreadID;
    }

    public void setThreadID(long threadID) {
        ThreadID = threadID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getTotalFile() {
        return TotalFile;
    }

    public void setTotalFile(int totalFile) {
        TotalFile = totalFile;
    }

    public int getTotalFolder() {
        return TotalFolder;
    }

    public void setTotalFolder(int totalFolder) {
        TotalFolder = totalFolder;
    }

    public int getCountDeleted() {
        return CountDeleted;
    }

    public void setCountDeleted(int countDeleted) {
        CountDeleted = countDeleted;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
