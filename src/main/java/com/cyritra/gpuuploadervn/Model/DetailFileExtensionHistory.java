/*
 * Pairs a file extension with an integer size; both are plain fields read and set through
 * accessors.
 */
package com.cyritra.gpuuploadervn.Model;

public class DetailFileExtensionHistory {
    private String Ext;
    private int Size;
    public String getExt() {
        return Ext;
    }

    public void setExt(String ext) {
        Ext = ext;
    }

    public int getSize() {
        return Size;
    }

    public void setSize(int size) {
        Size = size;
    }

}
