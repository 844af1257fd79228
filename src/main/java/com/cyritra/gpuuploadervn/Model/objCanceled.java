/*
 * Holds a cancellation flag, false by default, in a public field so that any code holding the same
 * instance can set and read it.
 */
package com.cyritra.gpuuploadervn.Model;

public class objCanceled {

    public boolean canceled = false;
}
