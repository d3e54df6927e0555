/*
 * Starts the app under Robolectric and checks what its first start leaves behind. The splash
 * screen hands over to the project list showing the demo project, the unit table is seeded with
 * 104 units that a later start keeps, and a chart is stored and read back with its units and
 * project. Robolectric creates a fresh application for each test, so the seeding seen here is
 * always that of a first start.
 */
package com.landezo.app;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.landezo.b24.activities.ProjectsActivity;
import com.landezo.b24.activities.SplashActivity;
import com.landezo.b24.entities.Chart;
import com.landezo.b24.entities.Gauge;
import com.landezo.b24.entities.Indicator;
import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Tank;
import com.landezo.b24.entities.TransmitterDescription;
import com.landezo.b24.entities.Unit;
import com.landezo.b24.entities.UnitProperties;
import com.landezo.b24.service.TransmitterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.objectbox.query.QueryBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashLeadsToProjectListWithDemo() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Polls up to 100 times, sleeping 50 ms of real time and advancing the main looper by 50
        // ms per pass, so the splash has about five seconds to start its next activity.
        for (int step = 0; step < 100 && next == null; step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(ProjectsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSplash", false));
        assertTrue(splash.isFinishing());

        ProjectsActivity projects = Robolectric.buildActivity(ProjectsActivity.class, next).setup().get();
        // Runs whatever the project list posted while being created before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = projects.findViewById(R.id.projects_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Demonstration", ((TextView) list.getChildAt(0).findViewById(R.id.project_name)).getText().toString());
    }

    @Test
    public void firstStartSeedsUnitsAndLaterStartKeepsThem() {
        LandezoApp app = (LandezoApp) RuntimeEnvironment.getApplication();
        // The same count is checked again after the restart below.
        assertEquals(104, app.getUnitBox().count());
        TransmitterService service = new TransmitterService(app);
        assertEquals(0.737562149277266, service.findUnitByName("foot pound").getRatio(), 1e-12);
        Unit speed = app.getUnitBox().query()
                .equal(UnitProperties.hexValueProperty, "0x7e", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                .build().findFirst();
        assertEquals("kilometers/sec", speed.getName());
        assertEquals("kilograms", service.findUnitsByName("kg").get(0).getName()); // by symbol when no name matches
        assertEquals(0.0022, service.findUnitByName("kilopounds").getRatio(), 1e-12);
        assertEquals(232, service.findUnitByName("ounce(avdp)/square inch").getRatio(), 1e-12);
        // A stored unit is changed and saved so that the restart can show what seeding does to
        // existing rows: afterwards the count is still 104 and crinals has its ratio of 98.1
        // again.
        Unit older = service.findUnitByName("crinals");
        older.setRatio(10); // as an earlier seed stored it
        app.getUnitBox().put(older);

        // The store is closed before onCreate runs a second time, so the second start opens it
        // again as a later launch would.
        app.getUnitBox().getStore().close();
        app.onCreate();
        assertEquals(104, app.getUnitBox().count());
        assertEquals("km/s", new TransmitterService(app).findUnitByName("kilometers/sec").getSymbol());
        assertEquals(98.1, new TransmitterService(app).findUnitByName("crinals").getRatio(), 1e-12);
    }

    @Test
    public void chartWithUnitsAndProjectRoundTrips() {
        LandezoApp app = (LandezoApp) RuntimeEnvironment.getApplication();
        TransmitterService service = new TransmitterService(app);
        Project project = new Project("Plant", "1234", 12);
        app.getProjectBox().put(project);
        Chart chart = new Chart();
        chart.setTitle("Flow");
        chart.setExpression("#1A2B*2");
        chart.setSourceUnit(service.findUnitByName("meters"));
        chart.setDisplayUnit(service.findUnitByName("centimeters"));
        chart.project.setTarget(project);
        chart.setNumberOfPoints(50);
        // put returns the assigned id used for the read; the unit and project links come back as
        // relations resolved with getTarget on the read copy.
        long id = app.getChartBox().put(chart);

        Chart read = app.getChartBox().get(id);
        assertEquals("Flow", read.getTitle());
        assertEquals(50, read.getNumberOfPoints());
        assertEquals("meters", read.getSourceUnit().getTarget().getName());
        assertEquals("centimeters", read.getDisplayUnit().getTarget().getName());
        assertEquals("Plant", read.project.getTarget().getName());
        // Querying by projectIdProperty shows that the project link is stored as an id column that
        // can be filtered on.
        assertNotNull(app.getChartBox().query().equal(
                com.landezo.b24.entities.ChartEntityInfo.projectIdProperty, project.getId()).build().findFirst());
        // Each entity type, built but never put, must end its toString with "=0}".
        for (Object unattached : new Object[]{new Chart(), new Gauge(), new Indicator(), new Metric(), new Tank(), new TransmitterDescription()})
            assertTrue(unattached.toString().endsWith("=0}"));
    }
}
