/*
 * Wraps an array of ItemSoftwareXDrive. The field is public, so code can read or replace it
 * directly as well as through the accessors.
 */
package com.cyritra.gpuuploadervn.Model;

public class SoftwareXDrive {
    public ItemSoftwareXDrive[] ItemArr;

    public ItemSoftwareXDrive[] getItemArr() {
        return ItemArr;
    }

    public void setItemArr(ItemSoftwareXDrive[] itemArr) {
        ItemArr = itemArr;
    }
}
