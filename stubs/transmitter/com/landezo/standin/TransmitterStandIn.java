package com.landezo.standin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * A stand-in for the BLE transmitter (a device; none exists here), on Robolectric's Bluetooth
 * shadows. setUp() makes the phone able to scan (BLE feature on, adapter enabled, fine location
 * granted); each stand-in is a remote device that, on advertise(), hands every ScanCallback the
 * app's scanner registered a fresh ScanResult whose manufacturer data (company 1219) carries its
 * data tag, status bits, unit code and reading, encoded with its view PIN the way BleController
 * decodes it. Its fields are plain so tests (and the GATT side) can change what it sends.
 *
 * The GATT side: a connectGatt to its device connects, discovers one service holding the
 * characteristics of BleCharacteristicInfo's table (all readable, the settings writable) and
 * answers reads and writes in the encodings ConfigurationActivity uses. The first write of the
 * configuration PIN after discovery unlocks; with a wrong one every read answers with no value.
 * Writes change its state, and its engineering value (also what it advertises) follows the raw
 * value, the two-point calibration (coefficients 1 and 2 while linearisation points > 0), the
 * display gain and offset and the system zero. The shadows call back synchronously; the stand-in
 * hands each callback to the app's through the main looper after LATENCY_MS, as the radio would,
 * and like Android it drops a read or write asked for while another is still in flight.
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

    public static final long LATENCY_MS = 5;
    public static final UUID SERVICE = uuid(0x0fd30);
    /** The characteristic ids (the distinct part of their UUIDs), in BleCharacteristicInfo's order. */
    static final int[] IDS = {0x0fd31, 0x0fd32, 0x0fd33, 0x0fd34, 0x0fd35, 0x0fd36, 0x0fd37, 0x0fd38, 0x0fd39,
            0x0fd3a, 0x0fd3b, 0x12441, 0x12442, 0x12443, 0x17261, 0x17262, 0x17263, 0x17264, 0x17265, 0x17266,
            0x17267, 0x17268, 0x17269, 0x1726a, 0x1726b, 0x1726c, 0x1726d};
    static final List<Integer> READ_ONLY = Arrays.asList(0x0fd35, 0x0fd37, 0x0fd3a, 0x0fd3b, 0x12441, 0x12442,
            0x17266, 0x17267, 0x1726d);
    static final List<Integer> ONE_BYTE = Arrays.asList(0x0fd32, 0x12441, 0x12443, 0x17261, 0x17263, 0x17264,
            0x17265, 0x17267, 0x1726b, 0x1726c);

    public int configurationPin = 1234, calibrationPin = 0, dataRate = 1000, resolution = 16, serial = 240001;
    public int sensitivity, index, repeat, points, rawUnit, linearisationUnit, advancedIndex;
    public float raw, systemZero, displayGain = 1, displayOffset, batteryThreshold = 2.5f, battery = 3.05f;
    public float firmware = 1.2f, advancedData;
    public String model = "B24";
    public final float[] coefficients = new float[4];
    /** False: new connections stay unanswered (out of range). */
    public boolean inRange = true;
    private final List<Link> links = new ArrayList<>();

    public TransmitterStandIn(String address, String name, String dataTag, String viewPin, int unit, float reading) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        this.dataTag = dataTag;
        this.viewPin = viewPin;
        this.unit = unit;
        this.reading = reading;
        this.raw = reading;
        shadowOf(device).setGattConnectionInterceptor(gatt -> links.add(new Link(gatt)));
    }

    static UUID uuid(int id) {
        return UUID.fromString(String.format("a97%05x-a0e8-11e6-bdf4-0800200c9a66", id));
    }

    public float engineering() {
        float value = points > 0 ? raw * coefficients[1] - coefficients[2] : raw;
        return value * displayGain - displayOffset - systemZero;
    }

    /** The link drops as if out of range: each open connection reports a failure. */
    public void loseConnection() {
        inRange = false;
        for (Link link : links) {
            link.deliver(() -> link.app.onConnectionStateChange(link.gatt, 8, BluetoothProfile.STATE_DISCONNECTED));
        }
    }

    /** The current value of a characteristic, as a number or text. */
    Object value(int id) {
        switch (id) {
            case 0x0fd31: return dataRate;
            case 0x0fd32: return resolution;
            case 0x0fd33: return batteryThreshold;
            case 0x0fd34: return viewPin;
            case 0x0fd35: return serial;
            case 0x0fd36: return dataTag;
            case 0x0fd37: return battery;
            case 0x0fd38: return systemZero;
            case 0x0fd39: return configurationPin;
            case 0x0fd3a: return model;
            case 0x0fd3b: return firmware;
            case 0x12441: return status;
            case 0x12442: return reading = engineering();
            case 0x12443: return unit;
            case 0x17261: return sensitivity;
            case 0x17262: return coefficients[index];
            case 0x17263: return index;
            case 0x17264: return repeat;
            case 0x17265: return points;
            case 0x17266: return raw;
            case 0x17267: return rawUnit;
            case 0x17268: return displayGain;
            case 0x17269: return displayOffset;
            case 0x1726a: return calibrationPin;
            case 0x1726b: return linearisationUnit;
            case 0x1726c: return advancedIndex;
            default: return advancedData;
        }
    }

    /** A value in its GATT encoding: one byte, a big-endian int or float, a 2-byte tag, or text. */
    static byte[] encode(int id, Object value) {
        if (value instanceof Float) return ByteBuffer.allocate(4).putFloat((Float) value).array();
        if (id == 0x0fd36) return ByteBuffer.allocate(2).putShort((short) Integer.parseInt((String) value, 16)).array();
        if (value instanceof String) return ((String) value).getBytes(StandardCharsets.UTF_8);
        if (ONE_BYTE.contains(id)) return new byte[]{(byte) (int) (Integer) value};
        return ByteBuffer.allocate(4).putInt((Integer) value).array();
    }

    /** Takes a written value. */
    void write(int id, byte[] bytes) {
        ByteBuffer in = ByteBuffer.wrap(bytes);
        int small = bytes.length > 0 ? bytes[0] & 0xFF : 0;
        switch (id) {
            case 0x0fd31: dataRate = in.getInt(); break;
            case 0x0fd32: resolution = small; break;
            case 0x0fd33: batteryThreshold = in.getFloat(); break;
            case 0x0fd34: viewPin = new String(bytes, StandardCharsets.UTF_8); break;
            case 0x0fd36: dataTag = String.format("%04x", in.getShort() & 0xFFFF); break;
            case 0x0fd38: systemZero = in.getFloat(); break;
            case 0x0fd39: configurationPin = in.getInt(); break;
            case 0x12443: unit = small; break;
            case 0x17261: sensitivity = small; break;
            case 0x17262: coefficients[index] = in.getFloat(); break;
            case 0x17263: index = Math.min(small, 3); break;
            case 0x17264: repeat = small; break;
            case 0x17265: points = small; break;
            case 0x17268: displayGain = in.getFloat(); break;
            case 0x17269: displayOffset = in.getFloat(); break;
            case 0x1726a: calibrationPin = in.getInt(); break;
            case 0x1726b: linearisationUnit = small; break;
            case 0x1726c: advancedIndex = small; break;
        }
        reading = engineering();
    }

    /** One connection: the gatt the app got, the app's callback, and whether it is unlocked. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Handler main = new Handler(Looper.getMainLooper());
        boolean pinWritten, unlocked, busy;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            this.app = shadowOf(gatt).getGattCallback();
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int id : IDS) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), BluetoothGattCharacteristic.PROPERTY_READ
                        | (READ_ONLY.contains(id) ? 0 : BluetoothGattCharacteristic.PROPERTY_WRITE), 0);
                c.setValue(new byte[1]);
                service.addCharacteristic(c);
            }
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).setGattCallback(this);
            if (inRange) shadowOf(gatt).notifyConnection(device.getAddress());
        }

        void deliver(Runnable callback) {
            main.postDelayed(() -> {
                busy = false;
                if (!shadowOf(gatt).isClosed()) callback.run();
            }, LATENCY_MS);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            deliver(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            pinWritten = false;
            unlocked = false;
            deliver(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            if (busy) return;
            busy = true;
            int id = Integer.parseInt(c.getUuid().toString().substring(3, 8), 16);
            byte[] answer = unlocked ? encode(id, value(id)) : null;
            c.setValue(answer);
            deliver(() -> app.onCharacteristicRead(g, c, answer, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (busy) return;
            busy = true;
            int id = Integer.parseInt(c.getUuid().toString().substring(3, 8), 16);
            if (id == 0x0fd39 && !pinWritten) {
                pinWritten = true;
                unlocked = ByteBuffer.wrap(c.getValue()).getInt() == configurationPin;
            } else if (unlocked) {
                write(id, c.getValue());
            }
            deliver(() -> app.onCharacteristicWrite(g, c, status));
        }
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
