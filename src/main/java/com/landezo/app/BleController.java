/*
 * Scans for Bluetooth LE advertisements, unmasks a vendor payload with a key built from an access
 * pin, and hands each decoded reading to one listener. All state is static: start builds the key,
 * stores the listener and unit list, checks Bluetooth, prepares scanner, settings and filters,
 * then starts the scan. The scan callback reads key and units on every result, so a later start
 * changes them for a scan already running.
 */
package com.landezo.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.landezo.b24.entities.Unit;
import com.landezo.b24.data.SearchModel;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class BleController {
    private static BluetoothAdapter adapter;
    private static BluetoothLeScanner scanner;
    private static ScanSettings settings;
    private static List<ScanFilter> filters;
    private static ScanListener listener;
    /**
     * Unmasks payload bytes 3 to 12. setKey writes into this array rather than replacing it, so
     * the callback sees each new key.
     */
    private static byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static byte[] keyMask = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static List<Unit> units;

    /**
     * Returns -2 without Bluetooth LE, -1 with no adapter or one switched off, and 0 once scanning
     * starts. Key, listener and units are stored before these checks, so they are set even when an
     * error code is returned.
     */
    public static int start(Context context, LandezoApp app, String accessPin, ScanListener listener) {
        setKey(accessPin);

        // Save the listener and the known units
        BleController.listener = listener;
        units = app.getUnitBox().getAll();

        PackageManager packageManager = context.getPackageManager();

        // return an error code if bluetooth is not supported
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) return -2;

        // Initializes Bluetooth adapter.
        BluetoothManager bluetoothManager = Objects.requireNonNull((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE));
        adapter = bluetoothManager.getAdapter();

        // return an error code if bluetooth is not enabled
        if (adapter == null || !adapter.isEnabled()) {
            return -1;
        }

        // setScanning(true) relies on scanner, settings and filters set here, so it must not run
        // before start has returned 0.
        scanner = adapter.getBluetoothLeScanner();
        settings = new ScanSettings.Builder()
                // set low latency scan mode
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        // An empty filter list filters nothing, so every advertisement reaches the callback and is
        // sorted by the manufacturer id check.
        filters = new ArrayList<>();
        // Begin scan
        setScanning(true);

        return 0;
    }

    public static void stop() {
        setScanning(false);
    }

    /**
     * Repeats the pin to fill ten bytes, then XORs it with keyMask into key. For pin "123": index
     * 3 takes (3-3)%3=0 and index 9 takes (9-3)%3=0, giving 1 2 3 1 2 3 1 2 3 1.
     */
    private static void setKey(String accessPin) {
        byte[] expandedKey = new byte[10];
        byte[] accessPinBytes = accessPin.getBytes(Charset.forName("UTF-8"));
        System.arraycopy(accessPinBytes, 0, expandedKey, 0, accessPinBytes.length);

        int difference = 10 - accessPin.getBytes().length;
        int originalLength = accessPin.getBytes().length;

        if (difference > 0 && originalLength > 0) {
            // Repeat the key to fill up
            for (int i = originalLength; i < 10; i++) {
                expandedKey[i] = accessPinBytes[(i - originalLength) % originalLength];
            }
        }

        // Complete the key if no pin is supplied
        // so that the result ends up unmasked on the ScanListener.
        if (accessPin.equalsIgnoreCase("")) {
            for (int i = 0; i < 10; i++) {
                expandedKey[i] = 0x00;
            }
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) (expandedKey[i] ^ keyMask[i]);
            }
            return;
        }

        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (expandedKey[i] ^ keyMask[i]);
        }
    }

    public static void setScanning(boolean isScanning) {
        if (isScanning) {
            // Each start creates a new callback; stop passes the stored one to stopScan, so it
            // must be the one that was started.
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    try {
                        SearchModel searchModel = new SearchModel();

                        // Save the response time.
                        searchModel.setDevice(result.getDevice());
                        // Converts the result's time since boot to wall-clock milliseconds. With
                        // now 1,000,000, time since boot 50,000 and a timestamp of 49,000 ms (in
                        // nanoseconds) it gives 999,000, one second ago.
                        searchModel.setTime((System.currentTimeMillis() - SystemClock.elapsedRealtime() + result.getTimestampNanos() / 1000000L));
                        searchModel.setDevicesName(result.getDevice().getName());
                        // rssi value
                        searchModel.setRssi(result.getRssi());

                        // retrieve manufacturer data
                        byte[] manufacturerData = result.getScanRecord().getManufacturerSpecificData(1219);
                        // Only data under manufacturer id 1219 whose first byte is 0x01 is
                        // decoded; anything else never reaches the listener.
                        if (manufacturerData != null && manufacturerData[0] == 0x01) {
                            // Convert the data byte array to checksum bytes using the key
                            for (int i = 3; i < manufacturerData.length; i++) {
                                // Byte 3 uses key[0] and byte 12 uses key[9]; bytes 0 to 2 stay as
                                // received.
                                manufacturerData[i] ^= key[i - 3];
                            }
                            // create data tag
                            searchModel.setDataTag(String.format("%02x", manufacturerData[1]) + String.format("%02x", manufacturerData[2]));

                            // convert the status byte to a binary string
                            String binaryString = Integer.toBinaryString(manufacturerData[3]);

                            // Create a boolean array to store the bits
                            boolean[] bits = new boolean[8];

                            // Map the bits from the LSB upwards into the boolean array
                            // Excess leading bits are ignored.
                            for (int i = 1; i <= 8; i++) {
                                // Status 0x05 gives "101", so bits[0] and bits[2] are true. A
                                // negative byte gives a 32-character sign-extended string, of
                                // which only the last 8 characters are read.
                                int j = binaryString.length() - i;
                                if (j >= 0) {
                                    bits[i - 1] = binaryString.charAt(j) == '1';
                                } else {
                                    bits[i - 1] = false;
                                }
                            }
                            searchModel.setStatus(bits);

                            // loop through unit list to check for matching unit
                            String unit = toHex(Arrays.copyOfRange(manufacturerData, 4, 5));
                            // Byte 4 is the unit code; "0A" matches a unit whose hex value is
                            // "0x0a" in any case. The first match wins, and with no match the unit
                            // is left unset.
                            for (Unit myUnit : units) {
                                if (myUnit.getHexValue().equalsIgnoreCase("0x" + unit)) {
                                    searchModel.setUnit(myUnit.getName());
                                    break;
                                }
                            }

                            try {
                                // Bytes 5 to 8 are read as a big-endian float, ByteBuffer's
                                // default order.
                                float data = ByteBuffer.wrap(Arrays.copyOfRange(manufacturerData, 5, 9)).getFloat();
                                searchModel.setData(data + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                                searchModel.setData("0");
                            }

                            // Check for Tag match
                            String tag1 = String.format("%02x", manufacturerData[9]);
                            String tag2 = String.format("%02x", manufacturerData[10]);
                            // Unmasked bytes 9 and 10 must give the same hex as bytes 1 and 2.
                            // Otherwise the value becomes a Locked text with the unit code, and
                            // the unit is cleared.
                            if (!searchModel.getDataTag().equalsIgnoreCase(tag1 + tag2)) {
                                searchModel.setData("Locked (0x-" + unit + ")");
                                searchModel.setUnit("");
                            }

                            // check for second tag.
                            if (manufacturerData.length == 13) {
                                // A 13-byte payload carries a second tag copy in bytes 11 and 12,
                                // checked the same way.
                                tag1 = String.format("%02x", manufacturerData[11]);
                                tag2 = String.format("%02x", manufacturerData[12]);
                                if (!searchModel.getDataTag().equalsIgnoreCase(tag1 + tag2)) {
                                    searchModel.setData("Locked (0x-" + unit + ")");
                                    searchModel.setUnit("");
                                }
                            }

                            // Any exception above, such as a payload too short for these indexes,
                            // is caught below, so that result never reaches the listener.
                            listener.onResult(searchModel);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    Log.e("Scan Failed", "Error Code: " + errorCode);
                }
            };

            // start scanning
            scanner.startScan(filters, settings, scanCallback);
        } else {
            // stop scanning
            if (scanner != null) {
                // Stopping before start does nothing because scanner is still null. An
                // IllegalStateException from stopScan is logged, not thrown.
                try {
                    scanner.stopScan(scanCallback);
                } catch (IllegalStateException e) {
                    Log.e("BleController", e.getMessage());
                }
            }
        }
    }

    public interface ScanListener {
        void onResult(SearchModel searchModel);
    }

    private static ScanCallback scanCallback = null;

    private static final char[] hexChars = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase hex digits, high nibble first. The & 0xFF keeps negative
     * bytes in the range 0 to 255, so byte -1 gives "FF"; the local array shadows the static
     * table, hence the qualified reads.
     */
    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            int value = bytes[i] & 0xFF;
            hexChars[i * 2] = BleController.hexChars[value >>> 4];
            hexChars[i * 2 + 1] = BleController.hexChars[value & 0x0F];
        }

        return new String(hexChars);
    }
}
