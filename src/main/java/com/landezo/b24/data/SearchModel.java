/*
 * Mutable holder for one reading from a Bluetooth device: the device handle, signal strength,
 * name, unit, raw data string, data tag, status flags, packet count and time.
 * LiveTransmitter.update reads its rssi, unit, time, status and data, so these should be set
 * before a model is passed there.
 */
package com.landezo.b24.data;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

public class SearchModel {
    private BluetoothDevice device;
    private int rssi;
    private String devicesName;
    private String unit;
    /**
     * Raw text; LiveTransmitter treats a 'Locked' or 'NaN' prefix specially and otherwise parses
     * it as a double.
     */
    private String data;
    private String dataTag;
    private boolean[] status;
    private long packets = 0;
    /**
     * Compared in milliseconds in LiveTransmitter.checkTimeout.
     */
    private long time;

    public SearchModel(){
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * The array is stored as given, so later changes by the caller show up here and in any
     * LiveTransmitter that took it.
     */
    public void setStatus(boolean[] status) {
        this.status = status;
    }

    public int getRssi() {
        return rssi;
    }

    public void setPackets(long packets) {
        this.packets = packets;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUnit() {
        return unit;
    }

    public void setDataTag(String dataTag) {
        this.dataTag = dataTag;
    }

    public String getData() {
        return data;
    }

    public void setDevicesName(String devicesName) {
        this.devicesName = devicesName;
    }

    public String getDataTag() {
        return dataTag;
    }

    public boolean[] getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public long getPackets() {
        return packets;
    }

    @Override
    public String toString() {
        return "SearchModel{" +
                "device=" + device +
                ", rssi=" + rssi +
                ", devicesName='" + devicesName + '\'' +
                ", unit='" + unit + '\'' +
                ", data='" + data + '\'' +
                ", dataTag='" + dataTag + '\'' +
                ", status=" + Arrays.toString(status) +
                ", packets=" + packets +
                ", time=" + time +
                '}';
    }
}
