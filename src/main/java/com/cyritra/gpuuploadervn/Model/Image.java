/*
 * Stores the id, name, pack, status, command value, remaining and total sizes and a selection flag
 * of one machine, each behind a plain getter and setter with no checks, so every value set comes
 * back unchanged.
 */
package com.cyritra.gpuuploadervn.Model;

/**
 * A rented machine that files can be synced to (its C: drive).
 */
public class Image {
    private int id;
    private String name;
    private String pack;
    private int status;
    private int haveCommand;
    private long remainSize;
    private long totalSize;
    /**
     * Changed only through setSelected, which can be called at any time; nothing here links it to
     * the other fields.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPack() {
        return pack;
    }

    public void setPack(String pack) {
        this.pack = pack;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored int unchanged even though the name starts with is, so any int value can
     * come back, not only 0 or 1.
     */
    public int isHaveCommand() {
        return haveCommand;
    }

    public void setHaveCommand(int haveCommand) {
        this.haveCommand = haveCommand;
    }

    public long getRemainSize() {
        return remainSize;
    }

    public void setRemainSize(long remainSize) {
        this.remainSize = remainSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
