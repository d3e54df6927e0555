/*
 * Stores a data tag and a unit string for each transmitter, with no relations; TransmitterCursor
 * writes both and assigns the id.
 */
package com.landezo.b24.entities;

import io.objectbox.annotation.Entity;

@Entity
public class Transmitter {
    private long id;
    private String dataTag;
    private String unit;

    public Transmitter() {

    }

    /**
     * Sets unit to an empty string rather than null, so TransmitterCursor writes it; the
     * no-argument constructor leaves it null and put skips it.
     */
    public Transmitter(String dataTag) {
        this.dataTag = dataTag;
        this.unit = "";
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDataTag(String dataTag) {
        this.dataTag = dataTag;
    }

    public String getDataTag() {
        return dataTag;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return "Transmitter{" +
                "id=" + id +
                ", dataTag='" + dataTag + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }
}
