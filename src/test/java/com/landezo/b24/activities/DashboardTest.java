/*
 * Opens DashboardActivity on the demo project or on projects built in ObjectBox and checks how
 * tiles present values. It covers time-driven demo tiles, advertised readings converted to a
 * display unit, the banner for locked and sleeping transmitters, dragging, deleting and editing
 * tiles in edit mode, long-click actions, Bluetooth and location prompts, and formatting of
 * expressions. Tiles are found through app().getTiles(), which survives a recreated activity, and
 * their cards are inspected directly. Time passes only when run advances the main looper, with
 * Thread.sleep added where a tile reads the wall clock.
 */
package com.landezo.b24.activities;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.data.ChartItem;
import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.MetricInfo;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.TransmitterDescription;
import com.landezo.b24.service.TransmitterService;
import com.landezo.standin.TransmitterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import io.objectbox.query.QueryBuilder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private static LandezoApp app() {
        return (LandezoApp) RuntimeEnvironment.getApplication();
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Imports the demo on the first start of the project list and taps its row. */
    private static DashboardActivity openDemo() {
        // On its first creation the project list holds the demo in row 0; clicking the row records
        // the intent from which the dashboard is built.
        ProjectsActivity projects = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        shadowOf((ListView) projects.findViewById(R.id.projects_list)).performItemClick(0);
        return Robolectric.buildActivity(DashboardActivity.class, shadowOf(projects).getNextStartedActivity()).setup().get();
    }

    /** A project "Plant" (view PIN 1234) linking transmitters 1a2b "Tank A" and 3c4d "Tank B"; its metric shows #1A2B bar in hP. */
    private static DashboardActivity openPlant() {
        TransmitterStandIn.setUp(app());
        TransmitterService units = new TransmitterService(app());
        Project project = new Project("Plant", "1234", 10);
        app().getProjectBox().put(project);
        // Tank B is stored first, so getLiveTransmitters lists it at index 0 and Tank A at index
        // 1, which tareSourcesZeroesTheReading relies on.
        for (String tag : new String[]{"3c4d", "1a2b"}) { // Tank B is listed first
            Transmitter transmitter = new Transmitter(tag);
            transmitter.setUnit("bar");
            app().getTransmitterBox().put(transmitter);
            TransmitterDescription description = new TransmitterDescription();
            description.setDescription(tag.equals("1a2b") ? "Tank A" : "Tank B");
            description.transmitter.setTarget(transmitter);
            description.project.setTarget(project);
            app().getTransmitterDescriptionBox().put(description);
        }
        // The source unit is bar, the display unit hectopascal, the format "0000" and the action
        // "Zero sources"; a reading of 2.5 bar shows as 2.5 × 1000 = 2500.
        Metric metric = new Metric("Pressure", "#1A2B", units.findUnitByName("bar"), units.findUnitByName("hectopascal"),
                "Actual value", "0000", "Zero sources");
        metric.setDashboardPosition(1);
        metric.project.setTarget(project);
        app().getMetricBox().put(metric);
        return open(project.getId());
    }

    private static DashboardActivity open(long projectId) {
        Intent open = new Intent(app(), DashboardActivity.class).putExtra("id", projectId);
        return Robolectric.buildActivity(DashboardActivity.class, open).setup().get();
    }

    /**
     * Searches the application's current tiles by title and fails the test, naming the title, when
     * none matches.
     */
    private static DashboardItem tile(String title) {
        for (DashboardItem tile : app().getTiles()) if (tile.getTitle().equals(title)) return tile;
        throw new AssertionError(title);
    }

    private static String text(DashboardItem tile, int id) {
        return ((TextView) tile.getCardView().findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
    }

    private static Metric storedMetric(String title) {
        return app().getMetricBox().query().equal(MetricInfo.titleProperty, title, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
    }

    /**
     * Resolves a colour index through getColorResIds to the colour value that a drawn indicator
     * reports.
     */
    private static int colour(int index) {
        return app().getResources().getColor(app().getColorResIds().get(index));
    }

    @Test
    public void demoTilesFollowTime() throws Exception {
        openDemo();
        // Timer counts wall-clock seconds, Value is 1000 × sin(timer / 3), Alarm's indicator uses
        // colour index 2 below 0.9 and 6 otherwise, and History adds one point per second, with
        // Float.MIN_VALUE marking slots not yet filled.
        DashboardItem timer = tile("Timer"), value = tile("Value"), alarm = tile("Alarm");
        ChartItem history = (ChartItem) tile("History");
        double started = timer.getValue();
        int filled = 0;
        for (float point : history.getPoints()) if (point != Float.MIN_VALUE) filled++;
        Thread.sleep(1100); // `time` is wall-clock seconds since the first pass
        run(1000);

        assertTrue(timer.getValue() >= started + 1.1);
        // Timer shows "%04d" of its rounded seconds, so 7.4 s shows "0007".
        assertEquals(String.format(Locale.UK, "%04d", Math.round(timer.getValue())), text(timer, R.id.metric_tile_value));
        double sine = 1000 * Math.sin(timer.getValue() / 3);
        assertEquals(sine, value.getValue(), 1e-3);
        // The sign is written apart from "%05.1f" of the magnitude, so −12.34 shows "-012.3".
        assertEquals((sine < 0 ? "-" : "") + String.format(Locale.UK, "%05.1f", Math.abs(value.getValue())), text(value, R.id.metric_tile_value));
        assertEquals(colour(alarm.getValue() < 0.9 ? 2 : 6),
                ((ShapeDrawable) alarm.getCardView().findViewById(R.id.tile_indicator).getBackground()).getPaint().getColor());
        // one shift a second: the history gains one point, the tile's value at that tick
        int now = 0;
        for (float point : history.getPoints()) if (point != Float.MIN_VALUE) now++;
        assertEquals(filled + 1, now);
        float last = history.getPoints()[history.getNumberOfPoints() - 1];
        assertTrue(last >= 0 && last <= 2);
        assertEquals("1 min, 40 sec", text(history, R.id.tile_duration));
    }

    @Test
    public void recreatedDashboardTicksOnAndLeavesNoTaskBehind() {
        ProjectsActivity projects = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        shadowOf((ListView) projects.findViewById(R.id.projects_list)).performItemClick(0);
        ActivityController<DashboardActivity> shown = Robolectric.buildActivity(DashboardActivity.class,
                shadowOf(projects).getNextStartedActivity()).setup();
        run(100);
        shown.recreate(); // rotated: the session is kept
        ChartItem history = (ChartItem) tile("History");
        float last = history.getPoints()[history.getNumberOfPoints() - 1];
        // Three seconds after the recreation the last History point has changed, so the tick goes
        // on across the new activity.
        run(3000);
        assertTrue(history.getPoints()[history.getNumberOfPoints() - 1] != last);
        shown.get().onBackPressed();
        shown.pause().stop().destroy();
        // After Back and destroy, two more seconds pass and the main looper must have nothing
        // scheduled, so the dashboard's repeating tick stops when it is left.
        run(2000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        ActivityController<DashboardActivity> none = Robolectric.buildActivity(DashboardActivity.class, new Intent()).create();
        assertTrue(none.get().isFinishing()); // no project: finished in onCreate, which Android follows with onDestroy
        none.destroy();
    }

    @Test
    public void transmitterReadingReachesTileInDisplayUnit() {
        openPlant();
        // Its tag 1a2b matches the metric's #1A2B and its view PIN matches the project's, so the
        // project can read its records.
        TransmitterStandIn standIn = new TransmitterStandIn("00:11:22:33:44:01", "B24", "1a2b", "1234", 0x5F, 2.5f);
        standIn.advertise();
        run(50);
        DashboardItem pressure = tile("Pressure");
        assertEquals(2500, pressure.getValue(), 1e-3);
        assertEquals("2500", text(pressure, R.id.metric_tile_value));
        assertEquals("hP", text(pressure, R.id.tile_unit));
    }

    @Test
    public void bannerNamesLockedAndSleepingTransmitters() {
        DashboardActivity dashboard = openPlant();
        TextView banner = dashboard.findViewById(R.id.dashboard_status_text);
        TransmitterStandIn tankA = new TransmitterStandIn("00:11:22:33:44:01", "B24", "1a2b", "1234", 0x5F, 2.5f);
        TransmitterStandIn tankB = new TransmitterStandIn("00:11:22:33:44:02", "B24", "3c4d", "1234", 0x5F, 1f);
        TransmitterStandIn.advertise(tankA, tankB);
        run(50);
        // The banner stays hidden while both transmitters can be read and send numbers.
        assertEquals(View.GONE, banner.getVisibility());

        tankA.viewPin = "9999"; // encoded with another PIN: the project cannot read it
        tankA.reading = 4f;
        tankB.reading = Float.NaN; // a sleeping transmitter sends NaN
        TransmitterStandIn.advertise(tankA, tankB);
        run(50);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Locked: Tank A\nSleeping: Tank B", banner.getText().toString());
        // The tile keeps its last good value, 2500, and its card turns grey, rgb(86, 86, 86).
        DashboardItem pressure = tile("Pressure");
        assertEquals("2500", text(pressure, R.id.metric_tile_value));
        assertEquals(Color.rgb(86, 86, 86), pressure.getCardView().getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void editModeDragSwapsAndStoresPositions() {
        DashboardActivity dashboard = openDemo();
        DashboardItem timer = tile("Timer"), value = tile("Value");
        // Outside edit mode the delete button is hidden; the edit-mode menu item shows the edit
        // and delete buttons on each card and the view-mode action.
        assertEquals(View.GONE, timer.getCardView().findViewById(R.id.tile_delete_fab).getVisibility());
        shadowOf(dashboard).clickMenuItem(R.id.action_dashboard_edit_mode);
        run(50);
        assertEquals(View.VISIBLE, timer.getCardView().findViewById(R.id.tile_edit_fab).getVisibility());
        assertEquals(View.VISIBLE, timer.getCardView().findViewById(R.id.tile_delete_fab).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.action_dashboard_view_mode).getVisibility());

        CardView dragged = timer.getCardView();
        // In edit mode a long click on a card starts a drag; the drag events below carry that card
        // as their local state.
        assertTrue(dragged.performLongClick());
        // the system's part of a drag: every card hears it start, the card under the finger the drop
        dashboard.findViewById(R.id.dashboard_flexbox).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(dragged).build());
        value.getCardView().dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setLocalState(dragged).build());
        // Dropping Timer on Value swaps their stored positions to 2 and 1, and Timer's card takes
        // flexbox order 2 straight away.
        assertEquals(2, storedMetric("Timer").getDashboardPosition());
        assertEquals(1, storedMetric("Value").getDashboardPosition());
        assertEquals(2, ((FlexboxLayout.LayoutParams) tile("Timer").getCardView().getLayoutParams()).getOrder());
    }

    @Test
    public void deleteTileAfterConfirm() {
        DashboardActivity dashboard = openDemo();
        shadowOf(dashboard).clickMenuItem(R.id.action_dashboard_edit_mode);
        // After confirming, six cards and six tiles remain and the indicator box holds one row.
        tile("Warning").getCardView().findViewById(R.id.tile_delete_fab).performClick();
        confirm();
        assertEquals(6, ((ViewGroup) dashboard.findViewById(R.id.dashboard_flexbox)).getChildCount());
        assertEquals(1, app().getIndicatorBox().count());
        assertEquals(6, app().getTiles().size());
    }

    @Test
    public void editTileOpensItsEditor() {
        DashboardActivity dashboard = openDemo();
        shadowOf(dashboard).clickMenuItem(R.id.action_dashboard_edit_mode);
        tile("Timer").getCardView().findViewById(R.id.tile_edit_fab).performClick();
        // The edit button starts AddMetricTileActivity with the metric's id under metric_id and
        // the project's id under id, and finishes the dashboard.
        Intent edit = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AddMetricTileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(storedMetric("Timer").getId(), edit.getLongExtra("metric_id", 0));
        assertEquals(app().getProjectQuery().findFirst().getId(), edit.getLongExtra("id", 0));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void metricActionsTareTileAndResetMaximum() throws Exception {
        // Changes the stored Value metric before its dashboard opens, so its long click resets
        // min/max on the maximum.
        openDemoWithValueAction();
        DashboardItem timer = tile("Timer"), value = tile("Value");
        // The sleep lets the wall-clock Timer rise above zero, so the tare below is positive.
        Thread.sleep(300);
        run(50);
        double before = timer.getValue();
        timer.getCardView().performLongClick(); // Timer: "Zero tile only"
        confirm();
        // Zero tile only keeps the value shown at confirmation as the tare; Value still follows
        // the timer value plus the tare, so the tare does not reach it.
        assertTrue(timer.getTare() >= before && before > 0); // the value shown when confirmed
        assertEquals(1000 * Math.sin((timer.getValue() + timer.getTare()) / 3), value.getValue(), 1e-3);

        value.getCardView().performLongClick(); // Value: "Reset min/max" on its maximum
        confirm();
        // After the reset, maximum and minimum both equal the current value.
        assertEquals(value.getValue(), value.getMax(), 0);
        assertEquals(value.getValue(), value.getMin(), 0);
    }

    private static void openDemoWithValueAction() {
        // The project list must be created first, since that stores the demo, so that
        // storedMetric("Value") finds a row to change.
        ProjectsActivity projects = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        Metric stored = storedMetric("Value");
        stored.setAction("Reset min/max");
        stored.setMetric("Maximum value");
        app().getMetricBox().put(stored);
        // The dashboard is built after the change, so it reads the new action.
        shadowOf((ListView) projects.findViewById(R.id.projects_list)).performItemClick(0);
        Robolectric.buildActivity(DashboardActivity.class, shadowOf(projects).getNextStartedActivity()).setup();
    }

    @Test
    public void tareSourcesZeroesTheReading() {
        openPlant();
        TransmitterStandIn standIn = new TransmitterStandIn("00:11:22:33:44:01", "B24", "1a2b", "1234", 0x5F, 2.5f);
        standIn.advertise();
        run(50);
        tile("Pressure").getCardView().performLongClick();
        confirm();
        // Tank B, listed first, has sent nothing: Tank A is tared all the same
        assertEquals(2.5, app().getLiveTransmitters().get(1).getTare(), 1e-6);
        // A tare of 2.5 equal to the reading leaves 2.5 − 2.5 = 0 bar, shown as "0000".
        assertEquals("0000", text(tile("Pressure"), R.id.metric_tile_value));
    }

    @Test
    public void bluetoothPrompts() {
        DashboardActivity noBle = openDemo(); // Robolectric's phone has no BLE feature
        View snackbar = noBle.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(noBle.getString(R.string.no_ble), ((TextView) snackbar).getText().toString());
        // Without BLE the dashboard shows no_ble and still asks for fine location.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(noBle).getLastRequestedPermission().requestedPermissions);

        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // A new dashboard on the first project now finds BLE with the adapter off and asks to turn
        // it on with request code 1; a refusal makes it ask again.
        DashboardActivity dashboard = open(app().getProjectQuery().findFirst().getId());
        ShadowActivity.IntentForResult ask = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertEquals(1, ask.requestCode);
        shadowOf(dashboard).receiveResult(ask.intent, Activity.RESULT_CANCELED, null); // refused: asked again
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());

        shadowOf(adapter).setEnabled(true);
        // Once Bluetooth is on and the request is accepted, the dashboard registers one callback
        // with the LE scanner.
        shadowOf(dashboard).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        shadowOf(adapter).setEnabled(false); // turned off while on the dashboard: asked again
        // ACTION_STATE_CHANGED while the adapter is off makes the open dashboard ask again.
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        run(50);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(dashboard).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void locationRationaleFirstThenRequest() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // When a rationale is due, the dashboard first shows allow_location in a snackbar and asks
        // for the permission only from its action, with request code 1.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Project project = new Project("Site", "0000", 10);
        app().getProjectBox().put(project);
        DashboardActivity dashboard = open(project.getId());
        assertEquals(null, shadowOf(dashboard).getLastRequestedPermission());
        assertEquals(dashboard.getString(R.string.allow_location), ((TextView) dashboard.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        dashboard.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(1, shadowOf(dashboard).getLastRequestedPermission().requestCode);
    }

    @Test
    public void metricFormatsLogsAndErrors() {
        Project project = new Project("Rules", "0000", 10);
        app().getProjectBox().put(project);
        // Each row is a title, an expression and a format; none of the metrics has a source or
        // display unit.
        String[][] rows = {{"E", "12345", "Exponential"}, {"N", "-3.456", "00.00"}, {"L", "log(100)+ln(1)", "0"},
                {"Z", "1/0", "0"}, {"S", "sqrt(-1)", "0"}};
        for (int i = 0; i < rows.length; i++) {
            Metric metric = new Metric(rows[i][0], rows[i][1], null, null, "Actual value", rows[i][2], "None");
            metric.setDashboardPosition(i);
            metric.project.setTarget(project);
            app().getMetricBox().put(metric);
        }
        open(project.getId());
        // Under "Exponential", 12345 = 12.345 × 10^3 shows as "12.35" with "3" in the exponent
        // view; "00.00" pads −3.456 to "-03.46".
        assertEquals("12.35", text(tile("E"), R.id.metric_tile_value));
        assertEquals("3", text(tile("E"), R.id.metric_tile_exponent));
        assertEquals("-03.46", text(tile("N"), R.id.metric_tile_value));
        assertEquals("2", text(tile("L"), R.id.metric_tile_value)); // log is base 10, ln natural
        for (String failing : new String[]{"Z", "S"}) { // division by zero, NaN
            // A failing expression shows the tile's error view and hides its value.
            assertEquals(View.VISIBLE, tile(failing).getCardView().findViewById(R.id.tile_error).getVisibility());
            assertEquals(View.GONE, tile(failing).getCardView().findViewById(R.id.metric_tile_value).getVisibility());
        }
    }
}
