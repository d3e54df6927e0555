/*
 * Shows a form for creating a gauge tile on a project's dashboard, or for editing an existing one.
 * The gauge has a name, an expression built on a separate screen, a source unit, a display unit,
 * min and max bounds, two optional thresholds and three indicator colours. onCreate reads the
 * project id and an optional gauge id from the intent, fills the fields and attaches listeners;
 * each edit clears that field's error and marks the form unsaved. The expression, the colours and
 * the source unit come back through onActivityResult, and the expression list is shared through
 * the application object rather than held only here. Saving checks every field at once, stores the
 * gauge, its expression elements and the project's edit date, then returns to the dashboard;
 * leaving with unsaved changes asks first.
 */
package com.landezo.b24.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import com.landezo.b24.entities.Gauge;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.Unit;
import com.landezo.b24.service.ProjectStore;
import com.landezo.b24.service.TransmitterService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.objectbox.Box;

/**
 * Activity reached with an "id" extra for the project and, in edit mode only, a "gauge_id" extra
 * for the gauge being changed.
 */
public class AddGaugeTileActivity extends AppCompatActivity {
    private TextInputEditText nameField;
    private TextInputEditText expressionField;
    private TextInputEditText expressionUnitField;
    private Spinner unitSpinner;
    private ArrayAdapter<String> unitAdapter;
    private List<String> unitNames;
    private List<Unit> units;
    /**
     * Name currently chosen in the display-unit spinner, "None" included; it stays null until the
     * unit watcher or the spinner listener first sets it, and onActivityResult checks for that
     * null.
     */
    private String selectedUnit;
    private TextInputEditText minField;
    private TextInputEditText maxField;
    private TextInputEditText lowToMiddleField;
    private TextInputEditText middleToHighField;
    private Button lowColorButton;
    private Button middleColorButton;
    private Button highColorButton;
    /**
     * The three colour fields start as colour resource ids and are passed to ResourcesCompat.getColor
     * before a button is painted; they are also what gets stored on the gauge and in the saved
     * state.
     */
    private int lowColor;
    private int middleColor;
    private int highColor;

    /**
     * True while the form matches what was last loaded or saved; back and home navigation ask
     * before discarding only when it is false.
     */
    private boolean changesSaved;
    private boolean editMode;
    /**
     * Lets the spinner's first selection callback pass without marking the form unsaved.
     */
    private boolean ignoreSpinnerSelection;
    /**
     * Set by onActivityResult while it writes the unit field itself, so the unit watcher skips its
     * own rebuild and the earlier display-unit choice survives.
     */
    private boolean unitsLoadPending;

    /**
     * The expression as it was when the expression screen was last opened, restored when that
     * screen is cancelled.
     */
    private List<ExpressionElementNode> expressionsBeforeEditor;
    private Gauge gauge;
    private Project project;
    private List<Transmitter> transmitters;
    private TransmitterService unitRepository;
    private ProjectStore gaugeRepository;
    /**
     * Records that the stored expression has already been copied into the shared list, so a
     * recreated activity does not reload it over unsaved edits.
     */
    boolean expressionLoaded;
    /**
     * The expression being edited, held in the same list the application object returns from
     * getSources.
     */
    List<ExpressionElementNode> expressions;
    private Box<Project> projectBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gauge_tile);
        setTitle(getResources().getString(R.string.gauge_tile));

        // unitNames always starts with "None", so spinner index 0 always means no display unit.
        units = new ArrayList<>();
        unitNames = new ArrayList<>();
        unitNames.add("None");
        selectedUnit = null;

        // A fresh form counts as saved, so leaving right away shows no dialog.
        changesSaved = true;
        editMode = false;
        ignoreSpinnerSelection = true;
        unitsLoadPending = false;
        // Default colours for a new gauge; edit mode replaces them with the gauge's own colours
        // further down.
        lowColor = R.color.colorPicker3;
        middleColor = R.color.colorPicker8;
        highColor = R.color.colorPicker7;
        expressionLoaded = false;
        // After recreation, colours picked but not yet saved are restored, along with the flag
        // that stops the expression from being reloaded.
        if (savedInstanceState != null) {
            lowColor = savedInstanceState.getInt("lowColor");
            middleColor = savedInstanceState.getInt("middleColor");
            highColor = savedInstanceState.getInt("highColor");
            expressionLoaded = savedInstanceState.getBoolean("expressionLoaded");
        }

        transmitters = new ArrayList<>();
        unitRepository = new TransmitterService((LandezoApp) getApplication());
        this.gaugeRepository = new ProjectStore((LandezoApp) getApplication());
        // A project id is required; 0 means none was passed, and the activity finishes.
        final long id = getIntent().getLongExtra("id", 0);
        if (id == 0) {
            finish();
        }
        projectBox = ((LandezoApp) getApplication()).getProjectBox();
        project = projectBox.get(id);
        // Picks up whatever expression the application object holds; in edit mode this is replaced
        // by the stored one unless it was already loaded before recreation.
        expressions = ((LandezoApp) getApplication()).getSources();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        unitSpinner = findViewById(R.id.add_gauge_display_unit);
        // The adapter wraps unitNames itself, so the code clears and refills that list and then
        // calls notifyDataSetChanged instead of building a new adapter.
        unitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        nameField = findViewById(R.id.add_gauge_name);
        nameField.setError(null);

        expressionField = findViewById(R.id.add_gauge_expression_placeholder);
        expressionField.setError(null);

        // Tapping the expression field opens the expression screen with request code 3, passing
        // the current tile name and the project id; the result arrives in onActivityResult.
        expressionField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expressionField.setError(null);
                Intent intent = new Intent(AddGaugeTileActivity.this, ExpressionActivity.class);
                intent.putExtra("tile_name", nameField.getText().toString());
                intent.putExtra("id", project.getId());
                expressionsBeforeEditor = TransmitterUtils.copySources((LandezoApp) getApplication());
                startActivityForResult(intent, 3);
            }
        });

        expressionUnitField = findViewById(R.id.add_gauge_expression_unit);

        minField = findViewById(R.id.add_gauge_min);
        minField.setError(null);
        maxField = findViewById(R.id.add_gauge_max);
        maxField.setError(null);
        lowToMiddleField = findViewById(R.id.add_gauge_low_to_middle);
        lowToMiddleField.setError(null);
        middleToHighField = findViewById(R.id.add_gauge_middle_to_high);
        middleToHighField.setError(null);

        lowColorButton = findViewById(R.id.add_gauge_low_color);
        Resources resources = getResources();
        lowColorButton.setBackgroundColor(ResourcesCompat.getColor(resources, lowColor, null));
        middleColorButton = findViewById(R.id.add_gauge_middle_color);
        middleColorButton.setBackgroundColor(ResourcesCompat.getColor(resources, middleColor, null));
        highColorButton = findViewById(R.id.add_gauge_high_color);
        highColorButton.setBackgroundColor(ResourcesCompat.getColor(resources, highColor, null));

        // Each change to the source-unit text rebuilds the display-unit choices from the units
        // found for that text.
        expressionUnitField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onActivityResult sets this flag while it fills the field itself and rebuilds the
                // list on its own terms.
                if (unitsLoadPending) {
                    return;
                }
                final String unitText = s.toString();
                unitNames.clear();

                int selectedIndex = 0;
                // Example: typing "kN" when findUnitsByName returns units named "kN" and "kNm"
                // gives ["None", "kN", "kNm"] with index 1 chosen, because only "kN" matches
                // exactly. If nothing is found, the typed text itself becomes entry 1 and is
                // chosen. Empty text leaves only "None".
                if (!unitText.equals("")) {
                    units = unitRepository.findUnitsByName(unitText);
                    unitNames.add("None");
                    if (units.size() == 0) {
                        unitNames.add(unitText);
                        selectedIndex = 1;
                    } else {
                        for (int i = 0; i < units.size(); ++i) {
                            Unit unit = units.get(i);
                            unitNames.add(unit.getName());
                            if (unit.getName().equals(unitText)) {
                                // The offset of one skips the leading "None"; if several units
                                // share the exact name, the last one wins.
                                selectedIndex = i + 1;
                            }
                        }
                    }
                } else {
                    units.clear();
                    unitNames.add("None");
                }

                unitAdapter.notifyDataSetChanged();
                unitSpinner.setSelection(selectedIndex);

                // selectedUnit is set directly from the chosen index here, as well as in the
                // spinner listener.
                selectedUnit = unitNames.get(selectedIndex);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any change to the unit text, including text set by the code, marks the form
                // unsaved.
                changesSaved = false;
            }
        });

        final String gaugeId = "gauge_id";
        long receivedId = getIntent().getLongExtra(gaugeId, 0);

        // If a gauge ID was provided, the activity is in edit mode
        if (receivedId != 0) {
            // Edit mode decides where navigateBack goes and whether saving updates this gauge or
            // creates a new one.
            this.editMode = true;
            this.gauge = gaugeRepository.getGauge(receivedId);

            // If the gauge no longer exists, return to the dashboard
            if (gauge == null) {
                Intent returnIntent = new Intent(this, DashboardActivity.class);
                returnIntent.putExtra("id", project.getId());
                startActivity(returnIntent);
                finish();
                return;
            }
            // The stored expression is loaded into the shared list only once; if the store returns
            // null, the list starts with a single new element node. setSources publishes the list
            // so the expression screen and the encoding done on save work on the same list.
            if (!expressionLoaded) {
                expressions = gaugeRepository.listExpressionElements(gauge);
                if (expressions == null) {
                    expressions = new ArrayList<>();
                    expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                }
                expressionLoaded = true;
                ((LandezoApp) getApplication()).setSources(expressions);
            }

            nameField.setText(gauge.getTitle());
            expressionField.setText(TransmitterUtils.formatElements(expressions, (LandezoApp) getApplication(), project));

            // A null entry in the transmitter list is treated as a bad expression and flagged on
            // the field when the form opens.
            transmitters = TransmitterUtils.listTransmitters((LandezoApp) getApplication());
            for (Transmitter t : transmitters) {
                if (t == null) {
                    expressionField.setError(getString(R.string.error_bad_tile_expression));
                    break;
                }
            }

            // Writing the source unit's name fires the unit watcher, which fills unitNames and
            // selects the exact match. The display unit is then looked up in that list, but only
            // when its name differs from the source unit's name; when the names are equal, the
            // watcher's selection already points at it.
            if (gauge.getSourceUnit().getTarget() != null) {
                expressionUnitField.setText(gauge.getSourceUnit().getTarget().getName());
                if (gauge.getDisplayUnit().getTarget() != null) {
                    if (!gauge.getSourceUnit().getTarget().getName().equals(gauge.getDisplayUnit().getTarget().getName())) {
                        for (int i = 0; i < unitNames.size(); ++i) {
                            if (unitNames.get(i).equals(gauge.getDisplayUnit().getTarget().getName())) {
                                unitSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    unitSpinner.setSelection(0);
                }
            } else if (gauge.getUnknownDisplayUnitName() != null) {
                expressionUnitField.setText(gauge.getUnknownDisplayUnitName());
            }

            minField.setText(TransmitterUtils.formatTrimmed(gauge.getMin(), 6));
            maxField.setText(TransmitterUtils.formatTrimmed(gauge.getMax(), 6));
            // A threshold of Double.MAX_VALUE is what saving stores for a blank field, so it is
            // shown as blank again rather than as a huge number.
            if (gauge.getLowToMiddleThreshold() < Double.MAX_VALUE) {
                lowToMiddleField.setText(TransmitterUtils.formatTrimmed(gauge.getLowToMiddleThreshold(), 6));
            }
            if (gauge.getMiddleToHighThreshold() < Double.MAX_VALUE) {
                middleToHighField.setText(TransmitterUtils.formatTrimmed(gauge.getMiddleToHighThreshold(), 6));
            }

            lowColor = gauge.getLowIndicatorColour();
            middleColor = gauge.getMiddleIndicatorColour();
            highColor = gauge.getHighIndicatorColour();
            // Saved-state colours take priority over the gauge's stored colours, so a colour
            // picked before rotation is kept.
            if (savedInstanceState != null) {
                lowColor = savedInstanceState.getInt("lowColor");
                middleColor = savedInstanceState.getInt("middleColor");
                highColor = savedInstanceState.getInt("highColor");
            }
            lowColorButton.setBackgroundColor(ResourcesCompat.getColor(resources, lowColor, null));
            middleColorButton.setBackgroundColor(ResourcesCompat.getColor(resources, middleColor, null));
            highColorButton.setBackgroundColor(ResourcesCompat.getColor(resources, highColor, null));
            // Filling the unit field above ran its watcher; loading the gauge is not a change.
            changesSaved = true;
        }

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a different unit is a change; the spinner can report the same one twice.
                boolean changed = !unitNames.get(i).equals(selectedUnit);
                selectedUnit = unitNames.get(i);
                if (ignoreSpinnerSelection) {
                    ignoreSpinnerSelection = false;
                } else if (changed) {
                    changesSaved = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The name, min, max and threshold fields behave alike: editing clears the field's error
        // before the change and marks the form unsaved afterwards.
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
                nameField.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                changesSaved = false;
            }
        });

        minField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
                minField.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                changesSaved = false;
            }
        });

        maxField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
                maxField.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                changesSaved = false;
            }
        });

        lowToMiddleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
                lowToMiddleField.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                changesSaved = false;
            }
        });

        middleToHighField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) {
                middleToHighField.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                changesSaved = false;
            }
        });

        // The colour buttons open the same picker with request codes 0, 1 and 2, and
        // onActivityResult uses the code to tell which colour to replace.
        lowColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent selectColorIntent = new Intent(AddGaugeTileActivity.this, SelectColorActivity.class);
                startActivityForResult(selectColorIntent, 0);
            }
        });

        middleColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent selectColorIntent = new Intent(AddGaugeTileActivity.this, SelectColorActivity.class);
                startActivityForResult(selectColorIntent, 1);
            }
        });

        highColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent selectColorIntent = new Intent(AddGaugeTileActivity.this, SelectColorActivity.class);
                startActivityForResult(selectColorIntent, 2);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * In edit mode, leaving goes back to the dashboard; otherwise it goes back to the tile-type
     * chooser. Both get the project id and the edit flag, and finish removes this screen either
     * way.
     */
    private void navigateBack() {
        if (editMode) {
            Intent i = new Intent(this, DashboardActivity.class);
            i.putExtra("id", project.getId());
            i.putExtra("edit_mode", editMode);
            startActivity(i);
        } else {
            Intent i = new Intent(this, AddTileActivity.class);
            i.putExtra("id", project.getId());
            i.putExtra("edit_mode", editMode);
            startActivity(i);
        }
        finish();
    }

    // Override of the back button press event in the standard navigation bar
    @Override
    public void onBackPressed() {
        // Unsaved changes bring up a discard-or-stay dialog; only the discard button navigates
        // away.
        if (!changesSaved) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.discard_changes_title))
                    .setMessage(getString(R.string.discard_changes_message))
                    .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigateBack();
                        }
                    })
                    .setNegativeButton(getString(R.string.stay), null)
                    .show();
        } else {
            navigateBack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Determine what to do when an item in the navigation bar is clicked on
            case R.id.action_save:
                // Adjust whitespace in the user given name
                String newTitle = nameField.getText().toString().trim();
                // Runs of spaces inside the name are collapsed, so "  Load   A " becomes "Load A".
                newTitle = newTitle.replaceAll(" +", " ");

                // Boolean variable will be true if all fields of the tile are valid
                boolean valid = true;
                String expression;

                if (newTitle.equals("")) {
                    valid = false;
                    nameField.setError(getString(R.string.error_no_tile_name));
                }

                // A null encoding is reported as a bad expression, and an empty one as no
                // expression at all.
                expression = TransmitterUtils.encodeElementIds((LandezoApp) getApplication());
                if (expression == null) {
                    valid = false;
                    expressionField.setError(getString(R.string.error_bad_tile_expression));
                } else if (expression.equals("")) {
                    valid = false;
                    expressionField.setError(getString(R.string.error_no_tile_expression));
                }

                String minString = minField.getText().toString();
                String maxString = maxField.getText().toString();
                String lowToMiddleString = lowToMiddleField.getText().toString();
                String middleToHighString = middleToHighField.getText().toString();

                double min;
                double max;
                double lowToMiddle;
                double middleToHigh;

                // Min and max are mandatory; the placeholder values only let the later comparisons
                // run, since valid is already false.
                if (minString.equals("")) {
                    valid = false;
                    minField.setError(getString(R.string.error_mandatory_value));
                    min = -Double.MAX_VALUE;
                } else {
                    try {
                        min = Double.parseDouble(minString);
                    } catch (NumberFormatException e) {
                        // a lone sign or point, which the number keyboard lets through
                        valid = false;
                        minField.setError(getString(R.string.validation_invalid_number));
                        min = -Double.MAX_VALUE;
                    }
                }
                if (maxString.equals("")) {
                    valid = false;
                    maxField.setError(getString(R.string.error_mandatory_value));
                    max = Double.MAX_VALUE;
                } else {
                    try {
                        max = Double.parseDouble(maxString);
                    } catch (NumberFormatException e) {
                        valid = false;
                        maxField.setError(getString(R.string.validation_invalid_number));
                        max = Double.MAX_VALUE;
                    }
                }
                // Equal bounds are accepted; only min greater than max is rejected, and the error
                // is shown on the max field.
                if (min > max) {
                    valid = false;
                    maxField.setError(getString(R.string.error_incompatible_minmax));
                }
                // A blank threshold is stored as Double.MAX_VALUE, meaning not set. A threshold
                // that is given must lie within the bounds: with min 0 and max 100, a value of 120
                // is rejected as larger than max.
                if (lowToMiddleString.equals("")) {
                    lowToMiddle = Double.MAX_VALUE;
                } else {
                    try {
                        lowToMiddle = Double.parseDouble(lowToMiddleString);
                        if (lowToMiddle < min) {
                            valid = false;
                            lowToMiddleField.setError(getString(R.string.value_no_smaller_min));
                        } else if (lowToMiddle > max) {
                            valid = false;
                            lowToMiddleField.setError(getString(R.string.value_no_larger_max));
                        }
                    } catch (NumberFormatException e) {
                        valid = false;
                        lowToMiddleField.setError(getString(R.string.validation_invalid_number));
                        lowToMiddle = -Double.MAX_VALUE;
                    }

                }
                if (middleToHighString.equals("")) {
                    middleToHigh = Double.MAX_VALUE;
                } else {
                    try {
                        middleToHigh = Double.parseDouble(middleToHighString);
                        // The upper threshold may not be below the lower one. If the lower one is
                        // blank, it holds Double.MAX_VALUE, so any given upper value fails this test;
                        // the error then goes on the lower field, saying an upper threshold needs a
                        // lower one. The range checks below can add a second error.
                        if (middleToHigh < lowToMiddle) {
                            valid = false;
                            if (lowToMiddle == Double.MAX_VALUE) {
                                lowToMiddleField.setError(getString(R.string.error_high_without_middle));
                            } else {
                                middleToHighField.setError(getString(R.string.error_incompatible_thresholds));
                            }
                        }
                        if (middleToHigh < min) {
                            valid = false;
                            middleToHighField.setError(getString(R.string.value_no_smaller_min));
                        } else if (middleToHigh > max) {
                            valid = false;
                            middleToHighField.setError(getString(R.string.value_no_larger_max));
                        }
                    } catch (NumberFormatException e) {
                        valid = false;
                        middleToHighField.setError(getString(R.string.validation_invalid_number));
                        middleToHigh = Double.MAX_VALUE;
                    }
                }

                // Returning true consumes the menu event and keeps the form open, with its errors
                // showing.
                if (!valid) {
                    return true;
                }

                expression = TransmitterUtils.encodeElementIds((LandezoApp) getApplication());

                // Either modify the entries of the dashboard item if the item is available in the
                // database, or create a new gauge tile and add it to the database
                if (editMode) {
                    gauge.setTitle(newTitle);
                    gauge.setExpression(expression);
                    gauge.setSourceUnit(unitRepository.findUnitByName(expressionUnitField.getText().toString()));
                    gauge.setDisplayUnit(unitRepository.findUnitByName(selectedUnit));
                    gauge.setLowIndicatorColour(lowColor);
                    gauge.setMiddleIndicatorColour(middleColor);
                    gauge.setHighIndicatorColour(highColor);
                    gauge.setLowToMiddleThreshold(lowToMiddle);
                    gauge.setMiddleToHighThreshold(middleToHigh);
                    gauge.setMin(min);
                    gauge.setMax(max);
                } else {
                    gauge = new Gauge(newTitle, expression,
                            unitRepository.findUnitByName(expressionUnitField.getText().toString()), unitRepository.findUnitByName(selectedUnit),
                            lowColor, middleColor, highColor, lowToMiddle, middleToHigh, min, max);
                    // Example: existing positions 3, 7 and -1 give 8. With no items, or with only
                    // negative positions, maxPosition ends below 0, is raised to 0, and the new
                    // gauge gets 1.
                    List<DashboardItem> items = gaugeRepository.listProjectItems(project);
                    // The new dashboard item is placed after the largest existing position;
                    // if there is no item with a non-negative position, it gets position 1
                    int maxPosition = Integer.MIN_VALUE;
                    for (DashboardItem dashboardItem : items) {
                        if (dashboardItem.getDashboardPosition() > maxPosition) {
                            maxPosition = dashboardItem.getDashboardPosition();
                        }
                    }
                    if (maxPosition < 0) {
                        maxPosition = 0;
                    }
                    maxPosition += 1;
                    gauge.setDashboardPosition(maxPosition);
                    gauge.project.setTarget(project);
                }

                // A display unit found by name, or a choice of "None", needs no fallback name;
                // otherwise the spinner's free text is kept as the unknown display-unit name,
                // which edit mode shows again when the form reopens.
                if (gauge.getDisplayUnit().getTarget() != null || selectedUnit.equalsIgnoreCase("None")) {
                    gauge.setUnknownDisplayUnitName(null);
                } else {
                    gauge.setUnknownDisplayUnitName(selectedUnit);
                }

                ((LandezoApp) getApplication()).getGaugeBox().put(gauge);
                // The expression elements are saved against the gauge only after the gauge box
                // call above, so a new gauge has gone through the box first.
                gaugeRepository.saveExpressionElements(gauge, expressions);

                // Update the latest edit date of the project
                project.setLatestEdit(new Date());
                projectBox.put(project);
                // Marked saved before leaving, so nothing on the way out asks about discarding.
                changesSaved = true;

                // Return to the dashboard activity
                Intent intent = new Intent(AddGaugeTileActivity.this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                intent.putExtra("edit_mode", editMode);
                startActivity(intent);
                finish();
                return true;
            case android.R.id.home:
                // If the user presses the back button in the main menu, go back if the changes
                // were saved, and otherwise ask whether to discard the changes or remain on
                // this activity
                if (!changesSaved) {
                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.discard_changes_title))
                            .setMessage(getString(R.string.discard_changes_message))
                            .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    navigateBack();
                                }
                            })
                            .setNegativeButton(R.string.stay, null)
                            .show();
                } else {
                    navigateBack();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any accepted result from the colour picker or the expression screen counts as a change;
        // for colours, Color.WHITE is used if the result has no selected_color extra.
        if (resultCode == RESULT_OK) {
            changesSaved = false;
            if (requestCode == 0) {
                lowColor = data.getIntExtra("selected_color", Color.WHITE);
                lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
            } else if (requestCode == 1) {
                middleColor = data.getIntExtra("selected_color", Color.WHITE);
                middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
            } else if (requestCode == 2) {
                highColor = data.getIntExtra("selected_color", Color.WHITE);
                highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));
            } else if (requestCode == 3) {
                // The expression screen's changes are read back from the shared list, shown again,
                // and any earlier expression error is cleared.
                expressions = ((LandezoApp) getApplication()).getSources();
                expressionField.setText(TransmitterUtils.formatElements(expressions, (LandezoApp) getApplication(), project));
                expressionField.setError(null);

                transmitters = TransmitterUtils.listTransmitters((LandezoApp) getApplication());

                // The source unit is filled in only when the list is not empty and every
                // transmitter reports the same unit: "kN" and "kN" give "kN", while "kN" and "t"
                // leave the field as it was.
                if (transmitters.size() > 0) {
                    String transmitterUnit = transmitters.get(0).getUnit();

                    boolean unitsDiffer = false;
                    for (Transmitter t : transmitters) {
                        if (!transmitterUnit.equals(t.getUnit())) {
                            unitsDiffer = true;
                            break;
                        }
                    }

                    // If the transmitters' units differ, leave the source unit unchanged, else set
                    // the source unit to the unit shared by all transmitters
                    if (!unitsDiffer) {
                        // Once a display unit has been chosen, the watcher's rebuild is
                        // suppressed, because it would select the exact match and drop that
                        // choice.
                        if (selectedUnit != null) {
                            unitsLoadPending = true;
                        }
                        expressionUnitField.setText(transmitterUnit);
                        // The flag is cleared first so that later typing rebuilds the list as
                        // usual. Example: chosen "t" with found unit "kN" gives ["None", "t",
                        // "kN"] with index 1 selected; chosen "None" gives ["None", "kN"] with
                        // index 0. Found units with the chosen name are skipped so it is not
                        // listed twice.
                        if (unitsLoadPending) {
                            unitsLoadPending = false;
                            this.units = unitRepository.findUnitsByName(transmitterUnit);
                            unitNames.clear();
                            unitNames.add("None");
                            if (!selectedUnit.equals("None")) {
                                unitNames.add(selectedUnit);
                            }
                            for (Unit u : this.units) {
                                if (!u.getName().equals(selectedUnit)) {
                                    unitNames.add(u.getName());
                                }
                            }
                            // A unit with no stored match is offered as typed, as the watcher does.
                            if (this.units.isEmpty() && !transmitterUnit.equals(selectedUnit)) unitNames.add(transmitterUnit);
                            unitAdapter.notifyDataSetChanged();
                            if (selectedUnit.equals("None")) {
                                unitSpinner.setSelection(0);
                            } else {
                                unitSpinner.setSelection(1);
                            }
                        }
                    }
                }
            }
        } else if (requestCode == 3) {
            if (!editMode) {
                expressions = new ArrayList<>();
                expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
            } else {
                expressions = gaugeRepository.listExpressionElements(gauge);
                if (expressions == null) {
                    expressions = new ArrayList<>();
                    expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                }
            }
            // An expression accepted earlier, but not yet saved, stays when the screen is cancelled.
            if (expressionsBeforeEditor != null) expressions = expressionsBeforeEditor;
            ((LandezoApp) getApplication()).setSources(expressions);
        }
    }

    /**
     * Only the colours and the loaded flag go into the bundle; the expression list lives on the
     * application object, and the flag stops onCreate from reloading over it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("expressionLoaded", expressionLoaded);
        savedInstanceState.putInt("lowColor", lowColor);
        savedInstanceState.putInt("middleColor", middleColor);
        savedInstanceState.putInt("highColor", highColor);
    }

}
