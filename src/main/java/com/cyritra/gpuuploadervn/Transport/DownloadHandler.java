package com.cyritra.gpuuploadervn.Transport;

/**
 * Callback that receives a DownloadArgs for a download event.
 */
public interface DownloadHandler {
    void DownloadEvent(DownloadArgs e);
}
