/*
 * Describes availability for one service package and turns its status string into UI values: a
 * colour hex, tooltip text, a usage percentage, a server label and an icon URL. The status setter
 * folds "low", "medium" and "high" into "available", and the getters also accept those raw values,
 * so they give the same result either way. Each instance reads the saved ZoneId from user
 * preferences when it is created. getColor and getImageCicle ignore the color and imageCicle
 * fields and derive their results from statusType.
 */
package com.cyritra.gpuuploadervn.Model;

import com.cyritra.gpuuploadervn.Login.LoginController;

import java.util.List;
import java.util.prefs.Preferences;

public class JsonStatusCPUGPU {
    /**
     * The preferences node is named after the login controller class, so it shares values with any
     * code using that node. ZoneId falls back to 1 when nothing is stored.
     */
    public Preferences userPreferences = Preferences.userRoot().node(LoginController.class.getName());
    public int ZoneId = userPreferences.getInt("ZoneId", 1);

    private int serviceType;
    private String packageType;
    private String statusType;
    private int total;
    private int available;
    private String color;
    private String imageCicle;
    private List<ServicePackObject> lsServicePack;

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }


    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        // A null argument throws NullPointerException here, so statusType can only become null by
        // never being set.
        if(statusType.equals("low") || statusType.equals("medium") || statusType.equals("high")){
            this.statusType = "available";
        }
        else {
            this.statusType = statusType;
        }

    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    /**
     * Gives the percentage in use with integer truncation, for example total 8 and available 3
     * give (5*100)/8 = 62. A total of 0 throws ArithmeticException.
     */
    public int getUseNumber(){
        return ((this.total - this.available)*100)/this.total;
    }


    public List<ServicePackObject> getLsServicePack() {
        return lsServicePack;
    }

    public void setLsServicePack(List<ServicePackObject> lsServicePack) {
        this.lsServicePack = lsServicePack;
    }

    public String getColor() {
        // Until setStatusType has been called, statusType is null and this switch throws
        // NullPointerException. The same applies to getTooltip and getImageCicle.
        switch (statusType){
            case "low": case "medium": case "high": case "available":
                return "#04b23e";
            case "full":
                return "#ff2828";
        }
        return "#a4a4a4";
    }

    public String getTooltip() {
        switch (statusType){
            case "low": case "medium": case "high": case "available":
                return "You can go to web & boot the machine now!";
            case "full":
                return "All machines have been used.\nPlease boot after the machine is free!";
        }
        return "No information!";
    }

    /**
     * Returns the name of the first pack in lsServicePack whose id equals packageType, or "0" when
     * none matches. It needs both lsServicePack and packageType to be set.
     */
    public String getNumberServer() {
        for(ServicePackObject pack : lsServicePack){
            if(packageType.equals(pack.getId())){
                return pack.getName();
            }
        }
        return "0";
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getImageCicle() {

        // Appends the file name to the URL of the "images" resource folder. If that folder is not
        // on the classpath, getResource returns null and this line throws.
        final String url = FileType.class.getClassLoader().getResource("images").toString()+"/";
        String typeFile = "";
        switch (statusType){

            case "low": case "medium": case "high": case "available":
                typeFile = "icon_circle_green.png";
                break;
            case "full":
                typeFile = "icon_circle_red.png";
                break;
            // "reboot" and any unrecognised status use the gray icon.
            case "reboot":
            default:
                typeFile = "icon_circle_gray.png";
                break;
        }
        return  url + typeFile;
    }

    public void setImageCicle(String imageCicle) {
        this.imageCicle = imageCicle;
    }


}
