/*
 * Shows the app's colour resource ids in a grid and hands the tapped one back to the caller. A tap
 * finishes with RESULT_OK and the id in the selected_color extra. Back or the home button finishes
 * with RESULT_CANCELED and no data.
 */
package com.landezo.b24.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.adapters.ColorAdapter;

import java.util.List;

public class SelectColorActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_color);

        setTitle(getResources().getString(R.string.select_color));

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        // Final so the click listener can index it; the adapter and the listener use the same
        // list, so a grid position matches its index here.
        final List<Integer> colors = ((LandezoApp) getApplication()).getColorResIds();

        GridView colorsGrid = findViewById(R.id.colors_grid);

        ColorAdapter adapter = new ColorAdapter(this, colors);

        colorsGrid.setAdapter(adapter);

        colorsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();

                // The extra holds the resource id itself, not the grid position: tapping the third
                // cell returns colors.get(2).
                intent.putExtra("selected_color", colors.get(position));

                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    /**
     * Every option item returns true, so none reaches the superclass. Only home sets a result and
     * finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            setResult(RESULT_CANCELED);

            finish();
        }

        return true;
    }
}
