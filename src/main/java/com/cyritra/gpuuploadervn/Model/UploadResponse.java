/*
 * Tracks one file's S3 multipart upload: the file, key and prefix, how many parts the file was
 * split into, how many have finished, and the PartETag list gathered from finished parts, together
 * with the initiate result. For each finished part, a caller calls setNumberPartDone and
 * addPartETags. Neither the counter nor the list is synchronized.
 */
package com.cyritra.gpuuploadervn.Model;

import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.PartETag;

import java.util.ArrayList;
import java.util.List;

public class UploadResponse {
    private final String filePath;
    private final String keyName;
    private final String prefixPath;
    private int numberPartsOfAFile;
    private int numberPartDone;
    private List<PartETag> partETags;
    private final InitiateMultipartUploadResult initResponse;

    /**
     * Positional order is filePath, prefixPath, part count, keyName, then initResponse. The done
     * count starts at 0 and the tag list starts empty.
     */
    public UploadResponse(String filePath,String prefixPath,int numberPartsOfAFile,String keyName,InitiateMultipartUploadResult initResponse) {
        this.numberPartsOfAFile = numberPartsOfAFile;
        this.prefixPath = prefixPath;
        this.numberPartDone = 0;
        this.filePath = filePath;
        this.keyName = keyName;
        this.initResponse = initResponse;
        this.partETags = new ArrayList<>();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getprefixPath() {
        return prefixPath;
    }

    public int getNumberPartsOfAFile() {
        return numberPartsOfAFile;
    }

    public int getNumberPartDone() {
        return numberPartDone;
    }

    /**
     * Despite the setter name, this takes no argument and adds one to the done count.
     */
    public void setNumberPartDone() {

        this.numberPartDone++;
    }

    /**
     * Resets only the counter; tags already collected stay in partETags.
     */
    public void clearNumberPartDone() {
        this.numberPartDone = 0;
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes affect this object.
     */
    public List<PartETag> getPartETags() {
        return partETags;
    }

    public void addPartETags(PartETag ele) {
        this.partETags.add(ele) ;
    }

    public InitiateMultipartUploadResult getIniResponse() {
        return initResponse;
    }
}
