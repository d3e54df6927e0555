/*
 * Holds a project as an ObjectBox entity with a name, icon, view pin, timeout and the time of its
 * latest edit. It has no relations of its own, while Gauge, Indicator and Metric each point to one
 * project. ProjectCursor writes it in a single call.
 */
package com.landezo.b24.entities;

import io.objectbox.annotation.Entity;

import java.util.Date;

@SuppressWarnings("unused")
@Entity
public class Project {
    private long id;

    private String name;

    private int icon;

    private String viewPin;

    private int timeout;

    public Project() {
    }

    /**
     * May be null; ProjectCursor then writes no value for it.
     */
    private Date latestEdit;

    /**
     * Stamps latestEdit with the current time and sets icon to -1; the empty constructor instead
     * leaves icon at 0 and latestEdit null.
     */
    public Project(String name, String viewPin, int timeout) {
        this.name = name;
        this.viewPin = viewPin;
        this.timeout = timeout;
        this.latestEdit = new Date();
        this.icon = -1;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setViewPin(String viewPin) {
        this.viewPin = viewPin;
    }

    public String getViewPin() {
        return viewPin;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public Date getLatestEdit() {
        return latestEdit;
    }

    public void setLatestEdit(Date latestEdit) {
        this.latestEdit = latestEdit;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "Project{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon=" + icon +
                ", viewPin='" + viewPin + '\'' +
                ", timeout=" + timeout +
                ", latestEdit=" + latestEdit +
                '}';
    }
}
