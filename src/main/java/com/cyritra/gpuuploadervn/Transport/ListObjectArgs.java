/*
 * Payload for ListObjectHandler.ListS3objectEvent. It carries one IrenderS3Object, an int status,
 * the ActionType linked to the listing and the ID of the thread that raised the event.
 */
package com.cyritra.gpuuploadervn.Transport;

import com.cyritra.gpuuploadervn.Model.ActionType;
import com.cyritra.gpuuploadervn.Model.IrenderS3Object;

public class ListObjectArgs {
    private int status;
    private IrenderS3Object irenderS3Object;
    private long threadID;
    /**
     * Has no default, so it stays null until setActionType is called.
     */
    private ActionType actionType;

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    public long getThreadID() {
        return threadID;
    }

    public void setThreadID(long threadID) {
        this.threadID = threadID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public IrenderS3Object getIrenderS3Object() {
        return irenderS3Object;
    }

    public void setIrenderS3Object(IrenderS3Object irenderS3Object) {
        this.irenderS3Object = irenderS3Object;
    }
}
