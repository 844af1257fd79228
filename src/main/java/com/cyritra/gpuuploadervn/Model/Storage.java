/*
 * Holds storage figures for two areas, marked by the Z and Y suffixes, each as a maximum and a
 * used amount, plus a user type string. The class does no checks, so a used value may exceed its
 * maximum or be negative.
 */
package com.cyritra.gpuuploadervn.Model;

public class Storage {
    private  long maxStorageZ;
    private long usedStorageZ;
    private  long maxStorageY;
    private long usedStorageY;
    private String typeUser;
    /**
     * The no-argument constructor leaves every long at 0 and typeUser null until the setters run.
     */
    public Storage() {

    }
    public long getMaxStorageZ() {
        return maxStorageZ;
    }
    public void setMaxStorageZ(long maxStorageZ) {
        this.maxStorageZ = maxStorageZ;
    }
    public long getUsedStorageZ() {
        return usedStorageZ;
    }
    public void setUsedStorageZ(long usedStorageZ) {
        this.usedStorageZ = usedStorageZ;
    }

    public String getTypeUser() {
        return typeUser;
    }

    public long getMaxStorageY() {
        return maxStorageY;
    }

    public void setMaxStorageY(long maxStorageY) {
        this.maxStorageY = maxStorageY;
    }

    public long getUsedStorageY() {
        return usedStorageY;
    }

    public void setUsedStorageY(long usedStorageY) {
        this.usedStorageY = usedStorageY;
    }

    public void setTypeUser(String typeUser) {
        this.typeUser = typeUser;
    }
}
