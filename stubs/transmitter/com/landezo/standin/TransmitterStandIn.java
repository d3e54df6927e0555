package com.landezo.standin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * A stand-in for the BLE transmitter (a device; none exists here), on Robolectric's Bluetooth
 * shadows. setUp() makes the phone able to scan (BLE feature on, adapter enabled, fine location
 * granted); each stand-in is a remote device that, on advertise(), hands every ScanCallback the
 * app's scanner registered a fresh ScanResult whose manufacturer data (company 1219) carries its
 * data tag, status bits, unit code and reading, encoded with its view PIN the way BleController
 * decodes it. Its fields are plain so tests (and the GATT side) can change what it sends.
 */
public class TransmitterStandIn {
    public static final int COMPANY = 1219;

    public final BluetoothDevice device;
    /** The data tag as 4 hex digits, e.g. "1a2b". */
    public String dataTag;
    /** The view PIN the advertisement is encoded with. */
    public String viewPin;
    /** The unit code from the unit table, e.g. 0x5F for bar. */
    public int unit;
    /** The status bits (byte 3). */
    public int status;
    public float reading;
    public int rssi = -60;

    public TransmitterStandIn(String address, String name, String dataTag, String viewPin, int unit, float reading) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        this.dataTag = dataTag;
        this.viewPin = viewPin;
        this.unit = unit;
        this.reading = reading;
    }

    /** BLE feature on, the adapter enabled, ACCESS_FINE_LOCATION granted. */
    public static void setUp(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The 10-byte key as BleController.setKey makes it: the PIN's bytes repeated (zeros for ""). */
    public static byte[] key(String pin) {
        byte[] pinBytes = pin.getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[10];
        for (int i = 0; i < 10 && pinBytes.length > 0; i++) key[i] = pinBytes[i % pinBytes.length];
        return key;
    }

    /** 0x01, tag, status, unit, float (big-endian), tag, tag; bytes 3.. XORed with the key. */
    public byte[] manufacturerData() {
        int tag = Integer.parseInt(dataTag, 16);
        ByteBuffer data = ByteBuffer.allocate(13).put((byte) 1).putShort((short) tag)
                .put((byte) status).put((byte) unit).putFloat(reading)
                .putShort((short) tag).putShort((short) tag);
        byte[] bytes = data.array();
        byte[] key = key(viewPin);
        for (int i = 3; i < bytes.length; i++) bytes[i] ^= key[i - 3];
        return bytes;
    }

    /** The raw advertisement: flags, then the manufacturer-specific field (company, little-endian). */
    public static byte[] advertisement(byte[] data) {
        ByteBuffer record = ByteBuffer.allocate(3 + 4 + data.length)
                .put(new byte[]{2, 0x01, 0x06})
                .put((byte) (3 + data.length)).put((byte) 0xFF)
                .put((byte) (COMPANY & 0xFF)).put((byte) (COMPANY >> 8)).put(data);
        return record.array();
    }

    /** Sends one advertisement to every scan callback registered with the adapter's scanner. */
    public void advertise() {
        send(manufacturerData());
    }

    /** Sends the given manufacturer data as one advertisement (for records made by hand). */
    public void send(byte[] manufacturerData) {
        for (ScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()
                .getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device,
                    ScanRecord.parseFromBytes(advertisement(manufacturerData)), rssi, SystemClock.elapsedRealtimeNanos()));
        }
    }

    public static void advertise(TransmitterStandIn... transmitters) {
        for (TransmitterStandIn transmitter : transmitters) transmitter.advertise();
    }
}
