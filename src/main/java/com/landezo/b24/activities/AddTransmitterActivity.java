/*
 * Lets the user link a transmitter tag to the current project under a description. onCreate reads
 * the project id from the launching intent, loads the project from the application's project box,
 * and prefills the tag when a "tag" extra is present. Text watchers keep the tag field to
 * hexadecimal and clear the saved flag on any edit. The save action checks both fields, then finds
 * or creates the transmitter through TransmitterService and attaches the description to the
 * project. Every exit returns to LinkedTransmittersActivity with the same id, and back or up first
 * ask for confirmation while saved is false.
 */
package com.landezo.b24.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.service.TransmitterService;

public class AddTransmitterActivity extends AppCompatActivity {

    private TextInputEditText tagInput, descriptionInput;

    private long projectId;
    /**
     * Text of the tag field just before each change, kept so an edit that is not valid hexadecimal
     * can be undone.
     */
    private String previousText;
    /**
     * False once either field is edited after onCreate, and decides whether leaving shows the
     * discard dialog; it is never set back to true, because a successful save leaves the screen.
     */
    private boolean saved;

    /**
     * The project the new description is attached to when saving.
     */
    private Project project;
    private TransmitterService repository;

    /**
     * Matches the home case in onOptionsItemSelected: with unsaved edits the user must choose
     * discard before returning to the transmitter list, while stay only dismisses the dialog
     * because its listener is null.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.discard_changes_title)).setMessage(getString(R.string.discard_changes_message))
                    .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent linkedTransmitters = new Intent(AddTransmitterActivity.this, LinkedTransmittersActivity.class);
                            linkedTransmitters.putExtra("id", projectId);
                            startActivity(linkedTransmitters);
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.stay), null).show();
        } else {
            Intent linkedTransmitters = new Intent(this, LinkedTransmittersActivity.class);
            linkedTransmitters.putExtra("id", projectId);
            startActivity(linkedTransmitters);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_transmitter);

        setTitle(getString(R.string.add_transmitter));

        // -1 is the default when no id extra is present and is treated as no project.
        projectId = getIntent().getLongExtra("id", -1);
        if (projectId == -1) { finish(); return; }

        project = ((LandezoApp) getApplication()).getProjectBox().get(projectId);

        // Starts clean; the text watchers below flip this on the first edit.
        saved = true;
        repository = new TransmitterService(((LandezoApp) getApplication()));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        tagInput = findViewById(R.id.add_transmitter_tag);
        tagInput.setError(null);
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Captured before every change so onTextChanged can restore it.
                previousText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    // Only hexadecimal input is accepted; anything else restores the previous text
                    try {
                        // Parsing in base 16 serves only as a check and the value is discarded:
                        // "1A" passes, while typing "G" after it throws and the field goes back to
                        // "1A". Hex text too large for an int, such as "FFFFFFFF", also throws and
                        // is reverted.
                        Integer.parseInt(charSequence.toString(), 16);
                        tagInput.setError(null);
                    } catch (NumberFormatException nfe) {
                        // setText runs this watcher again with the earlier text, which already
                        // parsed, so the revert does not repeat. The cursor goes to its end.
                        tagInput.setText(previousText);
                        tagInput.setSelection(tagInput.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs for every change, including reverts and the prefill from the tag extra.
                saved = false;
            }
        });

        descriptionInput = findViewById(R.id.add_transmitter_description);
        descriptionInput.setError(null);
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears an error left by a failed save.
                descriptionInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                saved = false;
            }
        });

        // A tag handed in by the launching screen is shown upper-cased and focus moves to the
        // description, the field still to fill; the prefill counts as an unsaved change.
        String transmitterTag = getIntent().getStringExtra("tag");
        if (transmitterTag != null && !transmitterTag.equals("")) {
            tagInput.setText(transmitterTag.toUpperCase());
            descriptionInput.requestFocus();
            saved = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_transmitter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the transmitter search for the same project and closes this screen without a
            // discard prompt.
            case R.id.action_add_transmitter_search:
                Intent transmitterSearch = new Intent(this, FindTransmittersActivity.class);
                transmitterSearch.putExtra("id", projectId);
                startActivity(transmitterSearch);
                finish();
                return true;
            case R.id.action_add_transmitter_save:
                String tag = tagInput.getText().toString();
                // Trimmed and runs of spaces collapsed, so "  Load   cell " becomes "Load cell";
                // this form is what addDescription receives.
                String description = descriptionInput.getText().toString().trim().replaceAll(" +", " ");

                // The description is checked first, so when both fields are bad only its error
                // shows.
                if (description.equals("")) {
                    descriptionInput.setError(getString(R.string.error_empty_descriptionValue));
                    return true;
                }

                // Requires exactly four hex digits, such as "0A3F"; mixed case passes and the tag
                // is used as typed, not upper-cased.
                if (tag.length() != 4 || !tag.matches("[0-9A-Fa-f]+")) {
                    tagInput.setError(getString(R.string.error_bad_data_tag));
                    return true;
                }

                // Reuses a stored transmitter with this tag; otherwise one is created, saved and
                // looked up again so addDescription gets the instance the repository returns.
                Transmitter transmitter = repository.findTransmitterByName(tag);
                if (transmitter == null) {
                    transmitter = new Transmitter(tag);
                    repository.saveTransmitter(transmitter);
                    transmitter = repository.findTransmitterByName(tag);
                }

                // -1: transmitter already linked, -3: description already in use
                long descriptionResult = repository.addDescription(transmitter, description, project);
                // Any other result counts as success. Each failure shows its message both as a
                // snackbar and as an error on the field at fault, and stays on this screen.
                if (descriptionResult == -1) {
                    Snackbar.make(tagInput, getString(R.string.transmitter_exists_snack), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    tagInput.setError(getString(R.string.transmitter_exists_snack));
                    return true;
                } else if (descriptionResult == -3) {
                    Snackbar.make(tagInput, getString(R.string.description_exists_snack), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    descriptionInput.setError(getString(R.string.description_exists_snack));
                    return true;
                }

                // The saved flag is not reset because the activity finishes here, returning to the
                // linked list for the same project.
                Intent linkedTransmitters = new Intent(this, LinkedTransmittersActivity.class);
                linkedTransmitters.putExtra("id", projectId);
                startActivity(linkedTransmitters);
                finish();
                return true;
            case android.R.id.home:
                // Same flow as onBackPressed.
                if (!saved) {
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.discard_changes_title)).setMessage(getString(R.string.discard_changes_message))
                            .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent linkedTransmitters = new Intent(AddTransmitterActivity.this, LinkedTransmittersActivity.class);
                                    linkedTransmitters.putExtra("id", projectId);
                                    startActivity(linkedTransmitters);
                                    finish();
                                }
                            }).setNegativeButton(getString(R.string.stay), null).show();
                } else {
                    linkedTransmitters = new Intent(this, LinkedTransmittersActivity.class);
                    linkedTransmitters.putExtra("id", projectId);
                    startActivity(linkedTransmitters);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
