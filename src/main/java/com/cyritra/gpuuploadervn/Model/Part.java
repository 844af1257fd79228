/*
 * Describes one part of an S3 multipart upload without allowing changes. It holds the target key,
 * the local file and prefix, the part number, the byte offset and length to read, and the initiate
 * result that carries the upload id. All fields are set once in the constructor and are read only
 * through getters.
 */
package com.cyritra.gpuuploadervn.Model;

import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;

public class Part {
    private final String keyName;
    private final String filePath;
    private final String prefixPath;
    private final long partPosition;
    private final long contentLength;
    private final int PartNumber;
    private final InitiateMultipartUploadResult initResponse;

    /**
     * Positional order matters here: PartNumber comes before partPosition, and contentLength is
     * last, after initResponse.
     */
    public Part(String keyName, String filePath, String prefixPath,int PartNumber, long partPosition,InitiateMultipartUploadResult initResponse, long contentLength) {
        this.PartNumber = PartNumber;
        this.prefixPath = prefixPath;
        this.keyName = keyName;
        this.filePath = filePath;
        this.contentLength = contentLength;
        this.partPosition = partPosition;
        this.initResponse = initResponse;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getPrefixPath() {
        return prefixPath;
    }

    public int getPartNumber() {
        return PartNumber;
    }

    public long getPartPosition() {
        return partPosition;
    }

    public long getContentLength() {
        return contentLength;
    }

    public InitiateMultipartUploadResult getIniResponse() {
        return initResponse;
    }
}
