/*
 * Mutable payload for DownloadHandler.DownloadEvent. It carries transfer progress: bytes
 * transferred against total bytes, the file total and the completed count, the path being handled,
 * and the status. It also carries what a listener may need in order to act on the job: the shared
 * objCanceled object, the ForkJoinPool, and the thread and job IDs. Its fields and comments repeat
 * the upload wording used in UploadArgs.
 */
package com.cyritra.gpuuploadervn.Transport;

import com.cyritra.gpuuploadervn.Model.objCanceled;

import java.util.concurrent.ForkJoinPool;

public class DownloadArgs {
    private String Name;
    private int TypeObject;
    private int TotalFile;
    private int FileUploaded; //Dùng để ghi nhận số lượng file đã upload thành công cho đối tượng là mục Folder
    /**
     * Read together with TotalBytes to show progress, e.g. 25 of 100 bytes is 25%; this class
     * divides nothing, so a TotalBytes of 0 is left to whoever computes the ratio.
     */
    private long TransferredBytes;
    /**
     * The setter keeps the reference it is given, so the handler and the code that raised the
     * event hold the same objCanceled instance.
     */
    private objCanceled canceled;
    private long TotalBytes;
    private int Status;
    private String path; // Đường dẫn file đang được xử lý hoặc xử lỗi hoặc upload thành công
    /**
     * Starts at 0, which is neither listed mode, until setTypeUpload assigns one.
     */
    private int typeUpload = 0; // = 1: Standard upload
                                // = 2: Sync upload
    private ForkJoinPool forkJoinPool;
    /**
     * Stored exactly as set; together with JobID it tags which thread and job an event came from.
     */
    private long ThreadID;
    private String JobID;

    public int getTypeUpload() {
        return typeUpload;
    }

    public void setTypeUpload(int typeUpload) {
        this.typeUpload = typeUpload;
    }

    public String getJobID() {
        return JobID;
    }

    public void setJobID(String jobID) {
        JobID = jobID;
    }

    public objCanceled getCanceled() {
        return canceled;
    }

    public void setCanceled(objCanceled canceled) {
        this.canceled = canceled;
    }

    public int getFileUploaded() {
        return FileUploaded;
    }

    public void setFileUploaded(int fileUploaded) {
        FileUploaded = fileUploaded;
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

    public long getThreadID() {
        return ThreadID;
    }

    public void setThreadID(long threadID) {
        ThreadID = threadID;
    }

    public int getTypeObject() {
        return TypeObject;
    }

    public void setTypeObject(int typeObject) {
        TypeObject = typeObject;
    }

    public int getTotalFile() {
        return TotalFile;
    }

    public void setTotalFile(int totalFile) {
        TotalFile = totalFile;
    }

    public long getTransferredBytes() {
        return TransferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        TransferredBytes = transferredBytes;
    }

    public long getTotalBytes() {
        return TotalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        TotalBytes = totalBytes;
    }

    public String getName() {
        return Name;
    }

    /**
     * The argument is stored in Name and returned unchanged by getName.
     */
    public void setName(String filePath) {
        this.Name = filePath;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }
}
