/*
 * Wraps one Bluetooth GATT characteristic with the state needed to show and edit it. The
 * constructor works out readable and writeable from the characteristic's property bits and takes
 * the UUID as a string. It picks a display name by matching that string against a fixed table,
 * falling back to "Unknown". The value and the four progress flags start as null or false and
 * change only through the setters, so the code that drives reads and writes must keep them
 * current. toString dumps the whole state.
 */
package com.landezo.b24.data;

import android.bluetooth.BluetoothGattCharacteristic;

public class BleCharacteristicInfo
{
    /**
     * The same instance that was passed to the constructor; getCharacteristic hands it back
     * unchanged.
     */
    BluetoothGattCharacteristic characteristic;
    String uuid;
    String name;
    String value;
    /**
     * Progress flags for a pending read and a completed read. Both start false and are set only
     * through setBeingRead and setRead.
     */
    boolean beingRead;
    boolean read;
    /**
     * Starts false and is set only through setBeingWritten.
     */
    boolean beingWritten;
    boolean writeable;
    boolean readable;
    /**
     * Starts false; set through setChanged and read back with isChanged.
     */
    boolean changed;

    public BleCharacteristicInfo(BluetoothGattCharacteristic characteristic)
    {
        this.characteristic = characteristic;
        // WRITE and WRITE_NO_RESPONSE are separate bits, so either one makes the characteristic
        // writeable. For properties 0x0A (READ 0x02 plus WRITE 0x08), readable and writeable both
        // come out true, while 0x02 alone gives readable only.
        this.writeable = (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE)) != 0;
        this.readable = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
        this.changed = false;
        this.read = false;
        this.beingRead = false;
        this.beingWritten = false;
        // UUID.toString yields lowercase hex, but the table below mixes cases, so each comparison
        // uses equalsIgnoreCase.
        this.uuid = characteristic.getUuid().toString();
        // Stays null until setValue is called, and toString then prints it as null.
        this.value = null;
        // The ternary chain is tested from top to bottom and the first matching UUID wins. A UUID
        // that is not in the table gets "Unknown", so a new entry must go before that final
        // fallback.
        this.name = uuid.equalsIgnoreCase("a970fd31-A0E8-11E6-BDF4-0800200C9A66") ? "Data Rate" :
                    uuid.equalsIgnoreCase("a970fd32-A0E8-11E6-BDF4-0800200C9A66") ? "Resolution" :
                    uuid.equalsIgnoreCase("a970fd33-A0E8-11E6-BDF4-0800200C9A66") ? "Battery Threshold" :
                    uuid.equalsIgnoreCase("a970fd34-A0E8-11E6-BDF4-0800200C9A66") ? "View PIN" :
                    uuid.equalsIgnoreCase("a970fd35-A0E8-11E6-BDF4-0800200C9A66") ? "Serial Number" :
                    uuid.equalsIgnoreCase("a970fd36-A0E8-11E6-BDF4-0800200C9A66") ? "Data Tag" :
                    uuid.equalsIgnoreCase("a970fd37-A0E8-11E6-BDF4-0800200C9A66") ? "Battery Value" :
                    uuid.equalsIgnoreCase("a970fd38-A0E8-11E6-BDF4-0800200C9A66") ? "System Zero" :
                    uuid.equalsIgnoreCase("a970fd39-A0E8-11E6-BDF4-0800200C9A66") ? "Configuration PIN" :
                    uuid.equalsIgnoreCase("a970fd3a-A0E8-11E6-BDF4-0800200C9A66") ? "Model Name" :
                    uuid.equalsIgnoreCase("a970fd3b-A0E8-11E6-BDF4-0800200C9A66") ? "Firmware Version" :
                    uuid.equalsIgnoreCase("a9712441-A0E8-11E6-BDF4-0800200C9A66") ? "Status" :
                    uuid.equalsIgnoreCase("a9712442-A0E8-11E6-BDF4-0800200C9A66") ? "Data (Engineering Units)" :
                    uuid.equalsIgnoreCase("a9712443-A0E8-11E6-BDF4-0800200C9A66") ? "Units" :
                    uuid.equalsIgnoreCase("a9717261-A0E8-11E6-BDF4-0800200C9A66") ? "Sensitivity Range" :
                    uuid.equalsIgnoreCase("a9717262-A0E8-11E6-BDF4-0800200C9A66") ? "Coefficient (@Index)" :
                    uuid.equalsIgnoreCase("a9717263-A0E8-11E6-BDF4-0800200C9A66") ? "Index" :
                    uuid.equalsIgnoreCase("a9717264-A0E8-11E6-BDF4-0800200C9A66") ? "Linearisation Repeat" :
                    uuid.equalsIgnoreCase("a9717265-A0E8-11E6-BDF4-0800200C9A66") ? "Linearisation Points" :
                    uuid.equalsIgnoreCase("a9717266-A0E8-11E6-BDF4-0800200C9A66") ? "Raw Out" :
                    uuid.equalsIgnoreCase("a9717267-A0E8-11E6-BDF4-0800200C9A66") ? "Raw Unit" :
                    uuid.equalsIgnoreCase("a9717268-A0E8-11E6-BDF4-0800200C9A66") ? "Display Gain" :
                    uuid.equalsIgnoreCase("a9717269-A0E8-11E6-BDF4-0800200C9A66") ? "Display Offset" :
                    uuid.equalsIgnoreCase("a971726a-A0E8-11E6-BDF4-0800200C9A66") ? "Calibration PIN" :
                    uuid.equalsIgnoreCase("a971726b-A0E8-11E6-BDF4-0800200C9A66") ? "Linearisation Units" :
                    uuid.equalsIgnoreCase("a971726c-A0E8-11E6-BDF4-0800200C9A66") ? "Advanced Index" :
                    uuid.equalsIgnoreCase("a971726d-A0E8-11E6-BDF4-0800200C9A66") ? "Advanced Data" :
                    uuid.equalsIgnoreCase("00002a00-0000-1000-8000-00805f9b34fb") ? "Devices Name" :
                    uuid.equalsIgnoreCase("00002a01-0000-1000-8000-00805f9b34fb") ? "Appearance" :
                    uuid.equalsIgnoreCase("00002a04-0000-1000-8000-00805f9b34fb") ? "Peripheral Preferred" :
                    "Unknown";
    }

    /**
     * Returns the wrapped characteristic object itself, not a copy.
     */
    public BluetoothGattCharacteristic getCharacteristic()
    {
        return characteristic;
    }

    /**
     * Stores the caller's string as it is; null is allowed and is also the starting state.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setRead(boolean read)
    {
        this.read = read;
    }

    public String getName()
    {
        return name;
    }

    public void setBeingRead(boolean beingRead)
    {
        this.beingRead = beingRead;
    }

    public String getValue()
    {
        return value;
    }

    public void setBeingWritten(boolean beingWritten)
    {
        this.beingWritten = beingWritten;
    }

    public boolean isReadable()
    {
        return readable;
    }

    public boolean isWriteable()
    {
        return writeable;
    }

    public boolean isChanged()
    {
        return changed;
    }

    @Override
    public String toString()
    {
        // Ends with a newline, so several of these printed together fall onto separate lines.
        return "BleCharacteristicInfo{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", uuid='" + uuid + '\'' +
                ", readable=" + readable +
                ", writeable=" + writeable +
                ", changed=" + changed +
                ", read=" + read +
                ", beingRead=" + beingRead +
                ", beingWritten=" + beingWritten +
                "}\n";
    }
}
