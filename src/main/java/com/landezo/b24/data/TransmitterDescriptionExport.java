/*
 * Pairs a description with the data tag and unit of its transmitter in a form ready for Gson,
 * flattening the transmitter relation into two strings.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.TransmitterDescription;
import com.google.gson.annotations.SerializedName;

public class TransmitterDescriptionExport {
    /**
     * These three names are the JSON keys; the transmitter itself is not exported.
     */
    @SerializedName(value = "description")private String description;
    @SerializedName(value = "dataTag")private String dataTag;
    @SerializedName(value = "unit")private String unit;

    /**
     * For Gson; fields remain null until read from JSON.
     */
    public TransmitterDescriptionExport() {
    }

    /**
     * Data tag and unit are read through the related transmitter from getTarget(), so that relation must
     * be present.
     */
    public TransmitterDescriptionExport(TransmitterDescription td) {
        this.description = td.getDescription();
        this.dataTag = td.transmitter.getTarget().getDataTag();
        this.unit = td.transmitter.getTarget().getUnit();
    }

    public String getDataTag() {
        return dataTag;
    }

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }
}
