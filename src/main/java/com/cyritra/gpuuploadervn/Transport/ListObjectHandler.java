package com.cyritra.gpuuploadervn.Transport;

//để xử lý việc liệt kê các đối tượng
public interface ListObjectHandler {
    /**
     * Called once per ListObjectArgs, and each one holds a single object.
     */
    void ListS3objectEvent(ListObjectArgs e);
}
