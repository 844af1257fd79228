/*
 * Names three zones as constants ZONE1 to ZONE3, whose ordinals run from 0 to 2.
 */
package com.cyritra.gpuuploadervn.Model;

public enum ZoneId{
    ZONE1,
    ZONE2,
    ZONE3;
}
