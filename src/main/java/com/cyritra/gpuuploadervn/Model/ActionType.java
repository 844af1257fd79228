/*
 * Lists the file operations a job can perform.
 */
package com.cyritra.gpuuploadervn.Model;

public enum ActionType {
    UPLOAD_FILE,UPLOAD_FOLDER,DOWNLOAD_FILE,DOWNLOAD_FOLDER,CREATE_FOLDER,REFRESH,DELETE,ZIP
}
