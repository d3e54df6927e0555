/*
 * Shows the five tile types a project dashboard can gain and opens the editor for the one tapped.
 * Before opening it, the shared expression sources on the application are reset to one fresh node,
 * so each editor starts from an empty expression instead of one left by an earlier tile. Only the
 * project id is passed on, and this screen finishes after launching. Back and Up both return to
 * the dashboard.
 */
package com.landezo.b24.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.adapters.AddTileAdapter;
import com.landezo.b24.data.AddTileItem;
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.entities.Project;

import java.util.ArrayList;
import java.util.List;

public class AddTileActivity extends AppCompatActivity {

    /**
     * The order of this list is the order shown, and it is the index passed to onItemClick.
     */
    List<AddTileItem> tileTypes;
    private io.objectbox.Box<Project> projectBox;
    private Project project;

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent(AddTileActivity.this, DashboardActivity.class);
        intent.putExtra("id", project.getId());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_tile);
        setTitle(getResources().getString(R.string.add_tile));

        // Check for project id:
        final long projectId = getIntent().getLongExtra("id", 0);
        // Without a project id there is no dashboard to add to, so the screen closes.
        if (projectId == 0) {
            finish();
        }
        projectBox = ((LandezoApp) getApplication()).getProjectBox();
        project = projectBox.get(projectId);

        // Set header bar:
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        tileTypes = new ArrayList<>();
        // The titles double as the keys matched in onItemClick, so renaming one means changing its
        // match there too.
        tileTypes.add(new AddTileItem("Metric", "Numeric display", R.mipmap.metric_tile_icon));
        tileTypes.add(new AddTileItem("Gauge", "Rotary gauge display", R.mipmap.gauge_tile_icon));
        tileTypes.add(new AddTileItem("Indicator", "Tri-state colour display",
                                      R.mipmap.indicator_tile_icon));
        tileTypes.add(new AddTileItem("Tank", "Fillable tank display", R.mipmap.tank_tile_icon));
        tileTypes.add(new AddTileItem("Chart", "Line chart", R.mipmap.chart_tile_icon));

        final ListView tileList = findViewById(R.id.add_tile_list);
        tileList.setAdapter(new AddTileAdapter(this, tileTypes));
        tileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view,
                                    final int i, final long l) {
                // Initialize & reset elements:
                final List<ExpressionElementNode> expressions = new ArrayList<>();
                // This reset is what AddTankTileActivity reads as its starting expression in
                // create mode.
                expressions.add(new ExpressionElementNode(((LandezoApp) getApplication()).getExpressionElementBox()));
                ((LandezoApp) getApplication()).setSources(expressions);

                Intent intent;
                final String tileType = tileTypes.get(i).getTitle();
                // Matching on the title ignores case, so "Tank" selects the tank editor. A title
                // with no match returns without opening anything or finishing.
                if (tileType.equalsIgnoreCase("metric")) {
                    intent = new Intent(AddTileActivity.this, AddMetricTileActivity.class);
                } else if (tileType.equalsIgnoreCase("indicator")) {
                    intent = new Intent(AddTileActivity.this, AddIndicatorTileActivity.class);
                } else if (tileType.equalsIgnoreCase("tank")) {
                    intent = new Intent(AddTileActivity.this, AddTankTileActivity.class);
                } else if (tileType.equalsIgnoreCase("gauge")) {
                    intent = new Intent(AddTileActivity.this, AddGaugeTileActivity.class);
                } else if (tileType.equalsIgnoreCase("chart")) {
                    intent = new Intent(AddTileActivity.this, AddChartTileActivity.class);
                } else {
                    return;
                }
                // No tank_id is sent, so AddTankTileActivity opens in create mode. Finishing
                // removes the picker, and the tank editor's leaveScreen starts it again when
                // creating.
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                final Intent intent = new Intent(AddTileActivity.this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
