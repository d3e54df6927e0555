/*
 * Edits the description a transmitter has within one project, then returns to
 * LinkedTransmittersActivity for that project. onCreate needs an "id" extra holding the project id
 * and a four-character "tag" extra, and finishes when either is missing or when the transmitter or
 * project cannot be found. The description field starts from the stored description for that
 * project and transmitter pair. Typing clears saved, so leaving asks before discarding. Saving
 * normalises the text and passes it to renameDescription, where a result of -1 reports a clash.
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
import com.landezo.b24.service.TransmitterService;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;

public class EditTransmitterActivity extends AppCompatActivity {

    /**
     * Service used to find the transmitter and to read and rename its description for each
     * project.
     */
    private TransmitterService transmitterDao;
    private Transmitter transmitter;
    private Project project;
    TextInputEditText tagInput;
    TextInputEditText descriptionInput;
    /**
     * True until the description is edited; back and home read it to decide whether to confirm.
     */
    private boolean saved;

    /**
     * Every exit path passes the project id back, so the transmitter list reopens on the same
     * project.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            new AlertDialog.Builder(EditTransmitterActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.discard_changes_title))
                    .setMessage(getString(R.string.discard_changes_message))
                    .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(EditTransmitterActivity.this, LinkedTransmittersActivity.class);
                            i.putExtra("id", project.getId());
                            startActivity(i);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.stay), null)
                    .show();
        }
        else {
            Intent i = new Intent(EditTransmitterActivity.this, LinkedTransmittersActivity.class);
            i.putExtra("id", project.getId());
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_transmitter);

        setTitle(getString(R.string.edit_transmitter));

        transmitterDao = new TransmitterService((LandezoApp)getApplication());

        long projectId = getIntent().getLongExtra("id", -1);
        if (projectId == -1) {
            finish();
            return;
        }

        String tag = getIntent().getStringExtra("tag");
        // The tag must be exactly four characters and is used as the name passed to
        // findTransmitterByName.
        if (tag == null || tag.length() != 4) {
            finish();
            return;
        }
        transmitter = transmitterDao.findTransmitterByName(tag);
        if (transmitter == null) {
            finish();
            return;
        }

        project = ((LandezoApp)getApplication()).getProjectBox().get(projectId);
        if (project == null) {
            finish();
            return;
        }

        // Set only after the lookups; the watcher attached below clears it.
        saved = true;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        descriptionInput = findViewById(R.id.edit_transmitter_description);
        descriptionInput.setError(null);

        // Filled before the watcher is attached, so loading the stored description leaves saved
        // true.
        descriptionInput.setText(transmitterDao.findDescription(projectId, transmitter.getId()).getDescription());
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                descriptionInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });

        tagInput = findViewById(R.id.edit_transmitter_tag);
        // Shown in upper case for display only; save never reads tagInput.
        tagInput.setText(transmitter.getDataTag().toUpperCase());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Example: "  rig   left " becomes "rig left" and is written back before the empty
                // check.
                String description = descriptionInput.getText().toString().trim().replaceAll(" +", " ");
                descriptionInput.setText(description);

                if (description.equals("")) {
                    descriptionInput.setError(getString(R.string.error_empty_descriptionValue));
                    return true;
                }

                // A result of -1 shows the description-exists message both in a snackbar and on
                // the field, and the user stays on the form. Any other result counts as success.
                long result = transmitterDao.renameDescription(project.getId(), transmitter.getId(), description);
                if (result == -1) {
                    Snackbar.make(tagInput, getString(R.string.description_exists_snack), Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    descriptionInput.setError(getString(R.string.description_exists_snack));
                    return true;
                }
                else {
                    Intent i = new Intent(EditTransmitterActivity.this, LinkedTransmittersActivity.class);
                    i.putExtra("id", project.getId());
                    startActivity(i);
                    finish();
                }
                return true;

            // Same confirm-then-leave flow as onBackPressed, including the project id passed back.
            case android.R.id.home:
                if (!saved) {
                    new AlertDialog.Builder(EditTransmitterActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.discard_changes_title))
                            .setMessage(getString(R.string.discard_changes_message))
                            .setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(EditTransmitterActivity.this, LinkedTransmittersActivity.class);
                                    i.putExtra("id", project.getId());
                                    startActivity(i);
                                    finish();
                                }
                            })
                            .setNegativeButton(getString(R.string.stay), null)
                            .show();
                }
                else {
                    Intent i = new Intent(EditTransmitterActivity.this, LinkedTransmittersActivity.class);
                    i.putExtra("id", project.getId());
                    startActivity(i);
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
