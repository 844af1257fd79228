/*
 * Callback that receives a DeleteArgs when a delete event is raised.
 */
package com.cyritra.gpuuploadervn.Transport;

public interface DeleteHandler {
    void DeleteEvent(DeleteArgs e);
}
