/*
 * Callback that receives a CreateFolderArgs when a folder-creation event is raised.
 */
package com.cyritra.gpuuploadervn.Transport;

public interface CreateFolderHandler {
    void CreateFolderEvent(CreateFolderArgs e);
}
