/*
 * Holds one sync job row and derives its display strings. setStage, setStatus and setAction fill
 * stageShow and statusShow, setMachineId fills machineIdShow, and setJobData parses JSON to fill
 * destinationShow. An action of 3 forces Canceled and Failed whichever of those three setters runs
 * last, because each of them reapplies that override. The Show setters store text directly, and a
 * later call to a deriving setter replaces it.
 */
package com.cyritra.gpuuploadervn.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobSyncToCObject {
    private int id;
    private int machineId;
    private int stage;
    private int status;
    private int action;
    private String jobData;
    private String createdAt;
    /**
     * Only set through setSourceShow; nothing here derives it.
     */
    private String sourceShow;
    private String destinationShow;

    private String statusShow;
    private String stageShow;
    private String machineIdShow;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
        // Example: stage 4 shows Step 4/6 and 6 shows Completed, while any value outside 0 to 6
        // shows three dots.
        switch (stage){
            case 0 : stageShow="Waiting"; break;
            case 1 : stageShow="Step 1/6"; break;
            case 2 : stageShow="Step 2/6"; break;
            case 3 : stageShow="Step 3/6"; break;
            case 4 : stageShow="Step 4/6"; break;
            case 5 : stageShow="Step 5/6"; break;
            case 6 : stageShow="Completed"; break;
            default: stageShow="...";
        }
        // Checked here as well as in setAction, so a stage update arriving after the cancel does
        // not bring back a step label.
        if(action == 3){
            stageShow = "Canceled";
            statusShow = "Failed";
        }


    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        //status: 0= queued, 1= process, 2= success, 3= failed, 4=c full, 5= error
        this.status = status;
        // Any code outside 0 to 5 shows three dots.
        switch (status){
            case 0 : statusShow = "Queued";break;
            case 1 : statusShow = "Processing";break;
            case 2 : statusShow = "Succeeded";break;
            case 3 : statusShow = "Failed";break;
            case 4 : statusShow = "C drive full";break;
            case 5 : statusShow = "Error";break;
            default:statusShow = "...";
        }
        if(action == 3){
            stageShow = "Canceled";
            statusShow = "Failed";
        }


    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
        // Setting any other action leaves the current texts alone; they change back only on the
        // next setStage or setStatus call.
        if(action == 3){
            stageShow = "Canceled";
            statusShow = "Failed";
        }
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getMachineId() {
        return machineId;
    }

    public void setMachineId(int machineId) {
        this.machineId = machineId;
        // Example: machine 42 gives the text 42.
        machineIdShow = Integer.toString(machineId);
    }

    public String getJobData() {
        return jobData;
    }

    public void setJobData(String jobData) {
        this.jobData = jobData;
        // jobData is a JSON array whose first entry holds the "DestFile" path
        JSONArray jsonArray;
        try {
            // Unparsable text, or an array without an object at index 0, throws JSONException; it
            // is printed and destinationShow keeps its old value. Example:
            // [{"DestFile":"out.max"}] shows Desktop\out.max.
            jsonArray = new JSONArray(jobData);
            JSONObject explrObject = jsonArray.getJSONObject(0);
            this.destinationShow = "Desktop\\" + explrObject.getString("DestFile");
        } catch (JSONException e) {
            e.printStackTrace();
        }




    }

    public String getStatusShow() {
        return statusShow;
    }

    public void setStatusShow(String statusShow) {
        this.statusShow = statusShow;
    }

    public String getStageShow() {
        return stageShow;
    }

    public void setStageShow(String stageShow) {
        this.stageShow = stageShow;
    }

    public String getMachineIdShow() {
        return machineIdShow;
    }

    public void setMachineIdShow(String machineIdShow) {
        this.machineIdShow = machineIdShow;
    }

    public String getSourceShow() {
        return sourceShow;
    }

    public void setSourceShow(String sourceShow) {
        this.sourceShow = sourceShow;
    }

    public String getDestinationShow() {
        return destinationShow;
    }

    public void setDestinationShow(String destinationShow) {
        this.destinationShow = destinationShow;
    }
}
