/*
 * Screen for creating or editing an indicator tile, which has a name, an expression built in a
 * separate editor activity, two numeric thresholds and three colours. The expression elements live
 * in a list held by the application object (getSources/setSources), so this screen and the
 * expression editor read and replace the same list. The colour pickers and the editor are started
 * for a result and told apart by request codes 0 to 3. Saving checks every field, stores the
 * indicator, its expression elements and the project's edit time, then opens the dashboard. The
 * saved flag decides whether leaving asks the user to confirm discarding changes.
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
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.service.ProjectStore;
import com.landezo.b24.entities.Indicator;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.objectbox.Box;

public class AddIndicatorTileActivity extends AppCompatActivity {
    /**
     * Colour resource ids, not packed ARGB values; each one goes through ResourcesCompat.getColor
     * before it is shown.
     */
    private int lowColor;
    private int middleColor;
    private int highColor;
    /**
     * True once the stored expression has been copied into the application's list, so a recreated
     * activity does not reload it and overwrite edits made since.
     */
    boolean expressionLoaded;
    private Indicator indicator;
    private Project project;
    private TextInputEditText nameInput;
    private TextInputEditText expressionInput;
    private TextInputEditText lowToMiddleInput;
    private TextInputEditText middleToHighInput;
    private Button lowColorButton;
    private Button middleColorButton;
    private Button highColorButton;
    private Box<Project> projectBox;
    /**
     * False after any field edit or picker result, and true again only after a successful save; it
     * gates the discard dialog.
     */
    private boolean saved;
    /**
     * The same list the application holds as its sources, re-read whenever the expression editor
     * returns.
     */
    List<ExpressionElementNode> expressions;
    // The expression as it was when the editor was last opened, restored when it is cancelled
    private List<ExpressionElementNode> expressionsBeforeEditor;
    private ProjectStore indicatorRepository;
    private List<Transmitter> transmitters;
    /**
     * True when an existing indicator id was passed in; this selects update or insert on save and
     * which screen exit returns to.
     */
    private boolean editMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_indicator_tile);
        setTitle(getResources().getString(R.string.indicator_tile));
        // Starts out true because nothing has been edited yet; the text watchers that clear it are
        // only attached after edit mode has filled the fields, so loading an indicator does not
        // count as a change.
        saved = true;
        editMode = false;
        lowColor = R.color.colorPicker3;
        middleColor = R.color.colorPicker8;
        highColor = R.color.colorPicker7;
        expressionLoaded = false;
        // After recreation the chosen colours and the loaded flag come back from the bundle; the
        // text fields restore their own text through the standard view state.
        if ( savedInstanceState != null ) {
            lowColor = savedInstanceState.getInt("lowColor");
            middleColor = savedInstanceState.getInt("middleColor");
            highColor = savedInstanceState.getInt("highColor");
            expressionLoaded = savedInstanceState.getBoolean("expressionLoaded");
        }
        transmitters = new ArrayList<Transmitter>();
        indicatorRepository = new ProjectStore((LandezoApp) getApplication());
        // A missing extra reads as 0, which closes the screen because no project can be shown.
        long projectId = getIntent().getLongExtra("id",0L);
        if ( projectId == 0L ) {
            finish();
        }
        projectBox = ((LandezoApp) getApplication()).getProjectBox();
        project = projectBox.get(projectId);
        // In add mode the expression starts as whatever list the application currently holds.
        expressions = ((LandezoApp) getApplication()).getSources();

        ActionBar toolbar = getSupportActionBar();
        if ( toolbar != null ) {
            toolbar.setDisplayHomeAsUpEnabled(true);
            toolbar.setDisplayShowHomeEnabled(true);
            toolbar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        nameInput = this.findViewById(R.id.add_indicator_name);
        nameInput.setError(null);
        expressionInput = this.findViewById(R.id.add_indicator_expression_placeholder);
        expressionInput.setError(null);
        expressionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expressionInput.setError(null);
                Intent intent = new Intent(AddIndicatorTileActivity.this,ExpressionActivity.class);
                intent.putExtra("tile_name",nameInput.getText().toString());
                intent.putExtra("id",projectId);
                // Takes a copy of the elements before the editor can change the shared list, so a
                // cancelled edit can put them back.
                expressionsBeforeEditor = TransmitterUtils.copySources((LandezoApp) getApplication());
                // Request code 3 marks the expression editor in onActivityResult; 0 to 2 are the
                // colour pickers.
                startActivityForResult(intent, 3);
            }
        });
        lowToMiddleInput = this.findViewById(R.id.add_indicator_low_to_middle);
        lowToMiddleInput.setError(null);
        middleToHighInput = this.findViewById(R.id.add_indicator_middle_to_high);
        middleToHighInput.setError(null);
        lowColorButton = this.findViewById(R.id.add_indicator_low_color);
        lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
        middleColorButton = this.findViewById(R.id.add_indicator_middle_color);
        middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
        highColorButton = this.findViewById(R.id.add_indicator_high_color);
        highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));
        long indicatorId = getIntent().getLongExtra("indicator_id",0L);
        // An indicator id of 0 means a new tile, and any other value means edit mode.
        if ( indicatorId != 0 ) {
            editMode = true;
            indicator = indicatorRepository.getIndicator(indicatorId);
            // If the indicator no longer exists, the user is sent to the project's dashboard
            // instead of seeing an empty form.
            if ( indicator == null ) {
                Intent intent = new Intent(AddIndicatorTileActivity.this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
                return;
            }
            // Only the first creation loads the stored elements; with no stored elements the list
            // starts with one new node built on the element box.
            if ( !expressionLoaded) {
                expressions = indicatorRepository.listExpressionElements(indicator);
                if ( expressions == null ) {
                    expressions = new ArrayList<ExpressionElementNode>();
                    expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                }
                expressionLoaded = true;
                ((LandezoApp) getApplication()).setSources(expressions);
            }
            nameInput.setText(indicator.getTitle());
            expressionInput.setText(TransmitterUtils.formatElements(expressions, ((LandezoApp) getApplication()), project));
            // A null entry in the transmitter list marks the expression as broken; the error is
            // shown once, however many entries are null.
            transmitters = TransmitterUtils.listTransmitters(((LandezoApp) getApplication()));
            for ( Transmitter tr : transmitters ) {
                if ( tr == null ) {
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    break;
                }
            }
            // Double.MAX_VALUE stands for an unset threshold, so the field is left empty rather
            // than showing that number.
            if ( indicator.getLowToMiddleThreshold() < Double.MAX_VALUE ) {
                lowToMiddleInput.setText(TransmitterUtils.formatTrimmed(indicator.getLowToMiddleThreshold(), 6));
            }
            if ( indicator.getMiddleToHighThreshold() < Double.MAX_VALUE ) {
                middleToHighInput.setText(TransmitterUtils.formatTrimmed(indicator.getMiddleToHighThreshold(), 6));
            }
            // The stored colours replace the defaults, but colours saved before a recreation win
            // again below, because this block would otherwise undo the restore done earlier in
            // onCreate.
            lowColor = indicator.getLowIndicatorColour();
            middleColor = indicator.getMiddleIndicatorColour();
            highColor = indicator.getHighIndicatorColour();
            if ( savedInstanceState != null ) {
                lowColor = savedInstanceState.getInt("lowColor");
                middleColor = savedInstanceState.getInt("middleColor");
                highColor = savedInstanceState.getInt("highColor");
            }
            lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
            middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
            highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));
        }
        // Each watcher clears the field's error as soon as typing starts and marks the form
        // unsaved once the text has changed.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
        lowToMiddleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lowToMiddleInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });
        middleToHighInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                middleToHighInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });
        // Request codes 0, 1 and 2 map to the low, middle and high colour in onActivityResult.
        lowColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddIndicatorTileActivity.this, SelectColorActivity.class);
                startActivityForResult(intent,0);
            }
        });
        middleColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddIndicatorTileActivity.this, SelectColorActivity.class);
                startActivityForResult(intent,1);
            }
        });
        highColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddIndicatorTileActivity.this, SelectColorActivity.class);
                startActivityForResult(intent,2);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any accepted result counts as an unsaved change, even if the same colour or expression
        // was chosen again.
        if ( resultCode == Activity.RESULT_OK ) {
            saved = false;
            if ( requestCode == 0 ) {
                // The picker returns the chosen colour under selected_color, and it is stored as
                // lowColor before the button is repainted.
                lowColor = data.getIntExtra("selected_color", Color.WHITE);
                lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(),lowColor,null));
            }
            else if ( requestCode == 1 ) {
                middleColor = data.getIntExtra("selected_color", Color.WHITE);
                middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(),middleColor,null));
            }
            else if ( requestCode == 2 ) {
                highColor = data.getIntExtra("selected_color", Color.WHITE);
                highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(),highColor,null));
            }
            else if ( requestCode == 3 ) {
                // The editor has already written its result into the application's list, so it is
                // read back, shown as text, and its error and transmitters refreshed.
                expressions = ((LandezoApp) getApplication()).getSources();
                expressionInput.setText(TransmitterUtils.formatElements(expressions, ((LandezoApp) getApplication()), project));
                expressionInput.setError(null);
                transmitters = TransmitterUtils.listTransmitters(((LandezoApp) getApplication()));
            }
        }
        else {
            // On a cancelled editor the list is first rebuilt from the store (edit mode) or as a
            // single new node (add mode); that fallback only remains when no snapshot is held, for
            // example after the activity was recreated, because expressionsBeforeEditor is not
            // kept in the bundle.
            if ( requestCode == 3 ) {
                if ( editMode ) {
                    expressions = indicatorRepository.listExpressionElements(indicator);
                    if ( expressions == null ) {
                        expressions = new ArrayList<ExpressionElementNode>();
                        expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                    }
                }
                else {
                    expressions = new ArrayList<ExpressionElementNode>();
                    expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                }
                // An expression accepted earlier, but not yet saved, stays when the editor is
                // cancelled.
                if ( expressionsBeforeEditor != null ) expressions = expressionsBeforeEditor;
                ((LandezoApp) getApplication()).setSources(expressions);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home and back behave the same: confirm first if there are unsaved changes, otherwise
        // leave at once.
        if (id == android.R.id.home) {
            if ( !saved ) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.discard_changes_title))
                        .setMessage(getString(R.string.discard_changes_message))
                        .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                exitToParent();
                            }
                        })
                        .setNegativeButton(R.string.stay, null)
                        .show();
            }
            else {
                exitToParent();
            }
            return true;
        }
        else if ( id == R.id.action_save ) {
            // Trims the name and collapses runs of spaces, so "  Tank   level " becomes "Tank
            // level"; a name made only of spaces is rejected as empty.
            String indicatorTitle = nameInput.getText().toString().trim().replaceAll(" +", " ");
            // Every check runs before returning, so all invalid fields show their errors together
            // instead of one per tap.
            boolean ok = true;
            if ( indicatorTitle.equals("") ) {
                nameInput.setError(getString(R.string.error_no_tile_name));
                ok = false;
            }
            // A null encoding means the element list cannot be encoded, and an empty string means
            // no expression was built; each gets its own message.
            String expression = TransmitterUtils.encodeElementIds(((LandezoApp) getApplication()));
            if ( expression == null ) {
                expressionInput.setError(getString(R.string.error_bad_tile_expression));
                ok = false;
            } else if ( expression.equals("")) {
                expressionInput.setError(getString(R.string.error_no_tile_expression));
                ok = false;
            }
            // An empty threshold field keeps Double.MAX_VALUE, the same "unset" value the load
            // code checks for.
            double lowToMiddle = Double.MAX_VALUE;
            double middleToHigh = Double.MAX_VALUE;
            String sLowToMiddle = lowToMiddleInput.getText().toString();
            if ( sLowToMiddle.equals("") ) {
                lowToMiddle = Double.MAX_VALUE;
            }
            else {
                try {
                    lowToMiddle = Double.parseDouble(sLowToMiddle);
                } catch (NumberFormatException e) {
                    // a lone sign or point, which the number keyboard lets through
                    lowToMiddleInput.setError(getString(R.string.validation_invalid_number));
                    ok = false;
                    // Set to -Double.MAX_VALUE so the later middleToHigh < lowToMiddle test can
                    // never pass and add a second, misleading threshold error.
                    lowToMiddle = -Double.MAX_VALUE;
                }
            }
            String sMiddleToHigh = middleToHighInput.getText().toString();
            if ( sMiddleToHigh.equals("") ) {
                middleToHigh = Double.MAX_VALUE;
            }
            else {
                try {
                    middleToHigh = Double.parseDouble(sMiddleToHigh);
                    // Equal thresholds pass. Tracing the cases: low empty and high 5 gives 5 <
                    // MAX_VALUE with low unset, so the low field asks for a value; low 10 and high
                    // 5 marks the high field as incompatible; low 5 and high 5 is accepted.
                    if ( middleToHigh < lowToMiddle ) {
                        if ( lowToMiddle == Double.MAX_VALUE ) {
                            lowToMiddleInput.setError(getString(R.string.error_high_without_middle));
                        }
                        else {
                            middleToHighInput.setError(getString(R.string.error_incompatible_thresholds));
                        }
                        ok = false;
                    }
                } catch (NumberFormatException e) {
                    middleToHighInput.setError(getString(R.string.validation_invalid_number));
                    ok = false;
                    // An unparsable high threshold is treated as unset; it is not compared with
                    // the low one, and ok is already false.
                    middleToHigh = Double.MAX_VALUE;
                }
            }
            // Returning true consumes the menu click, so the screen stays open with its errors
            // showing.
            if ( !ok ) {
                return true;
            }
            String exp = TransmitterUtils.encodeElementIds(((LandezoApp) getApplication()));
            // Edit mode updates the loaded entity in place, so the put below overwrites the same
            // record and keeps its dashboard position.
            if ( editMode ) {
                indicator.setTitle(indicatorTitle);
                indicator.setExpression(exp);
                indicator.setLowIndicatorColour(lowColor);
                indicator.setMiddleIndicatorColour(middleColor);
                indicator.setHighIndicatorColour(highColor);
                indicator.setLowToMiddleThreshold(lowToMiddle);
                indicator.setMiddleToHighThreshold(middleToHigh);
            }
            else {
                indicator = new Indicator(indicatorTitle, exp, lowColor, middleColor, highColor,
                                          lowToMiddle, middleToHigh);
                // A new tile goes after every existing item: it takes the largest position plus
                // one, with a negative or missing maximum raised to 0 first. Positions 0, 3 and 2
                // give 4; an empty project leaves Integer.MIN_VALUE, which is raised to 0 and
                // gives 1.
                List<DashboardItem> items = indicatorRepository.listProjectItems(project);
                int pos = Integer.MIN_VALUE;
                for ( DashboardItem dashboardItem : items ) {
                    if ( dashboardItem.getDashboardPosition() > pos ) {
                        pos = dashboardItem.getDashboardPosition();
                    }
                }
                if ( pos < 0 ) {
                    pos = 0;
                }
                indicator.setDashboardPosition(pos + 1);
                // Links the new indicator to the current project through its relation before it is
                // stored.
                indicator.project.setTarget(project);
            }
            ((LandezoApp) getApplication()).getIndicatorBox().put(indicator);

            // Runs after the indicator is put; for a new indicator ObjectBox assigns its id in
            // that put, so the elements are saved for an indicator that already has an id.
            indicatorRepository.saveExpressionElements(indicator, expressions);
            // Updating the edit time and putting the project records that the project changed
            // because of this tile.
            project.setLatestEdit(new Date());
            projectBox.put(project);
            saved = true;
            Intent intent = new Intent(AddIndicatorTileActivity.this, DashboardActivity.class);
            //We want to pass the selected project to the next activity
            intent.putExtra("id", project.getId());
            // Tells the dashboard whether this was an update or an insert.
            intent.putExtra("edit_mode", editMode);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Only the colours and the loaded flag need the bundle: the text fields keep their own
        // state, and the expression list stays on the application object.
        state.putBoolean("expressionLoaded", expressionLoaded);
        state.putInt("lowColor", lowColor);
        state.putInt("middleColor", middleColor);
        state.putInt("highColor", highColor);
    }

    @Override
    public void onBackPressed() {
        // Same discard confirmation as the home button; choosing stay just closes the dialog.
        if ( !saved ) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.discard_changes_title))
                    .setMessage(getString(R.string.discard_changes_message))
                    .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            exitToParent();
                        }
                    })
                    .setNegativeButton(getString(R.string.stay), null)
                    .show();
        }
        else {
            exitToParent();
        }
    }

    /**
     * Leaves the screen: edit mode returns to the dashboard and add mode to AddTileActivity, both
     * with the project id and the mode flag, and this activity is finished so it is not left on
     * the back stack.
     */
    private void exitToParent() {
        Intent intent;
        if ( editMode ) {
            intent = new Intent(AddIndicatorTileActivity.this, DashboardActivity.class);
        }
        else {
            intent = new Intent(AddIndicatorTileActivity.this, AddTileActivity.class);
        }
        //We want to pass the selected project to the next activity
        intent.putExtra("id", project.getId());
        intent.putExtra("edit_mode", editMode);
        startActivity(intent);
        finish();

    }
}
