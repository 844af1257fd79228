package com.cyritra.gpuuploadervn.Model;

/**
 * One entry of the SOFTWARES (X:) drive, as SoftwareXDrive holds them.
 */
public class ItemSoftwareXDrive {
}
