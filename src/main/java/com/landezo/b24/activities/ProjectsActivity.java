/*
 * Lists the stored projects and lets the user open, edit, export or delete one, or import one from
 * pasted JSON. onResume reloads the projects field from the app's project query, and
 * refreshProjectList rebuilds the list view from that field. Import, delete, the back button and
 * the drawer all end in refreshProjectList, so the screen always matches the list. The navigation
 * drawer switches between the project list and an import panel inside a scroll view. importProject
 * turns a parsed ProjectExport into a Project with its transmitter descriptions, dashboard tiles
 * and expression elements. On first run the application's demo JSON goes through the same import
 * once, and a preference flag records that it succeeded.
 */
package com.landezo.b24.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.adapters.ProjectAdapter;
import com.landezo.b24.data.ChartExport;
import com.landezo.b24.data.ExpressionElementExport;
import com.landezo.b24.data.GaugeExport;
import com.landezo.b24.data.IndicatorExport;
import com.landezo.b24.data.MetricExport;
import com.landezo.b24.data.ProjectExport;
import com.landezo.b24.data.TankExport;
import com.landezo.b24.data.TransmitterDescriptionExport;
import com.landezo.b24.entities.Chart;
import com.landezo.b24.entities.ExpressionElement;
import com.landezo.b24.entities.ExpressionElementInfo;
import com.landezo.b24.entities.Gauge;
import com.landezo.b24.entities.Indicator;
import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Tank;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.TransmitterDescription;
import com.landezo.b24.entities.Unit;
import com.landezo.b24.service.ProjectStore;
import com.landezo.b24.service.TransmitterService;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the popup listener because showProjectMenu registers this activity itself, so
 * onMenuItemClick receives the choices for selectedProject.
 */
public class ProjectsActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private TextView noProjectsText;
    private ListView projectList;
    private FloatingActionButton addProjectButton;
    private ScrollView importScrollView;
    private TextInputEditText importInput;
    private Button importButton;
    /**
     * App tag read once in onCreate and compared, ignoring case, to choose the list background;
     * nothing else here reads it.
     */
    private String brand;
    /**
     * Filled in place by onResume and importProject and read by index in the row click listener.
     * Row positions match indexes here because every adapter is built from this same list.
     */
    private List<Project> projects;
    /**
     * Project whose popup menu was opened last; onMenuItemClick and the delete dialog act on it,
     * and a confirmed delete sets it back to null.
     */
    private Project selectedProject;
    /**
     * Holds the preference of the same key; it becomes true in preferences only after
     * importProject finished for the demo project without throwing.
     */
    private boolean exampleProjectImported;

    /**
     * While the import panel is showing, back returns to the list instead of leaving; otherwise it
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(importScrollView.getVisibility() == View.VISIBLE) {
            importScrollView.setVisibility(View.GONE);
            addProjectButton.setVisibility(View.VISIBLE);
            refreshProjectList();
        } else {
            finish();
        }
    }

    /**
     * Wires views and listeners, creates the empty projects list and runs the one-time demo
     * import; the list view is filled later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_projects);

        setTitle(getResources().getString(R.string.projects));

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        brand = ((LandezoApp) getApplication()).getAppTag();

        drawerLayout = findViewById(R.id.drawer_layout);

        noProjectsText = findViewById(R.id.no_projects);

        projectList = findViewById(R.id.projects_list);

        // The two known tags get dark grey and black backgrounds; any other tag keeps the layout's
        // own background.
        if(brand.equalsIgnoreCase("mantracourt")) {
            projectList.setBackgroundColor(Color.rgb(53, 53, 53));
        } else if(brand.equalsIgnoreCase("landezo")) {
            projectList.setBackgroundColor(Color.rgb(0, 0, 0));
        }

        // A plain white drawable one pixel high separates the rows.
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(Color.WHITE);

        projectList.setDivider(dividerDrawable);
        projectList.setDividerHeight(1);

        addProjectButton = findViewById(R.id.fab);

        importButton = findViewById(R.id.import_button);

        importInput = findViewById(R.id.import_data);

        navigationView = findViewById(R.id.nav_view);

        importScrollView = findViewById(R.id.import_scroll_view);

        // Marks the first drawer entry as current; refreshProjectList does the same whenever the
        // list is shown again.
        navigationView.getMenu().getItem(0).setChecked(true);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);

                drawerLayout.closeDrawers();

                // Items are matched by their displayed title text, so changing or translating a
                // title in the menu resources stops its branch from running. An unmatched title
                // only checks the item.
                switch(menuItem.getTitle().toString()) {
                    // Hides the list, the empty text and the add button, then shows the import
                    // panel with the input cleared and any earlier error removed.
                    case "Import Projects":
                        noProjectsText.setVisibility(View.GONE);
                        projectList.setVisibility(View.GONE);
                        addProjectButton.setVisibility(View.GONE);
                        importInput.setText("");
                        importInput.setError(null);
                        importScrollView.setVisibility(View.VISIBLE);
                        break;
                    case "Projects":
                        importScrollView.setVisibility(View.GONE);
                        addProjectButton.setVisibility(View.VISIBLE);
                        refreshProjectList();
                        break;
                    // Sends id -1, the same value the add button sends to EditProjectActivity, and
                    // finishes this activity, so back from there does not return here.
                    case "Config Transmitters":
                        Intent intent = new Intent(ProjectsActivity.this, FindTransmittersActivity.class);
                        intent.putExtra("id", (long) -1);
                        startActivity(intent);
                        finish();
                        break;
                }

                return true;
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is ignored and no error is shown.
                if(importInput.getText().length() == 0) return;

                String json = importInput.getText().toString();
                try {
                    // Keep only the outermost JSON object from the pasted text
                    json = json.substring(json.indexOf('{'));
                    // Cuts after the last closing brace, so 'Hi {"name":"A"} thanks' becomes
                    // '{"name":"A"}'. With no '{', indexOf gives -1 and substring throws, which
                    // the catch reports. With no '}', the text becomes empty and Gson returns
                    // null, which the check below reports.
                    json = json.substring(0, json.lastIndexOf('}') + 1);
                    // Line breaks are removed everywhere in the text, including inside quoted
                    // values.
                    json = json.replace("\n", "");
                    json = json.replace("\r", "");

                    Gson gson = new Gson();

                    // Malformed JSON throws and lands in the catch. A null result reaches the
                    // explicit check instead.
                    ProjectExport projectExport = gson.fromJson(json, ProjectExport.class);

                    if(projectExport == null) {
                        importInput.setError(getString(R.string.invalid_json));
                    } else {
                        importAll(projectExport);
                    }
                } catch(Exception e) {
                    importInput.setError(getString(R.string.invalid_json));
                }
            }
        });

        // Any edit to the input clears the error set by the import button, because
        // beforeTextChanged runs before every change.
        importInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                importInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // While the input has focus, the parent is told not to intercept touches, so dragging
        // scrolls the text field rather than the outer scroll view. Returning false lets the field
        // still handle the event itself.
        importInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (importInput.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        // A scroll action gives interception back to the parent and consumes the
                        // event.
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            return true;
                    }
                }
                return false;
            }
        });

        addProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id -1 goes to the editor and this activity finishes; the list is only rebuilt
                // when this activity is created and resumed again.
                Intent intent = new Intent(ProjectsActivity.this, EditProjectActivity.class);
                intent.putExtra("id", (long) -1);
                startActivity(intent);
                finish();
            }
        });

        // Starts empty; onResume fills it before the list is first shown.
        projects = new ArrayList<>();

        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProjectsActivity.this, DashboardActivity.class);
                // The position indexes projects directly, and the row's project id is passed on to
                // the dashboard.
                intent.putExtra("id", projects.get(position).getId());
                startActivity(intent);
            }
        });

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        exampleProjectImported = settings.getBoolean("exampleProjectImported", false);

        // Runs until the preference records a successful demo import, so a failed attempt is
        // retried the next time the activity is created.
        if(!exampleProjectImported) {
            try {
                Gson gson = new Gson();

                ProjectExport projectExport = gson.fromJson(((LandezoApp) getApplication()).getDemoJson(), ProjectExport.class);

                // The flag is set before the null check so a null parse can clear it again; it
                // only reaches preferences after importProject returns.
                exampleProjectImported = true;

                // A null parse result shows the invalid default project message, and the import is
                // skipped.
                if (projectExport == null && exampleProjectImported) {
                    Snackbar.make(drawerLayout, R.string.invalid_default_project, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    exampleProjectImported = false;
                }

                if (exampleProjectImported) {
                    importAll(projectExport);

                    // Written only after importProject returned normally; apply does not wait for
                    // the write to finish.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("exampleProjectImported", exampleProjectImported);
                    editor.apply();
                }
            } catch (Exception e) {
                Snackbar.make(drawerLayout, R.string.invalid_default_project, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                exampleProjectImported = false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button is handled here against the drawer's start edge and consumed; all other
        // items go to the superclass.
        if(id == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads all stored projects on every resume, so changes made in the editor or the dashboard
     * show when returning here.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Cleared and refilled rather than replaced, keeping the field as the one list shared with
        // the click listener and the adapters.
        projects.clear();

        projects.addAll(((LandezoApp) getApplication()).getProjectQuery().find());

        // Only when launched from the splash: with exactly one project whose name is not
        // "Demonstration", that project's dashboard opens straight away. For example, ["Site A"]
        // opens Site A, while ["Demonstration"] or two projects stay on the list. This activity is
        // not finished, so back from the dashboard returns here.
        if(getIntent().getBooleanExtra("fromSplash", false)) {
            if(projects.size() == 1 && !projects.get(0).getName().equals("Demonstration")) {
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("id", projects.get(0).getId());
                startActivity(intent);
            }
        }

        refreshProjectList();
    }

    /**
     * Always hides the import panel, then shows either the empty text or the list. A new
     * ProjectAdapter is set each time instead of refreshing the old one; with an empty list the
     * old adapter stays but is hidden.
     */
    private void refreshProjectList() {
        navigationView.getMenu().getItem(0).setChecked(true);

        importScrollView.setVisibility(View.GONE);
        addProjectButton.setVisibility(View.VISIBLE);

        if(projects.isEmpty()) {
            noProjectsText.setVisibility(View.VISIBLE);
            projectList.setVisibility(View.GONE);
        } else {
            noProjectsText.setVisibility(View.GONE);
            projectList.setVisibility(View.VISIBLE);

            ProjectAdapter adapter = new ProjectAdapter(this, projects, this);

            projectList.setAdapter(adapter);
        }
    }

    /**
     * Stores the project first because the menu's click arrives later in onMenuItemClick with only
     * the menu item. The popup is anchored to v.
     */
    public void showProjectMenu(View v, Project project) {
        selectedProject = project;

        PopupMenu popupMenu = new PopupMenu(this, v);

        // Force the popup menu to show its item icons
        try {
            // Looks for a declared field named mPopup and calls setForceShowIcon(true) on the
            // object it holds. If the field or method is missing, the exception is only printed
            // and the menu is still shown.
            Field[] fields = popupMenu.getClass().getDeclaredFields();

            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The menu is inflated after the reflection step; the icon setting does not depend on
        // which items are present.
        popupMenu.getMenuInflater().inflate(R.menu.project_popup_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(this);

        popupMenu.show();
    }

    /**
     * Every branch returns false. Each branch acts on selectedProject as set by showProjectMenu.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.popup_edit:
                // Opens the editor for the selected project's id and finishes this activity;
                // onResume reloads the list when it is shown again.
                Intent intent = new Intent(this, EditProjectActivity.class);
                intent.putExtra("id", selectedProject.getId());
                startActivity(intent);
                finish();
                return false;
            case R.id.popup_export:
                Gson gson = new Gson();

                // Builds the same ProjectExport shape that the import button parses, so the mailed
                // body can be pasted back in to import it.
                ProjectExport projectExport = new ProjectExport(selectedProject, ((LandezoApp) getApplication()));

                String json = gson.toJson(projectExport);

                // A mailto URI with no recipient and with Uri.encode applied to subject and body.
                // A project named "Site A" gives the subject Exporting%20project%3A%20Site%20A,
                // and the whole JSON travels in the body.
                String uriText =
                        "mailto:" +
                        "?subject=" + Uri.encode("Exporting project: " + selectedProject.getName()) +
                        "&body=" + Uri.encode(json);

                // ACTION_SENDTO with a mailto URI restricts the choice to apps that handle email
                // addresses.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);

                Uri uri = Uri.parse(uriText);

                emailIntent.setData(uri);

                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    // No email app is available
                    Snackbar.make(projectList, R.string.no_email_app, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
                return false;
            case R.id.popup_delete:
                // The listener given with the delete label does the removal; the cancel label has
                // a null listener and does nothing more.
                new android.support.v7.app.AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.delete_project_title))
                    .setMessage(getString(R.string.delete_project_message))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by id through a new ProjectStore, then removes
                            // selectedProject from the in-memory list and redraws without querying
                            // the store again.
                            ProjectStore projectStore = new ProjectStore(((LandezoApp) getApplication()));

                            projectStore.deleteProject(selectedProject.getId());

                            projects.remove(selectedProject);

                            selectedProject = null;

                            refreshProjectList();
                        }
                    })
                .setNegativeButton(R.string.cancel, null).show();
            // After the dialog is shown, the delete case continues here and also returns false.
            default:
                return false;
        }
    }

    /**
     * Runs importProject; when it fails part way, the project it had begun is deleted with all it
     * holds, so a refused import leaves no half-built project behind.
     */
    private void importAll(ProjectExport projectExport) {
        List<Long> before = new ArrayList<>();
        for (Project project : ((LandezoApp) getApplication()).getProjectQuery().find()) before.add(project.getId());
        try {
            importProject(projectExport);
        } catch (RuntimeException e) {
            for (Project project : ((LandezoApp) getApplication()).getProjectQuery().find()) {
                if (!before.contains(project.getId())) new ProjectStore((LandezoApp) getApplication()).deleteProject(project.getId());
            }
            throw e;
        }
    }

    /**
     * Builds one new Project from the export. Colour and icon values in the export are indexes
     * into the app's resource id lists and are swapped for the ids before any entity is made.
     * Transmitter descriptions are created first, then charts, gauges, indicators, metrics and
     * tanks in that order. Each tile gets the expression elements whose tile position equals its
     * dashboard position. Finally the list is reloaded from the project query and redrawn.
     */
    private void importProject(ProjectExport projectExport) {
        io.objectbox.Box<Transmitter> transmitterBox = ((LandezoApp) getApplication()).getTransmitterBox();
        io.objectbox.Box<TransmitterDescription> transmitterDescriptionBox  = ((LandezoApp) getApplication()).getTransmitterDescriptionBox();
        io.objectbox.Box<Project> projectBox = ((LandezoApp) getApplication()).getProjectBox();
        io.objectbox.Box<Chart> chartBox = ((LandezoApp) getApplication()).getChartBox();
        io.objectbox.Box<Gauge> gaugeBox = ((LandezoApp) getApplication()).getGaugeBox();
        io.objectbox.Box<Indicator> indicatorBox = ((LandezoApp) getApplication()).getIndicatorBox();
        io.objectbox.Box<Metric> metricBox = ((LandezoApp) getApplication()).getMetricBox();
        io.objectbox.Box<Tank> tankBox = ((LandezoApp) getApplication()).getTankBox();
        io.objectbox.Box<ExpressionElement> expressionElementBox = ((LandezoApp) getApplication()).getExpressionElementBox();
        io.objectbox.Box<Unit> unitBox = ((LandezoApp) getApplication()).getUnitBox();

        Project project = new Project();

        project.setName(projectExport.getName());

        project.setViewPin(projectExport.getViewPin());

        project.setTimeout(projectExport.getTimeout());

        // The import time becomes the latest edit; no time is taken from the export.
        project.setLatestEdit(new Date());

        // The icon value is an index into getIconResIds(). For example, 3 gives the fourth id,
        // while 0 or below stores -1, so index 0 never maps to the first icon.
        if(projectExport.getIcon() > 0) {
            project.setIcon(((LandezoApp) getApplication()).getIconResIds().get(projectExport.getIcon()));
        } else {
            project.setIcon(-1);
        }

        // The project goes to projectBox before any description or tile refers to it, and again at
        // the end after all tiles are built.
        if(projectExport.getTransmitterExports() != null) {
            projectBox.put(project);
        }

        // Transmitters are looked up by data tag through a new TransmitterService for each entry.
        // An existing one is reused, and a new one, carrying only tag and unit, is made when none
        // matches.
        if(projectExport.getTransmitterExports() != null)
        for(TransmitterDescriptionExport transmitterExport : projectExport.getTransmitterExports()) {
            Transmitter transmitter = new TransmitterService(((LandezoApp) getApplication())).findTransmitterByName(transmitterExport.getDataTag());

            if(transmitter == null) {
                transmitter = new Transmitter();

                transmitter.setDataTag(transmitterExport.getDataTag());

                transmitter.setUnit(transmitterExport.getUnit());

                transmitterBox.put(transmitter);
            }

            // Every exported entry gets a new description linking the transmitter to this project,
            // even when the transmitter already existed.
            TransmitterDescription transmitterDescription = new TransmitterDescription();

            transmitterDescription.setDescription(transmitterExport.getDescription());

            transmitterDescription.transmitter.setTarget(transmitter);

            transmitterDescription.project.setTarget(project);

            transmitterDescriptionBox.put(transmitterDescription);

            transmitterBox.put(transmitter);
        }

        for (ChartExport chartExport : projectExport.getChartExports()) {
            // The export object itself is changed before Chart reads it. A trace colour of 2
            // becomes the third id in getColorResIds(), and an index outside that list throws
            // IndexOutOfBoundsException out of importProject.
            chartExport.setTraceColour(((LandezoApp) getApplication()).getColorResIds().get(chartExport.getTraceColour()));

            Chart chart = new Chart(chartExport, unitBox, project);

            // The chart is handed to chartBox before its elements are built, and the parent lookup
            // below uses chart.getId().
            chartBox.put(chart);

            // Elements are matched to tiles by tile position alone, and the whole element list is
            // scanned again for every tile of every type.
            for (ExpressionElementExport expressionElementExport : projectExport.getExpressionElementExports()) {
                if (expressionElementExport.getTilePosition() == chart.getDashboardPosition()) {
                    ExpressionElement expressionElement = new ExpressionElement(expressionElementExport);

                    // A parent order above -1 marks a child. Its parent is found in
                    // expressionElementBox by this chart's id and that order, so only elements
                    // added earlier in this loop can match.
                    if (expressionElementExport.getParentOrder() > -1) {
                        ExpressionElement parent = expressionElementBox.query()
                                .equal(ExpressionElementInfo.chartIdProperty, chart.getId())
                                .equal(ExpressionElementInfo.orderProperty, expressionElementExport.getParentOrder())
                                .build().findFirst();
                        expressionElement.setParent(parent);
                    }

                    // The tile type string and the owning tile are set after copying from the
                    // export; each later loop does the same with its own type name.
                    expressionElement.setTileType("chart");
                    expressionElement.setChart(chart);
                    expressionElementBox.put(expressionElement);
                }
            }
        }

        for (GaugeExport gaugeExport : projectExport.getGaugeExports()) {
            // The low, middle and high colours are mapped from indexes to resource ids in the same
            // way as the chart trace colour.
            gaugeExport.setLowIndicatorColour(((LandezoApp) getApplication()).getColorResIds().get(gaugeExport.getLowIndicatorColour()));
            gaugeExport.setMiddleIndicatorColour(((LandezoApp) getApplication()).getColorResIds().get(gaugeExport.getMiddleIndicatorColour()));
            gaugeExport.setHighIndicatorColour(((LandezoApp) getApplication()).getColorResIds().get(gaugeExport.getHighIndicatorColour()));

            Gauge gauge = new Gauge(gaugeExport, unitBox, project);

            gaugeBox.put(gauge);

            for (ExpressionElementExport expressionElementExport : projectExport.getExpressionElementExports()) {
                // Same matching and parent lookup as for charts, keyed on the gauge's id instead.
                if (expressionElementExport.getTilePosition() == gauge.getDashboardPosition()){
                    ExpressionElement expressionElement = new ExpressionElement(expressionElementExport);

                    if (expressionElementExport.getParentOrder() > -1) {
                        ExpressionElement parent = expressionElementBox.query()
                                .equal(ExpressionElementInfo.gaugeIdProperty, gauge.getId())
                                .equal(ExpressionElementInfo.orderProperty, expressionElementExport.getParentOrder())
                                .build().findFirst();
                        expressionElement.setParent(parent);
                    }

                    expressionElement.setTileType("gauge");
                    expressionElement.setGauge(gauge);
                    expressionElementBox.put(expressionElement);
                }
            }
        }

        for (IndicatorExport indicatorExport : projectExport.getIndicatorExports()) {
            indicatorExport.setLowIndicatorColour(((LandezoApp) getApplication()).getColorResIds().get(indicatorExport.getLowIndicatorColour()));
            indicatorExport.setMiddleIndicatorColour(((LandezoApp) getApplication()).getColorResIds().get(indicatorExport.getMiddleIndicatorColour()));
            indicatorExport.setHighIndicatorColour(((LandezoApp) getApplication()).getColorResIds().get(indicatorExport.getHighIndicatorColour()));

            // Indicators and tanks are built without unitBox, unlike charts, gauges and metrics.
            Indicator indicator = new Indicator(indicatorExport, project);

            indicatorBox.put(indicator);

            for (ExpressionElementExport expressionElementExport : projectExport.getExpressionElementExports()) {
                if (expressionElementExport.getTilePosition() == indicator.getDashboardPosition()){
                    ExpressionElement expressionElement = new ExpressionElement(expressionElementExport);

                    if (expressionElementExport.getParentOrder() > -1) {
                        ExpressionElement parent = expressionElementBox.query()
                                .equal(ExpressionElementInfo.indicatorIdProperty, indicator.getId())
                                .equal(ExpressionElementInfo.orderProperty, expressionElementExport.getParentOrder())
                                .build().findFirst();
                        expressionElement.setParent(parent);
                    }

                    expressionElement.setTileType("indicator");
                    expressionElement.setIndicator(indicator);
                    expressionElementBox.put(expressionElement);
                }
            }
        }

        // Metrics have no colour indexes to map; their elements and parents follow the same rules,
        // keyed on the metric's id.
        for (MetricExport metricExport : projectExport.getMetricExports()) {
            Metric metric = new Metric(metricExport, unitBox, project);

            metricBox.put(metric);

            for (ExpressionElementExport expressionElementExport : projectExport.getExpressionElementExports()) {
                if (expressionElementExport.getTilePosition() == metric.getDashboardPosition()){
                    ExpressionElement expressionElement = new ExpressionElement(expressionElementExport);

                    if (expressionElementExport.getParentOrder() > -1) {
                        ExpressionElement parent = expressionElementBox.query()
                                .equal(ExpressionElementInfo.metricIdProperty, metric.getId())
                                .equal(ExpressionElementInfo.orderProperty, expressionElementExport.getParentOrder())
                                .build().findFirst();
                        expressionElement.setParent(parent);
                    }

                    expressionElement.setTileType("metric");
                    expressionElement.setMetric(metric);
                    expressionElementBox.put(expressionElement);
                }
            }
        }

        for (TankExport tankExport : projectExport.getTankExports()) {
            // Tank colours are mapped like the gauge and indicator colours before the Tank copies
            // them.
            tankExport.setLowIndicatorColour(((LandezoApp) getApplication()).getColorResIds().get(tankExport.getLowIndicatorColour()));
            tankExport.setMiddleIndicatorColour(((LandezoApp) getApplication()).getColorResIds().get(tankExport.getMiddleIndicatorColour()));
            tankExport.setHighIndicatorColour(((LandezoApp) getApplication()).getColorResIds().get(tankExport.getHighIndicatorColour()));

            Tank tank = new Tank(tankExport, project);

            tankBox.put(tank);

            for (ExpressionElementExport expressionElementExport : projectExport.getExpressionElementExports()) {
                if (expressionElementExport.getTilePosition() == tank.getDashboardPosition()){
                    ExpressionElement expressionElement = new ExpressionElement(expressionElementExport);

                    if (expressionElementExport.getParentOrder() > -1) {
                        ExpressionElement parent = expressionElementBox.query()
                                .equal(ExpressionElementInfo.tankIdProperty, tank.getId())
                                .equal(ExpressionElementInfo.orderProperty, expressionElementExport.getParentOrder())
                                .build().findFirst();
                        expressionElement.setParent(parent);
                    }

                    expressionElement.setTileType("tank");
                    expressionElement.setTank(tank);
                    expressionElementBox.put(expressionElement);
                }
            }
        }

        // Passed to projectBox a second time now that every tile and element referring to it
        // exists.
        projectBox.put(project);

        // Reloads the shared list from the project query so the new project appears;
        // refreshProjectList also closes the import panel.
        projects.clear();

        projects.addAll(((LandezoApp) getApplication()).getProjectQuery().find());

        refreshProjectList();
    }
}
