/*
 * Drives each tile form (metric, gauge, indicator, tank, chart) the way a user does under
 * Robolectric. A type is picked from AddTileActivity's list, fields are typed, ExpressionActivity
 * is opened and its result code handed back, the form is saved through its menu, and the
 * DashboardActivity it starts is built. Tests then check the stored entities and the values tiles
 * show. All tests read the same application object's boxes, sources and tiles, and the `dashboard`
 * field carries the last dashboard between saves in one test. Every start is followed by a short
 * main-looper idle so posted work runs before assertions.
 */
package com.landezo.b24.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.adapters.AddTileAdapter;
import com.landezo.b24.data.AddTileItem;
import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.entities.Chart;
import com.landezo.b24.entities.Gauge;
import com.landezo.b24.entities.Indicator;
import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Tank;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.TransmitterDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TilesTest {
    /**
     * Every helper reaches the object boxes, sources and tiles through this cast of the
     * Robolectric application, so the steps of one test all see one store.
     */
    static LandezoApp app() {
        return (LandezoApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the id that put assigns; that id is what the forms receive as their "id" extra.
     */
    static long project() {
        return app().getProjectBox().put(new Project("Plant", "1234", 12));
    }

    /** Links a transmitter with the given tag and unit to the project under a description. */
    static void link(long projectId, String tag, String unit, String name) {
        // The transmitter is put before the description points its relation at it, and the
        // description joins the project and transmitter through its two relations so a transmitter
        // expression can find it by name.
        Transmitter transmitter = new Transmitter(tag);
        transmitter.setUnit(unit);
        app().getTransmitterBox().put(transmitter);
        TransmitterDescription description = new TransmitterDescription();
        description.setDescription(name);
        description.project.setTarget(app().getProjectBox().get(projectId));
        description.transmitter.setTarget(transmitter);
        app().getTransmitterDescriptionBox().put(description);
    }

    /**
     * Advancing the paused main looper by 100 ms runs posted callbacks, such as spinner selection
     * and list loading, before a test asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives create, start, resume and visible in one call, so views are laid out
        // before the helper returns.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static Intent next(Activity activity) {
        // Robolectric removes the intent from the shadow's queue as it returns it, so a second
        // call gives the next start or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A new tile's form, reached from the tile-type list as a user does. */
    static <T extends Activity> T form(Class<T> type, long projectId, int row) {
        AddTileActivity pick = start(AddTileActivity.class, new Intent().putExtra("id", projectId));
        ListView list = pick.findViewById(R.id.add_tile_list);
        // No row view is passed; the position and the id are both the row index.
        list.performItemClick(null, row, row);
        return start(type, next(pick));
    }

    /** Opens the form's expression editor, presses the keys given by id, saves and hands the result back. */
    static void expression(Activity form, int placeholder, int... keys) {
        form.findViewById(placeholder).performClick();
        Intent request = next(form);
        ExpressionActivity editor = start(ExpressionActivity.class, request);
        for (int key : keys) editor.findViewById(key).performClick();
        // The editor's save sets its result code; a discarded edit leaves a different code, which
        // is passed back unchanged.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        shadowOf(form).receiveResult(request, shadowOf(editor).getResultCode(), null);
    }

    static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static void type(Activity activity, int id, String value) {
        text(activity, id).setText(value);
    }

    /**
     * Returns null when the field carries no error, so assertNull means the field passed
     * validation.
     */
    static String error(Activity activity, int id) {
        CharSequence error = text(activity, id).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Kept across saves within one test so an earlier dashboard can be torn down before the next
     * one replaces it.
     */
    private ActivityController<DashboardActivity> dashboard;

    /** Saves the form and opens the dashboard it returns to (a dashboard left before ends first). */
    DashboardActivity save(Activity form) {
        // A failed validation leaves the form open, so the assertion stops a test here instead of
        // building a dashboard from a null intent.
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertTrue(form.isFinishing());
        // A dashboard still running is left alone; one that has finished, as when it opened an
        // edit form, is paused, stopped and destroyed before this field is overwritten.
        if (dashboard != null && dashboard.get().isFinishing()) dashboard.pause().stop().destroy();
        dashboard = Robolectric.buildActivity(DashboardActivity.class, next(form)).setup();
        idle();
        return dashboard.get();
    }

    static DashboardItem tile(String title) {
        // Linear search by title; the first match wins on duplicates and null means no tile has
        // that title.
        for (DashboardItem item : app().getTiles()) if (item.getTitle().equals(title)) return item;
        return null;
    }

    static void select(Activity activity, int spinner, String entry) {
        Spinner view = activity.findViewById(spinner);
        // Every position equal to the entry is selected in turn, so the last match wins; no match
        // leaves the selection as it was. The idle lets the selection listener fire.
        for (int i = 0; i < view.getCount(); i++) if (view.getItemAtPosition(i).equals(entry)) view.setSelection(i);
        idle();
    }

    @Test
    public void pickTileTypeOpensItsFormWithAnEmptyExpression() {
        long id = project();
        List<ExpressionElementNode> old = new ArrayList<>();
        old.add(new ExpressionElementNode("number", "5", null, true, true, app().getExpressionElementBox()));
        app().setSources(old);
        AddTileActivity pick = start(AddTileActivity.class, new Intent().putExtra("id", id));
        ListView list = pick.findViewById(R.id.add_tile_list);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Chart", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.add_tile_type)).getText().toString());
        list.performItemClick(null, 4, 4);
        Intent intent = next(pick);
        assertEquals(AddChartTileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getLongExtra("id", 0));
        assertEquals(1, app().getSources().size());
        assertEquals("operand", app().getSources().get(0).getType());
        // A second adapter checks that an item whose icon id is -1 shows no drawable.
        AddTileAdapter adapter = new AddTileAdapter(pick, Arrays.asList(
                new AddTileItem("Chart", "History", R.mipmap.chart_tile_icon), new AddTileItem("Plain", "No icon", -1)));
        // Row 0 has an icon; passing its view as the recycled view for row 1 proves the icon is
        // cleared, not left from the earlier row.
        View row = adapter.getView(0, null, list);
        assertNull(((ImageView) adapter.getView(1, row, list).findViewById(R.id.add_tile_icon)).getDrawable());
    }

    @Test
    public void metricWithSpinnersAndConvertedUnitShowsItsValue() {
        // Saving a blank form flags both the name and the expression and keeps the form open. Then
        // 6*7 = 42 with source unit meters is shown in centimeters as 4200 and formatted with
        // "000.0" to "4200.0".
        AddMetricTileActivity form = form(AddMetricTileActivity.class, project(), 0);
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals("Enter a tile name", error(form, R.id.add_metric_name));
        assertEquals("Enter an expression", error(form, R.id.add_metric_expression_placeholder));
        assertFalse(form.isFinishing());
        type(form, R.id.add_metric_name, "Load");
        expression(form, R.id.add_metric_expression_placeholder, R.id.expression_6, R.id.expression_times, R.id.expression_7);
        assertEquals("6*7", text(form, R.id.add_metric_expression_placeholder).getText().toString());
        type(form, R.id.add_metric_expression_unit, "meters");
        select(form, R.id.add_metric_display_unit, "centimeters");
        select(form, R.id.add_metric_format, "000.0");
        select(form, R.id.add_metric_action, "Reset min/max");
        DashboardActivity shown = save(form);
        Metric metric = app().getMetricBox().getAll().get(0);
        assertEquals("6*7", metric.getExpression());
        assertEquals("centimeters", metric.getDisplayUnit().getTarget().getName());
        assertEquals("Reset min/max", metric.getAction());
        // The first tile in a project gets dashboard position 1.
        assertEquals(1, metric.getDashboardPosition());
        assertEquals("4200.0", text(shown, R.id.metric_tile_value).getText().toString());

        // Reopening the saved metric by "metric_id" and pressing back with nothing changed
        // finishes at once, with no discard dialog.
        AddMetricTileActivity untouched = start(AddMetricTileActivity.class,
                new Intent().putExtra("id", metric.project.getTargetId()).putExtra("metric_id", metric.getId()));
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
    }

    @Test
    public void cancelledEditorKeepsTheExpressionAcceptedBefore() {
        AddMetricTileActivity form = form(AddMetricTileActivity.class, project(), 0);
        type(form, R.id.add_metric_name, "Load");
        expression(form, R.id.add_metric_expression_placeholder, R.id.expression_6);
        form.findViewById(R.id.add_metric_expression_placeholder).performClick();
        Intent request = next(form);
        ExpressionActivity editor = start(ExpressionActivity.class, request);
        editor.findViewById(R.id.expression_7).performClick();
        editor.onBackPressed();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(form).receiveResult(request, shadowOf(editor).getResultCode(), null);
        assertEquals("6", text(form, R.id.add_metric_expression_placeholder).getText().toString());
        save(form);
        assertEquals("6", app().getMetricBox().getAll().get(0).getExpression());
    }

    @Test
    public void transmitterUnitWithoutStoredMatchIsOfferedForDisplay() {
        long id = project();
        link(id, "3C4D", "cubits", "Rope");
        AddMetricTileActivity form = form(AddMetricTileActivity.class, id, 0);
        ExpressionTest.transmitterExpression(form, R.id.add_metric_expression_placeholder, "Rope");
        assertEquals("cubits", text(form, R.id.add_metric_expression_unit).getText().toString());
        Spinner units = form.findViewById(R.id.add_metric_display_unit);
        assertEquals(2, units.getCount());
        assertEquals("cubits", units.getItemAtPosition(1));
    }

    @Test
    public void incompleteNumbersAndBlankMinimumsAreFlaggedOnTheirOwnFields() {
        long id = project();
        AddChartTileActivity chart = form(AddChartTileActivity.class, id, 4);
        type(chart, R.id.add_chart_min, "-");
        type(chart, R.id.add_chart_history, "99999999999");
        shadowOf(chart).clickMenuItem(R.id.action_save);
        assertEquals("Enter a valid number", error(chart, R.id.add_chart_min));
        assertEquals("History must be between 10 and 1000 points", error(chart, R.id.add_chart_history));
        AddGaugeTileActivity gauge = form(AddGaugeTileActivity.class, id, 1);
        type(gauge, R.id.add_gauge_max, "-5");
        type(gauge, R.id.add_gauge_low_to_middle, ".");
        shadowOf(gauge).clickMenuItem(R.id.action_save);
        assertEquals("A value is required", error(gauge, R.id.add_gauge_min));
        assertNull(error(gauge, R.id.add_gauge_max));
        assertEquals("Enter a valid number", error(gauge, R.id.add_gauge_low_to_middle));
        AddIndicatorTileActivity indicator = form(AddIndicatorTileActivity.class, id, 2);
        type(indicator, R.id.add_indicator_middle_to_high, "-");
        shadowOf(indicator).clickMenuItem(R.id.action_save);
        assertEquals("Enter a valid number", error(indicator, R.id.add_indicator_middle_to_high));
        AddTankTileActivity tank = form(AddTankTileActivity.class, id, 3);
        type(tank, R.id.add_tank_max, "-1");
        type(tank, R.id.add_tank_low_to_middle, "-5");
        type(tank, R.id.add_tank_middle_to_high, ".");
        shadowOf(tank).clickMenuItem(R.id.action_save);
        assertNull(error(tank, R.id.add_tank_low_to_middle));
        assertEquals("Enter a valid number", error(tank, R.id.add_tank_middle_to_high));
    }

    @Test
    public void chartRefusesBadRangeAndHistoryThenSavesWithColour() {
        AddChartTileActivity form = form(AddChartTileActivity.class, project(), 4);
        type(form, R.id.add_chart_min, "5");
        type(form, R.id.add_chart_max, "1");
        type(form, R.id.add_chart_history, "5");
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals("The maximum must not be smaller than the minimum", error(form, R.id.add_chart_max));
        assertEquals("History must be between 10 and 1000 points", error(form, R.id.add_chart_history));
        assertFalse(form.isFinishing());
        type(form, R.id.add_chart_name, "Trend");
        type(form, R.id.add_chart_min, "");
        type(form, R.id.add_chart_max, "");
        type(form, R.id.add_chart_history, "50");
        expression(form, R.id.add_chart_expression_placeholder, R.id.expression_3);
        // The "5 min" choice is stored as 300 in the chart's update field.
        select(form, R.id.add_chart_update, "5 min");
        form.findViewById(R.id.add_chart_color).performClick();
        Intent request = next(form);
        SelectColorActivity picker = start(SelectColorActivity.class, request);
        GridView grid = picker.findViewById(R.id.colors_grid);
        // The picker grid holds 18 colours; the chart stores the resource id at the same index in
        // the application's colour list.
        assertEquals(18, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // Unlike the expression editor, the picker hands its result intent back, which carries the
        // chosen colour.
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        save(form);
        Chart chart = app().getChartBox().getAll().get(0);
        assertEquals(300, chart.getUpdate());
        assertEquals(50, chart.getNumberOfPoints());
        assertEquals((int) app().getColorResIds().get(2), chart.getTraceColour());
        // The expression is the single digit 3, so the tile evaluates to 3.
        assertEquals(3, tile("Trend").getValue(), 1e-9);
    }

    @Test
    public void gaugeRefusesThresholdOutsideRangeThenIsEditedInPlace() {
        long id = project();
        AddGaugeTileActivity form = form(AddGaugeTileActivity.class, id, 1);
        type(form, R.id.add_gauge_name, "Flow");
        expression(form, R.id.add_gauge_expression_placeholder, R.id.expression_4);
        type(form, R.id.add_gauge_min, "0");
        type(form, R.id.add_gauge_max, "10");
        type(form, R.id.add_gauge_low_to_middle, "12");
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals("The value must not be larger than the maximum", error(form, R.id.add_gauge_low_to_middle));
        type(form, R.id.add_gauge_low_to_middle, "5");
        type(form, R.id.add_gauge_expression_unit, "bar");
        DashboardActivity shown = save(form);
        assertEquals(4, tile("Flow").getValue(), 1e-9);

        Gauge gauge = app().getGaugeBox().getAll().get(0);
        // In edit mode the edit button opens the form for the gauge, the only tile, and the same
        // intent is built twice: first left with back and no changes, then reused for a real edit.
        shadowOf(shown).clickMenuItem(R.id.action_dashboard_edit_mode);
        shown.findViewById(R.id.tile_edit_fab).performClick();
        Intent opened = next(shown);
        AddGaugeTileActivity untouched = start(AddGaugeTileActivity.class, opened);
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
        AddGaugeTileActivity edit = start(AddGaugeTileActivity.class, opened);
        assertEquals("Flow", text(edit, R.id.add_gauge_name).getText().toString());
        assertEquals("4", text(edit, R.id.add_gauge_expression_placeholder).getText().toString());
        assertEquals("5", text(edit, R.id.add_gauge_low_to_middle).getText().toString());
        type(edit, R.id.add_gauge_max, "20");
        // Delete removes the single digit 4 and 9 replaces it, so the tile value goes from 4 to 9.
        expression(edit, R.id.add_gauge_expression_placeholder, R.id.expression_delete, R.id.expression_9);
        save(edit);
        Gauge edited = app().getGaugeBox().get(gauge.getId());
        // Editing updates the same row in place: the count stays 1 and the dashboard position is
        // kept.
        assertEquals(1, app().getGaugeBox().count());
        assertEquals(gauge.getDashboardPosition(), edited.getDashboardPosition());
        assertEquals(20, edited.getMax(), 0);
        assertEquals(9, tile("Flow").getValue(), 1e-9);
    }

    @Test
    public void indicatorRefusesThresholdsOutOfOrder() {
        AddIndicatorTileActivity form = form(AddIndicatorTileActivity.class, project(), 2);
        type(form, R.id.add_indicator_name, "Alarm");
        expression(form, R.id.add_indicator_expression_placeholder, R.id.expression_8);
        type(form, R.id.add_indicator_low_to_middle, "5");
        type(form, R.id.add_indicator_middle_to_high, "3");
        shadowOf(form).clickMenuItem(R.id.action_save);
        assertEquals("The high threshold must not be smaller than the low threshold", error(form, R.id.add_indicator_middle_to_high));
        type(form, R.id.add_indicator_middle_to_high, "7");
        save(form);
        Indicator indicator = app().getIndicatorBox().getAll().get(0);
        assertEquals(7, indicator.getMiddleToHighThreshold(), 0);
        assertEquals(8, tile("Alarm").getValue(), 1e-9);
    }

    @Test
    public void tankRefusesMinAboveMaxAndGoesAfterExistingTiles() {
        long id = project();
        AddIndicatorTileActivity first = form(AddIndicatorTileActivity.class, id, 2);
        type(first, R.id.add_indicator_name, "Alarm");
        expression(first, R.id.add_indicator_expression_placeholder, R.id.expression_1);
        shadowOf(first).clickMenuItem(R.id.action_save);
        AddTankTileActivity form = form(AddTankTileActivity.class, id, 3);
        type(form, R.id.add_tank_name, "Tank");
        expression(form, R.id.add_tank_expression_placeholder, R.id.expression_2);
        type(form, R.id.add_tank_min, "10");
        type(form, R.id.add_tank_max, "0");
        shadowOf(form).clickMenuItem(R.id.action_save);
        // With min 10 over max 0, only max is flagged; the blank middle-to-high threshold raises
        // no error.
        assertEquals("The maximum must not be smaller than the minimum", error(form, R.id.add_tank_max));
        assertNull(error(form, R.id.add_tank_middle_to_high));
        type(form, R.id.add_tank_min, "0");
        type(form, R.id.add_tank_max, "10");
        save(form);
        Tank tank = app().getTankBox().getAll().get(0);
        assertEquals(2, tank.getDashboardPosition());
        assertEquals(2, tile("Tank").getValue(), 1e-9);
    }

    @Test
    public void transmitterUnitFillsSourceUnitAndUnknownDisplayUnitIsKept() {
        long id = project();
        link(id, "1A2B", "meters", "Level");
        AddChartTileActivity form = form(AddChartTileActivity.class, id, 4);
        type(form, R.id.add_chart_name, "Level");
        type(form, R.id.add_chart_history, "10");
        ExpressionTest.transmitterExpression(form, R.id.add_chart_expression_placeholder, "Level");
        assertEquals("\"Level\"", text(form, R.id.add_chart_expression_placeholder).getText().toString());
        assertEquals("meters", text(form, R.id.add_chart_expression_unit).getText().toString());
        Spinner units = form.findViewById(R.id.add_chart_display_unit);
        assertEquals("None", units.getItemAtPosition(0));
        assertEquals("meters", units.getItemAtPosition(1));
        select(form, R.id.add_chart_display_unit, "centimeters");
        save(form);
        Chart chart = app().getChartBox().getAll().get(0);
        assertEquals("#1A2B", chart.getExpression());
        assertEquals("meters", chart.getSourceUnit().getTarget().getName());
        assertEquals("centimeters", chart.getDisplayUnit().getTarget().getName());

        // Reopening by "chart_id" restores the display unit chosen before.
        AddChartTileActivity edit = start(AddChartTileActivity.class,
                new Intent().putExtra("id", id).putExtra("chart_id", chart.getId()));
        assertEquals("centimeters", ((Spinner) edit.findViewById(R.id.add_chart_display_unit)).getSelectedItem());
        // A source unit that matches no stored unit clears the source-unit relation, and the typed
        // name is kept in the unknown-unit field instead.
        type(edit, R.id.add_chart_expression_unit, "cubits");
        save(edit);
        chart = app().getChartBox().get(chart.getId());
        assertNull(chart.getSourceUnit().getTarget());
        assertEquals("cubits", chart.getUnknownDisplayUnitName());
    }

    @Test
    public void leavingWithChangesAsksToDiscard() {
        AddIndicatorTileActivity form = form(AddIndicatorTileActivity.class, project(), 2);
        type(form, R.id.add_indicator_name, "Alarm");
        form.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Discard changes?", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(form.isFinishing());
        // The home button asks again with a longer message; accepting it finishes the form and
        // starts AddTileActivity.
        shadowOf(form).clickMenuItem(android.R.id.home);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("You have unsaved changes. Discard them and leave?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AddTileActivity.class.getName(), next(form).getComponent().getClassName());
        assertTrue(form.isFinishing());
    }
}
