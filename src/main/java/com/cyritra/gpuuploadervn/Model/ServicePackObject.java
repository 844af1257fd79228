/*
 * Plain data holder for an id, a name and a description, with a getter and setter for each and no
 * other logic.
 */
package com.cyritra.gpuuploadervn.Model;

public class ServicePackObject {
    private String id;
    private String name;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
