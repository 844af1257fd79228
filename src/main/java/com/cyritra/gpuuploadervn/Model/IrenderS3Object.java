/*
 * Holds one entry of a remote listing and turns it into table text. SftpImpl.listObjects fills
 * every field: folders get a key ending in '/', size 0 and the FOLDER type, and files get their
 * size and modification time. The getters ending in Show read these fields and format size, time
 * and type for display.
 */
package com.cyritra.gpuuploadervn.Model;

import com.cyritra.gpuuploadervn.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One remote entry (drive, folder or file). The key is the full remote path.
 */
public class IrenderS3Object {
    private String name;
    private String key;
    private String url;
    private long size;
    private Date lastModified;
    /**
     * Chooses the branches of getSizeShow and getTypeShow. It must be set before getTypeShow is
     * called, because a switch on a null enum throws NullPointerException.
     */
    private S3ObjectType s3ObjectType;
    private FileType typeImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public S3ObjectType getS3ObjectType() {
        return s3ObjectType;
    }

    public void setS3ObjectType(S3ObjectType s3ObjectType) {
        this.s3ObjectType = s3ObjectType;
    }

    public FileType getTypeImage() {
        return typeImage;
    }

    public void setTypeImage(FileType typeImage) {
        this.typeImage = typeImage;
    }

    /**
     * Files show their size; folders and drives show nothing.
     */
    public String getSizeShow() {
        return s3ObjectType == S3ObjectType.FILE ? Utils.formatSize(size) : "";
    }

    public String getLastModifiedShow() {
        // Builds a new formatter on every call and uses the JVM's default time zone; a missing
        // time shows as an empty cell.
        return lastModified == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(lastModified);
    }

    public String getTypeShow() {
        switch (s3ObjectType) {
            case DRIVE:
                return "Drive";
            case FOLDER:
                return "Folder";
            default:
                // Any type that is not DRIVE or FOLDER, in practice FILE, gets its label from the
                // file name.
                return FileType.getFileType(name, false);
        }
    }
}
