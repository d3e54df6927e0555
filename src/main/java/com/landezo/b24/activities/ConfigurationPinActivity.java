/*
 * Asks for a four-character PIN before opening ConfigurationActivity for one transmitter. The id,
 * tag and "request" extras of the launching intent are carried forward together with the PIN and
 * the forced flag. "request" also names the screen that back and up return to. The connection type
 * choice that sets forced is wired up but hidden at creation, so forced is passed as false unless
 * the group's checked item changes.
 */
package com.landezo.b24.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.landezo.app.R;

public class ConfigurationPinActivity extends AppCompatActivity {

    private TextInputEditText pinInput;
    private ImageView proceedButton;

    private RadioGroup connectionTypeGroup;
    private TextView connectionTypeExplanation;

    private long projectId;
    private String tag;
    /**
     * True when any radio other than the default one is checked.
     */
    private boolean forced;

    @Override
    public void onBackPressed() {
        returnToCaller();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_pin);

        setTitle(getString(R.string.configuration));

        projectId = getIntent().getLongExtra("id", -1);
        tag = getIntent().getStringExtra("tag");

        forced = false;

        connectionTypeExplanation = findViewById(R.id.connection_type_explanation);

        connectionTypeGroup = findViewById(R.id.radio_group_connection_type);
        connectionTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.connection_type_default) {
                    forced = false;
                    connectionTypeExplanation.setText(getString(R.string.connection_type_explanation_default));
                } else {
                    forced = true;
                    connectionTypeExplanation.setText(getString(R.string.connection_type_explanation_forced));
                }
            }
        });

        // Hidden from the start, while the listener above stays registered.
        connectionTypeExplanation.setVisibility(View.GONE);
        connectionTypeGroup.setVisibility(View.GONE);
        findViewById(R.id.connection_type).setVisibility(View.GONE);

        pinInput = findViewById(R.id.configuration_pin);
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // Any edit clears the error left by a failed proceed.
                pinInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        proceedButton = findViewById(R.id.configuration_proceed);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked here: "12ab" passes, while "123" shows the error and
                // stays on this screen.
                if (pinInput.getText().toString().length() != 4) {
                    pinInput.setError(getString(R.string.validation_bad_pin));
                    return;
                }

                Intent configuration = new Intent(ConfigurationPinActivity.this, ConfigurationActivity.class);
                configuration.putExtra("id", projectId);
                configuration.putExtra("tag", tag);
                // The caller's "request" value is forwarded unchanged.
                configuration.putExtra("request", getIntent().getStringExtra("request"));
                configuration.putExtra("pin", pinInput.getText().toString());
                configuration.putExtra("forced", forced);
                startActivity(configuration);
                finish();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up still falls through to the superclass after returnToCaller has started the caller
            // and finished.
            case android.R.id.home:
                returnToCaller();
        }
        return super.onOptionsItemSelected(item);
    }

    // Goes back to the screen named in the "request" extra
    private void returnToCaller() {
        Intent caller;
        // Any unrecognised value goes to FindTransmittersActivity, the same as its own name.
        switch (getIntent().getStringExtra("request")) {
            case "LinkedTransmittersActivity":
                caller = new Intent(this, LinkedTransmittersActivity.class);
                break;
            case "FindTransmittersActivity":
                caller = new Intent(this, FindTransmittersActivity.class);
                break;
            default:
                caller = new Intent(this, FindTransmittersActivity.class);
                break;
        }
        // The project id travels back so the caller reopens on the same project.
        caller.putExtra("id", projectId);
        startActivity(caller);
        finish();
    }
}
