/*
 * Presents a form that creates a chart tile for a project's dashboard, or edits one, and stores
 * the result. onCreate reads the project id and an optional chart id from the intent, wires the
 * inputs, and in edit mode fills them from the stored chart. The expression is shared with the
 * expression editor through the application's sources list, and onActivityResult takes results
 * from the colour picker (request 1) and the editor (request 2). Every listener clears
 * changesSaved, which back and Up check before showing a discard dialog. Save validates all
 * fields, writes the chart, its expression elements and the project's edit time, then returns to
 * the dashboard.
 */
package com.landezo.b24.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.res.ResourcesCompat;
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
import android.widget.Button;
import android.widget.Spinner;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.app.TransmitterUtils;
import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.entities.Chart;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.Unit;
import com.landezo.b24.service.ProjectStore;
import com.landezo.b24.service.TransmitterService;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen for creating or editing a chart tile within a dashboard. The displayed value is the
 * value of an expression, and its history is displayed.
 *
 */
public class AddChartTileActivity extends AppCompatActivity {

    /**
     * Flag indicating whether changes have been saved (i.e. stored to the database).
     */
    private boolean changesSaved;

    /**
     * Flag indicating whether the activity has been launched from the dashboard to edit
     * the details of an existing tile rather than create a new tile.
     */
    private boolean editMode;

    /**
     * Null in create mode until save builds it; in edit mode loaded from the "chart_id" extra and
     * updated in place on save.
     */
    private Chart chart;

    private Box<Project> projectBox;
    private Project project;

    /**
     * Used for unit lookups by name: lists of matches for the display unit choices, and single
     * units when saving.
     */
    private TransmitterService unitRepository;
    /**
     * Loads and stores chart data: the chart itself, its expression elements and the project's
     * dashboard items.
     */
    private ProjectStore chartRepository;

    /**
     * Its choices come from unitNames through unitAdapter, so the list is changed in place and the
     * adapter notified.
     */
    private Spinner displayUnitSpinner;
    private Spinner updateSpinner;
    private ArrayAdapter<String> unitAdapter;

    private Button colorButton;
    /**
     * A colour resource id, not a colour value; it is resolved with ResourcesCompat.getColor
     * before being shown.
     */
    private int traceColor;

    private TextInputEditText nameInput;
    private TextInputEditText expressionInput;
    private TextInputEditText unitInput;
    private TextInputEditText minInput;
    private TextInputEditText maxInput;
    private TextInputEditText historyInput;

    /**
     * Filled from the shared expression; used to find one common unit and to flag null entries as
     * a bad expression.
     */
    private List<Transmitter> transmitters;
    private List<Unit> units;
    private List<String> unitNames;

    /**
     * Name of the chosen display unit; null until the spinner or the unit watcher sets it, and
     * "None" means no display unit.
     */
    private String selectedUnit;
    /**
     * Swallows the first selection callback, which comes from setting up the spinner rather than
     * from the user.
     */
    private boolean skipUnitSelection;
    /**
     * Text of the chosen update option; save splits it on a space into a number and a "sec" or
     * "min" suffix.
     */
    private String updateInterval;
    private boolean skipUpdateSelection;
 /**
  * While true, the unit watcher leaves the display unit list alone so onActivityResult can rebuild
  * it around the current choice.
  */
 private boolean skipUnitRefresh;

    /**
     * The expression used to derive the tile's value, as a list of its elements.
     */
    List<ExpressionElementNode> expressionTerms;

    /**
     * Flag indicating whether the expression of the chart being edited has been loaded from
     * the database already or not. This flag avoids recreating new objects, should the user navigate
     * away from this activity temporarily (e.g. to modify the expression) and then return to
     * this activity.
     */
    private boolean expressionLoaded;

    /**
     * The expression as it was when the expression editor was last opened, restored when the
     * editor is cancelled.
     */
    private List<ExpressionElementNode> expressionBeforeEditor;

    /**
     * Leaves without saving: edit mode returns to the dashboard, create mode to the tile chooser,
     * both with the project id and the mode.
     */
    private void navigateAway() {
        Intent intent;
        if (editMode) {
            intent = new Intent(this, DashboardActivity.class);
        } else {
            intent = new Intent(this, AddTileActivity.class);
        }
        intent.putExtra("id", project.getId());
        intent.putExtra("edit_mode", editMode);
        startActivity(intent);

        // Closes this screen so that going back from the next one does not land here again.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any accepted result changes the form, so it is marked unsaved whichever request
        // returned.
        if (resultCode == RESULT_OK) {
            changesSaved = false;
            if (requestCode == 1) {
                // The colour picker returns a colour resource id under "selected_color".
                traceColor = data.getIntExtra("selected_color", -1);
                colorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), traceColor, null));
            } else if (requestCode == 2) {
                // The editor leaves the accepted expression in the application's sources, so it is
                // read back from there.
                expressionTerms = ((LandezoApp) getApplication()).getSources();
                expressionInput.setText(
                        TransmitterUtils.formatElements(
                                expressionTerms, (LandezoApp) getApplication(), project));
                expressionInput.setError(null);

                // When every transmitter in the expression has the same unit, that unit fills the
                // unit field; for example two "°C" transmitters give "°C", while "°C" and "bar"
                // leave the field as it was.
                transmitters = TransmitterUtils.listTransmitters((LandezoApp) getApplication());
                if (transmitters.size() > 0) {
                    String unit = transmitters.get(0).getUnit();
                    boolean different = false;
                    for (Transmitter transmitter : transmitters) {
                        if (!unit.equals(transmitter.getUnit())) {
                            different = true;
                            break;
                        }
                    }
                    if (!different) {
                        // With a display unit already chosen, the watcher is held off so it does
                        // not reset the choice to the typed unit's match.
                        if (selectedUnit != null) {
                            skipUnitRefresh = true;
                        }
                        unitInput.setText(unit);
                        // The flag is only set when selectedUnit is non-null, so the calls on
                        // selectedUnit below are reached only with a value; it is cleared first so
                        // later typing refreshes normally.
                        if (skipUnitRefresh) {
                            skipUnitRefresh = false;
                            units = unitRepository.findUnitsByName(unit);
                            // Rebuilds the list with the current choice at index 1; for example
                            // choice "K", unit "°C" and matches "°C","K" give "None","K","°C" with
                            // "K" selected.
                            unitNames.clear();
                            unitNames.add("None");
                            if (!selectedUnit.equals("None")) {
                                unitNames.add(selectedUnit);
                            }
                            for (Unit item : units) {
                                if (!item.getName().equals(selectedUnit)) {
                                    unitNames.add(item.getName());
                                }
                            }
                            // A unit with no stored match is offered as typed, as the watcher does.
                            if (units.isEmpty() && !unit.equals(selectedUnit)) unitNames.add(unit);
                            unitAdapter.notifyDataSetChanged();
                            if (selectedUnit.equals("None")) {
                                displayUnitSpinner.setSelection(0);
                            } else {
                                displayUnitSpinner.setSelection(1);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 2) {
            if (editMode) {
                expressionTerms = chartRepository.listExpressionElements(chart);
                if (expressionTerms == null) {
                    expressionTerms = new ArrayList<>();
                    expressionTerms.add(new ExpressionElementNode(
                            ((LandezoApp) getApplication()).getExpressionElementBox()));
                }
            } else {
                expressionTerms = new ArrayList<>();
                expressionTerms.add(new ExpressionElementNode(
                        ((LandezoApp) getApplication()).getExpressionElementBox()));
            }
            // An expression accepted earlier, but not yet saved, stays when the editor is cancelled.
            if (expressionBeforeEditor != null) expressionTerms = expressionBeforeEditor;
            ((LandezoApp) getApplication()).setSources(expressionTerms);
        }
    }

    @Override
    public void onBackPressed() {
        // discard changes: warn the user if this is the case

        if (!changesSaved) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.discard_changes_title))
                    .setMessage(getString(R.string.discard_changes_message))
                    .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            navigateAway();
                        }
                    })
                    .setNegativeButton(getString(R.string.stay), null)
                    .show();
        } else {
            navigateAway();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_chart_tile);
        setTitle(getResources().getString(R.string.chart_tile));

        // The list starts with the "None" choice so the spinner has an entry before any unit is
        // typed.
        units = new ArrayList<>();
        unitNames = new ArrayList<>();
        unitNames.add("None");
        selectedUnit = null;

        // Nothing has been changed yet; listeners clear this flag as the user edits.
        changesSaved = true;
        editMode = false;
        skipUnitSelection = true;
        skipUpdateSelection = true;
skipUnitRefresh = false;
      traceColor = R.color.colorPicker5;
        transmitters = new ArrayList<>();

        unitRepository = new TransmitterService((LandezoApp) getApplication());
        chartRepository = new ProjectStore((LandezoApp) getApplication());

        expressionLoaded = false;

        // After recreation the chosen colour is kept, and expressionLoaded stops edit mode from
        // replacing an expression still being edited with the stored one.
        if (savedInstanceState != null) {
            traceColor = savedInstanceState.getInt("traceColor");
            expressionLoaded = savedInstanceState.getBoolean("expressionLoaded");
        }

        // An id of 0 means no project id was passed.
        long id = getIntent().getLongExtra("id", 0);

        if (id == 0) {
            // nothing to show without a project

            finish();
        }

        projectBox = ((LandezoApp) getApplication()).getProjectBox();
        // Loads the project from its ObjectBox box by id.
        project = projectBox.get(id);

        // the expression is shared with the expression editor through the application

        expressionTerms = ((LandezoApp) getApplication()).getSources();

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        displayUnitSpinner = findViewById(R.id.add_chart_display_unit);
        // The adapter wraps unitNames itself, so clearing and refilling that list followed by
        // notifyDataSetChanged updates the spinner.
        unitAdapter = new ArrayAdapter<>(this,
         android.R.layout.simple_spinner_item, unitNames);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        displayUnitSpinner.setAdapter(unitAdapter);

        nameInput = findViewById(R.id.add_chart_name);
        nameInput.setError(null);

        expressionInput = findViewById(R.id.add_chart_expression_placeholder);
        expressionInput.setError(null);
        // The expression field works as a button that opens the expression editor.
        expressionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expressionInput.setError(null);
                Intent intent = new Intent(AddChartTileActivity.this, ExpressionActivity.class);
                intent.putExtra("tile_name", nameInput.getText().toString());
                intent.putExtra("id", project.getId());
                // A copy of the current expression is kept so onActivityResult can put it back if
                // the editor is cancelled.
                expressionBeforeEditor = TransmitterUtils.copySources((LandezoApp) getApplication());
                // Request code 2 is matched in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });

        unitInput = findViewById(R.id.add_chart_expression_unit);

        minInput = findViewById(R.id.add_chart_min);
        minInput.setError(null);

        maxInput = findViewById(R.id.add_chart_max);
        maxInput.setError(null);

        historyInput = findViewById(R.id.add_chart_history);
        historyInput.setError(null);

        updateSpinner = findViewById(R.id.add_chart_update);

        List<String> updateList = Arrays.asList(getResources().getStringArray(R.array.chart_update_array));
        // The first option is the default until the spinner reports a selection.
        updateInterval = updateList.get(0);
        ArrayAdapter<String> updateAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, updateList);
        updateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        updateSpinner.setAdapter(updateAdapter);

        colorButton = findViewById(R.id.add_chart_color);
        // traceColor may already come from saved state here.
        colorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), traceColor, null));

        /*
         * Refreshes the display unit choices whenever the unit of the expression changes.
         */

        unitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                changesSaved = false;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (skipUnitRefresh) {
                    return;
                }
                String input = charSequence.toString();
                unitNames.clear();
                int position = 0;
                if (!input.equals("")) {
                    units = unitRepository.findUnitsByName(input);
                    // "None" is always the first option
                    unitNames.add("None");
                    // no units matched - append "input" itself as a unit option
                    if (units.size() == 0) {
                        unitNames.add(input);
                        position = 1;
                    } else {
                        // units matching input have been found ...
                        for (int j = 0; j < units.size(); j++) {
                            Unit unit = units.get(j);
                            unitNames.add(unit.getName());
                            if (unit.getName().equals(input)) {
                                position = j + 1;
                            }
                        }
                    }
                } else {
                    units.clear();
                    unitNames.add("None");
                }
                unitAdapter.notifyDataSetChanged();
                displayUnitSpinner.setSelection(position);
                // selectedUnit is set here as well, so it follows the rebuilt list right away.
                selectedUnit = unitNames.get(position);
            }
        });

        // A chart id of 0 means a new tile is being created.
        long chartId = getIntent().getLongExtra("chart_id", 0);

        /*
         * When this activity is launched from dashboard, chart has been set and is to be edited.
         * Otherwise, this activity was launched from another activity intending to create a chart
         * tile.
         */

        if (chartId != 0) {
            editMode = true;
            chart = chartRepository.getChart(chartId);
            // The chart no longer exists, so the screen goes straight back to the dashboard.
            if (chart == null) {
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);

                finish();
                return;
            }
            // The stored expression is loaded only once, so edits kept in the shared sources
            // survive recreation.
            if (!expressionLoaded) {
                expressionTerms = chartRepository.listExpressionElements(chart);
                if (expressionTerms == null) {
                    expressionTerms = new ArrayList<>();
                    expressionTerms.add(new ExpressionElementNode(
                            ((LandezoApp) getApplication()).getExpressionElementBox()));
                }

                expressionLoaded = true;

                ((LandezoApp) getApplication()).setSources(expressionTerms);
            }

            nameInput.setText(chart.getTitle());
            expressionInput.setText(
                    TransmitterUtils.formatElements(
                            expressionTerms, (LandezoApp) getApplication(), project));
            // A null entry in this list marks the expression as bad, and the error is shown at
            // once.
            transmitters = TransmitterUtils.listTransmitters((LandezoApp) getApplication());
            for (Transmitter transmitter : transmitters) {
                if (transmitter == null) {
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    break;
                }
            }

            // Setting the unit field runs its watcher, which rebuilds unitNames; the stored
            // display unit is then looked up in that new list.
            if (chart.getSourceUnit().getTarget() != null) {
                unitInput.setText(chart.getSourceUnit().getTarget().getName());
                if (chart.getDisplayUnit().getTarget() != null) {
                    // select the display unit only if it differs from the source unit
                    if (!chart.getSourceUnit().getTarget().getName().equals(chart.getDisplayUnit().getTarget().getName())) {
                        // When the display unit equals the source unit, the watcher's exact-match
                        // selection is kept.
                        for (int i = 0; i < unitNames.size(); i++) {
                            if (unitNames.get(i).equals(chart.getDisplayUnit().getTarget().getName())) {
                                displayUnitSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    displayUnitSpinner.setSelection(0);
                }
            } else {
                // With no stored source unit, the field takes the stored unknown unit name, if
                // there is one.
                if (chart.getUnknownDisplayUnitName() != null) {
                    unitInput.setText(chart.getUnknownDisplayUnitName());
                }
            }
            // it's ok for min or max to be equal to zero
            if ((chart.getYAxisMin() == Double.MIN_VALUE) && (chart.getYAxisMax() == Double.MAX_VALUE)) {
                minInput.setText("");
                maxInput.setText("");
            } else {
                minInput.setText(TransmitterUtils.formatTrimmed(chart.getYAxisMin(), 6));
                maxInput.setText(TransmitterUtils.formatTrimmed(chart.getYAxisMax(), 6));
            }

            // Locale.UK fixes the digits used whatever the device locale is.
            historyInput.setText(String.format(Locale.UK, "%d", chart.getNumberOfPoints()));

            String updateText;
            // assume there are no updates for every hour or greater
            if (chart.getUpdate() < 60) {
                updateText = chart.getUpdate() + " sec";
            } else {
                updateText = (chart.getUpdate() / 60) + " min";
            }
            // Matched without regard to case; with no match the spinner stays on its first option.
            for (int j = 0; j < updateList.size(); j++) {
                if (updateList.get(j).equalsIgnoreCase(updateText)) {
                    updateSpinner.setSelection(j);
                    break;
                }
            }

            // A colour chosen before recreation takes precedence over the stored one.
            traceColor = chart.getTraceColour();
            if (savedInstanceState != null) {
                traceColor = savedInstanceState.getInt("traceColor");
            }
            colorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), traceColor, null));
            // Filling the unit field above ran its watcher; loading the chart is not a change.
            changesSaved = true;
        }

        displayUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a different unit is a change; the spinner can report the same one twice.
                boolean changed = !unitNames.get(position).equals(selectedUnit);
                selectedUnit = unitNames.get(position);
                if (skipUnitSelection) {
                    // the first selection is made when the spinner is set up, not by the user
                    skipUnitSelection = false;
                } else if (changed) {
                    changesSaved = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            // Each of these text watchers clears its field's error as editing starts and marks the
            // form unsaved afterwards.
            @Override
            public void afterTextChanged(Editable editable) {
                changesSaved = false;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                nameInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        });

        updateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateInterval = (String) parent.getItemAtPosition(position);
                if (skipUpdateSelection) {
                    skipUpdateSelection = false;
                } else {
                    changesSaved = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        minInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                changesSaved = false;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                minInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        });
        maxInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                changesSaved = false;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                maxInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        });
        historyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                changesSaved = false;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                historyInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        });

        // Request code 1 is matched in onActivityResult, which applies the chosen colour.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddChartTileActivity.this, SelectColorActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves the screen, with the same discard check as back; save validates the form,
        // writes the chart and returns to the dashboard.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // discard changes: warn the user if this is the case
                if (!changesSaved) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.discard_changes_title))
                            .setMessage(getString(R.string.discard_changes_message))
                            .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    navigateAway();
                                }
                            })
                            .setNegativeButton(R.string.stay, null)
                            .show();
                } else {
                    navigateAway();
                }
                return true;

            case R.id.action_save:
                boolean valid = true;

                // Trims the name and collapses runs of spaces, so "  My   chart " becomes "My
                // chart".
                String newTitle = nameInput.getText().toString().trim().replaceAll(" +", " ");
                // validate non-empty name
                if (newTitle.equals("")) {
                    nameInput.setError(getString(R.string.error_no_tile_name));
                    valid = false;
                }

                // A null result is reported as a bad expression and an empty one as a missing
                // expression.
                String expressionString = TransmitterUtils.encodeElementIds((LandezoApp) getApplication());
                if (expressionString == null) {
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    valid = false;
                } else if (expressionString.equals("")) {
                    expressionInput.setError(getString(R.string.error_no_tile_expression));
                    valid = false;
                }

                String minString = minInput.getText().toString();
                double min;
                // An empty minimum is stored as Double.MIN_VALUE, which onCreate reads back as
                // unset when the maximum is Double.MAX_VALUE.
                if (!minString.equals("")) {
                    try {
                        min = Double.parseDouble(minString);
                    } catch (NumberFormatException e) {
                        // a lone sign or point, which the number keyboard lets through
                        minInput.setError(getString(R.string.validation_invalid_number));
                        valid = false;
                        // A fallback value is set so the min and max comparison below can still
                        // run.
                        min = -Double.MAX_VALUE;
                    }
                } else {
                    min = Double.MIN_VALUE;
                }

                String maxString = maxInput.getText().toString();
                double max;
                if (!maxString.equals("")) {
                    try {
                        max = Double.parseDouble(maxString);
                    } catch (NumberFormatException e) {
                        maxInput.setError(getString(R.string.validation_invalid_number));
                        valid = false;
                        max = Double.MAX_VALUE;
                    }
                } else {
                    max = Double.MAX_VALUE;
                }

                // For example a minimum of 10 with a maximum of 5 puts the error on the maximum
                // field.
                if (min > max) {
                    maxInput.setError(getString(R.string.error_incompatible_minmax));
                    valid = false;
                }

                String historyString = historyInput.getText().toString();
                // History must be between 10 and 1000 points; "5" fails, "500" passes.
                int history = 10;
                if (historyString.equals("")) {
                    historyInput.setError(getString(R.string.error_mandatory_value));
                    valid = false;
                } else {
                    try {
                        history = Integer.parseInt(historyString);
                    } catch (NumberFormatException e) {
                        // more digits than an int holds
                        history = Integer.MAX_VALUE;
                    }
                    if ((history < 10) || (history > 1000)) {
                        historyInput.setError(getString(R.string.error_history));
                        valid = false;
                    }
                }

                // Every check runs before this return, so all field errors are shown together.
                if (!valid) {
                    // validation failed - don't add the chart tile until errors are fixed
                    return true;
                }

                // "30 sec" gives 30 seconds and "5 min" gives 300.
                String[] values = updateInterval.split(" ");
                int updateIntervalValue = Integer.parseInt(values[0]);
                if (values[1].equalsIgnoreCase("min")) {
                    updateIntervalValue *= 60;
                }

                String identifiers = TransmitterUtils.encodeElementIds((LandezoApp) getApplication());
                if (editMode) {
                    chart.setTitle(newTitle);
                    chart.setExpression(identifiers);
                    // The source unit is found from the typed text and the display unit from
                    // selectedUnit.
                    chart.setSourceUnit(unitRepository.findUnitByName(unitInput.getText().toString()));
                    chart.setDisplayUnit(unitRepository.findUnitByName(selectedUnit));
                    chart.setTraceColour(traceColor);
                    chart.setYAxisMin(min);
                    chart.setYAxisMax(max);
                    chart.setNumberOfPoints(history);
                    chart.setUpdate(updateIntervalValue);
                } else {
                    chart = new Chart(newTitle,
                            identifiers,
                            unitRepository.findUnitByName(unitInput.getText().toString()),
                            unitRepository.findUnitByName(selectedUnit),
                            min,
                            max,
                            updateIntervalValue,
                            history,
                            traceColor);
                    // A new tile goes after the highest dashboard position; items at 0 and 3 give
                    // 4, and no items or only negative positions give 1.
                    List<DashboardItem> items = chartRepository.listProjectItems(project);
                    int maxPosition = Integer.MIN_VALUE;
                    for (DashboardItem dashboardItem : items) {
                        if (dashboardItem.getDashboardPosition() > maxPosition) {
                            maxPosition = dashboardItem.getDashboardPosition();
                        }
                    }
                    if (maxPosition < 0) {
                        maxPosition = 0;
                    }
                    chart.setDashboardPosition(maxPosition + 1);
                    chart.project.setTarget(project);
                }

                // A display unit name with no stored unit is kept by name so edit mode can show it
                // again.
                if ((chart.getDisplayUnit().getTarget() == null) &&
                        !selectedUnit.equalsIgnoreCase("None")) {
                    chart.setUnknownDisplayUnitName(selectedUnit);
                } else {
                    chart.setUnknownDisplayUnitName(null);
                }

                ((LandezoApp) getApplication()).getChartBox().put(chart);

                // save all expression elements to the database
                chartRepository.saveExpressionElements(chart, expressionTerms);

                // Stamps the project with the time of this edit and stores it.
                project.setLatestEdit(new Date());
                projectBox.put(project);

                // don't show discard changes dialog
                changesSaved = true;

                // go back to dashboard activity
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                intent.putExtra("edit_mode", editMode);
                startActivity(intent);

                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only these two values are saved here; onCreate reads them back after recreation.
        savedInstanceState.putBoolean("expressionLoaded", expressionLoaded);
        savedInstanceState.putInt("traceColor", traceColor);
    }
}
