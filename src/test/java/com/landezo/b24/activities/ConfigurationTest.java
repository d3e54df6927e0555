/*
 * Drives the transmitter configuration screens over GATT against TransmitterStandIn:
 * ConfigurationPinActivity takes the configuration PIN and starts ConfigurationActivity, which
 * reads every setting, shows the live value, and saves, zeroes, calibrates and reports failures.
 * pinScreen runs first in every test, since it registers the transmitter with the app and builds
 * the object whose fields the assertions read. The viewPin field is used at that moment, so a test
 * that needs another PIN sets it beforehand. GATT results only show up once run advances the main
 * looper.
 */
package com.landezo.b24.activities;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.data.BleCharacteristicInfo;
import com.landezo.standin.TransmitterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    /**
     * Built by pinScreen; assertions read back the tag, rate, threshold, zero, calibration and PIN
     * that the screen wrote to it.
     */
    private TransmitterStandIn transmitter;
    /**
     * Given to the transmitter when pinScreen builds it.
     */
    private String viewPin = "5678";

    /**
     * request names the calling activity; a wrong PIN or Back returns to that activity, as
     * wrongPinReturnsToTheCallerWithTheError checks.
     */
    private ConfigurationPinActivity pinScreen(String request) {
        Application app = RuntimeEnvironment.getApplication();
        TransmitterStandIn.setUp(app);
        transmitter = new TransmitterStandIn("00:11:22:33:44:01", "B24", "1a2b", viewPin, 0x5F, 2.5f);
        ((LandezoApp) app).setBluetoothDevice(transmitter.device);
        // The id 7 comes back unchanged in the intent that Back starts.
        Intent intent = new Intent(app, ConfigurationPinActivity.class).putExtra("id", 7L)
                .putExtra("tag", "1A2B").putExtra("request", request);
        return Robolectric.buildActivity(ConfigurationPinActivity.class, intent).setup().get();
    }

    /** As the found list's "configure" does: the PIN screen, then the configuration read over GATT. */
    private ConfigurationActivity configure(String pin) {
        ConfigurationPinActivity pinScreen = pinScreen("FindTransmittersActivity");
        ((TextView) pinScreen.findViewById(R.id.configuration_pin)).setText(pin);
        pinScreen.findViewById(R.id.configuration_proceed).performClick();
        // Proceed only records the started intent; Robolectric does not build that activity, so it
        // is built here from the intent.
        Intent next = shadowOf(pinScreen).getNextStartedActivity();
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class, next).setup().get();
        // One second of looper time covers connecting and reading every characteristic.
        run(1000);
        return activity;
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(ConfigurationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(ConfigurationActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String snackbar(ConfigurationActivity activity) {
        // The design library's Snackbar attaches its text view under the decor view, so it is
        // looked up from there.
        return ((TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void rightPinReadsEverySettingAndShowsTheLiveValue() {
        ConfigurationActivity activity = configure("1234");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_container).getVisibility());
        assertEquals("B24", text(activity, R.id.identification_model));
        assertEquals("01.02", text(activity, R.id.identification_version));
        assertEquals("1A2B", text(activity, R.id.identification_transmitter_tag));
        assertEquals("1234", text(activity, R.id.identification_configuration_pin));
        assertEquals("5678", text(activity, R.id.identification_view_pin));
        assertEquals("2.5", text(activity, R.id.measurement_value));
        assertEquals("bar", text(activity, R.id.measurement_value_unit));
        assertEquals("3.05 V", text(activity, R.id.measurement_battery_level));
        // Position 3 is the rate that was read; in the save test, position 2 is written as 2000.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.measurement_transmit_rate)).getSelectedItemPosition());

        // A new raw reading shows on screen after one more second, so the value keeps updating
        // while the screen is open.
        transmitter.raw = 4.25f;
        run(1000);
        assertEquals("4.25", text(activity, R.id.measurement_value));
    }

    @Test
    public void longerViewPinShowsFourCharactersFromItsFirstDigit() {
        // In "P5678" the first digit sits at index 1, and the four characters from there are
        // "5678".
        viewPin = "P5678";
        assertEquals("5678", text(configure("1234"), R.id.identification_view_pin));
    }

    @Test
    public void unlockThatCannotBeSentEndsAfterTenTries() {
        // Called only to set up the app and transmitter; its activity is not used.
        pinScreen("LinkedTransmittersActivity");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigurationActivity.class).putExtra("id", 7L)
                .putExtra("tag", "1A2B").putExtra("request", "LinkedTransmittersActivity").putExtra("pin", "12ab");
        // The pin extra "12ab" goes straight to ConfigurationActivity, past the PIN screen's
        // check; within one second the activity must give up, finish and start an intent whose
        // error is ble_service_failure.
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class, intent).setup().get();
        run(1000);
        assertTrue(activity.isFinishing());
        assertEquals(R.string.ble_service_failure, shadowOf(activity).getNextStartedActivity().getIntExtra("error", -1));
    }

    @Test
    public void wrongPinReturnsToTheCallerWithTheError() {
        // "1111" is not the transmitter's configuration PIN, while "1234" in the other tests is.
        ConfigurationActivity activity = configure("1111");
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindTransmittersActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(R.string.wrong_config_pin, back.getIntExtra("error", -1));
        assertTrue(activity.isFinishing());

        ConfigurationPinActivity pinScreen = pinScreen("LinkedTransmittersActivity");
        ((TextView) pinScreen.findViewById(R.id.configuration_pin)).setText("123");
        // The three-character PIN "123" is refused on the PIN screen with validation_bad_pin, and
        // no activity is started, since the next started intent is the one from Back.
        pinScreen.findViewById(R.id.configuration_proceed).performClick();
        assertEquals(pinScreen.getString(R.string.validation_bad_pin), ((TextView) pinScreen.findViewById(R.id.configuration_pin)).getError().toString());
        // Back returns to the caller named in request, carrying the same id.
        pinScreen.onBackPressed();
        back = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(LinkedTransmittersActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(7L, back.getLongExtra("id", -1));
    }

    @Test
    public void changedSettingsAreValidatedSavedAndAdvertised() {
        ConfigurationActivity activity = configure("1234");
        // The first save is refused with config_validation_failure and the 4.0 battery level
        // flagged; once that is corrected, the next save flags the two-character view PIN.
        type(activity, R.id.identification_transmitter_tag, "3C4D");
        type(activity, R.id.identification_view_pin, "12");
        type(activity, R.id.measurement_low_battery_level, "4.0");
        ((Spinner) activity.findViewById(R.id.measurement_transmit_rate)).setSelection(2);
        // Lets the posted spinner selection callback run before saving.
        run(100);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        run(100);
        assertEquals(activity.getString(R.string.config_validation_failure), snackbar(activity));
        assertEquals(activity.getString(R.string.validation_bad_battery), ((TextView) activity.findViewById(R.id.measurement_low_battery_level)).getError().toString());

        type(activity, R.id.measurement_low_battery_level, "3.0");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        run(100);
        assertEquals(activity.getString(R.string.validation_bad_pin), ((TextView) activity.findViewById(R.id.identification_view_pin)).getError().toString());

        // With every field valid, the save reaches the transmitter: position 2 becomes a rate of
        // 2000, the tag is stored in lower case as 3c4d, and the advertised record carries 0x3C4D
        // at bytes 1 and 2.
        type(activity, R.id.identification_view_pin, "4321");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        run(1000);
        assertEquals(activity.getString(R.string.ble_save_complete), snackbar(activity));
        assertEquals("3c4d", transmitter.dataTag);
        assertEquals(0x3C4D, ByteBuffer.wrap(transmitter.manufacturerData()).getShort(1));
        assertEquals(2000, transmitter.dataRate);
        assertEquals(3.0f, transmitter.batteryThreshold, 0);
        assertEquals("4321", transmitter.viewPin);

        // A second save must also go through, and it clears the view PIN error left from the
        // refused save.
        type(activity, R.id.measurement_low_battery_level, "2.9"); // a second save after the first
        shadowOf(activity).clickMenuItem(R.id.action_save);
        run(1000);
        assertEquals(2.9f, transmitter.batteryThreshold, 0);
        assertEquals(null, ((TextView) activity.findViewById(R.id.identification_view_pin)).getError());
    }

    @Test
    public void zeroNowZeroesTheShownValue() {
        ConfigurationActivity activity = configure("1234");
        // Zero now stores the current reading 2.5 as the system zero, so the shown value is 2.5 −
        // 2.5 = 0.
        activity.findViewById(R.id.measurement_zero_now).performClick();
        run(1000);
        assertEquals(2.5f, transmitter.systemZero, 0);
        assertEquals("2.5", text(activity, R.id.measurement_system_zero));
        assertEquals("0", text(activity, R.id.measurement_value));
    }

    @Test
    public void tableCalibrationSetsGainAndOffsetAndRemoveResetsIt() {
        ConfigurationActivity activity = configure("1234");
        ((ViewPager) activity.findViewById(R.id.tab_container)).setCurrentItem(2);
        run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calibration_auth).getVisibility());
        // The table dialog's unit spinner must offer as many units as the tab's own spinner.
        int units = ((Spinner) activity.findViewById(R.id.calibration_unit)).getCount();
        activity.findViewById(R.id.calibration_table).performClick();
        assertEquals(units, ((Spinner) activity.findViewById(R.id.calibration_table_unit)).getCount());
        // The points raw 1 → 0 and raw 3 → 100 give a slope of (100 − 0) / (3 − 1) = 50, and at
        // raw 2.5 the line gives 0 + 50 × (2.5 − 1) = 75.
        type(activity, R.id.calibration_low_input, "1");
        type(activity, R.id.calibration_table_low_value, "0");
        type(activity, R.id.calibration_high_input, "3");
        type(activity, R.id.calibration_table_high_value, "100");
        activity.findViewById(R.id.calibration_table_calibrate).performClick();
        run(1000);
        assertEquals(activity.getString(R.string.ble_calibration_complete), snackbar(activity));
        assertEquals(1, transmitter.points);
        assertEquals(50f, transmitter.coefficients[1], 1e-6);
        assertEquals(50f, transmitter.coefficients[2], 1e-6);
        assertEquals(75f, transmitter.engineering(), 1e-4);
        assertEquals("75", text(activity, R.id.calibration_table_value));

        activity.findViewById(R.id.calibration_remove).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(1000);
        // After confirming, the calibration has 0 points, the raw 2.5 shows again and the remove
        // button is hidden.
        assertEquals(0, transmitter.points);
        assertEquals("2.5", text(activity, R.id.calibration_table_value));
        assertEquals(View.GONE, activity.findViewById(R.id.calibration_remove).getVisibility());
    }

    @Test
    public void leavingWithChangesAsksAndALostConnectionIsSaid() {
        ConfigurationActivity activity = configure("1234");
        // An unsaved change makes Back ask first; the negative button keeps the screen open.
        type(activity, R.id.identification_view_pin, "4321");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.discard_changes_message), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        // Once the link drops, zero now and save each show their own connection-lost dialog;
        // confirming the save dialog finishes the screen with error -1 in the intent it starts.
        transmitter.loseConnection();
        run(100);
        activity.findViewById(R.id.measurement_zero_now).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.connection_lost_calibration_message), message(dialog));
        dialog.dismiss();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.connection_lost_message), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(10);
        assertTrue(activity.isFinishing());
        assertEquals(-1, shadowOf(activity).getNextStartedActivity().getIntExtra("error", 0));
    }

    @Test
    public void characteristicsAreNamedAndEncodedAsTheTransmitterExpects() {
        // The name comes from the characteristic's UUID, and readable and writeable from its
        // property flags; a UUID it does not know is named "Unknown".
        BleCharacteristicInfo info = new BleCharacteristicInfo(new BluetoothGattCharacteristic(
                UUID.fromString("A970FD36-A0E8-11E6-BDF4-0800200C9A66"), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0));
        assertEquals("Data Tag", info.getName());
        assertTrue(info.isWriteable());
        assertFalse(info.isReadable());
        assertEquals("Unknown", new BleCharacteristicInfo(new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0)).getName());

        configure("1234");
        // The text is encoded to suit each characteristic: 300 is 0x12C and the single byte 0x2C
        // is written; "1A2B" becomes two bytes from its hex digits; 2000 and 2.75 become four
        // big-endian bytes; "4321" is written as its character bytes. A value such as "fast" that
        // does not parse returns false.
        assertArrayEquals(new byte[]{0x2C}, written("a970fd32", "300"));
        assertArrayEquals(new byte[]{0x1A, 0x2B}, written("a970fd36", "1A2B"));
        assertArrayEquals(ByteBuffer.allocate(4).putInt(2000).array(), written("a970fd31", "2000"));
        assertArrayEquals(ByteBuffer.allocate(4).putFloat(2.75f).array(), written("a970fd33", "2.75"));
        assertArrayEquals("4321".getBytes(), written("a970fd34", "4321"));
        assertFalse(ConfigurationActivity.writeCharacteristicValue(characteristic("a970fd31"), "fast"));
    }

    /**
     * Adds the characteristic to a primary service with the SERVICE UUID, so it has a parent
     * service, as one read from the device does.
     */
    private static BluetoothGattCharacteristic characteristic(String id) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString(id + "-a0e8-11e6-bdf4-0800200c9a66"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        new BluetoothGattService(TransmitterStandIn.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(c);
        return c;
    }

    /**
     * Asserts that the write succeeded and returns the bytes it set on the characteristic.
     */
    private byte[] written(String id, String value) {
        BluetoothGattCharacteristic c = characteristic(id);
        assertTrue(ConfigurationActivity.writeCharacteristicValue(c, value));
        return c.getValue();
    }
}
