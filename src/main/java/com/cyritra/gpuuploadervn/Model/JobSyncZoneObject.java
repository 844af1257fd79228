/*
 * Holds one zone-to-zone sync job for display: the id, the user, the source and destination zone
 * numbers and a numeric status, plus label strings built from them. Calling setSrcZone, setDesZone
 * or setStatus also rewrites fromShow, toShow or statusShow. A later direct call to one of those
 * label setters overrides the built text until the matching raw setter runs again. Progress,
 * source and destination details are kept in untyped JavaFX object properties that a UI can bind
 * to or listen on.
 */
package com.cyritra.gpuuploadervn.Model;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class JobSyncZoneObject {
    private int id;
    private String userId;
    private int srcZone;
    private int desZone;
    private int status;
    private String fromShow ;
    private String toShow;
    private String statusShow;

    private JobSyncProgressObject progressObject;
    /**
     * The property is raw-typed, so the getter returns Object and callers must cast to whatever
     * was stored. Calling set on it while it is bound throws.
     */
    private ObjectProperty jobSyncProgressObject = new SimpleObjectProperty();
    public Object getJobSyncProgressObject() {
        return jobSyncProgressObject.get();
    }
    public ObjectProperty JobSyncProgressObjectProperty() {
        return jobSyncProgressObject;
    }
    public void setJobSyncProgressObject(Object jobSyncProgressObject) {
        this.jobSyncProgressObject.set(jobSyncProgressObject);
    }

    private JobSyncSourceObject souceObject;


    private ObjectProperty jobSyncSourceObject = new SimpleObjectProperty();
    public Object getJobSyncSourceObject() {
        return jobSyncSourceObject.get();
    }
    public ObjectProperty JobSyncSourceObjectProperty() {
        return jobSyncSourceObject;
    }
    public void setJobSyncSourceObject(Object jobSyncSourceObject) {
        this.jobSyncSourceObject.set(jobSyncSourceObject);
    }


    private JobSyncDestinationObject destinationObject;

    private ObjectProperty jobSyncDestinationObject = new SimpleObjectProperty();
    public Object getJobSyncDestinationObject() {
        return jobSyncDestinationObject.get();
    }
    public ObjectProperty JobSyncDestinationObjectProperty() {
        return jobSyncDestinationObject;
    }
    public void setJobSyncDestinationObject(Object jobSyncDestinationObject) {
        this.jobSyncDestinationObject.set(jobSyncDestinationObject);
    }

    public String getFromShow() {
        return fromShow;
    }

    public void setFromShow(String fromShow) {
        this.fromShow = fromShow;
    }

    public String getToShow() {
        return toShow;
    }

    public void setToShow(String toShow) {
        this.toShow = toShow;
    }

    public String getStatusShow() {
        return statusShow;
    }

    public void setStatusShow(String statusShow) {
        this.statusShow = statusShow;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSrcZone() {
        return srcZone;
    }

    /**
     * Keeps the label in step with the number, for example setSrcZone(2) stores 2 and sets
     * fromShow to "Zone 2".
     */
    public void setSrcZone(int srcZone) {
        this.srcZone = srcZone;
        this.fromShow = "Zone " + srcZone;
    }

    public int getDesZone() {
        return desZone;
    }

    /**
     * Builds the label the same way as setSrcZone, so setDesZone(3) sets toShow to "Zone 3".
     */
    public void setDesZone(int desZone) {
        this.desZone = desZone;
        this.toShow = "Zone " + desZone;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps the code to a label: both 0 and 1 give "Analyzing", 3 gives "Syncing", 4 gives "Synced"
     * and 5 gives "Error". Any other value, including 2 and negatives, gives "Unknown".
     */
    public void setStatus(int status) {
        this.status = status;
        switch (status){
            case 0:
                this.statusShow = "Analyzing";
                break;
            case 1:
                this.statusShow = "Analyzing";
                break;
            case 3:
                this.statusShow = "Syncing";
                break;
            case 4:
                this.statusShow = "Synced";
                break;
            case 5:
                this.statusShow = "Error";
                break;

            default:
                this.statusShow = "Unknown";
                break;
        }
    }

}
