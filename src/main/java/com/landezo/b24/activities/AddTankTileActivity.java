/*
 * Lets the user create a tank tile for a project or edit an existing one, depending on whether the
 * intent carries a nonzero tank_id. onCreate loads the project and, when editing, the tank and its
 * expression, fills the form and only then attaches listeners. The color buttons and the
 * expression field start other activities for a result, which onActivityResult dispatches by
 * request code. The expression list is kept on the application object through getSources and
 * setSources, and is read back from there after the editor returns. Saving validates every field,
 * stores the tank, its expression elements and the project's edit date, then returns to the
 * dashboard.
 */
package com.landezo.b24.activities;

import android.app.Activity;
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
import android.widget.Button;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.app.TransmitterUtils;
import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Tank;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.service.ProjectStore;
import com.landezo.b24.service.TransmitterService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddTankTileActivity extends AppCompatActivity {

    // Params from Bundle
    boolean expressionLoaded;

    //Code Params
    private boolean changesSaved;
    /**
     * True when the intent carries a nonzero tank_id. It decides whether save updates the loaded
     * tank or creates a new one, and where leaveScreen returns to.
     */
    private boolean editMode;

    // Color Params:
    private Button lowColorButton;
    private Button middleColorButton;
    private Button highColorButton;

    // Data source repositories:
    private ProjectStore tankRepository;
    private TransmitterService unitRepository;

    // ObjectBox Boxes:
    private io.objectbox.Box<Project> projectBox;

    // Data sources:
    List<ExpressionElementNode> expressions;
    // The expression as it was when the editor was last opened, restored when it is cancelled:
    private List<ExpressionElementNode> expressionsBeforeEditor;
    /**
     * The three colors hold color resource ids, such as R.color.colorPicker7, not ARGB values.
     * ResourcesCompat.getColor resolves them whenever a button is painted, and the same ids are
     * stored on the tank.
     */
    private int highColor;
    private int lowColor;
    private Project project;
    private Tank tank;
    /**
     * Rebuilt by TransmitterUtils.listTransmitters whenever the expression is set. In edit mode a
     * null entry flags the expression field as bad.
     */
    private List<Transmitter> transmitters;
    private int middleColor;

    // Form UI field:
    private TextInputEditText nameField;
    private TextInputEditText expressionField;
    private TextInputEditText lowToMiddleField;
    private TextInputEditText middleToHighField;
    private TextInputEditText minField;
    private TextInputEditText maxField;

    /**
     * Goes back to the dashboard when editing or to the tile type picker when creating. It passes
     * the project id and edit_mode, then finishes this screen.
     */
    private void leaveScreen() {
        final Intent intent;
        if (editMode) {
            intent = new Intent(AddTankTileActivity.this, DashboardActivity.class);
        } else {
            intent = new Intent(AddTankTileActivity.this, AddTileActivity.class);
        }
        intent.putExtra("id", project.getId());
        intent.putExtra("edit_mode", editMode);
        startActivity(intent);
        finish();
    }

    /**
     * Request codes 0, 1 and 2 come from the low, middle and high color buttons, and 3 from the
     * expression editor. Any accepted result marks the form unsaved. A result that is not OK from
     * the editor rebuilds the list: the stored elements in edit mode, or one fresh node otherwise.
     * The list captured before the editor opened takes precedence when present, and the outcome is
     * pushed back to the application so the shared sources match the field.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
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
                // After the editor returns OK, the expression is read from the application's
                // shared sources rather than from the result intent. The field text and the
                // transmitter list are then rebuilt from it.
                expressions = ((LandezoApp) getApplication()).getSources();
                expressionField.setText(TransmitterUtils.formatElements(expressions, (LandezoApp) getApplication(), project));
                expressionField.setError(null);
                transmitters = TransmitterUtils.listTransmitters((LandezoApp) getApplication());
            }
        } else if (requestCode == 3) {
            if (editMode) {
                expressions = tankRepository.listExpressionElements(tank);
                // A tank with no stored elements gets a single fresh node, the same starting state
                // as a new tile.
                if (expressions == null) {
                    expressions = new ArrayList<>();
                    expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                }
            } else {
                expressions = new ArrayList<>();
                expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
            }
            // An expression accepted earlier, but not yet saved, stays when the editor is cancelled.
            if (expressionsBeforeEditor != null) expressions = expressionsBeforeEditor;
            ((LandezoApp) getApplication()).setSources(expressions);
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits need confirmation. Discard calls leaveScreen, while Stay just closes the
        // dialog.
        if (!changesSaved) {
            (new AlertDialog.Builder(this))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.discard_changes_title))
                .setMessage(getString(R.string.discard_changes_message))
                .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        leaveScreen();
                    }

                })
                .setNegativeButton(getString(R.string.stay), null)
                .show();
        } else {
            leaveScreen();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_tank_tile);
        setTitle(getResources().getString(R.string.tank_tile));

        // Set defaults:
        changesSaved = true;
        editMode = false;
        // These are the default band colors for a new tile. Saved state replaces them below, and
        // in edit mode the tank's own colors do too.
        lowColor = R.color.colorPicker3;
        middleColor = R.color.colorPicker8;
        highColor = R.color.colorPicker7;
        expressionLoaded = false;

        // Check for savedInstanceState:
        if (savedInstanceState != null) {
            // After a configuration change the saved values win over the defaults. Edit mode
            // applies them again once the tank's colors are loaded.
            lowColor = savedInstanceState.getInt("lowColor");
            middleColor = savedInstanceState.getInt("middleColor");
            highColor = savedInstanceState.getInt("highColor");
            expressionLoaded = savedInstanceState.getBoolean("expressionLoaded");
        }

        // Transmitter list:
        transmitters = new ArrayList<>();

        // Init repositories:
        unitRepository = new TransmitterService((LandezoApp) getApplication());
        tankRepository = new ProjectStore((LandezoApp) getApplication());

        // Check for project id:
        final long projectId = getIntent().getLongExtra("id", 0);
        // Without a project id there is no project to attach a tile to, so the screen closes.
        if (projectId == 0) {
            finish();
        }
        projectBox = ((LandezoApp) getApplication()).getProjectBox();
        project = projectBox.get(projectId);

        // In create mode this is the single fresh node placed by the tile picker. In edit mode it
        // is replaced below unless it was already loaded before recreation.
        expressions = ((LandezoApp) getApplication()).getSources();

        // Set header bar:
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        // Get UI fields:
        nameField = findViewById(R.id.add_tank_name);
        nameField.setError(null);
        expressionField = findViewById(R.id.add_tank_expression_placeholder);
        expressionField.setError(null);
        // Opens the expression editor with the tile name and project id. The current sources are
        // captured first, so onActivityResult can put them back if the editor is cancelled.
        expressionField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                expressionField.setError(null);
                final Intent intent = new Intent(AddTankTileActivity.this, ExpressionActivity.class);
                intent.putExtra("tile_name", nameField.getText().toString());
                intent.putExtra("id", project.getId());
                expressionsBeforeEditor = TransmitterUtils.copySources((LandezoApp) getApplication());
                startActivityForResult(intent, 3);
            }
        });
        minField = findViewById(R.id.add_tank_min);
        minField.setError(null);
        maxField = findViewById(R.id.add_tank_max);
        maxField.setError(null);
        lowToMiddleField = findViewById(R.id.add_tank_low_to_middle);
        lowToMiddleField.setError(null);
        middleToHighField = findViewById(R.id.add_tank_middle_to_high);
        middleToHighField.setError(null);
        lowColorButton = findViewById(R.id.add_tank_low_color);
        lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
        middleColorButton = findViewById(R.id.add_tank_middle_color);
        middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
        highColorButton = findViewById(R.id.add_tank_high_color);
        highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));

        // Check for edit mode:
        final long tankId = getIntent().getLongExtra("tank_id", 0);
        // A nonzero tank_id switches to edit mode. The tile picker sends only id, so a tank tile
        // started from there opens in create mode.
        if (tankId != 0) {
            editMode = true;
            tank = tankRepository.getTank(tankId);

            // Tank not found, go back to the dashboard:
            if (tank == null) {
                // Returns early, so no field is filled and no listener is attached for a tank that
                // cannot be found.
                final Intent intent = new Intent(AddTankTileActivity.this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
                return;
            }

            // Skipped after recreation, so sources that may have changed in the editor are not
            // overwritten by the stored elements.
            if (!expressionLoaded) {
                expressions = tankRepository.listExpressionElements(tank);
                if (expressions == null) {
                    expressions = new ArrayList<>();
                    expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                }
                expressionLoaded = true;
                ((LandezoApp) getApplication()).setSources(expressions);
            }

            // Set UI values:
            nameField.setText(tank.getTitle());
            expressionField.setText(TransmitterUtils.formatElements(expressions, (LandezoApp) getApplication(), project));
            transmitters = TransmitterUtils.listTransmitters((LandezoApp) getApplication());
            // One null entry is enough to flag the expression as bad, so the loop stops at the
            // first one.
            for (final Transmitter t : transmitters) {
                if (t == null) {
                    expressionField.setError(getString(R.string.error_bad_tile_expression));
                    break;
                }
            }
            minField.setText(TransmitterUtils.formatTrimmed(tank.getMin(), 6));
            maxField.setText(TransmitterUtils.formatTrimmed(tank.getMax(), 6));
            // Min and max are always shown. A threshold is shown only when it is below
            // Double.MAX_VALUE, which is the value save stores for an empty threshold field, so an
            // unset threshold reloads as an empty field.
            if (tank.getLowToMiddleThreshold() < Double.MAX_VALUE) {
                lowToMiddleField.setText(TransmitterUtils.formatTrimmed(tank.getLowToMiddleThreshold(), 6));
            }
            if (tank.getMiddleToHighThreshold() < Double.MAX_VALUE) {
                middleToHighField.setText(TransmitterUtils.formatTrimmed(tank.getMiddleToHighThreshold(), 6));
            }
            // The tank's stored colors replace the defaults before the buttons are repainted
            // below.
            lowColor = tank.getLowIndicatorColour();
            middleColor = tank.getMiddleIndicatorColour();
            highColor = tank.getHighIndicatorColour();

            // Colours picked before a configuration change take precedence:
            if (savedInstanceState != null) {
                lowColor = savedInstanceState.getInt("lowColor");
                middleColor = savedInstanceState.getInt("middleColor");
                highColor = savedInstanceState.getInt("highColor");
            }

            lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
            middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
            highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));
        }

        // Add text-field change listeners:
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                // Clears any validation error as soon as the user starts changing the field.
                nameField.setError(null);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // These listeners are attached only after edit mode has filled the fields, so
                // loading a tank does not count as an unsaved change.
                changesSaved = false;
            }
        });
        minField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                minField.setError(null);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                changesSaved = false;
            }
        });
        maxField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                maxField.setError(null);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                changesSaved = false;
            }
        });
        lowToMiddleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                lowToMiddleField.setError(null);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                changesSaved = false;
            }
        });
        middleToHighField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {

            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                middleToHighField.setError(null);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                changesSaved = false;
            }
        });

        // Color buttons:
        lowColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Request code 0 routes the picked color to the low band in onActivityResult.
                // Codes 1 and 2 below do the same for the middle and high bands.
                startActivityForResult(new Intent(AddTankTileActivity.this, SelectColorActivity.class), 0);
            }
        });
        middleColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivityForResult(new Intent(AddTankTileActivity.this, SelectColorActivity.class), 1);
            }
        });
        highColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startActivityForResult(new Intent(AddTankTileActivity.this, SelectColorActivity.class), 2);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation uses the same discard check as the back button.
            case android.R.id.home:
                if (!changesSaved) {
                    (new AlertDialog.Builder(this))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.discard_changes_title))
                        .setMessage(getString(R.string.discard_changes_message))
                        .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                leaveScreen();
                            }

                        })
                        .setNegativeButton(R.string.stay, null)
                        .show();
                } else {
                    leaveScreen();
                }
                return true;
            case R.id.action_save:
                // Every check runs even after one fails, so all bad fields show their errors at
                // once. Saving happens only if none failed.
                boolean formValidated = true;
                // Trims the name and collapses runs of spaces, so "  Big   tank " becomes "Big
                // tank". A name made only of spaces ends up empty and is rejected.
                final String name = nameField.getText().toString().trim().replaceAll(" +", " ");
                if (name.equals("")) {
                    nameField.setError(getString(R.string.error_no_tile_name));
                    formValidated = false;
                }
                // A null result flags an expression that cannot be encoded, and an empty string
                // flags one with no elements. The encoding is read again later for storage.
                final String expressionElementIds = TransmitterUtils.encodeElementIds((LandezoApp) getApplication());
                if (expressionElementIds == null) {
                    expressionField.setError(getString(R.string.error_bad_tile_expression));
                    formValidated = false;
                } else if (expressionElementIds.equals("")) {
                    expressionField.setError(getString(R.string.error_no_tile_expression));
                    formValidated = false;
                }
                // Text that does not parse, such as a lone sign or point, which the number keyboard
                // lets through, is flagged on its field.
                final String minS = minField.getText().toString();
                double min;
                if (minS.equals("")) {
                    minField.setError(getString(R.string.error_mandatory_value));
                    // An unusable min falls back to -Double.MAX_VALUE and an unusable max to
                    // Double.MAX_VALUE. This way the range check below does not add a second
                    // error: an empty min against a max of 10 passes it.
                    min = -Double.MAX_VALUE;
                    formValidated = false;
                } else {
                    try {
                        min = Double.parseDouble(minS);
                    } catch (NumberFormatException e) {
                        minField.setError(getString(R.string.validation_invalid_number));
                        formValidated = false;
                        min = -Double.MAX_VALUE;
                    }
                }
                final String maxS = maxField.getText().toString();
                double max;
                if (maxS.equals("")) {
                    maxField.setError(getString(R.string.error_mandatory_value));
                    max = Double.MAX_VALUE;
                    formValidated = false;
                } else {
                    try {
                        max = Double.parseDouble(maxS);
                    } catch (NumberFormatException e) {
                        maxField.setError(getString(R.string.validation_invalid_number));
                        formValidated = false;
                        max = Double.MAX_VALUE;
                    }
                }

                // Check if the range is valid:
                if (min > max) {
                    // A min of 10 with a max of 5 puts the error on the max field. Equal values,
                    // such as 5 and 5, are accepted.
                    maxField.setError(getString(R.string.error_incompatible_minmax));
                    formValidated = false;
                }

                double lowToMiddle;
                final String lowToMiddleS = lowToMiddleField.getText().toString();
                if (lowToMiddleS.equals("")) {
                    // An empty threshold is stored as Double.MAX_VALUE, the same value edit mode
                    // treats as unset when filling the form.
                    lowToMiddle = Double.MAX_VALUE;
                } else {
                    try {
                        lowToMiddle = Double.parseDouble(lowToMiddleS);
                        // Thresholds must lie within min..max inclusive. With min 0 and max 100, a
                        // value of 120 is too large and -5 is too small.
                        if (lowToMiddle < min) {
                            lowToMiddleField.setError(getString(R.string.value_no_smaller_min));
                            formValidated = false;
                        } else if (lowToMiddle > max) {
                            lowToMiddleField.setError(getString(R.string.value_no_larger_max));
                            formValidated = false;
                        }
                    } catch (NumberFormatException e) {
                        lowToMiddleField.setError(getString(R.string.validation_invalid_number));
                        formValidated = false;
                        // An unparsable low threshold becomes -Double.MAX_VALUE, which is below
                        // any middle-to-high value, so the order check below does not fire for it
                        // as well.
                        lowToMiddle = -Double.MAX_VALUE;
                    }
                }
                double middleToHigh;
                final String middleToHighS = middleToHighField.getText().toString();
                if (middleToHighS.equals("")) {
                    middleToHigh = Double.MAX_VALUE;
                } else {
                    try {
                        middleToHigh = Double.parseDouble(middleToHighS);
                        // An empty low threshold holds MAX_VALUE, which exceeds any entered high
                        // threshold, so the error asks for the low value instead. Low empty with
                        // high 50 flags the low field, while low 60 with high 50 flags the high
                        // field.
                        if (middleToHigh < lowToMiddle) {
                            if (lowToMiddle == Double.MAX_VALUE) {
                                lowToMiddleField.setError(getString(R.string.error_high_without_middle));
                            } else {
                                middleToHighField.setError(getString(R.string.error_incompatible_thresholds));
                            }
                            formValidated = false;
                        }
                        // This range check runs independently of the order check. When both fail
                        // on the high field, this later setError replaces the earlier message.
                        if (middleToHigh < min) {
                            middleToHighField.setError(getString(R.string.value_no_smaller_min));
                            formValidated = false;
                        } else if (middleToHigh > max) {
                            middleToHighField.setError(getString(R.string.value_no_larger_max));
                            formValidated = false;
                        }
                    } catch (NumberFormatException e) {
                        middleToHighField.setError(getString(R.string.validation_invalid_number));
                        formValidated = false;
                        middleToHigh = Double.MAX_VALUE;
                    }
                }

                // The errors are already on their fields. Returning true keeps the screen open
                // with nothing saved.
                if (!formValidated) {
                    return true;
                }

                // Encoded again for storage. Validation has already ensured the result is neither
                // null nor empty.
                final String expression = TransmitterUtils.encodeElementIds((LandezoApp) getApplication());
                if (editMode) {
                    // Update tank entity:
                    tank.setTitle(name);
                    tank.setExpression(expression);
                    tank.setLowIndicatorColour(lowColor);
                    tank.setMiddleIndicatorColour(middleColor);
                    tank.setHighIndicatorColour(highColor);
                    tank.setLowToMiddleThreshold(lowToMiddle);
                    tank.setMiddleToHighThreshold(middleToHigh);
                    tank.setMin(min);
                    tank.setMax(max);
                } else {
                    // Create new entity:
                    tank = new Tank(name, expression, lowColor, middleColor, highColor, lowToMiddle,
                                    middleToHigh, min, max);

                    // A new tile goes after the highest existing position. Positions 2 and 5 give
                    // 6, and no items, or only negative positions, give 1 after the clamp to 0.
                    final List<DashboardItem> dashboardItems = tankRepository.listProjectItems(project);
                    int highestPosition = Integer.MIN_VALUE;
                    for (final DashboardItem dashboardItem : dashboardItems) {
                        if (dashboardItem.getDashboardPosition() > highestPosition) {
                            highestPosition = dashboardItem.getDashboardPosition();
                        }
                    }
                    if (highestPosition < 0) {
                        highestPosition = 0;
                    }
                    tank.setDashboardPosition(highestPosition + 1);
                    // Links the new tank to this project through its ToOne relation.
                    tank.project.setTarget(project);
                }

                // Save tank and update the linked elements:
                ((LandezoApp) getApplication()).getTankBox().put(tank);
                // The tank is put first, so a new tank already has its ObjectBox id when
                // saveExpressionElements receives it.
                tankRepository.saveExpressionElements(tank, expressions);

                // Set the latest edit date time to now:
                project.setLatestEdit(new Date());
                // Update in database
                projectBox.put(project);
                changesSaved = true;

                // Go back to dashboard:
                final Intent intent = new Intent(AddTankTileActivity.this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                // Sends the same extras as leaveScreen does for the dashboard.
                intent.putExtra("edit_mode", editMode);
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        // Only the loaded flag and the colors are kept here. The text fields restore their own
        // contents, and the expression stays on the application object.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("expressionLoaded", expressionLoaded);
        savedInstanceState.putInt("lowColor", lowColor);
        savedInstanceState.putInt("middleColor", middleColor);
        savedInstanceState.putInt("highColor", highColor);
    }
}
