/*
 * Lets the user create a metric tile for a project's dashboard, or edit an existing one. onCreate
 * reads the project id and an optional metric id from the intent, then sets up the name field,
 * expression field, unit fields and three option spinners; in edit mode it fills them from the
 * stored Metric. The expression is edited in ExpressionActivity, and the element list travels
 * through the application's shared sources list, which onActivityResult reads back or resets.
 * Listeners clear the saved flag on user edits, and the save item validates the form before
 * writing the Metric, its expression elements and the project's edit time. Back and up both ask
 * before discarding unsaved changes.
 */
package com.landezo.b24.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.app.TransmitterUtils;
import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.objectbox.Box;

public class AddMetricTileActivity extends AppCompatActivity {

    /**
     * Loads the project from the intent id and stores it again after a save with a new latest-edit
     * time.
     */
    private Box<Project> projectBox;
    /**
     * Looks up units by name, both while the source unit is typed and when units are resolved at
     * save time.
     */
    private com.landezo.b24.service.TransmitterService unitRepository;
    /**
     * Loads and saves the metric and its expression elements, and lists the project's dashboard
     * items to place a new tile.
     */
    private com.landezo.b24.service.ProjectStore metricRepository;

    private TextInputEditText nameInput;
    private TextInputEditText expressionInput;
    private TextInputEditText expressionUnitInput;
    private Spinner unitSpinner;
    private Spinner outputSpinner;
    private Spinner formatSpinner;
    private Spinner actionSpinner;

    private Project project;
    /**
     * The element list shown in the expression field; it is the application's shared sources list,
     * which ExpressionActivity edits and onActivityResult reads back.
     */
    private List<ExpressionElementNode> expressions;
    /**
     * The expression as it was when the editor was last opened, restored when it is cancelled.
     */
    private List<ExpressionElementNode> expressionsBeforeEditor;
    /**
     * Units returned by the last name lookup for the source unit text.
     */
    private List<Unit> matchingUnits;
    /**
     * Live backing list of unitAdapter, so it is always cleared and refilled in place; index 0 is
     * always "None".
     */
    private List<String> unitNames;
    private ArrayAdapter<String> unitAdapter;
    /**
     * Name chosen in unitSpinner; null until a selection is reported, and the string "None" means
     * no display unit.
     */
    private String displayUnit;
    /**
     * Output, format and action hold the displayed string from their array resources and default
     * to the first entry.
     */
    private String outputType;
    private String formatType;
    private String actionType;
    /**
     * Starts true and is cleared by user edits or an accepted expression result; it decides
     * whether leaving asks for confirmation and is set again after a successful save.
     */
    private boolean saved;
    /**
     * True when the intent carries a nonzero metric_id, which selects editing an existing Metric
     * over creating one.
     */
    private boolean editMode;
    // The first selection callback of each spinner comes from its setup, not from the user
    private boolean unitSpinnerInitializing;
    private boolean outputSpinnerInitializing;
    private boolean formatSpinnerInitializing;
    private boolean actionSpinnerInitializing;
    /**
     * Set while onActivityResult writes the source unit text, so the unit watcher skips its
     * rebuild; the result handler rebuilds the list itself and keeps the chosen display unit.
     */
    private boolean suppressUnitUpdate;
    private Metric metric;
    /**
     * Kept in the saved instance state so that a recreated edit screen keeps the shared sources
     * list instead of reloading stored elements over changes made in ExpressionActivity.
     */
    boolean expressionLoaded;
    /**
     * In edit mode a null entry marks the expression as bad; after an expression result, the
     * entries' units decide the source unit.
     */
    private List<Transmitter> transmitters;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_metric_tile);
        setTitle(getResources().getString(R.string.metric_tile));

        matchingUnits = new ArrayList<>();
        unitNames = new ArrayList<>();
        unitNames.add("None");
        displayUnit = null;
        // Saved starts true so that leaving an untouched screen skips the discard dialog.
        saved = true;
        editMode = false;
        // Each spinner's first selection callback is treated as setup, so these start true and are
        // cleared by that callback.
        unitSpinnerInitializing = true;
        outputSpinnerInitializing = true;
        formatSpinnerInitializing = true;
        actionSpinnerInitializing = true;
        suppressUnitUpdate = false;
        transmitters = new ArrayList<>();

        unitRepository = new com.landezo.b24.service.TransmitterService((LandezoApp)getApplication());
        metricRepository = new com.landezo.b24.service.ProjectStore((LandezoApp)getApplication());

        expressionLoaded = false;
        if (savedInstanceState != null){
            expressionLoaded = savedInstanceState.getBoolean("expressionLoaded");
        }

        // A missing extra reads as 0, which ends the activity.
        long projectId = getIntent().getLongExtra("id", 0);
        if (projectId == 0){
            finish();
        }
        projectBox = ((LandezoApp)getApplication()).getProjectBox();
        project = projectBox.get(projectId);
        // In create mode the shared sources list is used as it stands.
        expressions = ((LandezoApp)getApplication()).getSources();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }


        unitSpinner = findViewById(R.id.add_metric_display_unit);
        // The adapter wraps unitNames directly, so refilling that list and calling
        // notifyDataSetChanged updates the spinner.
        unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        nameInput = findViewById(R.id.add_metric_name);
        nameInput.setError(null);

        expressionInput = findViewById(R.id.add_metric_expression_placeholder);
        expressionInput.setError(null);
        // Tapping the expression field opens ExpressionActivity with request code 3, which
        // onActivityResult matches; the tile name and project id go along as extras.
        expressionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expressionInput.setError(null);

                Intent intent = new Intent(AddMetricTileActivity.this, ExpressionActivity.class);
                intent.putExtra("tile_name", nameInput.getText().toString());
                intent.putExtra("id", project.getId());
                expressionsBeforeEditor = TransmitterUtils.copySources((LandezoApp) getApplication());
                startActivityForResult(intent, 3);

            } });

        expressionUnitInput = findViewById(R.id.add_metric_expression_unit);

        outputSpinner = findViewById(R.id.add_metric_output);
        List<String> outputs = Arrays.asList(getResources().getStringArray(R.array.metric_output_array));
        // The first output, format and action entries are the defaults until a stored value or the
        // user picks another.
        outputType = outputs.get(0);
        ArrayAdapter<String> outputAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, outputs);
        outputAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        outputSpinner.setAdapter(outputAdapter);

        formatSpinner = findViewById(R.id.add_metric_format);
        final List<String> formats = Arrays.asList(getResources().getStringArray(R.array.metric_format_array));
        formatType = formats.get(0);
        ArrayAdapter<String> formatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, formats);
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(formatAdapter);

        actionSpinner = findViewById(R.id.add_metric_action);
        List<String> actions = Arrays.asList(getResources().getStringArray(R.array.metric_action_array));
        actionType = actions.get(0);
        ArrayAdapter<String> actionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, actions);
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(actionAdapter);

        // Rebuilds the display-unit choices from the typed source unit. For example, if
        // findUnitsByName returns units named "kg" and "kgf" for "kg", the list becomes None, kg,
        // kgf and index 1 is selected by exact match; with no matches it becomes None, kg, and the
        // typed text is selected; empty text leaves only None.
        expressionUnitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skipped while onActivityResult sets the text and rebuilds the list itself.
                if (suppressUnitUpdate){
                    return;
                }
                String unitString = s.toString();
                // Stays at 0, meaning "None", when there are matches but none equals the typed
                // text exactly.
                int selectedIndex = 0;

                unitNames.clear();

                if (!unitString.equals("")) {
                    matchingUnits = unitRepository.findUnitsByName(unitString);
                    int i = 0;

                    unitNames.add("None");

                    if (matchingUnits.size() == 0) {
                        unitNames.add(unitString);
                        selectedIndex = 1;
                    } else {
                        for (Unit unit : matchingUnits) {
                            // Counting starts after "None", so i equals this unit's position in
                            // unitNames.
                            i++;
                            unitNames.add(unit.getName());
                            if (unit.getName().equals(unitString)) {
                                selectedIndex = i;
                            }

                        }
                    }
                } else {
                    // Empty text also drops the previous matches.
                    matchingUnits.clear();
                    unitNames.add("None");
                }
                unitAdapter.notifyDataSetChanged();
                unitSpinner.setSelection(selectedIndex);
                // displayUnit is set here as well as in the listener, so it matches the rebuilt
                // list at once.
                displayUnit = unitNames.get(selectedIndex);

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the source unit text marks the form as unsaved.
                saved = false;
            }
        });


        long metricId = getIntent().getLongExtra("metric_id", 0L);
        if (metricId != 0) {
            editMode = true;
            // Edit mode loads the stored Metric to prefill every field.
            metric = metricRepository.getMetric(metricId);

            // A missing metric sends the user back to this project's dashboard, and setup stops
            // before any listener is attached.
            if (metric == null){
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
                return;
            }

            // Stored elements replace the shared sources only once per screen, including across
            // recreation; a null result gives a list with one fresh ExpressionElementNode.
            if (!expressionLoaded) {
                expressions = metricRepository.listExpressionElements(metric);
                if (expressions == null) {
                    expressions = new ArrayList<>();
                    expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                }
                expressionLoaded = true;
                ((LandezoApp)getApplication()).setSources(expressions);
            }

            nameInput.setText(metric.getTitle());
            expressionInput.setText(TransmitterUtils.formatElements(expressions, (LandezoApp)getApplication(), project));
            transmitters = TransmitterUtils.listTransmitters((LandezoApp)getApplication());
            // A null transmitter in the list flags the expression as bad when the screen opens.
            for (Transmitter transmitter : transmitters){
                if (transmitter == null) {
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    break;
                }
            }

            // Setting the source unit text runs the watcher, which rebuilds unitNames; the
            // display-unit search below then runs over that rebuilt list. If both units have the
            // same name, the watcher's exact-match selection is kept.
            if (metric.getSourceUnit().getTarget() != null) {
                expressionUnitInput.setText((metric.getSourceUnit()).getTarget().getName());
                if (metric.getDisplayUnit().getTarget() == null) {
                    unitSpinner.setSelection(0);
                } else {
                    if (!(metric.getSourceUnit()).getTarget().getName().equals(metric.getDisplayUnit().getTarget().getName())) {
                        for (int i = 0; i < unitNames.size(); i++) {
                            if (unitNames.get(i).equals(metric.getDisplayUnit().getTarget().getName())) {
                                unitSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }
            } else if (metric.getUnknownDisplayUnitName() != null){
                // Without a stored source unit, an unknown display unit name goes into the unit
                // field, so the watcher can offer it in the spinner.
                expressionUnitInput.setText(metric.getUnknownDisplayUnitName());
            }

            // Stored strings are matched to array entries ignoring case; with no match, the first
            // entry stays selected.
            for (int i=0; i<outputs.size(); i++){
                if (outputs.get(i).equalsIgnoreCase(metric.getMetric())){
                    outputSpinner.setSelection(i);
                    break;
                }
            }

            for (int i=0; i<formats.size(); i++){
                if (formats.get(i).equalsIgnoreCase(metric.getFormat())){
                    formatSpinner.setSelection(i);
                    break;
                }
            }

            for (int i=0; i<actions.size(); i++){
                if (actions.get(i).equalsIgnoreCase(metric.getAction())){
                    actionSpinner.setSelection(i);
                    break;
                }
            }

            // Filling the unit field above ran its watcher; loading the metric is not a change.
            saved = true;
        }

        // Attached after the edit-mode prefill; the first callback only records the value, and
        // later ones also mark the form unsaved.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a different unit is a change; the spinner can report the same one twice.
                boolean changed = !unitNames.get(position).equals(displayUnit);
                displayUnit = unitNames.get(position);
                if (unitSpinnerInitializing){
                    unitSpinnerInitializing = false;
                } else if (changed) {
                    saved = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The name error clears as soon as the user starts editing.
                nameInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });


        outputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The output spinner stores the displayed string itself, which is later written to
                // the metric.
                outputType = (String) parent.getItemAtPosition(position);
                if (outputSpinnerInitializing){
                    outputSpinnerInitializing = false;
                } else {
                    saved = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                formatType = (String) parent.getItemAtPosition(position);
                if (formatSpinnerInitializing){
                    formatSpinnerInitializing = false;
                } else {
                    saved = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                actionType = (String) parent.getItemAtPosition(position);
                if (actionSpinnerInitializing){
                    actionSpinnerInitializing = false;
                } else {
                    saved = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * ExpressionActivity leaves its result in the shared sources list rather than in the intent,
     * so both outcomes work on that list.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Any accepted result counts as an unsaved change.
            saved = false;
            if (requestCode == 3) {
                expressions = ((LandezoApp)getApplication()).getSources();
                expressionInput.setText(TransmitterUtils.formatElements(expressions, (LandezoApp)getApplication(), project));
                expressionInput.setError(null);
                transmitters = TransmitterUtils.listTransmitters((LandezoApp)getApplication());
                // When every transmitter reports the same unit, that unit becomes the source unit
                // text. For example, kg and kg sets "kg", while kg and t leaves the field
                // unchanged.
                if (transmitters.size() > 0){
                    String equalUnit = transmitters.get(0).getUnit();
                    boolean allEqual = true;
                    for (int i = 1; i < transmitters.size(); i ++){
                        if (!equalUnit.equals(transmitters.get(i).getUnit())) {
                            allEqual = false;
                            break;
                        }
                    }
                    if (allEqual) {
                        // With a display unit already chosen, the watcher is suppressed so the
                        // choice survives. With none chosen, the watcher rebuilds the list
                        // normally.
                        if (displayUnit != null) {
                            suppressUnitUpdate = true;
                        }
                        expressionUnitInput.setText(equalUnit);
                        if (suppressUnitUpdate) {
                            suppressUnitUpdate = false;

                            // Rebuild the unit list while keeping the previously chosen display unit
                            matchingUnits = unitRepository.findUnitsByName(equalUnit);
                            unitNames.clear();
                            unitNames.add("None");
                            // The chosen unit goes at index 1, and matches with the same name are
                            // skipped below, so the selection can use fixed positions. For
                            // example, displayUnit "t" with matches kg and t gives None, t, kg,
                            // and position 1 is selected.
                            if (!displayUnit.equals("None")) {
                                unitNames.add(displayUnit);
                            }


                            for (Unit unit : matchingUnits) {
                                if (!unit.getName().equals(displayUnit)) {
                                    unitNames.add(unit.getName());
                                }

                            }
                            // A unit with no stored match is offered as typed, as the watcher does.
                            if (matchingUnits.isEmpty() && !equalUnit.equals(displayUnit)) unitNames.add(equalUnit);

                            unitAdapter.notifyDataSetChanged();

                            if (displayUnit.equals("None")) {
                                unitSpinner.setSelection(0);
                            } else {
                                unitSpinner.setSelection(1);
                            }


                        }
                    }
                }
            }
        } else {
            // On a cancelled result for request 3, the shared sources are reset to the stored
            // elements in edit mode, or to one fresh node otherwise, discarding what
            // ExpressionActivity left there.
            if (requestCode == 3) {
                if (editMode){
                    expressions = metricRepository.listExpressionElements(metric);
                    if (expressions == null) {
                        expressions = new ArrayList<>();
                        expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                    }
                } else {
                    expressions = new ArrayList<>();
                    expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                }
                // An expression accepted earlier, but not yet saved, stays when the editor is
                // cancelled.
                if (expressionsBeforeEditor != null) expressions = expressionsBeforeEditor;
                ((LandezoApp)getApplication()).setSources(expressions);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only this flag is written, which lets onCreate decide whether to reload stored elements.
        savedInstanceState.putBoolean("expressionLoaded", expressionLoaded);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {

            case android.R.id.home:
                // Up goes through the same discard prompt as back.
                if (!saved) {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.discard_changes_title))
                            .setMessage(getString(R.string.discard_changes_message)).setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigateAway();
                        }
                    }).setNegativeButton(R.string.stay, null).show();
                } else {
                    navigateAway();
                }
                return true;

            case R.id.action_save:
                // The name is trimmed and runs of spaces are collapsed, so "  Load   A " becomes
                // "Load A"; an empty result is refused.
                String newName = nameInput.getText().toString().trim().replaceAll(" +", " ");

                boolean success = true;

                if (newName.equals("")){
                    nameInput.setError(getString(R.string.error_no_tile_name));
                    success = false;
                }

                // A null result marks a bad expression and an empty one a missing expression. All
                // checks run before save stops, so every error shows at once.
                String expressionIds = TransmitterUtils.encodeElementIds((LandezoApp)getApplication());
                if (expressionIds == null){
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    success = false;
                } else if (expressionIds.equals("")) {
                    expressionInput.setError(getString(R.string.error_no_tile_expression));
                    success = false;
                }

                if (success) {

                    // The encoded element ids are stored as the metric's expression text.
                    String newExpression = TransmitterUtils.encodeElementIds((LandezoApp)getApplication());

                    if (editMode) {

                        metric.setTitle(newName);
                        metric.setExpression(newExpression);
                        // Units are looked up by the text in the unit field and the spinner's
                        // name; a display unit with no stored target is handled below.
                        metric.setSourceUnit(unitRepository.findUnitByName(expressionUnitInput.getText().toString()));
                        metric.setDisplayUnit(unitRepository.findUnitByName(displayUnit));
                        metric.setMetric(outputType);
                        metric.setFormat(formatType);
                        metric.setAction(actionType);
                    } else {
                        metric = new Metric(newName, newExpression,
                                unitRepository.findUnitByName(expressionUnitInput.getText().toString()),
                                unitRepository.findUnitByName(displayUnit),
                                outputType, formatType, actionType);

                        // A new tile goes one place after the highest existing dashboard position.
                        // The search starts at Integer.MIN_VALUE so any item raises it, and
                        // negatives or an empty project clamp to 0. For example, positions 2 and 5
                        // give 6, and no items give 1.
                        List<DashboardItem> currentItems = metricRepository.listProjectItems(project);
                        int maxPosition = Integer.MIN_VALUE;

                        for (DashboardItem dashboardItem : currentItems) {
                            if (dashboardItem.getDashboardPosition() > maxPosition) {
                                maxPosition = dashboardItem.getDashboardPosition();
                            }
                        }

                        if (maxPosition < 0) {
                            maxPosition = 0;
                        }

                        metric.setDashboardPosition(maxPosition + 1);
                        (metric.project).setTarget(project);
                    }

                    // A display unit name with no stored unit is kept as an unknown name, so edit
                    // mode can put it back in the unit field; "None" or a resolved unit clears it.
                    if (metric.getDisplayUnit().getTarget() == null && !displayUnit.equalsIgnoreCase("None")){
                        metric.setUnknownDisplayUnitName(displayUnit);
                    } else {
                        metric.setUnknownDisplayUnitName(null);
                    }

                    ((LandezoApp) getApplication()).getMetricBox().put(metric);

                    // The metric is put into its box before its expression elements are saved
                    // against it.
                    metricRepository.saveExpressionElements(metric, expressions);

                    // The project's latest-edit time is updated and stored on every successful
                    // save.
                    project.setLatestEdit(new Date());
                    projectBox.put(project);
                    saved = true;

                    // After saving, the dashboard opens for this project with the edit_mode flag,
                    // and this screen finishes.
                    Intent intent = new Intent(this, DashboardActivity.class);
                    intent.putExtra("id", project.getId());
                    intent.putExtra("edit_mode", editMode);

                    startActivity(intent);
                    finish();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {

        // Back asks before discarding only when the saved flag is clear.
        if (!saved) {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.discard_changes_title))
                    .setMessage(getString(R.string.discard_changes_message)).setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    navigateAway();
                }
            }).setNegativeButton(getString(R.string.stay), null).show();
        } else {
            navigateAway();
        }
    }

    /**
     * Edit mode returns to the dashboard and create mode to AddTileActivity, both with the project
     * id and the edit_mode flag; finish removes this screen from the back stack.
     */
    private void navigateAway(){

        Intent intent;
        if (editMode) {
            intent = new Intent(this, DashboardActivity.class);
        } else {
            intent = new Intent(this, AddTileActivity.class);
        }
        intent.putExtra("id", project.getId());
        intent.putExtra("edit_mode", editMode);

        startActivity(intent);
        finish();
    }

}
