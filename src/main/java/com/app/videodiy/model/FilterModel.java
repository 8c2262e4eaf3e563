/*
 * Holds only a filter's display name, with a plain getter and setter.
 */
package com.app.videodiy.model;

public class FilterModel {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
