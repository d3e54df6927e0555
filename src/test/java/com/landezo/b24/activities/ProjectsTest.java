/*
 * Robolectric tests for the project list, the project editor, the icon picker, project deletion
 * and the export and import of projects as JSON. The first test shows that the first start of
 * ProjectsActivity imports a demonstration project once, and the tests then work on the app's
 * ObjectBox stores through LandezoApp. The helpers build activities, idle the main looper, read
 * list rows, open row popups and drawer items, and check the class of the next activity started.
 * The export test takes the JSON from the mailto intent body and pastes it into the import panel,
 * so export and import are tested together.
 */
package com.landezo.b24.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.adapters.ProjectAdapter;
import com.landezo.b24.data.ProjectExport;
import com.landezo.b24.entities.Chart;
import com.landezo.b24.entities.Gauge;
import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.ProjectInfo;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.TransmitterDescription;
import com.landezo.b24.service.TransmitterService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import io.objectbox.query.QueryBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {
    /**
     * Cast to LandezoApp to reach its boxes; every activity built in one test shares this store.
     */
    private final LandezoApp app = (LandezoApp) RuntimeEnvironment.getApplication();

    private static void idle() {
        // idleFor runs tasks posted up to 100 ms ahead, so delayed posts run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private ProjectsActivity projects(Intent intent) {
        // setup takes the activity through create, start and resume, so the list is filled before
        // the idle.
        ProjectsActivity activity = Robolectric.buildActivity(ProjectsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.projects_list);
    }

    private static String rowText(Activity a, int row, int id) {
        // row is a child position in the ListView, not an adapter position, so it only works while
        // the rows are laid out on screen.
        return ((TextView) list(a).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Opens the row's popup through its menu button, then picks the item. */
    private static void popup(ProjectsActivity a, int row, int itemId) {
        list(a).getChildAt(row).findViewById(R.id.project_menu).performClick();
        // The menu button opens the popup, but the item is delivered by calling onMenuItemClick on
        // the activity with a RoboMenuItem that carries only the id.
        a.onMenuItemClick(new RoboMenuItem(itemId));
        idle();
    }

    private static void drawer(ProjectsActivity a, String title) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Matches items by visible title; every match is performed, and an unknown title does
        // nothing.
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
            }
        }
        idle();
    }

    private static Intent next(Activity a, Class<?> expected) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // checked only once; a null intent makes this throw.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private EditProjectActivity editor(long id) {
        EditProjectActivity a = Robolectric.buildActivity(EditProjectActivity.class,
                new Intent(app, EditProjectActivity.class).putExtra("id", id)).setup().get();
        idle();
        return a;
    }

    private Project byName(String name) {
        // The match ignores case, and findFirst returns null when no project has the name.
        return app.getProjectBox().query().equal(ProjectInfo.nameProperty, name,
                QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst();
    }

    /** Links a transmitter tagged 1A2B to the demo project. */
    private void linkTransmitter() {
        // The transmitter is stored on its own and joined to the project only through the
        // description, which is why deleting the project later keeps the transmitter.
        Transmitter tx = new Transmitter();
        tx.setDataTag("1A2B");
        app.getTransmitterBox().put(tx);
        TransmitterDescription td = new TransmitterDescription();
        td.setDescription("Load");
        td.transmitter.setTarget(tx);
        // Needs the demo project to exist already, so callers start the projects list first.
        td.project.setTarget(byName("Demonstration"));
        app.getTransmitterDescriptionBox().put(td);
    }

    @Test
    public void listShowsDemoImportedOnceAndOpensDashboard() {
        ProjectsActivity a = projects(null);
        // The first start imports only the demo: one row with no linked transmitters, the icon at
        // index 2, two metrics, two indicators and 37 expression elements.
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals("Demonstration", rowText(a, 0, R.id.project_name));
        assertEquals(String.format(a.getString(R.string.linked_tx_number), 0), rowText(a, 0, R.id.project_tx));
        assertEquals(DateFormat.getDateInstance().format(byName("Demonstration").getLatestEdit()), rowText(a, 0, R.id.project_date));
        ImageView icon = list(a).getChildAt(0).findViewById(R.id.project_icon);
        assertEquals((int) app.getIconResIds().get(2), shadowOf(icon.getDrawable()).getCreatedFromResId());
        ProjectAdapter rows = new ProjectAdapter(a, Arrays.asList(byName("Demonstration"), new Project("Bare", "0000", 30)), a);
        // Row 1 is built by recycling row 0's view, so the null drawable shows that the adapter
        // clears the icon and does not leave the previous one.
        icon = rows.getView(1, rows.getView(0, null, list(a)), list(a)).findViewById(R.id.project_icon);
        assertNull(icon.getDrawable());
        assertTrue(app.getMetricBox().count() == 2 && app.getIndicatorBox().count() == 2);
        assertEquals(37, app.getExpressionElementBox().count());

        // The second start finds the preference and imports nothing.
        ProjectsActivity again = projects(null);
        // The second start imports nothing, so there is still one project.
        assertEquals(1, app.getProjectBox().count());

        // Clicking a row starts the dashboard with that project's id as the "id" extra.
        list(again).performItemClick(list(again).getChildAt(0), 0, 0);
        Intent dash = next(again, DashboardActivity.class);
        assertEquals(byName("Demonstration").getId(), dash.getLongExtra("id", 0));
        // From the splash, the demo alone stays on the list.
        ProjectsActivity splash = projects(new Intent().putExtra("fromSplash", true));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashOpensTheOnlyOwnProjectDirectly() {
        projects(null);
        // With the demo removed and one project of its own, a start from the splash screen opens
        // that project's dashboard at once.
        app.getProjectBox().remove(byName("Demonstration"));
        app.getProjectBox().put(new Project("Site A", "1234", 30));
        ProjectsActivity a = projects(new Intent().putExtra("fromSplash", true));
        assertEquals(byName("Site A").getId(), next(a, DashboardActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void createRefusesBadInputThenStoresProject() {
        ProjectsActivity list = projects(null);
        list.findViewById(R.id.fab).performClick();
        // The add button starts the editor with id -1, which the editor treats as a new project.
        assertEquals(-1, next(list, EditProjectActivity.class).getLongExtra("id", 0));

        EditProjectActivity a = editor(-1);
        EditText name = a.findViewById(R.id.edit_project_name);
        EditText pin = a.findViewById(R.id.edit_project_view_pin);
        // A three-digit pin and an empty name both get an error from one save, so every field is
        // checked before the save is refused.
        pin.setText("123");
        shadowOf(a).clickMenuItem(R.id.action_save);
        assertEquals(a.getString(R.string.error_no_project_name), name.getError().toString());
        assertEquals(a.getString(R.string.error_bab_pin), pin.getError().toString());

        // " demonstration " clashes with "Demonstration", so the name is trimmed and compared
        // without case, and the snackbar shows the trimmed name as it was typed.
        name.setText(" demonstration ");
        pin.setText("4321");
        shadowOf(a).clickMenuItem(R.id.action_save);
        idle();
        assertEquals(a.getString(R.string.project_exists_error), name.getError().toString());
        TextView snack = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(String.format(a.getString(R.string.project_exists_snack), "demonstration"), snack.getText().toString());

        // byName finds "Site A", so runs of inner spaces are collapsed as well as the ends
        // trimmed. The stored project keeps the pin typed earlier, timeout 12, icon -1 and an edit
        // time within the last minute.
        name.setText("  Site   A ");
        shadowOf(a).clickMenuItem(R.id.action_save);
        next(a, ProjectsActivity.class);
        assertTrue(a.isFinishing());
        Project stored = byName("Site A");
        assertEquals("4321", stored.getViewPin());
        assertEquals(12, stored.getTimeout());
        assertEquals(-1, stored.getIcon());
        assertTrue(System.currentTimeMillis() - stored.getLatestEdit().getTime() < 60000);
    }

    @Test
    public void editShowsProjectAndOpensLinkedTransmitters() {
        ProjectsActivity list = projects(null);
        long id = byName("Demonstration").getId();
        popup(list, 0, R.id.popup_edit);
        assertEquals(id, next(list, EditProjectActivity.class).getLongExtra("id", 0));

        EditProjectActivity a = editor(id);
        assertEquals("Demonstration", ((EditText) a.findViewById(R.id.edit_project_name)).getText().toString());
        // A timeout of 30 shows as "30 seconds" in the spinner.
        assertEquals("30 seconds", ((Spinner) a.findViewById(R.id.edit_project_timeout_spinner)).getSelectedItem());
        TextView tx = a.findViewById(R.id.edit_project_tx);
        assertEquals(String.format(a.getString(R.string.linked_transmitters_number), 0), tx.getText().toString());
        ((EditText) a.findViewById(R.id.edit_project_name)).setText("Demo 2");
        // Tapping the linked-transmitters line starts LinkedTransmittersActivity with this
        // project's id.
        tx.performClick();
        assertEquals(id, next(a, LinkedTransmittersActivity.class).getLongExtra("id", 0));
        // Back from the linked transmitters, the unsaved name is still there.
        assertEquals("Demo 2", ((EditText) editor(id).findViewById(R.id.edit_project_name)).getText().toString());

        // A new project is stored before its transmitters are linked.
        EditProjectActivity fresh = editor(-1);
        ((EditText) fresh.findViewById(R.id.edit_project_name)).setText("Plant");
        // byName finds "Plant" only because this tap saved it and gave it an id.
        fresh.findViewById(R.id.edit_project_tx).performClick();
        assertEquals(byName("Plant").getId(), next(fresh, LinkedTransmittersActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void pickedIconIsStoredAndFirstIconMeansNone() {
        projects(null);
        EditProjectActivity a = editor(byName("Demonstration").getId());
        // The add-icon view opens SelectIconActivity, whose grid has one cell per icon resource
        // id. Clicking cell 3 returns the resource id at index 3.
        a.findViewById(R.id.edit_project_add_icon).performClick();
        Intent pick = next(a, SelectIconActivity.class);
        SelectIconActivity icons = Robolectric.buildActivity(SelectIconActivity.class, pick).setup().get();
        GridView grid = icons.findViewById(R.id.icons_grid);
        assertEquals(app.getIconResIds().size(), grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 3);
        assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
        Intent result = shadowOf(icons).getResultIntent();
        assertEquals((int) app.getIconResIds().get(3), result.getIntExtra("selected_icon", -1));

        // Passing the result back shows the icon view, and the save stores the resource id itself.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_project_icon).getVisibility());
        shadowOf(a).clickMenuItem(R.id.action_save);
        assertEquals((int) app.getIconResIds().get(3), byName("Demonstration").getIcon());

        EditProjectActivity b = editor(byName("Demonstration").getId());
        // Tapping the shown icon also opens the picker. Picking index 0 switches to the no-icon
        // view and stores -1.
        b.findViewById(R.id.edit_project_icon).performClick();
        Intent again = next(b, SelectIconActivity.class);
        shadowOf(b).receiveResult(again, Activity.RESULT_OK,
                new Intent().putExtra("selected_icon", (int) app.getIconResIds().get(0)));
        assertEquals(View.VISIBLE, b.findViewById(R.id.edit_project_no_icon).getVisibility());
        shadowOf(b).clickMenuItem(R.id.action_save);
        assertEquals(-1, byName("Demonstration").getIcon());
    }

    @Test
    public void deleteRemovesProjectWithTilesAndElements() {
        projects(null);
        linkTransmitter();
        ProjectsActivity a = projects(null);
        popup(a, 0, R.id.popup_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the delete.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The project and its transmitter description are gone, but the transmitter stays, every
        // tile and expression box is empty, and the empty-state view replaces the list.
        assertEquals(0, app.getProjectBox().count() + app.getTransmitterDescriptionBox().count());
        assertEquals(1, app.getTransmitterBox().count());
        assertEquals(0, app.getChartBox().count() + app.getGaugeBox().count() + app.getIndicatorBox().count()
                + app.getMetricBox().count() + app.getTankBox().count() + app.getExpressionElementBox().count());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_projects).getVisibility());
        assertEquals(View.GONE, list(a).getVisibility());
    }

    @Test
    public void exportedJsonImportsBackToAnEqualProject() {
        ProjectsActivity a = projects(null);
        linkTransmitter();
        Chart chart = app.getChartBox().getAll().get(0);
        // Units are looked up by name through TransmitterService, so each tile kind exports both a
        // source unit and a display unit.
        TransmitterService units = new TransmitterService(app);
        chart.setSourceUnit(units.findUnitByName("meters"));
        chart.setDisplayUnit(units.findUnitByName("feet"));
        chart.setUnknownDisplayUnitName("ft?");
        app.getChartBox().put(chart);
        // Every tile kind with units (gauge, metric) carries both units and an unknown-unit name.
        Gauge gauge = app.getGaugeBox().getAll().get(0);
        gauge.setSourceUnit(units.findUnitByName("kilograms"));
        gauge.setDisplayUnit(units.findUnitByName("pounds"));
        gauge.setUnknownDisplayUnitName("lb?");
        app.getGaugeBox().put(gauge);
        Metric metric = app.getMetricBox().getAll().get(1);
        metric.setSourceUnit(units.findUnitByName("bar"));
        metric.setDisplayUnit(units.findUnitByName("pascal"));
        app.getMetricBox().put(metric);
        // The list is rebuilt so that the row reflects the linked transmitter and the changed
        // tiles before the export.
        a = projects(null);
        popup(a, 0, R.id.popup_export);
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri uri = mail.getData();
        assertEquals("mailto", uri.getScheme());
        // The body is the encoded query after "&body=", which is 6 characters long, and it is
        // decoded back to the JSON.
        String body = Uri.decode(uri.getEncodedQuery().substring(uri.getEncodedQuery().indexOf("&body=") + 6));

        drawer(a, "Import Projects");
        assertEquals(View.VISIBLE, a.findViewById(R.id.import_scroll_view).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fab).getVisibility());
        EditText input = a.findViewById(R.id.import_data);
        // The JSON is wrapped in other text, so the import must find the JSON inside the pasted
        // input.
        input.setText("Here it is:\n" + body + "\nthanks");
        a.findViewById(R.id.import_button).performClick();
        idle();

        assertEquals(View.GONE, a.findViewById(R.id.import_scroll_view).getVisibility());
        // The imported project is row 1 and shows one linked transmitter. There is still only one
        // transmitter but now two descriptions, so the import links the existing transmitter that
        // has the same data tag.
        assertEquals(2, list(a).getAdapter().getCount());
        assertEquals(String.format(a.getString(R.string.linked_tx_number), 1), rowText(a, 1, R.id.project_tx));
        assertEquals(1, app.getTransmitterBox().count());
        assertEquals(2, app.getTransmitterDescriptionBox().count());
        List<Project> both = app.getProjectQuery().find();
        String original = new Gson().toJson(new ProjectExport(both.get(0), app));
        assertTrue(original.contains("\"dataTag\":\"1A2B\"") && original.contains("\"name\":\"meters\"") && original.contains("\"name\":\"pascal\"")
                && original.contains("\"name\":\"pounds\"") && original.contains("\"name\":\"feet\"") && original.contains("lb?"));
        // Both projects export to the same JSON, so the fields checked above survive the round
        // trip.
        assertEquals(original, new Gson().toJson(new ProjectExport(both.get(1), app)));
    }

    @Test
    public void invalidJsonIsRefused() {
        ProjectsActivity a = projects(null);
        drawer(a, "Import Projects");
        EditText input = a.findViewById(R.id.import_data);
        // Both text with no JSON and JSON cut off mid-way set the invalid_json error, and no
        // project is added.
        for (String text : new String[]{"no json here", "{\"name\": [1,"}) {
            input.setText(text);
            a.findViewById(R.id.import_button).performClick();
            assertEquals(a.getString(R.string.invalid_json), input.getError().toString());
        }
        assertEquals(1, app.getProjectBox().count());
    }

    @Test
    public void importNeedsNoTransmitterListAndAFailedOneStoresNothing() {
        ProjectsActivity a = projects(null);
        drawer(a, "Import Projects");
        EditText input = a.findViewById(R.id.import_data);
        String lists = "\"chartExports\":[],\"gaugeExports\":[],\"metricExports\":[],\"tankExports\":[],\"expressionElementExports\":[]";
        // The second indicator's low colour of 99 makes this import fail. The counts below show
        // that nothing is stored, not even the valid indicator A.
        input.setText("{\"name\":\"Half\",\"viewPin\":\"0000\",\"timeout\":30,\"transmitterExports\":[]," + lists
                + ",\"indicatorExports\":[{\"title\":\"A\",\"dashboardPosition\":1,\"lowIndicatorColour\":1,\"middleIndicatorColour\":2,\"highIndicatorColour\":3},"
                + "{\"title\":\"B\",\"dashboardPosition\":2,\"lowIndicatorColour\":99,\"middleIndicatorColour\":2,\"highIndicatorColour\":3}]}");
        a.findViewById(R.id.import_button).performClick();
        assertEquals(a.getString(R.string.invalid_json), input.getError().toString());
        assertEquals(1, app.getProjectBox().count());
        assertEquals(2, app.getIndicatorBox().count());

        // The transmitterExports key is left out entirely, and the import still succeeds.
        input.setText("{\"name\":\"Bare\",\"viewPin\":\"0000\",\"timeout\":30," + lists + ",\"indicatorExports\":[]}");
        a.findViewById(R.id.import_button).performClick();
        idle();
        assertEquals("Bare", rowText(a, 1, R.id.project_name));
    }

    @Test
    public void exportWithoutAnEmailAppSaysSo() {
        ProjectsActivity a = projects(null);
        // With checkActivities on, startActivity throws when no activity handles the intent, so
        // the export shows the no_email_app snackbar instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        popup(a, 0, R.id.popup_export);
        TextView snack = a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(a.getString(R.string.no_email_app), snack.getText().toString());
    }

    @Test
    public void drawerSwitchesPanelsAndOpensTransmitterConfig() {
        ProjectsActivity a = projects(null);
        drawer(a, "Import Projects");
        // The Projects item hides the import panel and shows the list again.
        drawer(a, "Projects");
        assertEquals(View.GONE, a.findViewById(R.id.import_scroll_view).getVisibility());
        assertEquals(View.VISIBLE, list(a).getVisibility());
        // Config Transmitters starts FindTransmittersActivity with id -1 and finishes the list.
        drawer(a, "Config Transmitters");
        assertEquals(-1, next(a, FindTransmittersActivity.class).getLongExtra("id", 0));
        assertTrue(a.isFinishing());
    }
}
