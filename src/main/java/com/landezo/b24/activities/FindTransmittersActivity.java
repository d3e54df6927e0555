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
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landezo.app.BleController;
import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.b24.adapters.FoundTransmitterAdapter;
import com.landezo.b24.data.SearchModel;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.service.TransmitterService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * Lists nearby transmitters found over BLE, keeps each one only while it keeps sending within the
 * project timeout, and lets a found transmitter be added to the project or configured. Without a
 * project id it works on a temporary project with id -1 that is never loaded or stored.
 */
public class FindTransmittersActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * The {@link Project} to use this transmitter in (can be no project).
     */
    private Project project;

    /**
     * The {@link TransmitterService} for storing {@link Transmitter}s.
     */
    private TransmitterService transmitterRepository;

    /**
     * An {@link ArrayList} containing all scan results.
     */
    private ArrayList<SearchModel> scanResults;

    /**
     * The {@link TextView} that displays an empty message when no results
     * are available.
     */
    private TextView emptyView;

    /**
     * The {@link ListView} displaying all scanResults.
     */
    private ListView transmittersList;

    /**
     * A {@link Handler} for refreshing the found {@link Transmitter}s list.
     */
    private Handler handler;

    /**
     * The time the scan was started.
     */
    private Date lastScanTime;

    /**
     * The {@link Runnable} that is called every second to refresh the {@link ListView}.
     */
    private Runnable refreshTask;

    /**
     * The {@link SearchModel} of the transmitter that is currently selected.
     */
    private SearchModel selectedResult;

    /**
     * The {@link BluetoothAdapter} that carries all {@link android.bluetooth.BluetoothDevice}s.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     *  A {@link BroadcastReceiver} that detects if the bluetooth adapter state
     *  changes and if it turns off asks the user to enable it again.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        // This only reacts to the adapter switching fully off. The request code 1 is shared with
        // the enable request in startScan, so onActivityResult restarts the scan once the user
        // turns Bluetooth back on.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), BluetoothAdapter.ACTION_STATE_CHANGED))
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF)
                    startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
        }
    };

    /**
     * Requests the {@link Manifest.permission#ACCESS_FINE_LOCATION} permission from
     * the user.
     */
    private void requestLocationPermission() {

        // When the rationale should be shown, the permission is only requested after the user taps
        // the Snackbar action. Otherwise it is requested straight away. Both paths use request
        // code 1.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(findViewById(R.id.transmitters_list), getString(R.string.allow_location), Snackbar.LENGTH_INDEFINITE)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(FindTransmittersActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    }).show();
        } else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * Starts scanning BT devices for transmitters, it integrates with the {@link TransmitterService} to
     * add any unknown transmitter to the database, it also updates any changed unit and keeps track
     * of existing transmitters.
     */
    private void startScan() {

        // This is recorded before the scan starts and is passed to the adapter when the adapter is
        // first created. Later scans started from onActivityResult update this field, but an
        // adapter that already exists keeps the time it was given.
        lastScanTime = new Date();

        // The view PIN is passed to the controller. The temporary project uses "XXXX", which
        // refreshList also treats as meaning no real PIN was set.
        int error = BleController.start(this, (LandezoApp) getApplication(), project.getViewPin(), new BleController.ScanListener() {

            /**
             * This is called by the API when a {@link SearchModel} is available.
             *
             * @param result The {@link SearchModel}.
             */
            @Override
            public void onResult(SearchModel result) {

                // Iterate through scan results in order to find transmitter
                boolean isNew = true;
                // The loop walks over a copy, so replacing entries in scanResults cannot break the
                // iteration. Devices are matched by Bluetooth address and the case of the letters
                // is ignored.
                for (SearchModel model : new ArrayList<>(scanResults)) {
                    // If successful, update it
                    if (model.getDevice().getAddress().equalsIgnoreCase(result.getDevice().getAddress())) {

                        // Set the packet count in the new result according to the old
                        result.setPackets(scanResults.get(scanResults.indexOf(model)).getPackets() + 1);

                        // Insert new result into scan results at the location of the old one
                        scanResults.set(scanResults.indexOf(model), result);

                        // Check if the unit was changed and update in database
                        Transmitter transmitter = transmitterRepository.findTransmitterByName(model.getDataTag());
                        // If the tag has no stored transmitter, the listener returns here. The
                        // updated packet count is already stored, but setting isNew false is never
                        // reached and the locked-to-end reordering below is skipped for this
                        // callback.
                        if (transmitter == null) return;
                        if (!transmitter.getUnit().equals(result.getUnit())) {
                            transmitter.setUnit(result.getUnit());
                            transmitterRepository.saveTransmitter(transmitter);
                        }
                        // Whether the transmitter is new or not
                        isNew = false;
                        // Only the first entry with a matching address is updated.
                        break;
                    }
                }

                // Add if transmitter is new
                if (isNew) {
                    // Add transmitter if it is new
                    transmitterRepository.getOrCreateTransmitter(result);
                    // Set initial packet count
                    result.setPackets(1);
                    // Add to scan results
                    scanResults.add(result);
                }

                // Check if any result is locked and if it is put it at the end of the array
                for (SearchModel model : new ArrayList<>(scanResults)) {
                    // Data that begins with "Locked" (in any case) marks a locked unit. Moving
                    // each one to the end keeps locked units below the unlocked ones, and their
                    // order among themselves stays the same. The length check guards substring:
                    // "Locked" has 6 characters, so shorter data would throw.
                    if (model.getData().length() > 5 && model.getData().substring(0, 6).equalsIgnoreCase("Locked")) {
                        scanResults.remove(model);
                        scanResults.add(model);
                    }
                }
            }
        });

        // The start result is only checked for -2 (no BLE support) and -1 (BLE off). Any other
        // value is treated as a successful start.
        if (error == -2) // No BLE support
            Snackbar.make(emptyView, getString(R.string.no_ble), Snackbar.LENGTH_INDEFINITE).show();
        // If the user declines, onActivityResult asks again, so the enable prompt repeats until
        // Bluetooth is on.
        if (error == -1) { // BLE is off
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        }
    }

    /**
     * Refreshes the found transmitters list.
     */
    private void refreshList() {

        // The adapter is created the first time results appear and keeps a reference to
        // scanResults. Later calls only notify it of changes, so scanResults must never be
        // replaced by a new list object.
        if (!scanResults.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            transmittersList.setVisibility(View.VISIBLE);

            // Refresh the list adapter
            if (transmittersList.getAdapter() == null)
                transmittersList.setAdapter(new FoundTransmitterAdapter(this, scanResults, this,
                        !project.getViewPin().equals("XXXX"), lastScanTime));
            else ((FoundTransmitterAdapter) transmittersList.getAdapter()).notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
            transmittersList.setVisibility(View.GONE);
        }
    }

    /**
     *  Shows a {@link PopupMenu} for a specific transmitter that allows setup of the
     *  transmitter.
     *
     *  @param v The {@link View} that triggers the popup menu.
     *
     *  @param transmitter The transmitted data of the transmitter that was selected.
     */
    public void showPopupMenu(View v, SearchModel transmitter) {

        // The selection is kept for onMenuItemClick, which reads selectedResult after the menu
        // closes.
        selectedResult = transmitter;

        // Instantiate popup menu and display it with the appropriate items
        PopupMenu popup = new PopupMenu(this, v);
        // PopupMenu does not show item icons by default. This reaches the private "mPopup" helper
        // by reflection and switches on setForceShowIcon. If that fails, the error is only printed
        // and the menu is shown without icons.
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
        inflater.inflate(R.menu.find_transmitters_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    /**
     * Handles onClick events of the popup menu items.
     *
     * @param item The {@link MenuItem} that was pressed.
     *
     * @return Always false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Check which case was clicked and act accordingly
        switch (item.getItemId()) {

            // There is no break after this case. That is harmless only while it is the last case
            // in the switch.
            case R.id.find_transmitters_popup_configure:

                // Configuration activity is passed a project id, the activity it is
                // called from and the tag of the transmitter.
                Intent configurationIntent = new Intent(this, ConfigurationPinActivity.class);
                configurationIntent.putExtra("id", project.getId());
                configurationIntent.putExtra("request", "FindTransmittersActivity");
                // Put the bluetooth device in the application state
                ((LandezoApp) getApplication()).setBluetoothDevice(selectedResult.getDevice());
                configurationIntent.putExtra("tag", selectedResult.getDataTag());
                startActivity(configurationIntent);
                // The scanning screen is finished, so going back does not return to it.
                finish();
        }

        return false;
    }

    /**
     * Request code 1 is the Bluetooth enable request. The location permission request also uses 1,
     * but its result arrives through onRequestPermissionsResult, not here.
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

    /**
     * The scan begun in onCreate ran without the location permission, so it starts again once
     * the permission is given.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            BleController.stop();
            startScan();
        }
    }

    @Override
    public void onBackPressed() {

        // The id -1 stands for the temporary project created in onCreate, so there is no project
        // screen to go back to.
        Intent projectIntent;

        /* Go back to the project if there is one, else to the projects list. */
        if (project.getId() != -1)
            projectIntent = new Intent(this, AddTransmitterActivity.class)
                .putExtra("id", project.getId());
        else projectIntent = new Intent(this, ProjectsActivity.class);

        startActivity(projectIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call. requestLocationPermission also
        // looks up the list view.
        setContentView(R.layout.activity_find_transmitters);

        setTitle(getString(R.string.find_transmitters));

        // Get the project id from the intent
        long id = getIntent().getLongExtra("id", -1);

        // Didn't get id, so we need a project that does not exist.
        if (id == -1) {
            // Create project, the default timeout is 30 (seconds) and default view PIN is XXXX
            project = new Project();
            // The timeout is in seconds and is compared in milliseconds by the refresh task. For
            // example, 30 means an entry is dropped once its last packet is more than 30000 ms
            // old.
            project.setTimeout(30);
            project.setViewPin("XXXX");
            project.setId(-1);
        }

        // If there is an id load the project
        else project = ((LandezoApp) getApplication()).getProjectBox().get(id);

        // Initialize variables
        scanResults = new ArrayList<>();
        // The repository is created before startScan, because its listener writes new transmitters
        // through it.
        transmitterRepository = new TransmitterService((LandezoApp) getApplication());

        // Request the location permission if it hasn't been given already
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestLocationPermission();

        // Register a BroadcastReceiver to await bluetooth adapter state changes
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // Init ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.rgb(53, 53, 53)));
        }

        // Define variables
        emptyView = findViewById(R.id.no_transmitters);
        transmittersList = findViewById(R.id.transmitters_list);

        // Check if an error was passed from another activity
        int error = getIntent().getIntExtra("error", -1);
        // The "error" extra holds a string resource id. -1 means no error was passed.
        if (error != -1) {
            Snackbar.make(emptyView, error,
                    Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }

        // Items only open AddTransmitterActivity when there is a project.
        if (id != -1) transmittersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long i) {

                Intent addTransmitterIntent = new Intent(FindTransmittersActivity.this, AddTransmitterActivity.class);
                // The position indexes scanResults directly. This holds because the adapter was
                // built over that same list.
                String tag = scanResults.get(position).getDataTag();
                addTransmitterIntent.putExtra("tag", tag);
                addTransmitterIntent.putExtra("id", project.getId());
                startActivity(addTransmitterIntent);
                finish();
            }
        });

        // Start the scan
        startScan();

        // Set up a refresh task approximately every second that removes
        // all transmitters that have timed out and then calls a refresh
        // on the list.
        handler = new Handler();
        // The task reschedules itself first, so it keeps running every second even if the body
        // throws. onDestroy removes it.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(refreshTask, 1000);

                // Remove any timed out entries (according to the project timeout)
                long currentTime = new Date().getTime();
                // A copy is iterated, so entries can be removed during the loop. For example, with
                // a timeout of 30, an entry last seen 31000 ms ago is removed because 31000 >
                // 30000.
                for (SearchModel model : new ArrayList<>(scanResults))
                    if (currentTime - model.getTime() > project.getTimeout() * 1000)
                        scanResults.remove(model);

                // Finally refresh the list
                refreshList();
            }
        };
        // The first run is posted right away rather than after one second.
        handler.post(refreshTask);

        // Refresh list initially
        refreshList();
    }

    @Override
    protected void onDestroy() {

        // Remove refresh task and stop scanning
        handler.removeCallbacks(refreshTask);
        // The scan keeps running while the activity is paused and stops only when it is destroyed.
        BleController.stop();

        // Unregister BroadcastReceiver
        unregisterReceiver(stateReceiver);

        super.onDestroy();
    }

    /**
     * Handles the back button in the action bar which has the same effect
     * as pressing the actual back button.
     *
     * @param item The item in the action bar that was pressed.
     *
     * @return True if the back button was hit, else the result of the parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This duplicates onBackPressed, so the action bar home button and the back key both go to
        // the same place.
        switch (item.getItemId()) {

            // Back button has been hit
            case android.R.id.home:

                Intent projectIntent;

                /* Go back to the project if there is one, else to the projects list. */
                if (project.getId() != -1)
                    projectIntent = new Intent(this, AddTransmitterActivity.class)
                            .putExtra("id", project.getId());
                else projectIntent = new Intent(this, ProjectsActivity.class);

                startActivity(projectIntent);
                finish();

                return true;

            // For everything else call parent
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
