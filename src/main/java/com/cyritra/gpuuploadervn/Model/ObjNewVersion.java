/*
 * Holds the result of an update check: whether a newer version exists and an integer force-update
 * flag, which default to false and 0.
 */
package com.cyritra.gpuuploadervn.Model;

public class ObjNewVersion {
    private boolean HaveNewVersion = false;
    private int ForceUpdate = 0;

    public boolean isHaveNewVersion() {
        return this.HaveNewVersion;
    }

    public void setHaveNewVersion(boolean haveNewVersion) {
        this.HaveNewVersion = haveNewVersion;
    }

    public int getForceUpdate() {
        return ForceUpdate;
    }

    public void setForceUpdate(int forceUpdate) {
        ForceUpdate = forceUpdate;
    }
}
