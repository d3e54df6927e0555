/*
 * Edits one project's name, four-character view PIN, timeout and icon, writes it to the project
 * Box and returns to ProjectsActivity. onCreate loads the project named by the "id" extra (-1
 * means a new one), fills the form and then attaches listeners. The saved flag starts true, and
 * any text, spinner or icon change clears it, so leaving afterwards asks for confirmation. The
 * icon is picked in SelectIconActivity and comes back through onActivityResult, with its resource
 * id kept as the ImageView's tag. Before jumping to LinkedTransmittersActivity, the form state
 * goes into activity-private preferences, which the next onCreate reads once and clears.
 */
package com.landezo.b24.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.service.ProjectStore;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.ProjectInfo;

import java.util.Arrays;
import java.util.Date;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

public class EditProjectActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Project storage obtained from LandezoApp in onCreate and shared by loading, the
     * duplicate-name check and saving.
     */
    private Box<Project> projectBox;
    /**
     * The project being edited: loaded by id, or newly constructed when the id extra is -1.
     * saveProject copies the form into it.
     */
    private Project project;
    private TextInputEditText nameInput;
    private Spinner timeoutSpinner;
    private FloatingActionButton addIconButton;
    private ImageView iconView;
    private TextView noIconLabel;
    /**
     * Text of the selected spinner entry, or null until one is selected; saveProject reports a
     * missing timeout when it is null. Only the number before the first space is stored.
     */
    private String timeout;
    private TextView timeoutLabel;
    private TextInputEditText timeoutInput;
    private TextInputEditText pinInput;
    /**
     * True while the form matches what was last stored. Watchers, later spinner picks and icon
     * changes clear it, and leaving while it is false shows the discard dialog.
     */
    private boolean saved;
    /**
     * Set in onCreate so that the Spinner's first onItemSelected callback, which fires for the
     * initial selection rather than a user pick, does not clear saved.
     */
    private boolean spinnerInitialized;
    private TextInputEditText transmittersInput;
    /**
     * Activity-private preferences that carry form state across the trip to
     * LinkedTransmittersActivity, because this activity finishes itself before starting that one.
     */
    SharedPreferences prefs;

    /**
     * Validates the form and stores it, returning true only when every check passes. All three
     * field checks run before returning, so each invalid field shows its own error at once.
     * Example: "  Site   A " becomes "Site A" and is written back into the field. Writing it back
     * fires the name watcher and clears saved, which is why callers assign saved from the return
     * value.
     */
    private boolean saveProject() {
        String name = nameInput.getText().toString().trim().replaceAll(" +", " ");
        nameInput.setText(name);

        boolean allOk = true;

        if (name.equals("")) {
            nameInput.setError(getString(R.string.error_no_project_name));
            allOk = false;
        }

        if (timeout == null) {
            timeoutInput.setError(getString(R.string.error_no_timeout));
            allOk = false;
        }

        // Only the length is checked: the PIN must be exactly four characters, whatever they are.
        if (pinInput.getText().toString().length() != 4) {
            pinInput.setError(getString(R.string.error_bab_pin));
            allOk = false;
        }

        if (!allOk)
            return false;

        // check if project with same name already exist (excluding the project itself)
        Project match = projectBox.query().equal(ProjectInfo.nameProperty, name, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst();
        // Only a different project with this name blocks the save, so an existing project keeping
        // its own name passes.
        if (match != null && match.getId() != project.getId()) {
            Snackbar.make(nameInput, String.format(getString(R.string.project_exists_snack), name), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            nameInput.setError(getString(R.string.project_exists_error));
            return false;
        }

        project.setName(name);

        // Every timeout entry must begin with a number followed by a space. For an entry "30
        // units", the substring before the first space is "30", which is parsed to 30.
        String timeoutString = timeout.substring(0, timeout.indexOf(' '));
        int timeoutval = Integer.parseInt(timeoutString);
        project.setTimeout(timeoutval);

        // A tag of -1, or no tag at all, is stored as icon -1, meaning no icon.
        int iconId = (iconView.getTag() == null) ? -1 : ((int) iconView.getTag());
        project.setIcon(iconId);

        project.setViewPin(pinInput.getText().toString());
        project.setLatestEdit(new Date());

        projectBox.put(project);
        return true;
    }

    /**
     * Request code 0 is the icon picker, started from either the add button or the icon itself. A
     * missing "selected_icon" extra (-1) and the do-not-disturb drawable both mean no icon: the
     * label and the add button reappear and the id becomes -1.
     */
    @Override
    protected void onActivityResult(int request_code, int result_code, Intent intent) {
        if (request_code == 0) {
            if (result_code == Activity.RESULT_OK) {
                int resourceId = intent.getIntExtra("selected_icon", -1);
                boolean showIcon = (resourceId > -1) & (resourceId != R.drawable.ic_do_not_disturb_red_24dp);
                int iconId = -1;
                if (showIcon) {
                    noIconLabel.setVisibility(View.GONE);
                    iconView.setImageResource(resourceId);
                    iconView.setVisibility(View.VISIBLE);
                    addIconButton.setVisibility(View.INVISIBLE);
                    iconId = resourceId;
                }
                else {
                    noIconLabel.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    addIconButton.setVisibility(View.VISIBLE);
                    iconId = -1;
                }

                // saved is cleared only when the chosen id differs from the current tag, so
                // picking the same icon again leaves the form unchanged.
                if (((int) iconView.getTag()) != iconId) {
                    saved = false;
                    iconView.setTag(iconId);
                }
            }
        }
    }

    /**
     * With unsaved changes it asks first: Discard opens ProjectsActivity and finishes this
     * activity, while Stay only dismisses the dialog. Without changes it goes straight to
     * ProjectsActivity.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            new AlertDialog.Builder(EditProjectActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.discard_changes_title))
                    .setMessage(getString(R.string.discard_changes_message))
                    .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(EditProjectActivity.this, ProjectsActivity.class);
                            startActivity(i);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.stay), null)
                    .show();
        }
        else {
            Intent i = new Intent(EditProjectActivity.this, ProjectsActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_project);

        projectBox = ((LandezoApp)getApplication()).getProjectBox();

        Intent i = getIntent();
        // 0 is the default when there is no "id" extra. -1 marks a new project, and any other
        // value is an existing project id.
        long id = i.getLongExtra("id", 0);
        if (id == 0) {
            finish();
            return;
        }

        if (id == -1) {
            setTitle(getString(R.string.new_project));
            project = new Project("", "0000", 12);
        }
        else {
            setTitle(getString(R.string.edit_project));
            project = projectBox.get(id);
        }

        // Nothing has been changed yet, and the spinner's first callback is still to come.
        saved = true;
        spinnerInitialized = true;
        prefs = getPreferences(Context.MODE_PRIVATE);

        transmittersInput = findViewById(R.id.edit_project_tx);
        timeoutSpinner = findViewById(R.id.edit_project_timeout_spinner);
        nameInput = findViewById(R.id.edit_project_name);
        pinInput = findViewById(R.id.edit_project_view_pin);
        timeoutLabel = findViewById(R.id.edit_project_timeout_label);
        timeoutInput = findViewById(R.id.edit_project_timeout);
        addIconButton = findViewById(R.id.edit_project_add_icon);
        iconView = findViewById(R.id.edit_project_icon);
        noIconLabel = findViewById(R.id.edit_project_no_icon);

        boolean savedStateUsed = false;
        String savedName = "";
        String savedPin = "";
        int savedIcon = -1;
        String savedTimeout = null;
        String[] timeout_array = getResources().getStringArray(R.array.timeouts_array);
        // Values from a recreated instance are read first. Any preference values read below
        // override them.
        if (savedInstanceState != null) {
            savedStateUsed = true;
            savedName = savedInstanceState.getString("name", "");
            savedPin = savedInstanceState.getString("view_pin", "");
            savedIcon = savedInstanceState.getInt("icon", -1);
            savedTimeout = savedInstanceState.getString("timeout", null);
        }

        if (prefs.getString("name", null) != null) {
            savedStateUsed = true;
            savedName = prefs.getString("name", null);
        }
        if (prefs.getString("view_pin", null) != null) {
            savedStateUsed = true;
            savedPin = prefs.getString("view_pin", null);
        }
        if (prefs.getString("timeout", null) != null) {
            savedStateUsed = true;
            savedTimeout = prefs.getString("timeout", null);
        }
        // -2 is the sentinel for no stashed icon, because -1 is a real value that means no icon.
        if (prefs.getInt("icon", -2) != -2) {
            savedStateUsed = true;
            savedIcon = prefs.getInt("icon", -2);
        }

        if (savedStateUsed) {
            // Restores the saved flag stashed before visiting the transmitter list. Unlike the
            // other keys, it is not reset below.
            saved = prefs.getBoolean("saved", true);

            // Clearing the stash makes it apply to a single return. Writing null for a string key
            // removes it, and -2 puts back the icon sentinel.
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt("icon", -2);
            ed.putString("name", null);
            ed.putString("view_pin", null);
            ed.putString("timeout", null);
            ed.apply();

            nameInput.setText(savedName);
            pinInput.setText(savedPin);
            if (savedIcon > -1) {
                iconView.setImageResource(savedIcon);
                iconView.setTag(savedIcon);
                noIconLabel.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
            }
            else {
                noIconLabel.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            }

            if (savedTimeout != null) {
                timeoutLabel.setVisibility(View.VISIBLE);
                // A restored timeout is selected only if it matches an entry's text exactly.
                for (int index = 0; index < timeout_array.length; index++) {
                    if (savedTimeout.equals(timeout_array[index])) {
                        timeout = timeout_array[index];
                        timeoutSpinner.setSelection(index);
                        break;
                    }
                }
            }
            else {
                timeoutLabel.setVisibility(View.INVISIBLE);
            }
        }


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.rgb(53, 53, 53));
            actionBar.setBackgroundDrawable(colorDrawable);
        }

        // For a new project, id is still -1 here.
        ProjectStore projectStore = new ProjectStore((LandezoApp)getApplication());
        transmittersInput.setText(String.format(getString(R.string.linked_transmitters_number), projectStore.listTransmitters(id).size()));
        transmittersInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id below 1 means the project has not been stored yet, so it must pass
                // saveProject first. On failure, the user stays on the form with a hint.
                if (project.getId() < 1) {
                    saved = saveProject();
                    if (!saved) {
                        Snackbar.make(transmittersInput, getString(R.string.project_valid_before_transmitters), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                        return;
                    }
                }

                // The form is stashed because finish() below destroys this activity, and the next
                // onCreate restores it from these keys.
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("icon", (iconView.getTag() == null) ? -1 : ((int) iconView.getTag()));
                ed.putString("name", nameInput.getText().toString());
                ed.putString("view_pin", pinInput.getText().toString());
                ed.putString("timeout", timeout);
                ed.putBoolean("saved", saved);
                ed.apply();

                Intent i = new Intent(EditProjectActivity.this, LinkedTransmittersActivity.class);
                i.putExtra("id", project.getId());
                startActivity(i);
                finish();
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Arrays.asList(getResources().getStringArray(R.array.timeouts_array)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeoutSpinner.setAdapter(adapter);
        timeoutSpinner.setOnItemSelectedListener(this);

        // The project's values fill the form unless the restore block above already filled it
        // with the unsaved edits. Watchers are attached only afterwards, so this initial fill does
        // not clear saved.
        nameInput.setError(null);
        if (!savedStateUsed) nameInput.setText(project.getName());
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Starting to type removes any validation error shown on the field.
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
        pinInput.setError(null);
        if (!savedStateUsed) pinInput.setText(project.getViewPin());
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                pinInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });
        // Preselects the entry whose leading number equals the project's timeout, unless a timeout
        // was restored; index 0 is skipped.
        if (savedTimeout == null)
        for (int index = 1; index < timeout_array.length; index++) {
            if (project.getTimeout() == Integer.parseInt(timeout_array[index].substring(0, timeout_array[index].indexOf(' ')))) {
                timeout = timeout_array[index];
                timeoutSpinner.setSelection(index);
                break;
            }
        }

        // Both the add button and the icon open the picker with request code 0, which
        // onActivityResult handles.
        addIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SelectIconActivity.class);
                startActivityForResult(i, 0);
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SelectIconActivity.class);
                startActivityForResult(i, 0);
            }
        });

        // Both branches set the tag, so onActivityResult can always read it back as an int. A
        // restored icon, or its absence, stands over the project's.
        int icon = savedStateUsed ? savedIcon : project.getIcon();
        if (icon > -1) {
            iconView.setImageResource(icon);
            iconView.setTag(icon);
            noIconLabel.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            addIconButton.setVisibility(View.INVISIBLE);
        }
        else {
            noIconLabel.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            iconView.setTag(-1);
            addIconButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Also runs for the initial selection, so the first call only uses up spinnerInitialized and
     * later calls mark the form changed. Each call shows the timeout label, clears the timeout
     * error and moves focus to that field.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        timeoutLabel.setVisibility(View.VISIBLE);
        timeoutInput.setError(null);
        timeoutInput.requestFocus();
        if (spinnerInitialized) {
            spinnerInitialized = false;
        }
        else {
            saved = false;
        }
        timeout = (String) parent.getItemAtPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Save stays on the form when validation fails, leaving the errors visible. Home follows the
     * same confirm-then-leave flow as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                saved = saveProject();
                if (saved) {
                    Intent i = new Intent(EditProjectActivity.this, ProjectsActivity.class);
                    startActivity(i);
                    finish();
                }
                return true;

            case android.R.id.home:
                if (!saved) {
                    new AlertDialog.Builder(EditProjectActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Discarding changes")
                            .setMessage("Are you sure you want to discard your changes?")
                            .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(EditProjectActivity.this, ProjectsActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.stay), null)
                            .show();
                }
                else {
                    Intent i = new Intent(EditProjectActivity.this, ProjectsActivity.class);
                    startActivity(i);
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stores the same four keys that onCreate reads from savedInstanceState. The saved flag is not
     * included.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putInt("icon", (iconView.getTag() == null) ? -1 : ((int) iconView.getTag()));
        bundle.putString("name", nameInput.getText().toString());
        bundle.putString("view_pin", pinInput.getText().toString());
        bundle.putString("timeout", timeout);
    }
}
