/*
 * Target of Utils.ConvertJsonStringtoObject, which matches JSON keys to these capitalised
 * properties regardless of case. HaveNewVersion compares VersionCode with config.VERSION_CODE and
 * passes ForceUpdate on as is.
 */
package com.cyritra.gpuuploadervn.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Contents of update.json: the latest version, its code, whether it is forced, and its files.
 */
public class JsonUpdate {
    private String Version;
    private int VersionCode;
    private int ForceUpdate;
    /**
     * Starts as an empty list, so getListFiles gives an empty list when the JSON has no ListFiles
     * key.
     */
    private List<JsonUpdateFile> ListFiles = new ArrayList<>();

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    public int getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(int versionCode) {
        VersionCode = versionCode;
    }

    public int getForceUpdate() {
        return ForceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        ForceUpdate = forceUpdate;
    }

    public List<JsonUpdateFile> getListFiles() {
        return ListFiles;
    }

    public void setListFiles(List<JsonUpdateFile> listFiles) {
        ListFiles = listFiles;
    }
}
