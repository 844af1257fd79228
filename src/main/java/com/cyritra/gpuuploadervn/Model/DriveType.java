/*
 * Lists drive choices: all, or one of Z, Y and X.
 */
package com.cyritra.gpuuploadervn.Model;

public enum DriveType {
    ALL,Z_DRIVE,Y_DRIVE,X_DRIVE
}
