/*
 * Holds the state of one transfer job as plain fields with accessors: its action, path, file type,
 * progress, byte counts in numeric and display form, file counts, job id, a cancellation holder
 * and a status code. It also keeps references to a ForkJoinPool and a HomeController, so whoever
 * holds the object can reach both. No method here computes or checks anything, so keeping related
 * fields consistent is the callers' job.
 */
package com.cyritra.gpuuploadervn.Model;

import com.cyritra.gpuuploadervn.Home.HomeController;

import java.util.concurrent.ForkJoinPool;

//Job
public class ItemFile {
    private ActionType actionType;
    private String txtBytesTranferred;
    /**
     * Raw byte count; txtBytesTranferred holds the display text, and the two are set separately,
     * so updating one leaves the other unchanged.
     */
    private long BytesTranferred;
    private String txtSumFile;
    private String path;
    private FileType fileType;
    /**
     * Stored as set; no range is enforced here.
     */
    private double progess;
    private ForkJoinPool forkJoinPool;
    private long ThreadID;
    private String JobId;
    private HomeController homeController;
    /**
     * totalFile and fileUploaded are independent counters; nothing here stops fileUploaded from
     * exceeding totalFile.
     */
    private int totalFile;
    private int fileUploaded;

    private String nameFile;

    /**
     * The setter keeps the given objCanceled reference, so callers holding that instance share it
     * with this item.
     */
    private objCanceled canceled;
    /**
     * An int code whose values are not interpreted here.
     */
    private int status;

    public String getJobId() {
        return JobId;
    }

    public void setJobId(String jobId) {
        JobId = jobId;
    }

    public objCanceled getCanceled() {
        return canceled;
    }

    public void setCanceled(objCanceled canceled) {
        this.canceled = canceled;
    }

    public String getNameFile() {
        return nameFile;
    }

    public void setNameFile(String nameFile) {
        this.nameFile = nameFile;
    }

    public int getFileUploaded() {
        return fileUploaded;
    }

    public void setFileUploaded(int fileUploaded) {
        this.fileUploaded = fileUploaded;
    }

    public long getBytesTranferred() {
        return BytesTranferred;
    }

    public void setBytesTranferred(long bytesTranferred) {
        BytesTranferred = bytesTranferred;
    }

    public int getTotalFile() {
        return totalFile;
    }

    public void setTotalFile(int totalFile) {
        this.totalFile = totalFile;
    }

    public HomeController getHomeController() {
        return homeController;
    }

    public void setHomeController(HomeController homeController) {
        this.homeController = homeController;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ForkJoinPool getForkJoinPool() {
        return forkJoinPool;
    }

    public void setForkJoinPool(ForkJoinPool forkJoinPool) {
        this.forkJoinPool = forkJoinPool;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public long getThreadID() {
        return ThreadID;
    }

    public void setThreadID(long threadID) {
        ThreadID = threadID;
    }

    public String getTxtSumFile() {
        return txtSumFile;
    }

    public void setTxtSumFile(String txtSumFile) {
        this.txtSumFile = txtSumFile;
    }
    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public String getTxtBytesTranferred() {
        return txtBytesTranferred;
    }

    public void setTxtBytesTranferred(String txtBytesTranferred) {
        this.txtBytesTranferred = txtBytesTranferred;
    }

    public double getProgess() {
        return progess;
    }

    public void setProgess(double progess) {
        this.progess = progess;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
