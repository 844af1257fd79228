package com.cyritra.gpuuploadervn.Model;

/**
 * One file of update.json: its path under the application folder, size and MD5.
 */
public class JsonUpdateFile {
    private String Name;
    private long Size;
    private String Md5;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public long getSize() {
        return Size;
    }

    public void setSize(long size) {
        Size = size;
    }

    public String getMd5() {
        return Md5;
    }

    public void setMd5(String md5) {
        Md5 = md5;
    }
}
