package com.landezo.b24.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.landezo.app.BleController;
import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.adapters.LinkedTransmitterAdapter;
import com.landezo.b24.data.LiveTransmitter;
import com.landezo.b24.data.SearchModel;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.service.ProjectStore;
import com.landezo.b24.service.TransmitterService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Shows the transmitters linked to a saved project together with their live readings. From here a
 * transmitter can be configured, edited, or unlinked, and more can be added.
 */
public class LinkedTransmittersActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * The {@link Project} which we edit here.
     */
    private Project project;

    /**
     * A {@link List} of all the {@link Transmitter}s linked to the project, live or not.
     */
    private List<Transmitter> transmitters;
    /**
     * A {@link List} of all {@link LiveTransmitter}s, initially populated from database,
     * but then updating live values.
     */
    private List<LiveTransmitter> linkedTransmitters;

    /**
     * A {@link List} of all {@link SearchModel}s that have been found.
     */
    private List<SearchModel> scanResults;

    /**
     * A handle for refreshing the list and checking timed out transmitters.
     */
    private Handler handler;

    /**
     * The refresh task that runs every tenth of the project timeout.
     */
    private Runnable refreshTask;

    private TextView emptyView;

    private ListView transmittersList;

    private LiveTransmitter selectedLinked;

    private TransmitterService transmitterRepository;
    /**
     * The project store is used only to list the transmitters linked to the project.
     */
    private ProjectStore projectTransmitterRepository;

    /**
     * The {@link BluetoothAdapter} that carries all {@link android.bluetooth.BluetoothDevice}s.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     *  A {@link BroadcastReceiver} that detects if the bluetooth adapter state
     *  changes and if it turns off asks the user to enable it again.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This is the same rule as in FindTransmittersActivity. A turn-off triggers an enable
            // request with code 1, and a successful result restarts the scan.
            if (Objects.equals(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED))
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF)
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }
    };

    /**
     * Updates only transmitters already linked to the project. Results whose tag matches no linked
     * transmitter are ignored. Matching is done by data tag and ignores case.
     */
    private void startScan() {

        int error = BleController.start(this, (LandezoApp) getApplication(), project.getViewPin(), new BleController.ScanListener() {
            @Override
            public void onResult(SearchModel result) {

                // Search for transmitter in all found and update live properties (for the
                // transmitters that we follow)
                for (LiveTransmitter linked : linkedTransmitters) {

                    // The getDataTag() of the result is called without a null check. A result with
                    // no tag would throw here.
                    if (result.getDataTag().equalsIgnoreCase(linked.getDataTag())) {

                        // Add the result if it is not known yet
                        boolean isNew = true;

                        // Add transmitter if it is new
                        for (SearchModel model : scanResults)
                            if (model.getDataTag().equalsIgnoreCase(result.getDataTag()))
                                isNew = false;

                        // Only the first result per tag is kept. Later packets do not replace it,
                        // so the stored device stays the first one seen for that tag. That device
                        // is the one handed over when configuring.
                        if (isNew) scanResults.add(result);

                        if (!result.getUnit().equals(linked.getUnit())) {
                            Transmitter transmitter = transmitterRepository.findTransmitterByName(linked.getDataTag());
                            // If the tag has no stored transmitter, the listener returns here. The
                            // live values are not updated and the list is not refreshed for this
                            // packet.
                            if (transmitter == null) return;
                            transmitter.setUnit(result.getUnit());
                            transmitterRepository.saveTransmitter(transmitter);
                        }
                        linked.update(result);
                    }
                }

                // Put locked transmitters at the end
                for (LiveTransmitter transmitter : new ArrayList<>(linkedTransmitters)) {
                    // Locked units move to the end and keep their order among themselves. A copy
                    // is iterated so that the live list can be modified safely.
                    if (transmitter.isLocked()) {
                        linkedTransmitters.remove(transmitter);
                        linkedTransmitters.add(transmitter);
                    }
                }

                // Refresh the list, the data probably changed..
                refreshList();
            }
        });

        // As in FindTransmittersActivity, only -2 (no BLE support) and -1 (BLE off) are checked.
        if (error == -2) // No BLE support
            Snackbar.make(emptyView, getString(R.string.no_ble), Snackbar.LENGTH_INDEFINITE).show();
        if (error == -1) { // BLE is off
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        }
    }

    private void requestLocationPermission() {

        // Same flow as in FindTransmittersActivity: show the rationale first if needed, then
        // request with code 1.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(findViewById(R.id.linked_transmitters_list), getString(R.string.allow_location), Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(LinkedTransmittersActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    }).show();
        } else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    private void refreshList() {

        // The adapter wraps linkedTransmitters once. After that, only notify it of changes and
        // never swap the list object.
        if (linkedTransmitters.size() > 0) {
            emptyView.setVisibility(View.GONE);
            transmittersList.setVisibility(View.VISIBLE);

            // Refresh the list adapter
            if (transmittersList.getAdapter() == null)
                transmittersList.setAdapter(new LinkedTransmitterAdapter(this, linkedTransmitters, this));
            else ((LinkedTransmitterAdapter) transmittersList.getAdapter()).notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            transmittersList.setVisibility(View.GONE);
        }
    }

    public void showPopupMenu(View v, LiveTransmitter transmitter) {

        selectedLinked = transmitter;

        // Instantiate popup menu and display it with the appropriate items
        PopupMenu popup = new PopupMenu(this, v);
        // Forces icons to show in the popup through reflection on the private "mPopup" helper. A
        // failure is ignored apart from being printed.
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.linked_transmitters_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Get the transmitter that was selected.
        Transmitter selectedTransmitter = null;
        // The live entry is matched back to its stored Transmitter by exact tag. Returns without
        // any action if the transmitter has since been removed.
        for (Transmitter transmitter : transmitters)
            if (selectedLinked.getDataTag().equals(transmitter.getDataTag())) {
                selectedTransmitter = transmitter;
                break;
            }
        // Abort if not found
        if (selectedTransmitter == null) return false;

        switch (item.getItemId()) {

            case R.id.linked_transmitters_popup_configure:

                // Configuration activity is passed a project id and the activity
                // it is called from
                Intent intent = new Intent(this, ConfigurationPinActivity.class);
                intent.putExtra("id", project.getId());
                intent.putExtra("request", "LinkedTransmittersActivity");
                // Add the tag of the transmitter we want to configure
                intent.putExtra("tag", selectedTransmitter.getDataTag());
                // Configuration needs a device that has been seen on the air during this session.
                // Being linked to the project is not enough.
                boolean foundDevice = false;
                // Iterate through the scan results as long as they are not
                // null and try to find the bluetooth device, if we cannot find it we will
                // exit with an error later on.
                if (scanResults != null) {
                    // Only devices seen since onCreate count. scanResults is never cleared or
                    // timed out, so a device seen earlier is still accepted after it stops
                    // sending.
                    for (SearchModel scan : scanResults) {
                        if (scan.getDataTag().equalsIgnoreCase(selectedTransmitter.getDataTag())) {
                            ((LandezoApp) getApplication()).setBluetoothDevice(scan.getDevice());
                            foundDevice = true;
                            break;
                        }

                    }
                }
                // Abort if not found on the air.
                if (!foundDevice) {
                    Snackbar.make(findViewById(R.id.linked_transmitters_list), getString(R.string.cannot_configure), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // Returning here means the configuration screen does not open.
                    return false;
                }

                // Go to the configuration
                startActivity(intent);
                // Finish this one
                finish();
                break;

            case R.id.linked_transmitters_popup_edit:

                // Intent to edit a description of a transmitter
                Intent editIntent = new Intent(this, EditTransmitterActivity.class);
                // EditTransmitterActivity gets the project and the tag of the transmitter
                editIntent.putExtra("id", project.getId());
                // The edit screen finds its entry by project id and tag.
                editIntent.putExtra("tag", selectedTransmitter.getDataTag());
                // Start activity and finish this one
                startActivity(editIntent);
                finish();
                break;

            // Both lists are changed only after the database removal succeeds, so the screen and
            // the stored data stay consistent.
            case R.id.linked_transmitters_popup_delete:
                // Try to remove description and show a message if it fails.
                if (transmitterRepository.removeDescription(project.getId(), selectedTransmitter.getId())) {
                    // transmitters and linkedTransmitters must stay in step. onMenuItemClick looks
                    // up one through the other by tag.
                    transmitters.remove(selectedTransmitter);
                    linkedTransmitters.remove(selectedLinked);
                    refreshList();
                } else {
                    Snackbar.make(findViewById(R.id.linked_transmitters_list), getString(R.string.cannot_delete),
                            Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
        }

        return false;
    }

    /**
     * Request code 1 is the Bluetooth enable request, which is repeated until the user accepts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // If the bluetooth adapter was turned on we start the scan
        if (requestCode == 1 && resultCode == RESULT_OK) startScan();

            // If the bluetooth adapter was not turned on keep requesting it
        else if (requestCode == 1) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        }
    }

    @Override
    public void onBackPressed() {

        // EditProjectActivity is started fresh with the project id, and this screen is finished so
        // that back does not return to it.
        Intent projectIntent = new Intent(this, EditProjectActivity.class);
        // Add id to the intent to make the project accessible
        projectIntent.putExtra("id", project.getId());
        startActivity(projectIntent);
        // Finish, we must not come back here
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linked_transmitters);

        setTitle(getString(R.string.linked_transmitters));

        // Get the project id from the intent
        long id = getIntent().getLongExtra("id", 0);
        // If we didn't get an id, finish
        if (id == 0) { this.finish(); return; }

        // Create services to store transmitters and descriptions and load the project from the
        // application state
        transmitterRepository = new TransmitterService((LandezoApp) getApplication());
        projectTransmitterRepository = new ProjectStore((LandezoApp) getApplication());
        // The project must be loaded before onResume, because startScan and the refresh task both
        // read it.
        project = ((LandezoApp) getApplication()).getProjectBox().get(id);

        // Register the state receiver to capture the state of the bluetooth adapter
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // Request the location permission if it hasn't been given already
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestLocationPermission();

        // Initialize ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        // Views are looked up after setContentView. refreshList and the Snackbars depend on them.
        emptyView = findViewById(R.id.linked_no_transmitters);
        transmittersList = findViewById(R.id.linked_transmitters_list);

        // Check if an error was passed from another activity
        int error = getIntent().getIntExtra("error", -1);
        if (error != -1) {
            Snackbar.make(emptyView, error,
                    Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }

        // The two lists are built together, with one LiveTransmitter per stored Transmitter.
        transmitters = projectTransmitterRepository.listTransmitters(id);
        linkedTransmitters = new ArrayList<>();
        scanResults = new ArrayList<>();

        // Every linked transmitter is expected to have a description for this project.
        // findDescription's result is used without a null check.
        for (Transmitter transmitter : transmitters)
            linkedTransmitters.add(new LiveTransmitter(transmitter,
                    transmitterRepository.findDescription(project.getId(), transmitter.getId()).getDescription()));

        // Find button to add another transmitter
        FloatingActionButton addTransmitter = findViewById(R.id.add_transmitter_fab);

        // The fab button opens AddTransmitterActivity for this project
        addTransmitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent addTransmitterIntent = new Intent(LinkedTransmittersActivity.this, AddTransmitterActivity.class);
                // The add screen is given this project's id. It is reached by finishing this
                // screen, and the list is rebuilt from the database when this screen is opened
                // again.
                addTransmitterIntent.putExtra("id", project.getId());
                startActivity(addTransmitterIntent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {

        // Unregister the BT state receiver
        unregisterReceiver(stateReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Back button has been hit
            case android.R.id.home:

                Intent projectIntent = new Intent(this, EditProjectActivity.class);
                // Put id to the intent to make the project accessible
                projectIntent.putExtra("id", project.getId());
                startActivity(projectIntent);
                // Finish, we shall not go back here when hitting back again
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stopping here and restarting in onResume means scanning and refreshing only happen while the
     * screen is visible.
     */
    @Override
    protected void onPause() {

        // Remove refresh task and stop scanning
        handler.removeCallbacks(refreshTask);
        BleController.stop();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Start scan
        startScan();

        // Set up a refresh task every tenth of the project timeout that checks
        // the live transmitters for timeouts and refreshes the list if needed.
        handler = new Handler();
        // A new Handler and task are created on every resume. onPause removes the task, so only
        // one loop runs at a time.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // The period is one tenth of the timeout. For example, a 30 s timeout gives a 3000
                // ms period. Integer division means a timeout under 1 s would make the period 0
                // ms.
                handler.postDelayed(refreshTask, (project.getTimeout() * 1000) / 10);

                // Check if any of the live transmitters has timed out (and update it)
                long currentTime = new Date().getTime();
                boolean refresh = false;
                // An RSSI of -200 is skipped, since those entries need no timeout check.
                // Refreshing only when checkTimeout reports a change avoids redrawing the list on
                // every tick.
                for (LiveTransmitter transmitter : linkedTransmitters)
                    if (transmitter.getRssi() != -200)
                        if (transmitter.checkTimeout(currentTime, project.getTimeout()))
                            refresh = true;

                // Finally refresh the list (if necessary)
                if (refresh) refreshList();
            }
        };
        handler.post(refreshTask);

        // Refresh list initially
        refreshList();
    }
}
