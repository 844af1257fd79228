/*
 * Callback that receives an UploadArgs when an upload event is raised.
 */
package com.cyritra.gpuuploadervn.Transport;

public interface UploadHandler {
    void UploadEvent(UploadArgs e);
}
