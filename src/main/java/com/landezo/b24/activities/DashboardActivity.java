/*
 * Shows one project's dashboard: a grid of metric, chart, gauge, indicator and tank tiles whose
 * values are computed from live Bluetooth transmitter readings. onCreate loads a session or
 * resumes the one held by the application, builds the cards in refreshTiles, and starts a BLE scan
 * whose callback updates the live transmitters. A 50 ms status task marks stale transmitters,
 * rebuilds the status banner and recomputes every tile from its expression. A one-second tick task
 * shifts chart history. Edit mode adds delete, edit and drag-to-swap controls that write positions
 * back to storage, and keepSession decides in onDestroy whether the running session is
 * kept or torn down.
 */
package com.landezo.b24.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landezo.app.BleController;
import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.app.TransmitterUtils;
import com.landezo.b24.ui.DragShadow;
import com.landezo.b24.data.ChartItem;
import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.data.DashboardMetric;
import com.landezo.b24.data.DashboardTank;
import com.landezo.b24.data.GaugeItem;
import com.landezo.b24.data.IndicatorItem;
import com.landezo.b24.data.LiveTransmitter;
import com.landezo.b24.data.SearchModel;
import com.landezo.b24.entities.Chart;
import com.landezo.b24.entities.ChartEntityInfo;
import com.landezo.b24.entities.Gauge;
import com.landezo.b24.entities.GaugeInfo;
import com.landezo.b24.entities.Indicator;
import com.landezo.b24.entities.IndicatorInfo;
import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.MetricInfo;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Tank;
import com.landezo.b24.entities.TankInfo;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.gauge.ArcGaugeView;
import com.landezo.b24.gauge.BarGaugeView;
import com.landezo.b24.service.ProjectStore;
import com.landezo.b24.service.TransmitterService;
import com.google.android.flexbox.FlexboxLayout;
import com.robinhood.spark.SparkView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The tile list, the live transmitter list and the tick state outlive this screen through the
 * application object whenever keepSession is true at the moment it is destroyed.
 */
@SuppressWarnings("deprecation")
public class DashboardActivity extends AppCompatActivity {
    /**
     * True while cards show their edit, delete and drag controls. It comes from the intent, is
     * then overridden by saved state, and is forced off when the last tile is deleted.
     */
    boolean editMode;
    /**
     * Action names from a string array; showTileActions treats index 1 as tare the sources, 2 as
     * tare the tile, and 3 as reset minimum or maximum.
     */
    private List<String> metricActions;
    /**
     * Read by the state receiver to see whether Bluetooth has just turned off.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Tile edge in pixels, recomputed from screen size and orientation on every refreshTiles and
     * updateTileValues call; chart tiles are twice this wide.
     */
    private int tileSize;
    private ProjectStore tileRepository;
    private TransmitterService transmitterRepository;
    private io.objectbox.Box<Project> projectBox;
    private Project project;
    /**
     * tickCount counts one-second ticks, and startTime is the epoch milliseconds of the first
     * value pass. -1 in either means not started yet. Both are handed to the application in
     * onDestroy so a later instance can resume them.
     */
    private long tickCount, startTime;
    /**
     * The distinct update intervals in seconds of the chart tiles,
     * with no duplicates.
     */
    private List<Integer> chartUpdateIntervals;
    /**
     * Dashboard positions of the dragged card and the card it was dropped on; they are non-null
     * only between a drop and the swap done by the next refreshTiles.
     */
    private Integer dragFromId, dragToId;
    private TextView noTilesView;
    private FlexboxLayout flexbox;
    private ScrollView scrollView;
    /**
     * Tiles in list order. Each tile's card is tagged with its dashboard position, and that tag is
     * how the click, drag and delete handlers find the tile again.
     */
    private List<DashboardItem> tiles;
    /**
     * Live transmitter states, shared with the application so a recreated screen keeps its
     * readings and tares.
     */
    private List<LiveTransmitter> sensors;
    /**
     * Application tag used as the colour theme; only two values change colours, and any other
     * value leaves the layout defaults.
     */
    private String theme;
    private Handler handler;
    private Runnable tickTask, statusTask;
    private float elapsedSeconds;
    /**
     * When true at onDestroy, the tick state is kept in the application for the next instance's
     * tick task. It is set false before leaving on purpose (back, add tile, edit tile) so that the
     * session is torn down.
     */
    private boolean keepSession;

    /**
     * Removes the tile whose card tag matches and deletes its stored entity of the matching type,
     * then stamps the project's edit date, stores the project and rebuilds the grid. The lookup
     * passes the project id and the tile's dashboard position, so those two must identify one
     * stored tile. The list entry is dropped only when a stored record is found, but the project
     * update and the refresh run either way.
     */
    private void deleteTile(CardView tileView) {
        nextTile:
        for (DashboardItem tile : tiles) {
            if (!tile.getCardView().getTag().equals(tileView.getTag())) continue;
            if (tile instanceof DashboardMetric) {
                io.objectbox.Box metricBox = ((LandezoApp) getApplication()).getMetricBox();
                Metric metric = (Metric) metricBox.query().equal(MetricInfo.projectIdProperty, project.getId())
                        .equal(MetricInfo.dashboardPositionProperty, (long) tile.getDashboardPosition()).build().findFirst();
                if (metric != null) {
                    tiles.remove(tile);
                    metricBox.remove(metric);
                }
            } else if (tile instanceof IndicatorItem) {
                io.objectbox.Box indicatorBox = ((LandezoApp) getApplication()).getIndicatorBox();
                Indicator indicator = (Indicator) indicatorBox.query().equal(IndicatorInfo.projectIdProperty, project.getId())
                        .equal(IndicatorInfo.dashboardPositionProperty, (long) tile.getDashboardPosition()).build().findFirst();
                if (indicator != null) {
                    tiles.remove(tile);
                    indicatorBox.remove(indicator);
                }
            } else if (tile instanceof DashboardTank) {
                io.objectbox.Box tankBox = ((LandezoApp) getApplication()).getTankBox();
                Tank tank = (Tank) tankBox.query().equal(TankInfo.projectIdProperty, project.getId())
                        .equal(TankInfo.dashboardPositionProperty, (long) tile.getDashboardPosition()).build().findFirst();
                if (tank != null) {
                    tiles.remove(tile);
                    tankBox.remove(tank);
                }
            } else if (tile instanceof GaugeItem) {
                io.objectbox.Box gaugeBox = ((LandezoApp) getApplication()).getGaugeBox();
                Gauge gauge = (Gauge) gaugeBox.query().equal(GaugeInfo.projectIdProperty, project.getId())
                        .equal(GaugeInfo.dashboardPositionProperty, (long) tile.getDashboardPosition()).build().findFirst();
                if (gauge != null) {
                    tiles.remove(tile);
                    gaugeBox.remove(gauge);
                }
            } else if (tile instanceof ChartItem) {
                io.objectbox.Box chartBox = ((LandezoApp) getApplication()).getChartBox();
                Chart chart = (Chart) chartBox.query().equal(ChartEntityInfo.projectIdProperty, project.getId())
                        .equal(ChartEntityInfo.dashboardPositionProperty, (long) tile.getDashboardPosition()).build().findFirst();
                if (chart != null) {
                    tiles.remove(tile);
                    chartBox.remove(chart);
                }
            }
            // With no tiles left, edit mode is switched off so the menu offers adding a tile
            // again.
            if (tiles.size() == 0) editMode = false;
            project.setLatestEdit(new Date());
            projectBox.put(project);
            refreshTiles();
            // Only the first matching tile is handled, since the list has just been changed and
            // rebuilt.
            break nextTile;
        }
    }

    /**
     * Long-press handler used outside edit mode and wired only for metric tiles, which is why the
     * cast below holds. It picks a confirmation dialog from the tile's action: reset for a minimum
     * or maximum metric, tare the tile, or tare its source transmitters. Any other action shows
     * nothing.
     */
    private void showTileActions(View cardView) {
        CardView cardInView = (CardView) cardView;
        DashboardItem dashboardItem = null;

        for (DashboardItem item : tiles) {
            if (item.getCardView().getTag().equals(cardInView.getTag())) {
                dashboardItem = item;
                break;
            }
        }
        // Nothing to act on when no tile carries this card's tag.
        if (dashboardItem == null) return;
        DashboardMetric metric = (DashboardMetric) dashboardItem;
        DashboardItem target = dashboardItem;
        android.support.v7.app.AlertDialog.Builder confirmationDialog;
        if (metric.getAction().equals(metricActions.get(3)) && metric.getMetric().equalsIgnoreCase("Minimum value")) {
            confirmationDialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.reset_min))
                    .setMessage(getString(R.string.confirm_reset_min))
                    .setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both bounds go to opposite extremes so the very next value becomes
                            // the new minimum and maximum; the same reset is used for either
                            // metric.
                            target.setMax(-Double.MAX_VALUE);
                            target.setMin(Double.MAX_VALUE);
                        }
                    });
            confirmationDialog.setNegativeButton(getString(R.string.cancel), null)
                    .show();
        } else if (metric.getAction().equals(metricActions.get(3)) && metric.getMetric().equalsIgnoreCase("Maximum value")) {
            confirmationDialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.reset_max))
                    .setMessage(getString(R.string.confirm_reset_max))
                    .setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            target.setMax(-Double.MAX_VALUE);
                            target.setMin(Double.MAX_VALUE);
                        }
                    });
            confirmationDialog.setNegativeButton(getString(R.string.cancel), null)
                    .show();
        } else if (metric.getAction().equals(metricActions.get(2))) {
            confirmationDialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.tare_tile))
                    .setMessage(getString(R.string.confirm_tare_tile))
                    .setPositiveButton(getString(R.string.tare), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Folds the shown value into the tare. updateTileValues subtracts the
                            // tare from each result, so the tile then reads zero. For example,
                            // value 12.5 with tare 0 gives tare 12.5, and the next raw result of
                            // 12.5 shows as 0.
                            target.setTare(target.getTare() + target.getValue());
                        }
                    });
            confirmationDialog.setNegativeButton(getString(R.string.cancel), null)
                    .show();
        } else if (metric.getAction().equals(metricActions.get(1))) {
            confirmationDialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.tare_sources))
                    .setMessage(getString(R.string.confirm_tare_sources))
                    .setPositiveButton(getString(R.string.tare), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Each transmitter referenced in the tile's expression as '#' plus its
                            // tag, in all upper or all lower case, gets its current reading as its
                            // tare. Transmitters that have not yet received a value are
                            // skipped; the others are still tared.
                            for (LiveTransmitter transmitter : sensors) {
                                if (transmitter.isReceivedValue()) {
                                    String tagUpper = '#' + transmitter.getDataTag().toUpperCase();
                                    if (target.getExpression().contains(tagUpper))
                                        transmitter.setTare(transmitter.getValue());
                                    String tagLower = '#' + transmitter.getDataTag().toLowerCase();
                                    if (target.getExpression().contains(tagLower))
                                        transmitter.setTare(transmitter.getValue());
                                }
                            }
                        }
                    });
            confirmationDialog.setNegativeButton(getString(R.string.cancel), null)
                    .show();
        }
    }

    /**
     * Writes a tile's current dashboard position back to its stored entity, found by the tile's
     * timestamp; called for both tiles of a drag swap.
     */
    private void saveTile(DashboardItem dashboardItem) {
        if (dashboardItem instanceof DashboardMetric) {
            Metric metric = tileRepository.getMetric(dashboardItem.getTimestamp());
            metric.setDashboardPosition(dashboardItem.getDashboardPosition());
            tileRepository.saveMetric(metric);
        } else if (dashboardItem instanceof ChartItem) {
            Chart chart = tileRepository.getChart(dashboardItem.getTimestamp());
            chart.setDashboardPosition(dashboardItem.getDashboardPosition());
            tileRepository.saveChart(chart);
        } else if (dashboardItem instanceof IndicatorItem) {
            Indicator indicator = tileRepository.getIndicator(dashboardItem.getTimestamp());
            indicator.setDashboardPosition(dashboardItem.getDashboardPosition());
            tileRepository.saveIndicator(indicator);
        } else if (dashboardItem instanceof GaugeItem) {
            Gauge gauge = tileRepository.getGauge(dashboardItem.getTimestamp());
            gauge.setDashboardPosition(dashboardItem.getDashboardPosition());
            tileRepository.saveGauge(gauge);
        } else if (dashboardItem instanceof DashboardTank) {
            Tank tank = tileRepository.getTank(dashboardItem.getTimestamp());
            tank.setDashboardPosition(dashboardItem.getDashboardPosition());
            tileRepository.saveTank(tank);
        }
    }

    /**
     * Opens the type-specific editor for the tile matching the card, passing the project id and
     * the tile's timestamp under a type-specific key. The flag is cleared first so that onDestroy,
     * after finish, clears the shared session.
     */
    private void openTileEditor(CardView cardInView) {
        Intent intent;
        for (DashboardItem item : tiles) {
            if (item.getCardView().getTag().equals(cardInView.getTag())) {
                if (item instanceof DashboardMetric) {
                    keepSession = false;
                    intent = new Intent(DashboardActivity.this, AddMetricTileActivity.class);
                    intent.putExtra("id", project.getId());
                    intent.putExtra("metric_id", item.getTimestamp());
                } else if (item instanceof ChartItem) {
                    keepSession = false;
                    intent = new Intent(DashboardActivity.this, AddChartTileActivity.class);
                    intent.putExtra("id", project.getId());
                    intent.putExtra("chart_id", item.getTimestamp());
                } else if (item instanceof GaugeItem) {
                    keepSession = false;
                    intent = new Intent(DashboardActivity.this, AddGaugeTileActivity.class);
                    intent.putExtra("id", project.getId());
                    intent.putExtra("gauge_id", item.getTimestamp());
                } else if (item instanceof IndicatorItem) {
                    keepSession = false;
                    intent = new Intent(DashboardActivity.this, AddIndicatorTileActivity.class);
                    intent.putExtra("id", project.getId());
                    intent.putExtra("indicator_id", item.getTimestamp());
                } else if (item instanceof DashboardTank) {
                    keepSession = false;
                    intent = new Intent(DashboardActivity.this, AddTankTileActivity.class);
                    intent.putExtra("id", project.getId());
                    intent.putExtra("tank_id", item.getTimestamp());
                } else return;
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    /**
     * Both branches end in the same call with the fine-location permission and request code 1.
     * When the first check passes, that call waits behind the Ok action of a snackbar that stays
     * until acted on, so the reason is shown first.
     */
    private void requestLocationPermission() {
        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(flexbox, getString(R.string.allow_location), Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.support.v4.app.ActivityCompat.requestPermissions(DashboardActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    }).show();
        } else android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Starts the BLE scan with the project's view PIN. Each found device is matched to a live
     * transmitter by data tag, ignoring case. A changed unit is first written to the stored
     * transmitter, and then the live state is updated from the scan result.
     */
    private void startBleScan() {
        int result = BleController.start(this, (LandezoApp) getApplication(), project.getViewPin(), new BleController.ScanListener() {
            @Override
            public void onResult(SearchModel searchModel) {
                for (LiveTransmitter transmitter : sensors) {
                    if (searchModel.getDataTag().equalsIgnoreCase(transmitter.getDataTag())) {
                        if (!searchModel.getUnit().equals(transmitter.getUnit())) {
                            Transmitter sensor = transmitterRepository.findTransmitterByName(transmitter.getDataTag());
                            // When no stored transmitter has that name, the callback returns, so
                            // the live reading is not updated either.
                            if (sensor == null) return;
                            sensor.setUnit(searchModel.getUnit());
                            transmitterRepository.saveTransmitter(sensor);
                        }
                        transmitter.update(searchModel);
                        break;
                    }
                }
            }
        });
        // Result -2 shows a no-BLE notice that stays until dismissed. Result -1 asks the user to
        // enable Bluetooth with request code 1, which onActivityResult answers by rescanning or by
        // asking again.
        if (result == -2)
            Snackbar.make(flexbox, getString(R.string.no_ble), Snackbar.LENGTH_INDEFINITE).show();
        if (result == -1) {
            keepSession = true;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    /**
     * Marks transmitters silent for longer than the project timeout (seconds, scaled to
     * milliseconds) with RSSI -200. The status text reports that value as out of range, and
     * updateTileValues treats it as no signal. For example, timeout 10 with the last update 12000
     * ms ago gives 12000 > 10000, so the transmitter is marked; transmitters already marked are
     * skipped.
     */
    private void expireStaleSensors() {
        for (LiveTransmitter transmitter : sensors) {
            if (transmitter.getRssi() == -200) continue;
            Date now = new Date();
            if (now.getTime() - transmitter.getLatestUpdate() > project.getTimeout() * 1000L)
                transmitter.setRssi(-200);
        }
    }

    /**
     * Rebuilds the status banner from every live transmitter, grouping descriptions by condition;
     * runs every 50 ms from statusTask.
     */
    private void updateStatusText() {

        List<String> shuntCal = new ArrayList<>();
        List<String> integrityErrors = new ArrayList<>();
        List<String> rangeErrors = new ArrayList<>();
        List<String> psu = new ArrayList<>();
        List<String> lowBattery = new ArrayList<>();
        List<String> dataErrors = new ArrayList<>();
        List<String> rssiErrors = new ArrayList<>();
        List<String> sleepErrors = new ArrayList<>();
        List<String> lockedErrors = new ArrayList<>();
        List<String> valueErrors = new ArrayList<>();

        for (LiveTransmitter transmitter : sensors) {
            String description = transmitter.getDescription();
            // A locked transmitter is reported only as locked; none of its other conditions are
            // listed.
            if (transmitter.isLocked()) {
                lockedErrors.add(description);
            } else {
                if (transmitter.getRssi() == -200) rssiErrors.add(description);
                if (transmitter.isSleeping()) sleepErrors.add(description);
                if (transmitter.isError()) valueErrors.add(description);
                boolean[] status = transmitter.getStatus();
                // Transmitters with no status flags yet still count for the signal, sleep and
                // value checks above.
                if (status == null) continue;
                if (status[0]) shuntCal.add(description);
                if (status[1]) integrityErrors.add(description);
                if (status[3]) rangeErrors.add(description);
                if (status[4]) psu.add(description);
                if (status[5]) lowBattery.add(description);
                if (status[6]) dataErrors.add(description);
            }
        }

        String message = "";
        if (!lockedErrors.isEmpty()) {
            // List.toString gives "[a, b]"; trimming the first and last character leaves "a, b".
            String errorMessage = lockedErrors.toString();
            errorMessage = errorMessage.substring(1, errorMessage.length() - 1);
            message += "Locked: " + errorMessage;
        }
        if (!sleepErrors.isEmpty()) {
            if (message.length() != 0) message += "\n";
            String errorMessage = sleepErrors.toString();
            errorMessage = errorMessage.substring(1, errorMessage.length() - 1);
            message += "Sleeping: " + errorMessage;
        }
        // Any condition that sets this makes the banner red. With only locked, sleeping or
        // low-battery entries, the banner is yellow.
        boolean error = false;
        if (!valueErrors.isEmpty()) {
            if (message.length() != 0) message += "\n";
            String errorMessage = valueErrors.toString();
            errorMessage = errorMessage.substring(1, errorMessage.length() - 1);
            message += "Value error: " + errorMessage;
            error = true;
        }
        if (!shuntCal.isEmpty()) {
            if (message.length() != 0) message += "\n";
            String errorMessage = shuntCal.toString();
            errorMessage = errorMessage.substring(1, errorMessage.length() - 1);
            message += "Shunt cal active: " + errorMessage;
            error = true;
        }
        if (!integrityErrors.isEmpty()) {
            if (message.length() != 0) message += "\n";
            String errorMessage = integrityErrors.toString();
            errorMessage = errorMessage.substring(1, errorMessage.length() - 1);
            message += "Sensor integrity error: " + errorMessage;
            error = true;
        }
        if (!rangeErrors.isEmpty()) {
            if (message.length() != 0) message += "\n";
            String errorMessage = rangeErrors.toString();
            errorMessage = errorMessage.substring(1, errorMessage.length() - 1);
            message += "Over or under range: " + errorMessage;
            error = true;
        }
        if (!lowBattery.isEmpty()) {
            if (message.length() != 0) message += "\n";
            String errorMessage = lowBattery.toString();
            errorMessage = errorMessage.substring(1, errorMessage.length() - 1);
            message += "Low battery: " + errorMessage;
        }
        if (!rssiErrors.isEmpty()) {
            if (message.length() != 0) message += "\n";
            String errorMessage = rssiErrors.toString();
            errorMessage = errorMessage.substring(1, errorMessage.length() - 1);
            message += "Out of range: " + errorMessage;
            error = true;
        }
        TextView statusView = findViewById(R.id.dashboard_status_text);
        if (message.length() == 0) {
            if (statusView.getVisibility() == View.VISIBLE)
                statusView.setVisibility(View.GONE);
            statusView.setText(message);
        } else {
            if (statusView.getVisibility() == View.GONE)
                statusView.setVisibility(View.VISIBLE);
            // Text and colours are touched only when the message changes, since this runs every 50
            // ms.
            if (!statusView.getText().toString().equals(message)) {
                statusView.setText(message);
                if (error) {
                    statusView.setBackgroundColor(Color.RED);
                    statusView.setTextColor(getResources().getColor(R.color.colorPicker5));
                } else {
                    statusView.setBackgroundColor(Color.YELLOW);
                    statusView.setTextColor(getResources().getColor(R.color.colorPicker18));
                }
            }
        }
    }

    /**
     * Rebuilds every card from scratch. It applies a pending drag swap, sizes tiles from the
     * screen, inflates each tile's layout, trims the title and unit to fit, and wires the delete,
     * edit, drag and long-press handlers. It then sets the edit controls and fills in values. It
     * must run after tiles is set and before the status task first runs, because updateTileValues
     * reads each tile's card.
     */
    private void refreshTiles() {

        if (!tiles.isEmpty()) {
            noTilesView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            noTilesView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        // Swaps the two positions of a completed drop and stores both tiles. For example, dragging
        // position 2 onto 5 moves the tile at 2 to 5 and the tile at 5 to 2. The else keeps the
        // first tile, now at 5, from being swapped back in the same check.
        if (dragFromId != null) {
            for (DashboardItem item : tiles) {
                if (item.getDashboardPosition() == dragFromId) {
                    item.setDashboardPosition(dragToId);
                    saveTile(item);
                } else if (item.getDashboardPosition() == dragToId) {
                    item.setDashboardPosition(dragFromId);
                    saveTile(item);
                }
            }
            // Cleared so that later rebuilds do not swap again.
            dragFromId = null;
            dragToId = null;
        }

        flexbox.removeAllViews();
        if (theme.equalsIgnoreCase("mantracourt")) scrollView.setBackgroundColor(Color.rgb(53, 53, 53));
        else if (theme.equalsIgnoreCase("landezo"))
            scrollView.setBackgroundColor(Color.rgb(0, 0, 0));

        // Calculate tile size based on screen size
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int xPixels = metrics.widthPixels;
        int yPixels = metrics.heightPixels;
        // Diagonal in inches, from pixel size and physical dpi. Portrait screens under 7 inches
        // get two tiles per row and larger ones three; landscape screens get four or six. For
        // example, a 1080 px wide portrait phone of about 5.5 inches gives tileSize 540.
        double x = Math.pow((double) xPixels / metrics.xdpi, 2);
        double y = Math.pow((double) yPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        if (xPixels < yPixels) this.tileSize = screenInches < 7 ? xPixels / 2 : xPixels / 3;
        else this.tileSize = screenInches < 7 ? xPixels / 4 : xPixels / 6;
        int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        int cardElevation = 2 * cornerRadius;
        // Reference size is 6 sp in pixels divided by 1.8; for example, 10 at a scaled density of
        // 3.
        int maxFontSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()) / 1.8);

        for (DashboardItem item : tiles) {

            // Characters to fit in the value line: 6 for exponential formats and non-metric tiles,
            // otherwise the format length plus one for a minus sign.
            int maxChars = 6;
            if (item instanceof DashboardMetric) {
                String format = ((DashboardMetric) item).getFormat();
                if (!format.equalsIgnoreCase("Exponential"))
                    maxChars = format.length() + 1; // +1 for minus symbol
            }
            // All integer divisions. For example, tileSize 540 with padding 12 and elevation 48
            // leaves 420 px. A "0.00" format gives maxChars 5, so 420 / 5 = 84, 84 / 10 = 8, and
            // times 6 gives 48. The result is capped at 102.
            int maxFontSize2 = (int) (((tileSize - 2 * padding - 2 * cardElevation) / maxChars) / maxFontSize * 6);
            if (maxFontSize2 > 102) maxFontSize2 = 102;

            // Inflate tile content
            CardView card = new CardView(this);
            card.setTag(item.getDashboardPosition()); // Tag with position so the tile can be found again
            // Charts span two tile widths. Margins come off both sides so that cards with padding
            // all round still fit the computed grid.
            int width = item instanceof ChartItem ? tileSize * 2 : tileSize;
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(width - 2 * padding, tileSize - 2 * padding);
            layoutParams.setMargins(padding, padding, padding, padding);
            card.setLayoutParams(layoutParams);
            card.setRadius(cornerRadius);
            if (theme.equalsIgnoreCase("mantracourt")) card.setCardBackgroundColor(Color.rgb(71, 71, 71));
            else if (theme.equalsIgnoreCase("landezo"))
                card.setCardBackgroundColor(Color.rgb(43, 43, 43));
            card.setMaxCardElevation(cardElevation);
            card.setCardElevation(cornerRadius);
            boolean isMetric = item instanceof DashboardMetric;
            boolean isChart = item instanceof ChartItem;
            int resource = 0;
            if (isMetric) resource = R.layout.metric_tile_content;
            else if (isChart) resource = R.layout.chart_tile_content;
            else if (item instanceof GaugeItem) resource = R.layout.gauge_tile_content;
            else if (item instanceof IndicatorItem) resource = R.layout.indicator_tile_content;
            else if (item instanceof DashboardTank) resource = R.layout.tank_tile_content;
            LayoutInflater inflater = LayoutInflater.from(this);
            ConstraintLayout constraintLayout = (ConstraintLayout) inflater.inflate(resource, card, false);

            TextView tileName = constraintLayout.findViewById(R.id.tile_name);
            tileName.setText(item.getTitle());
            Paint tileNamePaint = tileName.getPaint();
            int availableWidth = isChart ? tileSize * 2 : tileSize;
            String text = item.getTitle();
            // Starts by removing two characters because the ellipsis takes one place. Each further
            // pass drops one more character until the text fits within 90% of the tile width.
            int numChars = 2;
            while (tileNamePaint.measureText(text) > 0.9 * availableWidth) {
                text = item.getTitle().substring(0, item.getTitle().length() - numChars) + "…";
                numChars++;
            }
            tileName.setText(text);
            if (theme.equalsIgnoreCase("mantracourt") || theme.equalsIgnoreCase("landezo"))
                tileName.setTextColor(Color.rgb(255, 255, 255));

            if (isMetric)
                ((TextView) constraintLayout.findViewById(R.id.metric_tile_value)).setTextSize(maxFontSize2);
            if (isMetric || isChart || item instanceof GaugeItem) {
                // Display correct measurement unit
                TextView unitView = constraintLayout.findViewById(R.id.tile_unit);
                // The unit is taken from the display unit when one is set, otherwise from the
                // tile's unknown-unit name, and is shown empty when both are missing.
                String unitName = item.getDisplayUnit() != null ? item.getDisplayUnit().getSymbol() : item.getUnknownDisplayUnitName();
                if (unitName == null) unitName = "";
                // Kept hidden while its size is worked out, then shown again below.
                unitView.setVisibility(View.INVISIBLE);
                unitView.setText(unitName);
                if (!isChart) {
                    // Scale text to fit
                    int fontSize = 20;
                    unitView.setTextSize(fontSize);
                    Paint unitPaint = unitView.getPaint();
                    // Steps the unit font down from 20 by 2 until the text fits within tileSize /
                    // 3.2, which is 168.75 px on a 540 px tile; chart units keep their layout
                    // size.
                    while (unitPaint.measureText(unitName) > tileSize / 3.2) {
                        unitView.setTextSize(fontSize -= 2);
                        unitPaint = unitView.getPaint();
                    }
                }
                unitView.setVisibility(View.VISIBLE);
            }
            if (item instanceof GaugeItem) { // Set min and max values
                ((TextView) constraintLayout.findViewById(R.id.tile_min))
                        .setText(TransmitterUtils.formatTrimmed(item.getMin(), 6));
                ((TextView) constraintLayout.findViewById(R.id.tile_max))
                        .setText(TransmitterUtils.formatTrimmed(item.getMax(), 6));
            }
            if (isChart) {
                ChartItem chartItem = (ChartItem) item;
                double min = chartItem.getYAxisMin();
                double max = chartItem.getYAxisMax();
                // Double.MIN_VALUE and Double.MAX_VALUE together mean automatic scaling, whose
                // labels updateTileValues fills in from the data; any other pair is shown here as
                // fixed axis labels.
                if (min != Double.MIN_VALUE || max != Double.MAX_VALUE) {
                    ((TextView) constraintLayout.findViewById(R.id.tile_min))
                            .setText(TransmitterUtils.formatTrimmed(chartItem.getYAxisMin(), 6));
                    ((TextView) constraintLayout.findViewById(R.id.tile_max))
                            .setText(TransmitterUtils.formatTrimmed(chartItem.getYAxisMax(), 6));
                }
                // Number of points times the update interval, in seconds. For example, 100 points
                // at 90 s is 9000 s: 0 days, then 2 hours with 1800 s left, then 30 min and 0 sec,
                // shown as "2 hours, 30 min".
                float totalSeconds = (chartItem.getNumberOfPoints() * chartItem.getUpdate()); // In seconds
                int days = (int) Math.floor(totalSeconds / 86400);
                float hoursRemainder = totalSeconds - days * 24 * 3600;
                int hours = (int) Math.floor(hoursRemainder / 3600);
                float minutesRemainder = hoursRemainder - hours * 3600;
                int minutes = (int) Math.floor(minutesRemainder / 60);
                float secondsRemainder = minutesRemainder - minutes * 60;
                String duration = "";
                if (days > 0) duration += days + (days > 1 ? " days" : " day");
                if (hours > 0) {
                    if (!duration.equals("")) duration += ", ";
                    duration += hours + (hours > 1 ? " hours" : " hour");
                }
                if (minutes > 0) {
                    if (!duration.equals("")) duration += ", ";
                    duration += minutes + " min";
                }
                if (secondsRemainder > 0) {
                    if (!duration.equals("")) duration += ", ";
                    duration += ((int) secondsRemainder) + " sec";
                }
                ((TextView) constraintLayout.findViewById(R.id.tile_duration)).setText(duration);
                SparkView sparkView = constraintLayout.findViewById(R.id.sparkview);
                sparkView.setAdapter(chartItem.getScale());
                sparkView.setLineColor(ResourcesCompat.getColor(getResources(), chartItem.getTraceColour(), null));
                // No animator is set, so each tick's change is drawn without animation.
                sparkView.setSparkAnimator(null);
            }

            constraintLayout.findViewById(R.id.tile_delete_fab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fab's parent is the inflated layout, and that layout's parent is the
                    // card, so the card and its tag are reached from the clicked view. This
                    // depends on the fab being a direct child of the layout root.
                    final CardView finalCard = (CardView) view.getParent().getParent();
                    final android.support.v7.app.AlertDialog.Builder confirmationDialog = new android.support.v7.app.AlertDialog.Builder(DashboardActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.delete_tile))
                            .setMessage(getString(R.string.confirm_tile_deletion))
                            .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Deletion runs only after confirmation; cancel does nothing.
                                    deleteTile(finalCard);
                                }
                            });
                    confirmationDialog.setNegativeButton(getString(R.string.cancel), null)
                            .show();
                }
            });

            constraintLayout.findViewById(R.id.tile_edit_fab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CardView finalCard = (CardView) view.getParent().getParent();
                    openTileEditor(finalCard);
                }
            });

            card.addView(constraintLayout);
            // Every event returns true, so the card keeps receiving drag events up to the drop. On
            // a drop, the local state is the dragged card passed to startDrag below; its tag and
            // this card's tag become the swap that refreshTiles performs.
            card.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View receptor, DragEvent e) {
                    switch (e.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // Do nothing
                            break;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            // Do nothing
                            break;
                        case DragEvent.ACTION_DRAG_EXITED:
                            break;
                        case DragEvent.ACTION_DROP:
                            View draggedView = (View) e.getLocalState();
                            if (draggedView instanceof CardView) {
                                DashboardActivity.this.dragFromId = (Integer) draggedView.getTag();
                                DashboardActivity.this.dragToId = (Integer) receptor.getTag();
                                refreshTiles();
                            }
                            break;
                        case DragEvent.ACTION_DRAG_ENDED:
                        default:
                            break;
                    }
                    return true;
                }
            });
            // In edit mode, a long press starts a drag with empty clip data and carries the card
            // itself as local state. Otherwise, metric tiles open their action dialog, and the
            // press is reported as not consumed.
            card.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    if (editMode) {
                        ClipData dragData = ClipData.newPlainText("", "");
                        DragShadow dragShadow = new DragShadow(view);
                        view.startDrag(dragData, dragShadow, view, 0);
                        return true;
                    } else {
                        if (item instanceof DashboardMetric) showTileActions(view);
                    }
                    return false;
                }
            });

            // The card is added before its layout params are read back, so they are the flexbox's
            // own params, and the dashboard position is passed to them. The item is then linked to
            // the card that updateTileValues and refreshEditControls use.
            flexbox.addView(card);
            FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) card.getLayoutParams();
            params.setOrder(item.getDashboardPosition());
            card.setLayoutParams(params);
            item.setCardView(card);
        }

        // Edit controls and values are set last, once every item points to its new card.
        refreshEditControls();
        updateTileValues();
    }

    /**
     * Recomputes every tile from its expression and redraws its content; called every 50 ms and
     * after each rebuild. For each tile, transmitter tags are replaced by tared readings, and the
     * result is evaluated, unit-converted, tared and shown according to the tile type. Four tile
     * flags are reused as status marks for this pass: selected means a source is locked, enabled
     * means out of range, expanded means sleeping, and hidden means an error.
     */
    private void updateTileValues() {

        // The first pass sets the zero point that the "time" variable counts from.
        if (startTime == -1) startTime = new Date().getTime();
        elapsedSeconds = (new Date().getTime() - startTime) / 1000f;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int xPixels = metrics.widthPixels;
        int yPixels = metrics.heightPixels;
        double x = Math.pow((double) xPixels / metrics.xdpi, 2);
        double y = Math.pow((double) yPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        // Same sizing as refreshTiles, repeated so that each pass uses the current screen size.
        if (xPixels < yPixels) this.tileSize = screenInches < 7 ? xPixels / 2 : xPixels / 3;
        else this.tileSize = screenInches < 7 ? xPixels / 4 : xPixels / 6;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        int maxFontSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, metrics) / 1.8);

        for (DashboardItem tile : tiles) {

            // Status marks are cleared on each pass and set again from the current sources.
            tile.setSelected(false);
            tile.setEnabled(false);
            tile.setExpanded(false);
            tile.setHidden(false);

            String expression = tile.getExpression();
            // Order matters: log becomes log10 first, then ln becomes log; done the other way
            // round, the new log would also turn into log10. For example, "ln(#A)+log(#B)" becomes
            // "log(#A)+log10(#B)".
            expression = expression.replace("log(", "log10(");
            expression = expression.replace("ln(", "log(");

            boolean paused = false;
            for (LiveTransmitter transmitter : sensors) {
                // Tags are matched with '#' in all upper or all lower case only; mixed-case
                // references are left unreplaced.
                String pattern = '#' + transmitter.getDataTag().toUpperCase();
                String pattern2 = '#' + transmitter.getDataTag().toLowerCase();
                if (expression.contains(pattern)
                        || expression.contains(pattern2)) {
                    if (transmitter.isReceivedValue()) {
                        if (transmitter.isLocked()) tile.setSelected(true);
                        if (transmitter.isSleeping()) tile.setExpanded(true);
                        if (transmitter.isError()) tile.setHidden(true);
                        if (transmitter.getRssi() == -200) tile.setEnabled(true);
                        // replaceAll treats the pattern as a regular expression. The value is the
                        // reading minus the transmitter tare, with 15 decimals and a dot separator
                        // from the UK locale. For example, tag lc1 with reading 10.5 and tare 0.5
                        // turns "#LC1" into "10.000000000000000".
                        expression = expression.replaceAll(pattern,
                                String.format(Locale.UK, "%.15f", transmitter.getValue() - transmitter.getTare()));
                        expression = expression.replaceAll(pattern2,
                                String.format(Locale.UK, "%.15f", transmitter.getValue() - transmitter.getTare()));
                    } else {
                        // A referenced transmitter without a first reading stops substitution; the
                        // tile keeps its previous value and is drawn greyed.
                        paused = true; // Pick up value on next tick
                        break;
                    }
                }
            }

            boolean error = false;
            // Not evaluated while paused or while any source is out of range, locked or sleeping;
            // the tile then keeps its last value and display.
            if (!paused && !tile.isEnabled() && !tile.isSelected() && !tile.isExpanded()) {

                // "time" becomes the seconds since startTime, with six decimals.
                expression = expression.replace("time", String.format(Locale.UK, "%.6f", elapsedSeconds));
                double result = 0;
                try {
                    result = new net.objecthunter.exp4j.ExpressionBuilder(expression).build().evaluate();
                    // NaN, infinity and ArithmeticException all count as errors and leave the
                    // stored value unchanged.
                    if (!Double.isNaN(result) && !Double.isInfinite(result)) {
                        error = false;
                    } else {
                        error = true;
                        tile.setHidden(true);
                    }
                } catch (ArithmeticException ignore) {
                    error = true;
                    tile.setHidden(true);
                }
                if (!error) {
                    // Conversion applies only when both units are set and differ. The tile tare is
                    // subtracted after conversion, so it is held in display units.
                    if (tile.getSourceUnit() != null && tile.getDisplayUnit() != null
                            && !tile.getSourceUnit().getName().equals(tile.getDisplayUnit().getName())) {
                        result /= tile.getSourceUnit().getRatio();
                        result *= tile.getDisplayUnit().getRatio();
                    }
                    result -= tile.getTare();
                    // -0.0 compares equal to 0, so this assignment turns it into +0.0 and avoids a
                    // shown "-0".
                    if (result == 0) result = 0; // Lose pesky sign
                    tile.setValue(result);
                }

                TextView errorTextView = tile.getCardView().findViewById(R.id.tile_error);
                if (tile instanceof DashboardMetric) {
                    TextView metricTextView = tile.getCardView().findViewById(R.id.metric_tile_value);
                    DashboardMetric dashboardMetric = (DashboardMetric) tile;
                    double value;
                    // "Actual value" shows the latest result, "Minimum value" the tile minimum,
                    // and any other metric the maximum.
                    if (dashboardMetric.getMetric().equalsIgnoreCase("Actual value"))
                        value = tile.getValue();
                    else if (dashboardMetric.getMetric().equalsIgnoreCase("Minimum value"))
                        value = tile.getMin();
                    else
                        value = tile.getMax();
                    String format = dashboardMetric.getFormat();
                    if (!error) {
                        errorTextView.setVisibility(View.GONE);
                        metricTextView.setVisibility(View.VISIBLE);
                        String valueStr;
                        if (format.equalsIgnoreCase("Exponential")) {
                            int power = 0;
                            int exponent = 0;
                            boolean negative = false;
                            if (value != 0) {
                                if (value < 0) {
                                    value *= -1;
                                    negative = true;
                                }
                                // Keeps four significant digits and picks an exponent that is a
                                // multiple of 3. For 12345: power 4, rounding to tens gives 12350,
                                // exponent 3, shown as 12.35 with exponent 3. For 0.0042: power
                                // -3, exponent -3, shown as 4.2. Values from 1000 to 9999 (power
                                // 3) get exponent 0.
                                power = (int) Math.floor(Math.log(value) / Math.log(10));
                                double roundNumber = Math.pow(10, power - 3);
                                value = (Math.round(value / roundNumber) * roundNumber);
                                if (power < 0)
                                    exponent = ((int) Math.floor((float) power / 3)) * 3;
                                else if (power > 3)
                                    exponent = ((int) Math.floor((float) (power - 1) / 3)) * 3;
                                else
                                    exponent = 0;
                                value = value / Math.pow(10, exponent);
                            }
                            valueStr = String.format(Locale.UK, "%.3f", (negative ? -1 : 1) * value);
                            // Trailing zeros are removed, then a trailing dot. The dot stops the
                            // first loop, so zeros in the integer part stay. For example, "0.000"
                            // ends as "0" and "1000.000" as "1000".
                            while (valueStr.lastIndexOf('0') == valueStr.length() - 1) {
                                valueStr = valueStr.substring(0, valueStr.length() - 1);
                            }
                            if (valueStr.lastIndexOf('.') == valueStr.length() - 1) {
                                valueStr = valueStr.substring(0, valueStr.length() - 1);
                            }
                            metricTextView.setText(valueStr);
                            if (exponent != 0) {
                                tile.getCardView().findViewById(R.id.metric_tile_exponent).setVisibility(View.VISIBLE);
                                ((TextView) tile.getCardView().findViewById(R.id.metric_tile_exponent)).setText(
                                        String.format(Locale.UK, "%d", exponent));
                                tile.getCardView().findViewById(R.id.metric_tile_base).setVisibility(View.VISIBLE);
                            } else {
                                tile.getCardView().findViewById(R.id.metric_tile_exponent).setVisibility(View.GONE);
                                tile.getCardView().findViewById(R.id.metric_tile_base).setVisibility(View.GONE);
                            }
                        } else {
                            String stringFormat;
                            int requiredMin;
                            int decimalPlaces;
                            // The format is a digit pattern: digits before the dot set the minimum
                            // integer width, and digits after it set the decimals. For example,
                            // "00.00" has its dot at 2, giving width 2 and "%.2f"; "000" gives
                            // "%03d" with the value rounded to an int.
                            int decimalPlaceString = format.indexOf('.');
                            if (decimalPlaceString != -1) {
                                requiredMin = decimalPlaceString;
                                decimalPlaces = format.length() - 1 - requiredMin;
                                stringFormat = "%." + decimalPlaces + "f";
                            } else {
                                requiredMin = format.length();
                                decimalPlaces = 0;
                                stringFormat = "%0" + requiredMin + "d";
                            }
                            // Formatting works on the magnitude so that zero padding goes after
                            // the sign, which is added back last. For example, -3.456 with "00.00"
                            // gives "3.46", padded to "03.46", and is shown as "-03.46".
                            boolean negative = false;
                            if (value < 0) {
                                value *= -1;
                                negative = true;
                            }
                            if (decimalPlaces == 0)
                                valueStr = String.format(Locale.UK, stringFormat, (int) Math.round(value));
                            else
                                valueStr = String.format(Locale.UK, stringFormat, value);
                            int decimalPlacesActual = valueStr.indexOf('.');
                            if (decimalPlacesActual == -1)
                                decimalPlacesActual = valueStr.length();
                            if (decimalPlacesActual < requiredMin) {
                                for (int i = 0; i < requiredMin - decimalPlacesActual; i++) {
                                    valueStr = "0" + valueStr;
                                }
                            }
                            if (valueStr.charAt((valueStr.length() - 1)) == '.') {
                                valueStr = valueStr.substring(0, valueStr.length() - 1);
                            }
                            // Font size comes from the string length before the sign is added,
                            // using integer division. For example, tileSize 540, padding 12 and a
                            // 5-character value give 420 / 6 = 70, then 70 / 10 = 7, and times 6
                            // gives 42, capped at 102.
                            int maxFontSize2 = (int) (((tileSize - 10 * padding) / (valueStr.length() + 1)) / maxFontSize * 6);
                            if (maxFontSize2 > 102) maxFontSize2 = 102;

                            if (negative) valueStr = "-" + valueStr;
                            metricTextView.setText(valueStr);
                            metricTextView.setTextSize(maxFontSize2);
                        }
                    } else {
                        errorTextView.setVisibility(View.VISIBLE);
                        metricTextView.setVisibility(View.GONE);
                    }
                } else if (tile instanceof IndicatorItem) {
                    if (!error) {
                        errorTextView.setVisibility(View.GONE);
                        // The circle's diameter is tileSize / 1.8. A value below the low threshold
                        // uses the low colour, below the high threshold the middle colour, and
                        // otherwise the high colour. On error, the last circle stays and the error
                        // text is shown.
                        ShapeDrawable indicatorCircle = new ShapeDrawable(new OvalShape());
                        indicatorCircle.setIntrinsicHeight((int) (tileSize / 1.8));
                        indicatorCircle.setIntrinsicWidth((int) (tileSize / 1.8));
                        if (tile.getValue() < ((IndicatorItem) tile).getLowToMiddleThreshold())
                            indicatorCircle.getPaint().setColor(ResourcesCompat.getColor(getResources(), ((IndicatorItem) tile).getLowIndicatorColour(), null));
                        else if (tile.getValue() < ((IndicatorItem) tile).getMiddleToHighThreshold())
                            indicatorCircle.getPaint().setColor(ResourcesCompat.getColor(getResources(), ((IndicatorItem) tile).getMiddleIndicatorColour(), null));
                        else
                            indicatorCircle.getPaint().setColor(ResourcesCompat.getColor(getResources(), ((IndicatorItem) tile).getHighIndicatorColour(), null));
                        tile.getCardView().findViewById(R.id.tile_indicator).setBackground(indicatorCircle);
                    } else errorTextView.setVisibility(View.VISIBLE);
                } else if (tile instanceof DashboardTank) {
                    // A new bar view is built and swapped in on every pass, so it always reflects
                    // the current value and tile size.
                    BarGaugeView barGaugeView = new BarGaugeView(DashboardActivity.this, tileSize, tile, ((LandezoApp) getApplication()).getAppTag());
                    LinearLayout linearLayout = tile.getCardView().findViewById(R.id.tile_tank);
                    linearLayout.removeAllViews();
                    linearLayout.addView(barGaugeView);
                    if (!error) errorTextView.setVisibility(View.GONE);
                    else errorTextView.setVisibility(View.VISIBLE);
                } else if (tile instanceof GaugeItem) {
                    LinearLayout linearLayout = tile.getCardView().findViewById(R.id.tile_gauge);
                    linearLayout.removeAllViews();
                    ArcGaugeView arcGaugeView = new ArcGaugeView(DashboardActivity.this, tileSize, tile, ((LandezoApp) getApplication()).getAppTag());
                    linearLayout.addView(arcGaugeView);
                    if (!error) errorTextView.setVisibility(View.GONE);
                    else errorTextView.setVisibility(View.VISIBLE);
                } else if (tile instanceof ChartItem) {
                    if (!error) errorTextView.setVisibility(View.GONE);
                    else errorTextView.setVisibility(View.VISIBLE);
                    ChartItem chartItem = (ChartItem) tile;
                    // Automatic scaling: the labels come from the smallest and largest stored
                    // points.
                    if (chartItem.getYAxisMin() == Double.MIN_VALUE && chartItem.getYAxisMax() == Double.MAX_VALUE) {
                        float chartMax = -Float.MAX_VALUE;
                        float chartMin = Float.MAX_VALUE;
                        float[] points = chartItem.getPoints();
                        for (float point : points) {
                            if (chartMin > point) chartMin = point;
                            if (chartMax < point) chartMax = point;
                        }
                        // An end less than 0.1% of the other in size snaps to zero; for example,
                        // min 0.05 with max 100 gives min 0.
                        if (chartMin != 0 && Math.abs(chartMax / chartMin) < 0.001) chartMax = 0;
                        if (chartMax != 0 && Math.abs(chartMin / chartMax) < 0.001) chartMin = 0;
                        // Use 0.1 in place of zero to avoid the log of zero
                        int decimalPlaces = -1 * ((int) Math.floor(Math.log10(Math.abs(chartMin == 0 ? 0.1 : chartMin))) - 3);
                        if (decimalPlaces < 0) decimalPlaces = 0;
                        if (decimalPlaces > 5) decimalPlaces = 5; // Limit to 5dp max precision
                        ((TextView) tile.getCardView().findViewById(R.id.tile_min)).setText(
                                TransmitterUtils.formatTrimmed(chartMin, decimalPlaces));
                        int decimalPlaces2 = -1 * ((int) Math.floor(Math.log10(Math.abs(chartMax == 0 ? 0.1 : chartMax))) - 3);
                        if (decimalPlaces2 < 0) decimalPlaces2 = 0;
                        if (decimalPlaces2 > 5) decimalPlaces2 = 5; // Limit to 5dp max precision
                        ((TextView) tile.getCardView().findViewById(R.id.tile_max)).setText(
                                TransmitterUtils.formatTrimmed(chartMax, decimalPlaces2));
                    }
                }
            }

            // Paused, errored, locked or out-of-range tiles get the lighter card colour of the
            // active theme; the others get the normal colour that refreshTiles also uses.
            boolean silentError = paused || error;
            if (tile.isSelected() || tile.isEnabled() || silentError) {
                if (theme.equalsIgnoreCase("mantracourt"))
                    tile.getCardView().setCardBackgroundColor(Color.rgb(142, 142, 142));
                else if (theme.equalsIgnoreCase("landezo"))
                    tile.getCardView().setCardBackgroundColor(Color.rgb(86, 86, 86));
            } else {
                if (theme.equalsIgnoreCase("mantracourt"))
                    tile.getCardView().setCardBackgroundColor(Color.rgb(71, 71, 71));
                else if (theme.equalsIgnoreCase("landezo"))
                    tile.getCardView().setCardBackgroundColor(Color.rgb(43, 43, 43));
            }
        }
    }

    /**
     * Shows or hides the edit overlay and the edit and delete buttons on every card to match
     * editMode; it needs each tile's card from refreshTiles.
     */
    private void refreshEditControls() {
        for (DashboardItem item : tiles) {
            CardView view = item.getCardView();
            if (editMode) {
                view.findViewById(R.id.tile_edit_background).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tile_edit_fab).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tile_delete_fab).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.tile_edit_background).setVisibility(View.GONE);
                view.findViewById(R.id.tile_edit_fab).setVisibility(View.GONE);
                view.findViewById(R.id.tile_delete_fab).setVisibility(View.GONE);
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * The scan begun in onCreate ran without the location permission, so it starts again once
     * the permission is given.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BleController.stop();
            startBleScan();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the Bluetooth enable prompt from startBleScan or from the state
        // receiver. A refusal asks again at once, so the screen keeps asking until Bluetooth is
        // on.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) startBleScan();
                else {
                    keepSession = true;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Cleared so that onDestroy ends the session. There is no finish call here; the projects
        // screen is started with CLEAR_TOP, which closes this one when the projects screen is
        // already below it in the task.
        keepSession = false;
        Intent intent = new Intent(DashboardActivity.this, ProjectsActivity.class);
        intent.putExtra("fromSplash", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        long id = intent.getLongExtra("id", 0);
        editMode = intent.getBooleanExtra("edit_mode", false);
        metricActions = Arrays.asList(getResources().getStringArray(R.array.metric_action_array));
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Defaults to keeping the session; the paths that leave on purpose clear it.
        keepSession = true;
        boolean startTickNow = true;
        sensors = new ArrayList<>();
        dragFromId = null;
        dragToId = null;
        this.noTilesView = findViewById(R.id.dashboard_no_tiles);
        this.scrollView = findViewById(R.id.dashboard_scrollview);
        this.flexbox = findViewById(R.id.dashboard_flexbox);
        // 0 is the default when no id extra was passed; onDestroy then has only the receiver to end.
        if (id == 0) {
            finish();
            return;
        } else {
            theme = ((LandezoApp) getApplication()).getAppTag();
            projectBox = ((LandezoApp) getApplication()).getProjectBox();
            project = projectBox.get(id);
            setTitle(project.getName());
            tileRepository = new ProjectStore(((LandezoApp) getApplication()));
            transmitterRepository = new TransmitterService((LandezoApp) getApplication());
            List<Transmitter> transmitters = tileRepository.listTransmitters(id);
            // Live transmitters come from the application. An empty list means no session is
            // running, so tiles are loaded from storage, a live entry is made for each stored
            // transmitter with its description, and the tick state is reset to -1.
            if (!transmitters.isEmpty()) {
                sensors = ((LandezoApp) getApplication()).getLiveTransmitters();
                if (sensors.isEmpty()) {
                    tiles = tileRepository.listProjectItems(project);
                    ((LandezoApp) getApplication()).setTiles(tiles);
                    for (Transmitter transmitter : transmitters) {
                        sensors.add(new LiveTransmitter(transmitter, transmitterRepository.findDescription(
                                project.getId(), transmitter.getId()).getDescription()));
                    }
                    tickCount = -1;
                    startTime = -1;
                }
            }
            // tickCount still being 0 here means the fresh-session branch did not run: either a
            // session exists or the project has no transmitters. The shared tiles and tick state
            // are reused, and startTickNow makes this instance's tick task carry on one second
            // after the earlier instance's stopped. With no shared tiles, tiles are loaded from
            // storage instead.
            if (tickCount != -1) { // Got to here without resetting tickCount
                tiles = ((LandezoApp) getApplication()).getTiles();
                if (!tiles.isEmpty()) {
                    startTickNow = false;
                    tickCount = ((LandezoApp) getApplication()).getTickCount();
                    startTime = ((LandezoApp) getApplication()).getStartTime();
                } else {
                    tiles = tileRepository.listProjectItems(project);
                    ((LandezoApp) getApplication()).setTiles(tiles);
                    tickCount = -1;
                    startTime = -1;
                }
            }
            // Distinct chart update intervals, read by the tick task.
            chartUpdateIntervals = new ArrayList<>();
            for (DashboardItem tile : tiles) {
                if (tile instanceof ChartItem) {
                    if (!chartUpdateIntervals.contains(((ChartItem) tile).getUpdate()))
                        chartUpdateIntervals.add(((ChartItem) tile).getUpdate());
                }
            }
            // A saved mode takes precedence over the intent's edit_mode extra.
            if (savedInstanceState != null) editMode = savedInstanceState.getBoolean("mode", false);
            refreshTiles();
        }

        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            requestLocationPermission();

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        startBleScan();
        handler = new Handler();
        tickTask = new Runnable() { // Task that runs every second
            @Override
            public void run() {
                // Reposting first keeps a steady one-second cadence. On ticks where tickCount is a
                // multiple of a chart's interval, that chart's points shift left one place and the
                // tile's value goes in the last slot; for example, [1, 2, 3] with value 4 becomes
                // [2, 3, 4]. Intervals of 5 and 60 both fire at tick 60.
                handler.postDelayed(tickTask, 1000);
                tickCount++;
                List<Integer> updateTimes = new ArrayList<>();
                for (Integer interval : chartUpdateIntervals) {
                    if (tickCount % interval == 0) updateTimes.add(interval);
                }
                elapsedSeconds = (new Date().getTime() - startTime) / 1000f;
                for (DashboardItem item : tiles) {
                    if (item instanceof ChartItem && updateTimes.contains(((ChartItem) item).getUpdate())) {
                        for (int i = 0; i < ((ChartItem) item).getPoints().length - 1; i++)
                            ((ChartItem) item).getPoints()[i] = ((ChartItem) item).getPoints()[i + 1];
                        ((ChartItem) item).getPoints()[((ChartItem) item).getNumberOfPoints() - 1] = (float) item.getValue();
                        ((ChartItem) item).getScale().notifyDataSetChanged();
                    }
                }
            }
        };
        statusTask = new Runnable() { // Runs every 50 ms to keep tiles up to date
            @Override
            public void run() {
                // Order matters: stale transmitters are marked first so that the banner and the
                // tile marks in the same pass see them.
                handler.postDelayed(statusTask, 50);
                expireStaleSensors();
                updateStatusText();
                updateTileValues();
            }
        };
        handler.post(statusTask);
        // When resuming, the tick goes on one second later, where the earlier instance's stopped.
        if (startTickNow) handler.post(tickTask); // Immediately
        else handler.postDelayed(tickTask, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        // Workaround so that icons appear before text in overflow menu
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                // The private method is reached by reflection. A missing method is only logged,
                // and any other failure is rethrown unchecked.
                final Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (final NoSuchMethodException e) {
                Log.e("Dashboard", "onMenuOpened", e);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The status and tick tasks always stop. With the flag false, the shared transmitter and
        // tile lists are cleared, so the next screen starts a fresh session. Otherwise, the lists
        // stay in the application, and tickCount and startTime are stored for the next instance,
        // whose tick task carries on. The scan and the receiver end either way.
        if (project == null) { // finished in onCreate for want of a project
            unregisterReceiver(bluetoothStateReceiver);
            super.onDestroy();
            return;
        }
        handler.removeCallbacks(statusTask);
        handler.removeCallbacks(tickTask);
        if (!keepSession) { // Stop timer and release resources
            sensors.clear();
            tiles.clear();
            ((LandezoApp) getApplication()).setTiles(tiles);
        } else {
            ((LandezoApp) getApplication()).setTickCount(tickCount);
            ((LandezoApp) getApplication()).setStartTime(startTime);
        }
        BleController.stop();
        unregisterReceiver(bluetoothStateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final Intent intent;
        switch (item.getItemId()) {
            // Switching between edit and view mode only toggles the controls; cards are not
            // rebuilt.
            case R.id.action_dashboard_edit_mode:
                editMode = true;
                refreshEditControls();
                return true;
            case R.id.action_dashboard_view_mode:
                editMode = false;
                refreshEditControls();
                return true;
            case R.id.action_dashboard_add_tile:
                // Cleared so that the session ends; the add-tile screen is started with the
                // project id, and this screen finishes.
                keepSession = false;
                intent = new Intent(DashboardActivity.this, AddTileActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Add tile is shown only outside edit mode, edit mode only when tiles exist, and view mode
        // only while editing.
        menu.findItem(R.id.action_dashboard_add_tile).setVisible(!editMode);
        menu.findItem(R.id.action_dashboard_edit_mode).setVisible(!editMode && tiles.size() > 0);
        menu.findItem(R.id.action_dashboard_view_mode).setVisible(editMode);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved by list index: values_i holds the value, minimum, maximum and tare of tile i,
        // tx_tare holds the tares in sensor order, and mode holds the edit flag.
        for (int i = 0; i < tiles.size(); i++) {
            DashboardItem tile = tiles.get(i);
            double[] valueSet = new double[4];
            valueSet[0] = tile.getValue();
            valueSet[1] = tile.getMin();
            valueSet[2] = tile.getMax();
            valueSet[3] = tile.getTare();
            outState.putDoubleArray("values_" + i, valueSet);
        }
        double[] tareSet = new double[sensors.size()];
        for (int i = 0; i < sensors.size(); i++) {
            tareSet[i] = sensors.get(i).getTare();
        }
        outState.putDoubleArray("tx_tare", tareSet);
        outState.putBoolean("mode", editMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Prompts again with request code 1 whenever Bluetooth turns off, sharing the onActivityResult
     * path. It also sets the flag, so the session survives if this screen is destroyed meanwhile.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (Objects.equals(action, BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    keepSession = true;
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                }
            }
        }
    };

}
