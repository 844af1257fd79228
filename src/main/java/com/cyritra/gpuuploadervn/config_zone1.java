/*
 * Holds a fixed server host name and port; config_zone2 declares identical values.
 */
package com.cyritra.gpuuploadervn;

public class config_zone1 {

  public static final String GPUHUB_SERVER = "sftp.hub.example";

  public static final int GPUHUB_PORT = 253;
}
