/*
 * Tracks the latest reading of one transmitter, identified by its data tag: signal strength,
 * parsed value, status flags and the time of the last packet. update copies a SearchModel into it
 * and classifies the data string as locked, sleeping, numeric or error. checkTimeout is called
 * separately to mark it stale when no update has arrived in time.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.Transmitter;

import java.util.Arrays;
import java.util.Date;

public class LiveTransmitter {
    private String dataTag;
    private String description;
    private String unit;
    private int rssi;
    private double value;
    private double tare;
    private boolean locked;
    private boolean sleeping;
    private boolean error;
    private long latestUpdate;
    private boolean receivedValue;
    private boolean[] status;

    public LiveTransmitter(Transmitter transmitter, String description) {
        dataTag = transmitter.getDataTag();
        unit = transmitter.getUnit();
        this.description = description;
        // Starts the timeout clock at creation, so a transmitter that never reports times out just
        // like one that stopped.
        latestUpdate = new Date().getTime();
        // -199 marks a transmitter not yet heard from; checkTimeout uses -200 for one that has
        // gone silent.
        rssi = -199;
        receivedValue = false;
        tare = 0;
    }

    public String getDataTag() {
        return dataTag;
    }

    public void setTare(double tare) {
        this.tare = tare;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void update(SearchModel model) {
        this.rssi = model.getRssi();
        this.unit = model.getUnit();
        this.latestUpdate = model.getTime();
        this.status = model.getStatus();
        // Checked by prefix, case-insensitively: 'LOCKED 1' sets locked. The length guards keep
        // substring in range, so a 2-character string skips both checks.
        locked = model.getData().length()>5? model.getData().substring(0, 6).equalsIgnoreCase("Locked"):false;
        sleeping = model.getData().length()>2? model.getData().substring(0, 3).equalsIgnoreCase("NaN"):false;
        error = false;
        // Only other data is parsed: '12.5' sets value to 12.5, while text such as 'abc' sets
        // error and leaves value at its previous reading.
        if (!locked && !sleeping) {
            try {
                value = Double.parseDouble(model.getData());
            } catch (NumberFormatException e) {
                error = true;
            }
        }
        receivedValue = true;
    }

    public boolean checkTimeout(long time, int timeout) {
        // time is in milliseconds and timeout is in seconds: with timeout 5, a gap of more than
        // 5000 ms returns true.
        if ((time - latestUpdate) > (timeout * 1000)) {
            rssi = -200;
            return true;
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }

    public int getRssi() {
        return rssi;
    }

    public double getValue() {
        return value;
    }

    public double getTare() {
        return tare;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public boolean isError() {
        return error;
    }

    public long getLatestUpdate() {
        return latestUpdate;
    }

    public boolean isReceivedValue() {
        return receivedValue;
    }

    public boolean[] getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "LiveTransmitter{" +
                "dataTag='" + dataTag + '\'' +
                ", description='" + description + '\'' +
                ", unit='" + unit + '\'' +
                ", rssi=" + rssi +
                ", value=" + value +
                ", tare=" + tare +
                ", locked=" + locked +
                ", sleeping=" + sleeping +
                ", error=" + error +
                ", latestUpdate=" + latestUpdate +
                ", receivedValue=" + receivedValue +
                ", status=" + Arrays.toString(status) +
                '}';
    }
}
