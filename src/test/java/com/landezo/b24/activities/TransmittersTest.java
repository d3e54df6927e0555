/*
 * Tests the transmitter screens under Robolectric: scanning, linking a found device, the live
 * linked list, renaming, configuring and unlinking. Two TransmitterStandIn devices advertise one
 * packet each per simulated second through `advertise`. Results are checked both on screen and
 * through a TransmitterService built over the same application store. The setup rebuilds the
 * service and both devices before every test.
 */
package com.landezo.b24.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.data.LiveTransmitter;
import com.landezo.b24.data.SearchModel;
import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.service.TransmitterService;
import com.landezo.standin.TransmitterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransmittersTest {
    private LandezoApp app;
    /**
     * Built over the same application as the activities, so tests read what the screens stored.
     */
    private TransmitterService service;
    /**
     * bar and kilo share the model and the value "1234" but differ in tag, unit code and reading.
     */
    private TransmitterStandIn bar, kilo;

    @Before
    public void setUp() {
        app = (LandezoApp) RuntimeEnvironment.getApplication();
        service = new TransmitterService(app);
        TransmitterStandIn.setUp(app);
        bar = new TransmitterStandIn("00:11:22:33:44:01", "B24", "1a2b", "1234", 0x5F, 2.5f);
        kilo = new TransmitterStandIn("00:11:22:33:44:02", "B24", "3c4d", "1234", 0x2D, 80f);
    }

    @Test
    public void scanListsTransmittersWithReadingsAndUnits() {
        FindTransmittersActivity find = start(FindTransmittersActivity.class, project("1234", "Plant"));
        advertise(3);
        ListView list = find.findViewById(R.id.transmitters_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1A2B", text(list.getChildAt(0), R.id.found_transmitter_tag));
        assertTrue(text(list.getChildAt(0), R.id.found_transmitter_info).startsWith("3 packets"));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.found_transmitter_locked).getVisibility());
        assertEquals("80.0", ((SearchModel) list.getAdapter().getItem(1)).getData());
        assertEquals("bar", service.findTransmitterByName("1a2b").getUnit());
        assertEquals("kilograms", service.findTransmitterByName("3c4d").getUnit());
        // bar's unit code is changed to kilo's.
        bar.unit = 0x2D; // a changed unit is stored with the packet that brings it
        advertise(1);
        assertEquals("kilograms", service.findTransmitterByName("1a2b").getUnit());
    }

    @Test
    public void wrongViewPinShowsTransmittersLocked() {
        FindTransmittersActivity find = start(FindTransmittersActivity.class, project("9999", "Other"));
        advertise(1);
        ListView list = find.findViewById(R.id.transmitters_list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.found_transmitter_locked).getVisibility());
        assertEquals("Locked (0x-54)", ((SearchModel) list.getAdapter().getItem(0)).getData());
    }

    @Test
    public void scanWithoutBleOrWithBluetoothOff() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals(app.getString(R.string.no_ble), snackbar(start(FindTransmittersActivity.class, null)));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        FindTransmittersActivity find = start(FindTransmittersActivity.class, null);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(find).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void linkFoundTransmitterRefusingBadTagAndDuplicates() {
        Project project = project("1234", "Plant");
        FindTransmittersActivity find = start(FindTransmittersActivity.class, project);
        advertise(1);
        ListView found = find.findViewById(R.id.transmitters_list);
        found.performItemClick(found.getChildAt(0), 0, 0);
        AddTransmitterActivity add = next(find, AddTransmitterActivity.class);
        TextInputEditText tag = add.findViewById(R.id.add_transmitter_tag);
        assertEquals("1A2B", tag.getText().toString());
        ((TextView) add.findViewById(R.id.add_transmitter_description)).setText("Left");
        tag.setText("1A2");
        tag.setText("1A2-B"); // pasted: refused whole, the cursor at the end of what stays
        assertEquals("1A2", tag.getText().toString());
        shadowOf(add).clickMenuItem(R.id.action_add_transmitter_save);
        assertEquals(app.getString(R.string.error_bad_data_tag), tag.getError().toString());
        tag.setText("1A2B");
        shadowOf(add).clickMenuItem(R.id.action_add_transmitter_save);
        LinkedTransmittersActivity linked = next(add, LinkedTransmittersActivity.class);
        assertEquals("Left", service.findDescriptionForTransmitter(project.getId(), "1a2b").getDescription());

        linked.findViewById(R.id.add_transmitter_fab).performClick();
        // A second link of "1a2b" is refused as an existing transmitter, and "left" as an existing
        // description, so both checks ignore case.
        add = next(linked, AddTransmitterActivity.class);
        ((TextView) add.findViewById(R.id.add_transmitter_tag)).setText("1a2b");
        ((TextView) add.findViewById(R.id.add_transmitter_description)).setText("Right");
        shadowOf(add).clickMenuItem(R.id.action_add_transmitter_save);
        assertEquals(app.getString(R.string.transmitter_exists_snack), snackbar(add));
        ((TextView) add.findViewById(R.id.add_transmitter_tag)).setText("3C4D");
        ((TextView) add.findViewById(R.id.add_transmitter_description)).setText("left");
        shadowOf(add).clickMenuItem(R.id.action_add_transmitter_save);
        assertEquals(app.getString(R.string.description_exists_snack), snackbar(add));
    }

    @Test
    public void linkedListShowsLiveValuesAndRenames() {
        Project project = project("1234", "Plant");
        link(project, "1a2b", "Left");
        link(project, "3c4d", "Right");
        LinkedTransmittersActivity linked = start(LinkedTransmittersActivity.class, project);
        advertise(2);
        ListView list = linked.findViewById(R.id.linked_transmitters_list);
        LiveTransmitter live = (LiveTransmitter) list.getAdapter().getItem(0);
        assertEquals(2.5, live.getValue(), 0);
        assertEquals("bar", live.getUnit());
        assertEquals("Left", text(list.getChildAt(0), R.id.linked_transmitter_description));

        menu(linked, list, 0, R.id.linked_transmitters_popup_edit);
        EditTransmitterActivity edit = next(linked, EditTransmitterActivity.class);
        TextView description = edit.findViewById(R.id.edit_transmitter_description);
        assertEquals("Left", description.getText().toString());
        description.setText("Right");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.description_exists_snack), snackbar(edit));
        description.setText("Front");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        next(edit, LinkedTransmittersActivity.class);
        assertEquals("Front", service.findDescriptionForTransmitter(project.getId(), "1a2b").getDescription());
    }

    @Test
    public void configureHandsOnlyADeviceSeenOnTheAirToThePinScreen() {
        Project project = project("1234", "Plant");
        link(project, "1a2b", "Left");
        LinkedTransmittersActivity linked = start(LinkedTransmittersActivity.class, project);
        ListView list = linked.findViewById(R.id.linked_transmitters_list);
        menu(linked, list, 0, R.id.linked_transmitters_popup_configure);
        assertEquals(app.getString(R.string.cannot_configure), snackbar(linked));

        advertise(1);
        menu(linked, list, 0, R.id.linked_transmitters_popup_configure);
        Intent pin = shadowOf(linked).getNextStartedActivity();
        assertEquals(ConfigurationPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("LinkedTransmittersActivity", pin.getStringExtra("request"));
        assertEquals(bar.device, app.getBluetoothDevice());
    }

    @Test
    public void unlinkRefusedWhileATileUsesTheTransmitter() {
        Project project = project("1234", "Plant");
        link(project, "1a2b", "Left");
        Metric metric = new Metric();
        metric.setExpression("#1A2B*2");
        metric.project.setTarget(project);
        app.getMetricBox().put(metric);
        LinkedTransmittersActivity linked = start(LinkedTransmittersActivity.class, project);
        ListView list = linked.findViewById(R.id.linked_transmitters_list);

        menu(linked, list, 0, R.id.linked_transmitters_popup_delete);
        assertEquals(app.getString(R.string.cannot_delete), snackbar(linked));
        app.getMetricBox().remove(metric);
        menu(linked, list, 0, R.id.linked_transmitters_popup_delete);
        assertEquals(View.VISIBLE, linked.findViewById(R.id.linked_no_transmitters).getVisibility());
        assertNull(service.findDescriptionForTransmitter(project.getId(), "1a2b"));
    }

    private Project project(String pin, String name) {
        Project project = new Project(name, pin, 30);
        app.getProjectBox().put(project);
        return project;
    }

    /**
     * Saves the transmitter before adding the description, so the description refers to a stored
     * transmitter.
     */
    private void link(Project project, String tag, String description) {
        Transmitter transmitter = new Transmitter(tag);
        service.saveTransmitter(transmitter);
        service.addDescription(transmitter, description, project);
    }

    private <T extends Activity> T start(Class<T> type, Project project) {
        Intent intent = new Intent(app, type);
        // A null project sends no "id" extra, as the Bluetooth-checks test does.
        if (project != null) intent.putExtra("id", project.getId());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the last started activity is not of the expected class, before
        // building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /** Opens the row's popup menu and picks an item, as the popup's listener would be called. */
    private static void menu(LinkedTransmittersActivity linked, ListView list, int row, int item) {
        list.getChildAt(row).findViewById(R.id.linked_transmitter_menu).performClick();
        linked.onMenuItemClick(new RoboMenuItem(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void advertise(int seconds) {
        // Each round sends one packet from each device, then idles a full second, so n rounds
        // count n packets per device.
        for (int i = 0; i < seconds; i++) {
            TransmitterStandIn.advertise(bar, kilo);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so a posted snackbar is on screen; fails when none is shown, and otherwise
     * returns the text of the first snackbar text view under the window's decor.
     */
    private static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertNotNull(text);
        return text.getText().toString();
    }
}
