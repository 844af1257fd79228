/*
 * Holds a name, an owner and a creation date, with no accessors.
 */
package com.cyritra.gpuuploadervn.Model;

import java.util.Date;

public class BucketInfo {
    private String Name;
    private String owner;

    private Date creationDate;
}
