/*
 * Shows the app's icon resource ids in a grid and hands the tapped one back to the caller. A tap
 * finishes with RESULT_OK and the id in the selected_icon extra. Back or the home button finishes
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
import com.landezo.b24.adapters.IconAdapter;

import java.util.List;

public class SelectIconActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_icon);

        setTitle(getResources().getString(R.string.select_icon));

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        // Final so the click listener can index it; the adapter and the listener share this list,
        // so a grid position matches its index here.
        final List<Integer> icons = ((LandezoApp) getApplication()).getIconResIds();

        GridView iconsGrid = findViewById(R.id.icons_grid);

        IconAdapter adapter = new IconAdapter(this, icons);

        iconsGrid.setAdapter(adapter);

        iconsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent names EditProjectActivity but is only passed to setResult as result
                // data; nothing is started.
                Intent intent = new Intent(SelectIconActivity.this, EditProjectActivity.class);

                // The extra holds the resource id, not the grid position: tapping the first cell
                // returns icons.get(0).
                intent.putExtra("selected_icon", icons.get(position));

                setResult(RESULT_OK, intent);

                finish();
            }
        });
    }

    /**
     * Every option item returns true; only home sets a cancelled result and finishes.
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
