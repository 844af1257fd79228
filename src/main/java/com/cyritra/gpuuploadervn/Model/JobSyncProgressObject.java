/*
 * Tracks sync progress as file counts, a percentage and display text. setProgress derives the last
 * two from the counts, the status and the folder flag.
 */
package com.cyritra.gpuuploadervn.Model;

public class JobSyncProgressObject {
    private int syncedFiles ;
    private int totalFiles ;
    private int progress ;
    private int status ;
    private String progressShow;
    private boolean srcIsFolder;

    public boolean isSrcIsFolder() {
        return srcIsFolder;
    }

    public void setSrcIsFolder(boolean srcIsFolder) {
        this.srcIsFolder = srcIsFolder;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getProgressShow() {
        return progressShow;
    }

    public void setProgressShow(String progressShow) {

        this.progressShow = progressShow;
    }

    public int getSyncedFiles() {
        return syncedFiles;
    }

    public void setSyncedFiles(int syncedFiles) {
        this.syncedFiles = syncedFiles;
    }

    public int getTotalFiles() {
        return totalFiles;
    }

    public void setTotalFiles(int totalFiles) {
        this.totalFiles = totalFiles;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Reads totalFiles, syncedFiles, status and srcIsFolder, so those must be set first. With a
     * nonzero total the percent uses integer division: 3 of 8 files gives 300/8 = 37, shown as 37%
     * (3/8 files).
     */
    public void setProgress() {
        if(totalFiles != 0){
            this.progress = syncedFiles*100/totalFiles;
            this.progressShow = progress+"% ("+syncedFiles+"/"+totalFiles+" files)";
        }else{
            // With a zero total, statuses 0 and 1 show 0%: a folder's count is shown as unknown,
            // and a single file shows 0/1.
            if(status == 0 || status == 1){
                if(srcIsFolder){
                    this.progress = 0;
                    this.progressShow = "0% (.../... files)";
                }else{
                    this.progress = 0;
                    this.progressShow = "0% (0/1 files)";
                }

            }else{
                // Any other status with a zero total marks a folder as finished and empty; for a
                // single file, progress and text keep their previous values.
                if(srcIsFolder){
                    this.progress = 100;
                    this.progressShow = "100% (Empty folder)";
                }
            }


        }
    }
}
