/*
 * Names the three kinds of stored object: folder, file and drive.
 */
package com.cyritra.gpuuploadervn.Model;

public enum S3ObjectType {
    FOLDER,
    FILE,
    DRIVE
}
