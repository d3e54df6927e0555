/*
 * Connects to one Bluetooth LE transmitter, unlocks it by writing a PIN, reads every
 * characteristic into a shared static cache and shows that cache in three tabs for identification,
 * measurement and calibration. All device traffic is chained through GATT callbacks: a completed
 * read normally starts the next one, and after one full pass the reads alternate between two live
 * values. Saves, single writes and calibration are requested by setting static flags, which the
 * next read completion acts on. Fragment fields edit cached values and mark them changed. Leaving
 * closes the connection and returns to the calling screen.
 */
package com.landezo.b24.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.landezo.app.LandezoApp;
import com.landezo.app.R;
import com.landezo.app.TransmitterUtils;
import com.landezo.b24.data.BleCharacteristicInfo;
import com.landezo.b24.entities.Unit;
import com.landezo.b24.entities.UnitProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

public class ConfigurationActivity extends AppCompatActivity {
    /**
     * The unlock step in onServicesDiscovered writes the PIN to configWriteUuid inside
     * configServiceUuid; if either is missing the connection is closed and retried, and the tenth
     * failure in a row ends the screen.
     */
    public static final UUID configServiceUuid = UUID.fromString( "A970FD30-A0E8-11E6-BDF4-0800200C9A66" );
    public static final UUID configWriteUuid = UUID.fromString( "A970FD39-A0E8-11E6-BDF4-0800200C9A66" );
    public static final String[] calibrationParameterNames = {
            "Linearisation Units",
            "Units",
            "Display Gain",
            "Display Offset",
            "Linearisation Repeat",
            "Linearisation Points",
                "Index",
                    "Coefficient (@Index)",
                "Index",
                    "Coefficient (@Index)",
                "Index",
                    "Coefficient (@Index)",
                "Index",
                    "Coefficient (@Index)",
            "System Zero"
    };

    /**
     * Cache of every characteristic found on the device, in discovery order, each holding a
     * decoded display string plus changed, read and write flags. It is static so the static
     * fragments and helpers can reach it. List positions double as readIndex and writeIndex
     * values, so the order must not change while a read pass, save or single write is running.
     */
    private static List<BleCharacteristicInfo> characteristics = new ArrayList<>();

    /**
     * The single live connection, static so the static writeCharacteristicValue and
     * readNextCharacteristic can use it. It is set to null whenever the connection is closed on
     * purpose, and the callbacks check for null before acting.
     */
    private static BluetoothGatt gatt;
    private TextView notificationView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ConfigurationPagerAdapter pagerAdapter;

    private BluetoothDevice device;
    private long deviceId;
    private String pin;
    /**
     * True from service discovery until the PIN write completes; onCharacteristicWrite uses it to
     * recognise that write and start the first read pass instead of treating it as a save step.
     */
    private boolean servicesDiscovered = false;
    /**
     * Passed as the autoConnect argument of connectGatt; taken from the "forced" intent extra.
     */
    private boolean forcedConnection = false;
    /**
     * Set just before a deliberate close so that onConnectionStateChange ignores the resulting
     * events and does not reconnect.
     */
    private boolean closing = false;
    // Unlocks that failed in a row, for want of the service or of a numeric PIN; the tenth ends
    // the screen.
    private int serviceFailures;

    /**
     * Failed connection events in a row; zero means connected or not yet failed. The tenth ends
     * the screen, and while it is non-zero every device action in the tabs is refused with a
     * dialog.
     */
    private static int connectionFailures;
    private static boolean calibrationUnlocked;
    /**
     * Cleared by any user edit in the tabs; it guards the save menu action and decides whether
     * leaving asks to discard changes.
     */
    private static boolean configurationSaved;
    /**
     * Set from the UI to request writes; the writes begin in the next onCharacteristicRead, not at
     * the moment the flag is set.
     */
    private static boolean writingConfiguration;
    /**
     * Non-negative: the position a full save has reached in characteristics. Negative: a
     * single-entry write of characteristics.get(-(writeIndex + 1)), so -1 means entry 0 and -8
     * means entry 7.
     */
    private static int writeIndex;
    /**
     * True while the calibration tab holds typed or acquired points that have not been used;
     * leaving then asks before discarding them.
     */
    private static boolean calibrationDirty = false;
    /**
     * Set just before code fills the system zero field, so that the change does not clear
     * configurationSaved; the field's watcher clears it again once it stores the text.
     */
    private static boolean systemZeroPending = false;
    /**
     * Set by the calibrate button; the sequence starts at the next read completion and advances
     * one step per write completion.
     */
    private static boolean calibrating = false;
    /**
     * Characteristics for each calibration step, rebuilt from calibrationParameterNames every time
     * the sequence starts.
     */
    private List<BluetoothGattCharacteristic> calibrationCharacteristics;
    /**
     * Step of the calibration write in progress, an index into calibrationParameterNames and
     * calibrationCharacteristics, from 0 to 14.
     */
    private static int calibrationStep;
    /**
     * Unit code as an integer, written as decimal text at steps 0 and 1; the unit spinner converts
     * it to and from the hex value of a stored unit.
     */
    private static int calibrationUnit;
    /**
     * Computed by the calibrate button from the two acquired points; the gain is written at step 9
     * and the offset at step 11.
     */
    private static double calibrationGain;
    private static double calibrationOffset;
    /**
     * Chooses which of the two calibration layouts, auto or table, updateMode shows and wires up.
     */
    private static boolean autoCalibrationMode = true;
    /**
     * Position of the read in progress: 0 to size - 1 during the full pass, -2 while Raw Out is
     * being read and -1 while Data (Engineering Units) is being read.
     */
    private static int readIndex;
    /**
     * Makes the cache load only on the first discovery after onCreate, so later reconnects keep
     * the entries and any unsaved edits they hold.
     */
    private static boolean servicesNeedLoad = true;

    /**
     * Checked in connect so that nothing is attempted while the adapter is not on.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    // Connect to the Bluetooth Smart device
    private void connect() {
        // With the adapter off the screen is left at once with code -1, so the caller receives no
        // error message.
        if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            exitWithError( -1 );
            return;
        }

        // connect is also called from the callbacks to retry, so any earlier connection is closed
        // first and only one GATT client is ever held.
        if (gatt != null) {
            gatt.close();
        }

        // The new connection replaces the static gatt used by every other method; with
        // forcedConnection true, autoConnect makes Android connect when the device becomes
        // available instead of attempting a direct connection.
        gatt = device.connectGatt( ConfigurationActivity.this, forcedConnection, gattCallback );

        try {
            // Calls refresh, a method outside the public BluetoothGatt API, by reflection; if it
            // cannot be found or called the exception is printed and the connection carries on.
            Method m = gatt.getClass().getMethod( "refresh" );

            if (m != null) {
                m.invoke( gatt );
            }
        }
        catch ( NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every changed entry against all three tabs; each tab validates only the names it
     * owns, marks its own field on failure and passes all other names. On success it only sets
     * writeIndex and writingConfiguration: the first write starts when the next read completes, in
     * onCharacteristicRead.
     */
    private void startSave() {
        boolean valid = true;

        for ( BleCharacteristicInfo ci : characteristics ) {
            if ( ci.isChanged() ) {
                // The && short-circuits, so after the first failure no further tab is asked and no
                // further field error is shown in that save attempt.
                valid = valid && ((IdentificationFragment)pagerAdapter.getItem( 0 )).validateCharacteristic( ci );
                valid = valid && ((MeasurementFragment)pagerAdapter.getItem( 1 )).validateCharacteristic( ci );
                valid = valid && ((CalibrationFragment)pagerAdapter.getItem( 2 )).validateCharacteristic( ci );
            }
        }

        if ( valid ) {
            writeIndex = 0;
            writingConfiguration = true;
        }
        else {
            // On failure nothing is written and configurationSaved stays false, so the user can
            // correct the marked fields and save again.
            Snackbar.make( viewPager, R.string.config_validation_failure, Snackbar.LENGTH_LONG )
                    .setAction( "Action", null).show();
        }
    }

    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // The callbacks form the device state machine: connect, discover, write the PIN, read
        // every entry, then keep reading live values while saves and calibration are interleaved
        // as chained requests. Android delivers them on a Binder thread, so all view work is
        // posted with runOnUiThread. This method reconnects on every disconnect unless the
        // activity is closing or gatt is already null.
        @Override
        public void onConnectionStateChange( BluetoothGatt g , int status, int newState) {
            if ( gatt != null && !closing) {
                // A successful connection starts discovery and returns before the UI update below,
                // so it never changes the notification text.
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    // successfully connected to the GATT Server
                    Log.i( "gattCallback" , "STATE_CONNECTED" );
                    connectionFailures = 0;
                    g.discoverServices();
                    return;
                }
                else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // disconnected from the GATT Server
                    Log.e( "gattCallback" , "STATE_DISCONNECTED" );
                    // A clean disconnect is not counted as a failure; the connection is simply
                    // reopened.
                    connectionFailures = 0;
                    connect();
                }
                else if ( status != BluetoothGatt.GATT_SUCCESS ) {
                    // Each failed event counts one attempt and reconnects; the UI check below ends
                    // the screen when the count reaches ten.
                    Log.e( "gattCallback" , "GATT failure" );
                    gatt.disconnect();
                    connectionFailures++;
                    connect();
                }

                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // The retry message receives connectionFailures + 1 and 10, so after two
                        // failures it is given 3 and 10, the number of the attempt now running.
                        if ( connectionFailures == 10 ) {
                            exitWithError( R.string.ble_config_fail );
                        }
                        else if ( connectionFailures != 0 ) {
                            notificationView.setText( String.format(
                                    Locale.UK,
                                    getString( R.string.ble_retrying ),
                                    connectionFailures + 1,
                                    10
                            ) );
                        }
                    }
                } );
            }
        }

        @Override
        public void onServicesDiscovered ( BluetoothGatt g , int status) {
            // A discovery that arrives after the connection was closed is dropped.
            if ( gatt == null ) return;

            // Marks the next write completion as the PIN write, which onCharacteristicWrite
            // answers by starting the first read pass.
            servicesDiscovered = true;

            // Only the first discovery after onCreate builds the cache; reconnects keep the
            // existing entries and values.
            if ( servicesNeedLoad ) {
                servicesNeedLoad = false;

                characteristics.clear();

                // Entries follow the order of services and then of their characteristics as the
                // platform reports them; readIndex and writeIndex are positions in this list.
                for ( BluetoothGattService s : g.getServices() ) {
                    for ( BluetoothGattCharacteristic c : s.getCharacteristics() ) {
                        characteristics.add( new BleCharacteristicInfo( c ) );
                    }
                }
            }

            try {
                // The PIN is sent as a 4-byte big-endian int, so "0042" becomes 00 00 00 2A. If
                // the service is missing or the PIN does not parse, the code falls into the catch,
                // which closes and reconnects, ten times in a row at most.
                BluetoothGattCharacteristic characteristic = g.getService( configServiceUuid ).getCharacteristic( configWriteUuid );
                characteristic.setValue( ByteBuffer.allocate( 4 ).putInt( Integer.parseInt( pin ) ).array() );
                // Notifications are enabled locally on the write characteristic before the
                // request; anything they deliver is only logged in onCharacteristicChanged.
                gatt.setCharacteristicNotification( characteristic, true );
                // WRITE_TYPE_DEFAULT asks the device for a response, so onCharacteristicWrite
                // follows and, with servicesDiscovered set, begins the read pass.
                characteristic.setWriteType( BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT );
                gatt.writeCharacteristic( characteristic );
                // Reaching this line means the PIN write was requested, which resets the count of
                // failed unlocks.
                serviceFailures = 0;
            }
            catch ( Exception e ) {
                e.printStackTrace();

                // The failed connection is dropped and gatt nulled before retrying, so any further
                // callbacks from it are ignored.
                if ( gatt != null ) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
                Snackbar.make( viewPager, R.string.ble_service_failure, Snackbar.LENGTH_LONG ).setAction( "Action", null ).show();

                // Cleared so that a stray write completion is not taken for the PIN write.
                servicesDiscovered = false;

                if ( ++serviceFailures < 10 ) {
                    connect();
                } else {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            exitWithError( R.string.ble_service_failure );
                        }
                    } );
                }
            }


            // Posted whether or not the unlock request went out; a retry later replaces the text
            // with its own messages.
            ConfigurationActivity.this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    notificationView.setText( R.string.ble_reading );
                }
            } );
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The entry is chosen from readIndex, not from the characteristic passed in, so
            // readIndex must still name the read that just completed when this callback runs.
            BleCharacteristicInfo characteristicInfo;

            // -2 and -1 mark the two live reads that repeat after the full pass; see
            // readNextCharacteristic for the order.
            if ( readIndex == -2 ) {
                characteristicInfo = findCharacteristic( "Raw Out" );
            } else if ( readIndex != -1 ) {
                characteristicInfo = characteristics.get( readIndex );
            } else {
                characteristicInfo = findCharacteristic( "Data (Engineering Units)" );
            }

            // A missing entry means the device lacks a characteristic the loop expects, and the
            // screen ends with an error.
            if ( characteristicInfo == null ) {
                Log.e( "onCharacteristicRead", "Null characteristic" );
                ConfigurationActivity.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        exitWithError( R.string.null_characteristic );
                    }
                } );

                return;
            }

            characteristicInfo.setBeingRead( false );

            // A failed read is only logged; its value is still decoded and stored below.
            if ( status != BluetoothGatt.GATT_SUCCESS ) {
                Log.e( "onCharacteristicRead", "----- FAILED reading " + characteristic.getUuid().toString() );
            }

            // A read that returns no value is taken as a rejected PIN: the screen ends with the
            // wrong-PIN message and no further read is started.
            if ( characteristic.getValue() ==  null ) {
                Log.e( "onCharacteristicRead", "Returned null" );

                ConfigurationActivity.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        exitWithError( R.string.wrong_config_pin );
                    }
                } );

                return;
            }

            // Decoding depends on the UUID alone; the name only decides the extra formatting
            // below.
            final String value = decodeCharacteristic( characteristic.getUuid().toString(), characteristic.getValue() );

            String valueString;

            // PINs are shown as four digits with leading zeros: a decoded 42 becomes 0042, and
            // text that does not parse becomes 0000.
            if ( characteristicInfo.getName().equalsIgnoreCase( "Configuration PIN" ) ) {
                try {
                    valueString = String.format( Locale.UK,"%04d",Integer.parseInt( value ) );
                } catch ( Exception ex ) {
                    valueString = "0000";
                }
            } else if ( characteristicInfo.getName().equalsIgnoreCase( "Calibration PIN" ) ) {
                // Same four-digit formatting as the configuration PIN.
                try {
                    valueString = String.format( Locale.UK,"%04d",Integer.parseInt( value ) );
                } catch ( Exception ex ) {
                    valueString = "0000";
                }
            } else if ( characteristicInfo.getName().equalsIgnoreCase( "View PIN" ) ) {
                // The digit search stops three characters before the end so that four characters
                // always remain after the offset; with no digit found the cut starts at position
                // 0, and text that does not parse becomes 0000. Values of four characters or fewer
                // are kept as read.
                if (value.length() > 4) {
                    int offset = 0;

                    for ( int i = 0; i < value.length() - 3; i++ ) {
                        if ( Character.isDigit( value.charAt( i ) ) ) {
                            offset = i;
                            break;
                        }
                    }

                    // Four characters from the first digit are kept, so "12345" gives "1234" and
                    // "P5678" gives "5678".
                    try {
                        valueString = String.format( Locale.UK,"%04d",Integer.parseInt( value.substring( offset, offset + 4 ) ) );
                    } catch ( Exception ex ) {
                        valueString = "0000";
                    }
                } else {
                    valueString = value;
                }
            } else if ( characteristicInfo.getName().equalsIgnoreCase( "Data Tag" ) ) {
                // A Data Tag longer than four characters loses its third character, so AB-CD
                // becomes ABCD, matching the four-character rule that IdentificationFragment
                // checks when saving.
                if (value.length() > 4) {
                    valueString = value.substring( 0, 2) + value.substring( 3 );
                } else {
                    valueString = value;
                }
            } else {
                valueString = value;
            }

            characteristicInfo.setValue( valueString );
            characteristicInfo.setRead( true );

            // Everything below runs on the UI thread and decides the next GATT request: a
            // requested write, the calibration sequence, or the next read.
            ConfigurationActivity.this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // Completing the read at the last position ends the full pass, so the tabs are
                    // created only now, when every cached value exists; the fragments fill their
                    // views from the cache in onCreateView.
                    if ( readIndex == characteristics.size() - 1 ) {
                        notificationView.setVisibility( View.GONE );
                        viewPager.setVisibility( View.VISIBLE );

                        pagerAdapter = new ConfigurationPagerAdapter( getSupportFragmentManager() );
                        viewPager.setAdapter( pagerAdapter );
                        viewPager.addOnPageChangeListener( new TabLayout.TabLayoutOnPageChangeListener( tabLayout ) );
                        tabLayout.addOnTabSelectedListener( new TabLayout.ViewPagerOnTabSelectedListener( viewPager ) );
                    }

                    // No further request is made once the connection has been closed.
                    if (gatt == null) {
                        return;
                    }

                    // Saves and single writes requested by the UI start here, between two reads,
                    // which is the only point where the connection is known to be idle after a
                    // read.
                    if (writingConfiguration) {
                        // A negative writeIndex names one entry, e.g. -8 writes entry 7; Zero Now
                        // and Remove calibration use this mode.
                        if (writeIndex < 0) {
                            BleCharacteristicInfo ci = characteristics.get( -( writeIndex + 1 ) );
                            ci.setBeingWritten( true );
                            writeCharacteristicValue( ci.getCharacteristic(), ci.getValue() );
                        } else {
                            // During a full save the tabs are hidden behind the writing message
                            // until the last write completes.
                            notificationView.setText( R.string.ble_writing );
                            notificationView.setVisibility( View.VISIBLE );
                            viewPager.setVisibility( View.INVISIBLE );

                            // Skips entries that are unchanged or read-only. If none remain,
                            // nothing is written and the save ends here, as after its last write.
                            while ( ( writeIndex < characteristics.size() ) &&
                                    ( !characteristics.get( writeIndex ).isChanged() || !characteristics.get( writeIndex ).isWriteable() ) ) {
                                writeIndex++;
                            }

                            // The first changed, writable entry is written; onCharacteristicWrite
                            // then moves writeIndex on to the rest.
                            if ( writeIndex < characteristics.size() ) {
                                writeCharacteristicValue( characteristics.get( writeIndex ).getCharacteristic(), characteristics.get( writeIndex ).getValue() );
                            } else {
                                // With nothing to write, the save completes at once: the flags are
                                // reset and the tabs shown again.
                                configurationSaved = true;
                                writingConfiguration = false;
                                notificationView.setVisibility( View.GONE );
                                viewPager.setVisibility( View.VISIBLE );
                                Snackbar.make( viewPager, R.string.ble_save_complete, Snackbar.LENGTH_LONG ).setAction( "Action", null).show();
                            }
                        }
                    }

                    // The calibration sequence resolves its fifteen characteristics by name each
                    // time it starts, then writes the current step, which the calibrate button set
                    // to 0; the remaining steps are driven by onCharacteristicWrite.
                    if ( calibrating ) {
                        calibrationCharacteristics = new ArrayList<>();

                        boolean found = true;

                        for ( int i = 0; i < calibrationParameterNames.length; i++ ) {
                            BleCharacteristicInfo ci = findCharacteristic( calibrationParameterNames[ i ] );

                            if ( ci == null ) {
                                found = false;
                                break;
                            }

                            calibrationCharacteristics.add( ci.getCharacteristic() );
                        }

                        // If any name is missing, calibration is abandoned with a message, nothing
                        // is written and the read chain resumes.
                        if ( !found ) {
                            Snackbar.make( viewPager, R.string.ble_calibration_failed, Snackbar.LENGTH_LONG ).setAction( "Action", null).show();
                            calibrating = false;
                            readNextCharacteristic();
                            return;
                        }

                        notificationView.setText( R.string.ble_calibrating );
                        notificationView.setVisibility( View.VISIBLE );
                        viewPager.setVisibility( View.INVISIBLE );

                        // Step 0 writes Linearisation Units with calibrationUnit as decimal text.
                        writeCharacteristicValue( calibrationCharacteristics.get( calibrationStep ), String.format( Locale.UK, "%d", calibrationUnit ) );
                    } else {
                        // Outside calibration the chain continues with the next read.
                        readNextCharacteristic();
                    }
                }
            } );
        }

        // Drives unlocks, saves and calibration: each completed write either starts the first read
        // pass, writes the next entry of a save or single write, or writes the next calibration
        // step. The steps advance whether or not the write succeeded.
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e("onCharacteristicWrite", "----- FAILED writing " + characteristic.getUuid().toString());
            } else {
                Log.i("onCharacteristicWrite", "Succeeded writing to " + characteristic.getUuid().toString() );
                // On success the cache takes the value decoded back from the bytes sent, so the
                // PIN written as 00 00 00 2A is cached as 42. A read-only entry is left unchanged
                // by updateCharacteristicById.
                updateCharacteristicById( characteristic.getUuid().toString(), decodeCharacteristic( characteristic.getUuid().toString(), characteristic.getValue() ) );
            }

            // The first write after discovery is the PIN write; its completion starts the full
            // read pass.
            if ( servicesDiscovered ) {
                servicesDiscovered = false;

                readIndex = 0;

                // Skips to the first readable entry but stops at the last position, which is then
                // read whatever its flag says. The cache must hold at least one entry here.
                while (!characteristics.get( readIndex ).isReadable() && readIndex < characteristics.size() - 1) {
                    readIndex++;
                }

                characteristics.get( readIndex ).setBeingRead( true );

                gatt.readCharacteristic( characteristics.get( readIndex ).getCharacteristic() );
            } else if ( writingConfiguration || calibrating ) {
                if ( writingConfiguration ) {
                    // A single-entry write finished: the entry is no longer marked changed, and
                    // the tab views are updated on the UI thread for the two names that use this
                    // mode.
                    if ( writeIndex < 0 ) {
                        BleCharacteristicInfo ci = characteristics.get( -( writeIndex + 1 ) );
                        ci.setBeingWritten( false );
                        ci.setChanged( false );
                        final String value = ci.getValue();
                        final String name = ci.getName();

                        ConfigurationActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                switch ( name ) {
                                    // After Zero Now the new value goes into the field with
                                    // systemZeroPending set, so the change does not count as an
                                    // unsaved edit, and the button, deactivated when it was
                                    // tapped, is activated again.
                                    case "System Zero":
                                        Button button = findViewById( R.id.measurement_zero_now );
                                        systemZeroPending = true;
                                        ( (TextInputEditText)findViewById( R.id.measurement_system_zero ) ).setText( value );
                                        button.setActivated( true );
                                        break;
                                    // The Remove button is visible only while the device holds
                                    // linearisation points, so writing 0 hides it.
                                    case "Linearisation Points":
                                        if ( value.equals( "0" ) ) {
                                            ConfigurationActivity.this.findViewById( R.id.calibration_remove ).setVisibility( View.GONE );
                                        }
                                        else {
                                            ConfigurationActivity.this.findViewById( R.id.calibration_remove ).setVisibility( View.VISIBLE );
                                        }

                                }
                            }
                        } );

                        // Writing zero linearisation points is followed by setting System Zero to
                        // 0.0 in the same single-write mode; -1 - position gives the negative
                        // writeIndex, e.g. position 7 gives -8. When that write completes, its
                        // name takes the else branch below and the mode ends.
                        if ( name.equals( "Linearisation Points" ) ) {
                            BleCharacteristicInfo ciSystemZ = findCharacteristic( "System Zero" );

                            // Without a System Zero entry the single-write mode ends and reading
                            // resumes.
                            if ( ciSystemZ == null ) {
                                writingConfiguration = false;
                                readNextCharacteristic();
                            } else {
                                writeIndex = -1 - updateCharacteristicByName( ciSystemZ.getName(), "0.0" );
                                writeCharacteristicValue( ciSystemZ.getCharacteristic(), ciSystemZ.getValue() );
                            }
                        } else {
                            // Any other single write ends the mode and resumes the read chain.
                            writingConfiguration = false;
                            readNextCharacteristic();
                        }
                    } else {
                        // A full save moves past the entry just written to the next one that is
                        // both changed and writable.
                        do {
                            writeIndex++;
                        } while ( ( writeIndex < characteristics.size() ) &&
                                ( !characteristics.get( writeIndex ).isChanged() || !characteristics.get( writeIndex ).isWriteable() ) );

                        if ( writeIndex < characteristics.size() ) {
                            writeCharacteristicValue( characteristics.get( writeIndex ).getCharacteristic(), characteristics.get( writeIndex ).getValue() );
                        } else {
                            // After the last write the save is complete; configurationSaved lets
                            // the user leave without being asked.
                            configurationSaved = true;

                            writingConfiguration = false;

                            ConfigurationActivity.this.runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    notificationView.setVisibility( View.GONE );
                                    viewPager.setVisibility( View.VISIBLE );
                                    Snackbar.make( viewPager, R.string.ble_save_complete, Snackbar.LENGTH_LONG ).setAction( "Action", null).show();
                                }
                            } );

                            // The read chain resumes only after the final write, so no read runs
                            // while a save is in progress.
                            readNextCharacteristic();
                        }
                    }
                }

                // One calibration write finished; the value for the next step is chosen below.
                if ( calibrating ) {
                    // The step just written was the last one, System Zero, so the field is set to
                    // 0.0 to match, with systemZeroPending keeping it from counting as an unsaved
                    // edit.
                    if ( calibrationStep == calibrationParameterNames.length - 1 ) {
                        ConfigurationActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                systemZeroPending = true;
                                ((TextInputEditText) findViewById( R.id.measurement_system_zero)).setText( "0.0" );
                            }
                        } );
                    }

                    // Values by step: 1 the unit code, 2 gain 1, 3 offset 0, 4 repeat 3, 5 points
                    // 1, then four Index and Coefficient pairs: index 0 with the negative range,
                    // index 1 with calibrationGain, index 2 with calibrationOffset, index 3 with
                    // the positive range, and step 14 System Zero 0.
                    if ( ++calibrationStep < calibrationParameterNames.length ) {
                        String value = "";

                        switch ( calibrationStep ) {
                            case 1: value = String.format( Locale.UK, "%d", calibrationUnit );
                                break;

                            case 2:
                            case 5:
                            case 8: value = "1";
                                break;

                            case 3:
                            case 6:
                            case 14: value = "0";
                                break;

                            case 4:
                            case 12: value = "3";
                                break;

                            // Sensitivity Range codes 0 to 3 map to -6, -12, -24 and -48; any
                            // other cached text is written as it stands.
                            case 7: String sensitivityValue = getCharacteristicValue( "Sensitivity Range" );

                                if ( sensitivityValue != null ) {
                                    switch ( sensitivityValue ) {
                                        case "0": sensitivityValue = "-6";
                                            break;

                                        case "1": sensitivityValue = "-12";
                                            break;

                                        case "2": sensitivityValue = "-24";
                                            break;

                                        case "3": sensitivityValue = "-48";
                                            break;
                                    }
                                }

                                value = sensitivityValue;

                                break;

                            // %f gives six decimals, so a gain of 6.25 is written as 6.250000.
                            case 9: value = String.format( Locale.UK, "%f", calibrationGain );
                                break;

                            case 10: value = "2";
                                break;

                            case 11: value = String.format( Locale.UK, "%f", calibrationOffset );
                                break;

                            // The same codes map to the positive 6, 12, 24 and 48.
                            case 13: String sensitivityValue2 = getCharacteristicValue( "Sensitivity Range" );

                                if ( sensitivityValue2 != null ) {
                                    switch ( sensitivityValue2 ) {
                                        case "0": sensitivityValue2 = "6";
                                            break;

                                        case "1": sensitivityValue2 = "12";
                                            break;

                                        case "2": sensitivityValue2 = "24";
                                            break;

                                        case "3": sensitivityValue2 = "48";
                                            break;
                                    }
                                }

                                value = sensitivityValue2;
                        }

                        // Each step goes to the characteristic resolved for it when calibration
                        // started.
                        writeCharacteristicValue( calibrationCharacteristics.get( calibrationStep ), value );
                    } else {
                        // All fifteen steps are written: calibration ends and the acquired points
                        // no longer need a discard prompt.
                        calibrationDirty = false;
                        calibrating = false;

                        // The Remove button is shown because linearisation points now exist. A
                        // fresh Raw Out read with readIndex -2 restarts the chain, which then
                        // continues through readNextCharacteristic.
                        ConfigurationActivity.this.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                ConfigurationActivity.this.findViewById( R.id.calibration_remove ).setVisibility( View.VISIBLE );
                                notificationView.setVisibility( View.GONE );
                                viewPager.setVisibility( View.VISIBLE );
                                Snackbar.make( viewPager, R.string.ble_calibration_complete, Snackbar.LENGTH_LONG ).setAction( "Action", null).show();

                                // Read the raw value again
                                readIndex = -2;

                                for ( BleCharacteristicInfo bci : characteristics ) {
                                    if ( bci.getName().equalsIgnoreCase( "Raw Out" ) ) {
                                        gatt.readCharacteristic( bci.getCharacteristic() );
                                        break;
                                    }
                                }
                            }
                        } );
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged( BluetoothGatt g , BluetoothGattCharacteristic characteristic) {
            // Values from characteristics with notifications enabled only reach the log; the cache
            // is updated by reads, not here.
            Log.e( "onCharacteristicChanged", characteristic.getStringValue( 0 ) );
            super.onCharacteristicChanged(g, characteristic);
        }

        // This and the remaining overrides only forward to the base class.
        @Override
        public void onDescriptorRead( BluetoothGatt g , BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(g, descriptor, status);
        }

        @Override
        public void onDescriptorWrite( BluetoothGatt g , BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReliableWriteCompleted( BluetoothGatt g , int status) {
            super.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onReadRemoteRssi( BluetoothGatt g , int rssi, int status) {
            super.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged( BluetoothGatt g , int mtu, int status) {
            super.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onPhyUpdate( BluetoothGatt g , int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead( BluetoothGatt g , int txPhy, int rxPhy, int status) {
            super.onPhyRead(g, txPhy, rxPhy, status);
        }
    };

    // Converts the raw bytes of a characteristic to a display string, depending on its UUID
    private String decodeCharacteristic( String uuid, byte[] value) {
        // Picks the decoding from the UUID, compared ignoring case because UUID.toString gives
        // lower case while these strings mix cases. This first group holds single unsigned bytes,
        // the same UUIDs that writeCharacteristicValue narrows to one byte.
        if (
                uuid.equalsIgnoreCase( "a970fd32-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9712441-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9712443-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9717261-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9717263-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9717264-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9717265-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9717267-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a971726b-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a971726c-A0E8-11E6-BDF4-0800200C9A66" )
           ) {
            // Only the first byte counts, read as unsigned: C8 gives 200, never a negative number.
            return decodeNumeric( value, 8 );
        } else if (
                uuid.equalsIgnoreCase( "a970fd31-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a970fd35-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a970fd39-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a971726a-A0E8-11E6-BDF4-0800200C9A66" )
           ) {
            // These UUIDs are written back as 4-byte integers; decodeNumeric drops the first of
            // the four bytes, so 00 00 00 2A gives 42.
            return decodeNumeric( value, 32 );
        } else if (
                uuid.equalsIgnoreCase( "a970fd33-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a970fd37-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a970fd38-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9712442-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9717262-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9717266-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9717268-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a9717269-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a971726d-A0E8-11E6-BDF4-0800200C9A66" )
                ) {
            // Read as a big-endian IEEE 754 float; bytesToFloat gives 0 when fewer than four bytes
            // arrive.
            return String.valueOf( bytesToFloat( value ) );
        } else if (
                uuid.equalsIgnoreCase( "a970fd3b-A0E8-11E6-BDF4-0800200C9A66" )
                ) {
            // A float version keeps one decimal digit: 1.25 gives int_bit 1 and dec_bit 2.5, shown
            // as 01.02. Adding 0.0001 before truncating keeps a product such as 1.9999999 from
            // dropping to 1. Digits are formatted in the device's configured locale.
            float value_float = bytesToFloat( value );

            int int_bit = (int)value_float;

            float dec_bit =  ( value_float - int_bit ) * 10;

            Log.e( "Version", int_bit + "." + dec_bit );
            return String.format( getResources().getConfiguration().locale, "%02d", int_bit )
                        + "." + String.format( getResources().getConfiguration().locale, "%02d", (int)( dec_bit + 0.0001 ) );
        } else if (
                uuid.equalsIgnoreCase( "a970fd34-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "a970fd3a-A0E8-11E6-BDF4-0800200C9A66" ) ||
                uuid.equalsIgnoreCase( "00002a00-0000-1000-8000-00805f9b34fb" )
                ) {
            // Text stops at the first zero byte.
            int end = 0;

            // Without a zero byte the whole array is used as text.
            while ( end < value.length && value[ end ] != 0 ) {
                end++;
            }

            return bytesToUtf8( Arrays.copyOfRange( value, 0 , end ) );
        } else if (
                uuid.equalsIgnoreCase( "a970fd36-A0E8-11E6-BDF4-0800200C9A66" )
                ) {
            // Shown as two hex digits per byte; writeCharacteristicValue parses this UUID back
            // from hex into two bytes.
            return bytesToHex( value );
        } else {
            // Any UUID not listed is read as UTF-8 text.
            return bytesToUtf8( value );
        }
    }

    /**
     * Decodes the whole array as UTF-8; malformed sequences are replaced by String rather than
     * rejected, and any exception gives an empty string.
     */
    private String bytesToUtf8( byte[] bytes ) {
        try {
            return new String( bytes, "UTF-8" );
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Converts bytes to text by size. Size 8 reads only the first byte as unsigned. Size 16 prints
     * the signed big-endian number in hex, pads it to an even length and drops the first two
     * digits, so 0A FF gives ff. Any other size drops the first byte and reads the rest as a
     * signed big-endian number. Errors, such as an empty array, give an empty string.
     */
    private String decodeNumeric( byte[] value, int size ) {
        try {
            if (size == 16) {
                String num = new BigInteger( value ).toString( 16 );
                if ( num.length() % 2 != 0 ) {
                    num = "0" + num;
                }
                return "" + num.substring( 2, num.length() );
            } else if ( size == 8 ) {
                return "" + ( value[ 0 ] & 0xFF );
            } else {
                value = Arrays.copyOfRange( value, 1, value.length );
                // intValue keeps the low 32 bits; for the three bytes left from a 4-byte value
                // that is the whole number, with the top bit of the second original byte as the
                // sign, so 00 00 FF FF gives 65535.
                return "" + new BigInteger( value ).intValue();
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Encodes display text into the bytes for the characteristic's UUID, writes it with response
     * through the static gatt and returns whether the request was accepted. Parse errors, a null
     * value or a null gatt are caught and give false without writing. After a successful write,
     * onCharacteristicWrite decodes the same bytes with decodeCharacteristic to update the cache.
     */
    public static boolean writeCharacteristicValue(BluetoothGattCharacteristic characteristic, String value ) {
        try {
            byte[] newValue;
            String uuid = characteristic.getUuid().toString();

            if (uuid.equalsIgnoreCase("a970fd31-A0E8-11E6-BDF4-0800200C9A66")) {
                // Integers go out as 4 bytes in ByteBuffer's default big-endian order: 42 becomes
                // 00 00 00 2A.
                newValue = ByteBuffer.allocate(4).putInt(Integer.parseInt(value)).array();
            } else if (uuid.equalsIgnoreCase("a970fd32-A0E8-11E6-BDF4-0800200C9A66")) {
                // One-byte values: the number is put as a big-endian short and only its second,
                // low byte is kept, so 200 becomes C8 and -1 becomes FF. Text outside -32768 to
                // 32767 fails Short.parseShort and nothing is written.
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.clear();

                bb.putShort(Short.parseShort(value));

                bb.order(ByteOrder.BIG_ENDIAN);

                byte[] arr = bb.array();

                newValue = Arrays.copyOfRange(arr, 1, arr.length);
            } else if (uuid.equalsIgnoreCase("a970fd33-A0E8-11E6-BDF4-0800200C9A66")) {
                // Floats go out as 4-byte IEEE 754, big-endian: 1.0 becomes 3F 80 00 00.
                float floatValue = Float.parseFloat(value);
                newValue = ByteBuffer.allocate(4).putFloat(floatValue).array();
            } else if (uuid.equalsIgnoreCase("a970fd34-A0E8-11E6-BDF4-0800200C9A66")) {
                if (value.equalsIgnoreCase("")) {
                    newValue = new byte[]{};
                } else {
                    newValue = value.getBytes(Charset.forName("UTF-8"));
                }
            } else if (uuid.equalsIgnoreCase("a970fd35-A0E8-11E6-BDF4-0800200C9A66")) {
                newValue = ByteBuffer.allocate(4).putInt(Integer.parseInt(value)).array();
            } else if (uuid.equalsIgnoreCase("a970fd36-A0E8-11E6-BDF4-0800200C9A66")) {
                // Hex text becomes two bytes: 0AFF becomes 0A FF, and longer text keeps only its
                // low 16 bits, so 12345 becomes 23 45.
                newValue = ByteBuffer.allocate(2).putShort((short) Integer.parseInt(value, 16)).array();
            } else if (uuid.equalsIgnoreCase("a970fd37-A0E8-11E6-BDF4-0800200C9A66")) {
                newValue = ByteBuffer.allocate(4).putInt(Integer.parseInt(value)).array();
            } else if (uuid.equalsIgnoreCase("a970fd38-A0E8-11E6-BDF4-0800200C9A66")) {
                float floatValue = Float.parseFloat(value);
                newValue = ByteBuffer.allocate(4).putFloat(floatValue).array();
            } else if (uuid.equalsIgnoreCase("a970fd39-A0E8-11E6-BDF4-0800200C9A66")) {
                newValue = ByteBuffer.allocate(4).putInt(Integer.parseInt(value)).array();
            } else if (uuid.equalsIgnoreCase("a970fd3a-A0E8-11E6-BDF4-0800200C9A66")) {
                // Text is sent without a terminating zero byte; decodeCharacteristic reads to a
                // zero byte or to the end.
                newValue = value.getBytes(Charset.forName("UTF-8"));
            } else if (uuid.equalsIgnoreCase("a970fd3b-A0E8-11E6-BDF4-0800200C9A66")) {
                float floatValue = Float.parseFloat(value);
                newValue = ByteBuffer.allocate(4).putFloat(floatValue).array();
            } else if (uuid.equalsIgnoreCase("a9712441-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.clear();

                bb.putShort(Short.parseShort(value));

                bb.order(ByteOrder.BIG_ENDIAN);

                byte[] arr = bb.array();

                newValue = Arrays.copyOfRange(arr, 1, arr.length);
            } else if (uuid.equalsIgnoreCase("a9712442-A0E8-11E6-BDF4-0800200C9A66")) {
                float floatValue = Float.parseFloat(value);
                newValue = ByteBuffer.allocate(4).putFloat(floatValue).array();
            } else if (uuid.equalsIgnoreCase("a9712443-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.clear();

                bb.putShort(Short.parseShort(value));

                bb.order(ByteOrder.BIG_ENDIAN);

                byte[] arr = bb.array();

                newValue = Arrays.copyOfRange(arr, 1, arr.length);
            } else if (uuid.equalsIgnoreCase("a9717261-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.clear();

                bb.putShort(Short.parseShort(value));

                bb.order(ByteOrder.BIG_ENDIAN);

                byte[] arr = bb.array();

                newValue = Arrays.copyOfRange(arr, 1, arr.length);
            } else if (uuid.equalsIgnoreCase("a9717262-A0E8-11E6-BDF4-0800200C9A66")) {
                float floatValue = Float.parseFloat(value);
                newValue = ByteBuffer.allocate(4).putFloat(floatValue).array();
            } else if (uuid.equalsIgnoreCase("a9717263-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.clear();

                bb.putShort(Short.parseShort(value));

                bb.order(ByteOrder.BIG_ENDIAN);

                byte[] arr = bb.array();

                newValue = Arrays.copyOfRange(arr, 1, arr.length);
            } else if (uuid.equalsIgnoreCase("a9717264-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.clear();

                bb.putShort(Short.parseShort(value));

                bb.order(ByteOrder.BIG_ENDIAN);

                byte[] arr = bb.array();

                newValue = Arrays.copyOfRange(arr, 1, arr.length);
            } else if (uuid.equalsIgnoreCase("a9717265-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.clear();

                bb.putShort(Short.parseShort(value));

                bb.order(ByteOrder.BIG_ENDIAN);

                byte[] arr = bb.array();

                newValue = Arrays.copyOfRange(arr, 1, arr.length);
            } else if (uuid.equalsIgnoreCase("a9717266-A0E8-11E6-BDF4-0800200C9A66")) {
                float floatValue = Float.parseFloat(value);
                newValue = ByteBuffer.allocate(4).putFloat(floatValue).array();
            } else if (uuid.equalsIgnoreCase("a9717267-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.clear();

                bb.putShort(Short.parseShort(value));

                bb.order(ByteOrder.BIG_ENDIAN);

                byte[] arr = bb.array();

                newValue = Arrays.copyOfRange(arr, 1, arr.length);
            } else if (uuid.equalsIgnoreCase("a9717268-A0E8-11E6-BDF4-0800200C9A66")) {
                float floatValue = Float.parseFloat(value);
                newValue = ByteBuffer.allocate(4).putFloat(floatValue).array();
            } else if (uuid.equalsIgnoreCase("a9717269-A0E8-11E6-BDF4-0800200C9A66")) {
                float floatValue = Float.parseFloat(value);
                newValue = ByteBuffer.allocate(4).putFloat(floatValue).array();
            } else if (uuid.equalsIgnoreCase("a971726a-A0E8-11E6-BDF4-0800200C9A66")) {
                newValue = ByteBuffer.allocate(4).putInt(Integer.parseInt(value)).array();
            } else if (uuid.equalsIgnoreCase("a971726b-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.clear();

                bb.putShort(Short.parseShort(value));

                bb.order(ByteOrder.BIG_ENDIAN);

                byte[] arr = bb.array();

                newValue = Arrays.copyOfRange(arr, 1, arr.length);
            } else if (uuid.equalsIgnoreCase("a971726c-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer bb = ByteBuffer.allocate(2);
                bb.clear();

                bb.putShort(Short.parseShort(value));

                bb.order(ByteOrder.BIG_ENDIAN);

                byte[] arr = bb.array();

                newValue = Arrays.copyOfRange(arr, 1, arr.length);
            } else if (uuid.equalsIgnoreCase("a971726d-A0E8-11E6-BDF4-0800200C9A66")) {
                newValue = ByteBuffer.allocate(2).putShort((short) Integer.parseInt(value, 16)).array();
            } else  if (uuid.equalsIgnoreCase("00002a00-0000-1000-8000-00805f9b34fb")) {
                // Characters outside US-ASCII are replaced by '?' when encoded.
                newValue = value.getBytes(StandardCharsets.US_ASCII);
            } else {
                // Any other UUID is sent as UTF-8 text.
                newValue = value.getBytes( Charset.forName("UTF-8") );
            }

            // The characteristic object is updated in place and sent with WRITE_TYPE_DEFAULT,
            // which asks the device for a response; notifications are enabled locally on each
            // written characteristic.
            characteristic.setValue( newValue );
            gatt.setCharacteristicNotification( characteristic, true );
            characteristic.setWriteType( BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT );

            // The result is the platform's answer on whether the request was started;
            // onCharacteristicWrite follows only for a started request.
            return gatt.writeCharacteristic( characteristic );
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the first four bytes as a big-endian float; bytes after the fourth are ignored, and a
     * shorter array throws inside and gives 0.
     */
    private float bytesToFloat(byte[] value) {
        try {
            return ByteBuffer.wrap( value ).getFloat();
        } catch ( Exception ex ) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Stores a new display value for the first entry whose name matches ignoring case and marks it
     * changed, so the next save writes it. Returns its position, -2 for a read-only entry, or -1
     * when the name is absent; the fields treat any negative result as a refusal and put the
     * cached value back. Single writes turn the position into -1 - position.
     */
    private static int updateCharacteristicByName( String characteristicName, String value ) {
        int index = -1;

        for ( BleCharacteristicInfo c : characteristics ) {
            index++;

            if ( c.getName().equalsIgnoreCase( characteristicName ) ) {
                if ( !c.isWriteable() ) return -2;

                c.setValue( value );
                c.setChanged( true );
                return index;
            }
        }

        return -1;
    }

    /**
     * Returns the first entry whose name matches ignoring case, or null; duplicate names therefore
     * always resolve to the earliest entry.
     */
    private static BleCharacteristicInfo findCharacteristic( String name ) {
        for ( BleCharacteristicInfo ci : characteristics ) {
            if ( ci.getName().equalsIgnoreCase( name ) ) {
                return ci;
            }
        }

        return  null;
    }

    /**
     * Two characters per byte. {0x0A, 0xFF} becomes "0AFF".
     */
    private String bytesToHex(byte[] bytes) {
        if (bytes == null) return "";

        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[ bytes.length * 2 ];

        for ( int i = 0; i < bytes.length; i++ ) {
            // & 0xFF makes the byte unsigned, so FF indexes hexArray at 15 and 15 rather than at a
            // negative value.
            int v = bytes[ i ] & 0xFF;
            hexChars[ i * 2 ] = hexArray[ v >>> 4 ];
            hexChars[ i * 2 + 1 ] = hexArray[ v & 0x0F ];
        }

        return new String( hexChars );
    }

    /**
     * Like updateCharacteristicByName but matched by UUID and without marking the entry changed,
     * since it records what the device has just accepted. Same results: the position, -2 for a
     * read-only entry, -1 when absent.
     */
    private static int updateCharacteristicById( String characteristicUuid, String value ) {
        int index = -1;

        for ( BleCharacteristicInfo c : characteristics ) {
            index++;

            if ( c.getUuid().equalsIgnoreCase( characteristicUuid ) ) {
                if ( !c.isWriteable() ) return -2;

                c.setValue( value );
                return index;
            }
        }

        return -1;
    }

    /**
     * Returns the cached display text of the first entry with this name, or null when the device
     * has no such characteristic; callers cover null with defaults, catches or
     * Objects.requireNonNull.
     */
    private static String getCharacteristicValue( String characteristicName ) {
        for ( BleCharacteristicInfo c : characteristics ) {
            if ( c.getName().equalsIgnoreCase( characteristicName ) ) {
                return c.getValue();
            }
        }

        return null;
    }

    /**
     *
     * @param error String resource id passed as the "error" extra, -1 means no error
     */
    private void exitWithError( int error ) {
        // closing is set before disconnecting so the state-change callback does not reconnect, and
        // gatt is nulled so later callbacks stop.
        if ( gatt != null ) {
            closing = true;
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        Intent i;
        // The return screen comes from the "request" extra: LinkedTransmittersActivity goes back
        // there, any other value goes to FindTransmittersActivity. The extra must be present,
        // because a switch on a null String throws NullPointerException.
        switch ( getIntent().getStringExtra( "request" ) ) {
            case "LinkedTransmittersActivity":
                i = new Intent( this, LinkedTransmittersActivity.class );
                break;
            default:
                i = new Intent( this, FindTransmittersActivity.class );
                break;
        }

        // The caller receives the device id read in onCreate, -1 when the intent had none,
        // together with the error resource.
        i.putExtra( "id", deviceId );
        i.putExtra( "error", error );
        startActivity( i );

        finish();
    }

    /**
     * Starts the next read of the chain. Before the last position it walks forward to the next
     * readable entry. At the last position, or after a -1 read, it reads Raw Out and sets
     * readIndex to -2; after -2 it reads Data (Engineering Units) and sets -1. After one pass the
     * two live values alternate: last, -2, -1, -2, -1 and so on. If the needed live entry is
     * absent nothing is read, and as only completions start new reads, the chain stops.
     */
    public static void readNextCharacteristic() {
        // Negative and last positions belong to the live-reading phase; any other position
        // continues the full pass.
        if ( ( readIndex < 0 ) || ( readIndex >= characteristics.size() - 1 ) ) {
            if ( readIndex == characteristics.size() - 1 || readIndex == -1 ) {
                BleCharacteristicInfo characteristicInfo = findCharacteristic( "Raw Out" );

                if ( characteristicInfo != null ) {
                    characteristicInfo.setBeingRead( true );
                    gatt.readCharacteristic( characteristicInfo.getCharacteristic() );
                    readIndex = -2;
                }
            } else if ( readIndex == -2 ) {
                BleCharacteristicInfo characteristicInfo = findCharacteristic( "Data (Engineering Units)" );

                if ( characteristicInfo != null ) {
                    characteristicInfo.setBeingRead( true );
                    gatt.readCharacteristic( characteristicInfo.getCharacteristic() );
                    readIndex = -1;
                }
            }

            return;
        }

        // The do-while steps past unreadable entries but stops at the last position, which is then
        // read whatever its flag says.
        do {
            readIndex++;
        } while (!characteristics.get( readIndex ).isReadable() && readIndex < characteristics.size() - 1);

        characteristics.get( readIndex ).setBeingRead( true );
        gatt.readCharacteristic( characteristics.get( readIndex ).getCharacteristic() );
    }


    /**
     * Shows model name and firmware version, and edits the data tag, configuration PIN and view
     * PIN directly in the shared cache; validateCharacteristic checks those three names when a
     * save starts.
     */
    public static class IdentificationFragment extends Fragment {
        private TextInputEditText dataTagField;
        private TextInputEditText configPinField;
        private TextInputEditText viewPinField;
        private TextView modelView;
        private TextView versionView;
        private boolean suppressListeners;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate( R.layout.fragment_configuration_identification, container, false );

            // Setting text below fires the watchers. suppressListeners keeps those programmatic
            // edits from clearing configurationSaved until onViewStateRestored runs.
            suppressListeners = true;

            modelView = rootView.findViewById( R.id.identification_model );
            versionView = rootView.findViewById( R.id.identification_version );

            dataTagField = rootView.findViewById( R.id.identification_transmitter_tag );
            configPinField = rootView.findViewById( R.id.identification_configuration_pin );
            viewPinField = rootView.findViewById( R.id.identification_view_pin );

            // Values come from the cache, which the full read pass filled before the tabs were
            // created.
            modelView.setText( getCharacteristicValue( "Model Name" ) );
            versionView.setText( getCharacteristicValue( "Firmware Version" ) );

            dataTagField.setText( getCharacteristicValue( "Data Tag" ) );
            dataTagField.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Any user edit clears configurationSaved, which enables saving and makes
                    // leaving ask before discarding.
                    if ( !suppressListeners ) {
                        Log.e("Updated", "dataTagView");
                        configurationSaved = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A non-empty Data Tag is stored only if it parses as hexadecimal within the
                    // int range, so ABCD is kept and XY12 or FFFFFFFFF is refused; a refused
                    // value, or one the cache rejects, is replaced by the cached text with the
                    // cursor at its end. An empty field is stored as empty and left for
                    // validateCharacteristic to reject at save time.
                    if ( s.length() > 0 ) {
                        try {
                            Integer.parseInt( s.toString(), 16 );
                            dataTagField.setError( null );

                            if ( updateCharacteristicByName( "Data Tag", s.toString() ) < 0 ) {
                                String dataTag = getCharacteristicValue( "Data Tag" );
                                dataTagField.setText( dataTag );
                                dataTagField.setSelection( dataTag.length() );
                            }

                            return;
                        } catch ( NumberFormatException e ) {
                        }
                    } else {
                        if ( updateCharacteristicByName( "Data Tag", s.toString() ) >= 0 ) return;
                    }

                    String dataTag = getCharacteristicValue( "Data Tag" );
                    dataTagField.setText( dataTag );
                    dataTagField.setSelection( dataTag.length() );
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            } );

            // PIN text is stored as typed; only a refusal by the cache restores the old value, and
            // the format is checked when saving.
            configPinField.setText( getCharacteristicValue( "Configuration PIN" ) );
            configPinField.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if ( !suppressListeners ) {
                        Log.e("Updated", "configurationPinView");
                        configurationSaved = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    configPinField.setError( null );

                    if ( updateCharacteristicByName( "Configuration PIN", s.toString() ) < 0 ) {
                        String configPin = getCharacteristicValue( "Configuration PIN" );
                        configPinField.setText( configPin );
                        configPinField.setSelection( configPin.length() );
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            } );

            // Same handling as the configuration PIN, for the view PIN.
            viewPinField.setText( getCharacteristicValue( "View PIN" ) );
            viewPinField.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if ( !suppressListeners ) {
                        Log.e("Updated", "viewPinView");
                        configurationSaved = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    viewPinField.setError( null );

                    if ( updateCharacteristicByName( "View PIN", s.toString() ) < 0 ) {
                        String viewPin = getCharacteristicValue( "View PIN" );
                        viewPinField.setText( viewPin );
                        viewPinField.setSelection( viewPin.length() );
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            } );

            return rootView;
        }

        /**
         * Checks the three identification names and marks the matching field; every other name
         * passes. A PIN needs exactly four characters that parse as an int, so 012 and 12a4 both
         * fail. A Data Tag needs exactly four characters.
         */
        public boolean validateCharacteristic( BleCharacteristicInfo ci ) {
            switch ( ci.getName() ) {
                case "Configuration PIN":
                    boolean valid = true;

                    if ( ci.getValue().length() != 4 ) {
                        configPinField.setError( getString( R.string.validation_bad_pin ) );
                        valid = false;
                    }

                    try {
                        Integer.parseInt( ci.getValue() );
                    } catch ( Exception ex ) {
                        configPinField.setError( getString( R.string.validation_bad_pin ) );
                        return false;
                    }

                    return valid;
                case "View PIN":
                    valid = true;

                    if ( ci.getValue().length() != 4 ) {
                        viewPinField.setError( getString( R.string.validation_bad_pin ) );
                        valid = false;
                    }

                    try {
                        Integer.parseInt( ci.getValue() );
                    } catch ( Exception ex ) {
                        viewPinField.setError( getString( R.string.validation_bad_pin ) );
                        return false;
                    }

                    return valid;
                case "Data Tag":
                    if ( ci.getValue().length() != 4 ) {
                        dataTagField.setError( getString( R.string.validation_bad_data_tag ) );
                        return false;
                    }
                    break;
            }

            return true;
        }

        /**
         * Runs after onCreateView, so the cached text is already in the fields. Changed entries
         * are validated again so their error marks return whenever the tab's view is rebuilt.
         */
        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);

            for ( BleCharacteristicInfo ci : characteristics ) {
                if ( ci.isChanged() ) {
                    validateCharacteristic( ci );
                }
            }

            suppressListeners = false;
        }
    }

    /**
     * Shows the live measurement, battery voltage and unit, edits the battery threshold, system
     * zero, data rate and resolution in the cache, and offers Zero Now, which folds the current
     * reading into System Zero and writes that entry alone.
     */
    public static class MeasurementFragment extends Fragment {
        private TextInputEditText lowBatteryField;
        private TextInputEditText systemZeroField;
        private Spinner rateSpinner;
        private Spinner resolutionSpinner;
        private TextView batteryView;
        private TextView engValueView;
        private TextView unitView;
        private Button zeroNowButton;
        /**
         * Each flag skips the first selection event of its spinner, which the Spinner delivers for
         * the selection made in code.
         */
        private boolean ignoreRateEvent;
        private boolean ignoreResolutionEvent;
        private boolean suppressListeners;
        private Box<Unit> unitBox;
        private String rateSetting;
        /**
         * Runs refreshRunnable on the main thread, so it may touch the views directly.
         */
        Handler handler = new Handler();
        Runnable refreshRunnable;
        /**
         * Half of the Data Rate period, in milliseconds, separates two refreshes.
         */
        int refreshPeriod;

        /**
         * Looks up the symbol for the cached Units code: the decimal code becomes a two-digit hex
         * string, so 10 becomes 0x0a and 255 becomes 0xff, and is matched case-insensitively
         * against stored unit hex values. A missing or non-numeric code, or no match, gives an
         * empty string.
         */
        private String getUnitName() {
            Unit unit = null;

            try {
                String hex = Integer.toHexString( Integer.parseInt( getCharacteristicValue( "Units" ) ) );

                if (hex.length() == 1) {
                    hex = "0x0" + hex;
                } else {
                    hex = "0x" + hex;
                }

                unit = unitBox.query().equal( UnitProperties.hexValueProperty, hex, QueryBuilder.StringOrder.CASE_INSENSITIVE ).build().findFirst();
            } catch ( NumberFormatException e ) {
                e.printStackTrace();
            }

            String unitName = "";

            if (unit != null) {
                unitName = unit.getSymbol();
            }

            return unitName;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Unit table held by the application; queried on every refresh for the unit symbol.
            unitBox = ((LandezoApp)Objects.requireNonNull( getActivity() ).getApplication()).getUnitBox();

            View rootView = inflater.inflate( R.layout.fragment_configuration_measurement, container, false );

            // Set before any view is filled so the spinners' first events and the text set below
            // are not taken as user edits.
            ignoreRateEvent = true;
            ignoreResolutionEvent = true;
            suppressListeners = true;

            engValueView = rootView.findViewById( R.id.measurement_value );
            unitView = rootView.findViewById( R.id.measurement_value_unit );
            batteryView = rootView.findViewById( R.id.measurement_battery_level );
            lowBatteryField = rootView.findViewById( R.id.measurement_low_battery_level );
            lowBatteryField.setText( getCharacteristicValue( "Battery Threshold" ) );
            lowBatteryField.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if ( !suppressListeners ) {
                        Log.e("Updated", "lowBatteryView");
                        configurationSaved = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    lowBatteryField.setError( null );

                    // The threshold is stored as typed; its range is checked only when saving.
                    if ( updateCharacteristicByName( "Battery Threshold", s.toString() ) < 0 ) {
                        String value = getCharacteristicValue( "Battery Threshold" );
                        lowBatteryField.setText( value );
                        lowBatteryField.setSelection( value.length() );
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            } );

            systemZeroField = rootView.findViewById( R.id.measurement_system_zero );

            String systemZero = getCharacteristicValue( "System Zero" );

            // System Zero is shown through TransmitterUtils.formatTrimmed with 6; cached text that
            // is not a number is shown as 0.0.
            try {
                systemZeroField.setText( TransmitterUtils.formatTrimmed( Double.parseDouble( systemZero ), 6 ) );
            } catch ( NumberFormatException e ) {
                Log.e( "ConfigurationActivity", "Bad system zero: " + systemZero );
                systemZeroField.setText( "0.0" );
            }

            systemZeroField.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // A change made by code while systemZeroPending is set, after Zero Now or
                    // calibration, does not count as an unsaved edit.
                    if (  !suppressListeners && !systemZeroPending ) {
                        Log.e("Updated", "systemZeroView");
                        configurationSaved = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    systemZeroField.setError( null );

                    // Accepted text is stored and clears systemZeroPending, so later typing counts
                    // as an edit again.
                    if ( updateCharacteristicByName( "System Zero", s.toString() ) < 0 ) {
                        String value = getCharacteristicValue( "System Zero" );
                        systemZeroField.setText( value );
                        systemZeroField.setSelection( value.length() );
                    } else {
                        if ( systemZeroPending ) {
                            systemZeroPending = false;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            } );

            zeroNowButton = rootView.findViewById( R.id.measurement_zero_now );
            zeroNowButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only with a working connection. The new zero is the cached zero plus the
                    // value now displayed: with 0.5 cached and 1.25 shown, 1.75 is stored. Text
                    // that does not parse counts as 0.
                    if (connectionFailures == 0) {
                        float currentSystemZero = 0;

                        try {
                           currentSystemZero = Float.parseFloat( getCharacteristicValue( "System Zero" ) );
                       } catch ( Exception ex ) {
                       }

                       float scaledValue = 0;

                       try {
                           scaledValue = Float.parseFloat( engValueView.getText().toString() );
                       } catch ( Exception ex ) {
                       }

                       float newSystemZero = currentSystemZero + scaledValue;
                       int result = updateCharacteristicByName( "System Zero", TransmitterUtils.formatTrimmed( newSystemZero, 6 ) );
                       // writeIndex -1 - position asks for this single entry to be written at the
                       // next read completion; the button stays deactivated until that write
                       // completes.
                       if ( result >= 0 ) {
                           writeIndex = -1 - result;
                           writingConfiguration = true;
                           v.setActivated( false );
                       }
                   } else {
                       new AlertDialog.Builder( Objects.requireNonNull( getActivity() ) )
                               .setIcon( android.R.drawable.ic_dialog_alert )
                               .setTitle( getString( R.string.connection_lost_title ) )
                               .setMessage( getString( R.string.connection_lost_calibration_message ) )
                               .setPositiveButton( R.string.ok, null ).show();
                    }
                }
            } );

            rateSpinner = rootView.findViewById( R.id.measurement_transmit_rate );
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.data_rate_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            rateSpinner.setAdapter(adapter);

            // Data Rate is a period in milliseconds; spinner positions 0 to 7 map to 10000, 5000,
            // 2000, 1000, 333, 200, 100 and 0. A missing value counts as 1000, and an unknown one
            // leaves the spinner's default selection.
            rateSetting = getCharacteristicValue( "Data Rate" );

            if ( rateSetting == null ) rateSetting = "1000";

            switch ( rateSetting ) {
                case "10000":
                    rateSpinner.setSelection( 0 );
                    break;
                case "5000":
                    rateSpinner.setSelection( 1 );
                    break;
                case "2000":
                    rateSpinner.setSelection( 2 );
                    break;
                case "1000":
                    rateSpinner.setSelection( 3 );
                    break;
                case "333":
                    rateSpinner.setSelection( 4 );
                    break;
                case "200":
                    rateSpinner.setSelection( 5 );
                    break;
                case "100":
                    rateSpinner.setSelection( 6 );
                    break;
                case "0":
                    rateSpinner.setSelection( 7 );
                    break;
            }

            rateSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first event is the initial selection and is skipped; each later choice
                    // stores the matching period and marks the configuration unsaved.
                    if ( ignoreRateEvent ) {
                        ignoreRateEvent = false;
                        return;
                    }

                    switch ( position ) {
                        case 0: updateCharacteristicByName( "Data Rate", "10000" );
                            break;
                        case 1: updateCharacteristicByName( "Data Rate", "5000" );
                            break;
                        case 2: updateCharacteristicByName( "Data Rate", "2000" );
                            break;
                        case 3: updateCharacteristicByName( "Data Rate", "1000" );
                            break;
                        case 4: updateCharacteristicByName( "Data Rate", "333" );
                            break;
                        case 5: updateCharacteristicByName( "Data Rate", "200" );
                            break;
                        case 6: updateCharacteristicByName( "Data Rate", "100" );
                            break;
                        case 7: updateCharacteristicByName( "Data Rate", "0" );
                            break;
                    }

                    Log.e( "Updated", "transmitRateView" );
                    configurationSaved = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            } );

            resolutionSpinner = rootView.findViewById( R.id.measurement_resolution );
            adapter = ArrayAdapter.createFromResource(getContext(), R.array.resolution_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            resolutionSpinner.setAdapter(adapter);

            // Resolution positions 0 to 4 map to 8, 16, 32, 48 and 64; a missing value counts as
            // 8.
            String resolution = getCharacteristicValue( "Resolution" );

            if ( resolution == null ) resolution = "8";

            switch ( resolution ) {
                case "8":
                    resolutionSpinner.setSelection( 0 );
                    break;
                case "16":
                    resolutionSpinner.setSelection( 1 );
                    break;
                case "32":
                    resolutionSpinner.setSelection( 2 );
                    break;
                case "48":
                    resolutionSpinner.setSelection( 3 );
                    break;
                case "64":
                    resolutionSpinner.setSelection( 4 );
                    break;
            }

            resolutionSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if ( ignoreResolutionEvent ) {
                        ignoreResolutionEvent = false;
                        return;
                    }

                    switch ( position ) {
                        case 0: updateCharacteristicByName( "Resolution", "8" );
                            break;

                        case 1: updateCharacteristicByName( "Resolution", "16" );
                            break;

                        case 2: updateCharacteristicByName( "Resolution", "32" );
                            break;

                        case 3: updateCharacteristicByName( "Resolution", "48" );
                            break;

                        case 4: updateCharacteristicByName( "Resolution", "64" );
                            break;
                    }

                    Log.e( "Updated", "resolutionView" );
                    configurationSaved = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            } );

            try {
                // The voltage is rounded to two decimals: 3.14159 gives round(314.159) = 314, then
                // 3.14, shown as 3.14 V. Text that is not a number leaves the view empty.
                float batteryLevel = (float)Math.round(
                        Double.parseDouble(
                                getCharacteristicValue( "Battery Value" )
                        ) * 100 ) / 100;

                batteryView.setText( String.format( Locale.UK, "%.2f V", batteryLevel ) );
            } catch ( NumberFormatException e ) {
                e.printStackTrace();
            }

            engValueView.setText( getCharacteristicValue( "Data (Engineering Units)" ) );

            unitView.setText( getUnitName() );

            // A rate of 1000 refreshes every 500 ms; a rate of 0 gives a zero delay, so the
            // runnable reposts itself at once; a non-numeric rate falls back to 1000.
            try {
                refreshPeriod = Integer.parseInt( rateSetting );
            } catch ( NumberFormatException ex ) {
                refreshPeriod = 1000;
            }

            // Reads only the cache, which the read chain keeps updating, and never talks to the
            // device. The finally block reposts it even after an error, until onDestroyView
            // removes it.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        String value = getCharacteristicValue( "Data (Engineering Units)" );
                        if ( value != null ) {
                            engValueView.setText( TransmitterUtils.formatTrimmed( Double.parseDouble( value ), 6 ) );
                            unitView.setText( getUnitName() );
                        }
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                    } finally {
                        handler.postDelayed( refreshRunnable, refreshPeriod / 2 );
                    }
                }
            };

            // The first run fills the value at once and starts the repeat.
            refreshRunnable.run();

            return rootView;
        }

        /**
         * Battery Threshold must lie between 2.3 and 3.5. The lower bound is 2.299999 because
         * Float.parseFloat of 2.3 gives 2.29999995, which a bound of exactly 2.3 would refuse.
         * Text that does not parse counts as 0 and fails. System Zero only has to parse as a
         * float.
         */
        public boolean validateCharacteristic( BleCharacteristicInfo ci ) {
            switch ( ci.getName() ) {
                case "Battery Threshold":
                    float batteryVoltage = 0f;

                    try {
                        batteryVoltage = Float.parseFloat( ci.getValue() );
                    } catch ( Exception ex ){
                    }

                    if ( batteryVoltage < 2.299999 || batteryVoltage > 3.5 ) {
                        lowBatteryField.setError( getString( R.string.validation_bad_battery ) );
                        return false;
                    }

                    break;

                case "System Zero":
                    try {
                        Float.parseFloat( ci.getValue() );
                    } catch ( Exception ex ) {
                        systemZeroField.setError( getString( R.string.validation_bad_float ) );
                        return false;
                    }
            }

            return true;
        }

        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);

            for ( BleCharacteristicInfo ci : characteristics ) {
                if ( ci.isChanged() ) {
                    validateCharacteristic( ci );
                }
            }

             suppressListeners = false;
        }

        @Override
        public void onDestroyView() {
            // Stops the self-reposting refresh so it does not touch views after the fragment
            // view is destroyed.
            handler.removeCallbacks( refreshRunnable );

            super.onDestroyView();
        }
    }

    /**
     * Guards calibration behind the Calibration PIN, edits input sensitivity, calibration PIN and
     * unit in the cache, and collects two points of raw input against wanted value. The calibrate
     * button turns the points into gain and offset and starts the device calibration sequence;
     * Remove writes zero linearisation points. Two layouts, auto and table, are driven through the
     * same fields by updateMode.
     */
    public static class CalibrationFragment extends Fragment {
        /**
         * Each part of the two points counts only once it has parsed; the calibrate button is
         * enabled when all four are valid.
         */
        private boolean lowValueValid;
        private boolean lowInputValid;
        private boolean highValueValid;
        private boolean highInputValid;
        /**
         * Wanted low and high values and the raw inputs taken for them; they feed calibrationGain
         * and calibrationOffset.
         */
        private double lowValue;
        private double lowInput;
        private double highValue;
        private double highInput;
        private Spinner sensitivitySpinner;
        private Spinner unitSpinner;
        /**
         * Spinner labels: group headers prefixed with "- ", each followed by its unit names;
         * rebuilt by updateMode.
         */
        private List<String> unitLabels;
        private ArrayAdapter<String> unitAdapter;
        private Button autoCalibrateButton;
        private Button acquireLowButton;
        private Button acquireHighButton;
        private TextInputEditText lowValueField;
        private TextInputEditText highValueField;
        private TextInputEditText lowInputField;
        private TextInputEditText highInputField;
        private TextView acquireLowLabel;
        private TextView acquireHighLabel;
        private TextView acquireLowValueView;
        private TextView acquireHighValueView;
        private ImageView reacquireLowButton;
        private ImageView reacquireHighButton;
        private TextView valueView;
        private ConstraintLayout authLayout;
        private ConstraintLayout notAuthLayout;
        private ConstraintLayout autoLayout;
        private ConstraintLayout tableLayout;
        private boolean ignoreSensitivityEvent;
        private boolean ignoreUnitEvent;
        private ImageView proceedButton;
        private TextInputEditText pinInput;
        private RadioButton autoRadio;
        private RadioButton tableRadio;
        private TextInputEditText pinUpdateInput;
        private Button removeButton;
        private boolean suppressListeners;
        private Box<Unit> unitBox;
        private View rootView;
        /**
         * Created per view in onCreateView and used for the 250 ms refresh.
         */
        Handler handler;
        Runnable refreshRunnable;

        /**
         * Same lookup as in MeasurementFragment, but for the Raw Unit characteristic, used to
         * label acquired raw inputs.
         */
        private String getUnitName() {
            Unit unit = null;

            try {
                String hex = Integer.toHexString( Integer.parseInt( getCharacteristicValue( "Raw Unit" ) ) );

                if (hex.length() == 1) {
                    hex = "0x0" + hex;
                } else {
                    hex = "0x" + hex;
                }

                unit = unitBox.query().equal( UnitProperties.hexValueProperty, hex, QueryBuilder.StringOrder.CASE_INSENSITIVE ).build().findFirst();
            } catch ( NumberFormatException e ) {
                e.printStackTrace();
            }

            String unitName = "";

            if ( unit != null ) {
                unitName = unit.getSymbol();
            }

            return unitName;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate( R.layout.fragment_configuration_calibration, container, false );

            // A Calibration PIN of 0000 unlocks the tab without asking; the PIN must exist in the
            // cache, or requireNonNull throws. The static flag keeps the tab unlocked until
            // onCreate runs again.
            if ( Objects.requireNonNull( getCharacteristicValue( "Calibration PIN" ) ).equals( "0000" ) ) {
                calibrationUnlocked = true;
            }

            unitLabels = new ArrayList<>();

            ignoreSensitivityEvent = true;
            ignoreUnitEvent = true;
            suppressListeners = true;
            lowValueValid = false;
            lowInputValid = false;
            highValueValid = false;
            highInputValid = false;

            handler = new Handler();

            authLayout = rootView.findViewById( R.id.calibration_auth );
            notAuthLayout = rootView.findViewById( R.id.calibration_not_auth );
            autoLayout = rootView.findViewById( R.id.calibration_auto_layout );
            tableLayout = rootView.findViewById( R.id.calibration_table_layout );
            proceedButton = rootView.findViewById( R.id.calibration_proceed );
            pinInput = rootView.findViewById( R.id.calibration_pin );
            sensitivitySpinner = rootView.findViewById( R.id.calibration_input_sensitivity );
            autoRadio = rootView.findViewById( R.id.calibration_auto );
            tableRadio = rootView.findViewById( R.id.calibration_table );
            unitSpinner = rootView.findViewById( R.id.calibration_unit );
            autoCalibrateButton = rootView.findViewById( R.id.calibration_auto_calibrate );
            acquireHighButton = rootView.findViewById( R.id.calibration_acquire_high );
            acquireLowButton = rootView.findViewById( R.id.calibration_acquire_low );
            highInputField = rootView.findViewById( R.id.calibration_high_input );
            lowInputField = rootView.findViewById( R.id.calibration_low_input );
            highValueField = rootView.findViewById( R.id.calibration_high_value );
            lowValueField = rootView.findViewById( R.id.calibration_low_value );
            pinUpdateInput = rootView.findViewById( R.id.calibration_pin_update );
            valueView = rootView.findViewById( R.id.calibration_value );
            acquireLowLabel = rootView.findViewById( R.id.calibration_acquire_low_label );
            acquireLowValueView = rootView.findViewById( R.id.calibration_acquire_low_value );
            acquireHighLabel = rootView.findViewById( R.id.calibration_acquire_high_label );
            acquireHighValueView = rootView.findViewById( R.id.calibration_acquire_high_value );
            reacquireLowButton = rootView.findViewById( R.id.calibration_reacquire_low_value );
            reacquireHighButton = rootView.findViewById( R.id.calibration_reacquire_high_value );
            removeButton = rootView.findViewById( R.id.calibration_remove );

            if ( calibrationUnlocked ) {
                authLayout.setVisibility( View.VISIBLE );
                notAuthLayout.setVisibility( View.GONE );
            } else {
                authLayout.setVisibility( View.GONE );
                notAuthLayout.setVisibility( View.VISIBLE );
            }

            pinInput.setError( null );

            // Any edit of the PIN clears its error mark.
            pinInput.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    pinInput.setError( null );
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            } );

            proceedButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed PIN is compared as text with the cached Calibration PIN, which
                    // reads format to four digits, so 42 does not match 0042.
                    if ( pinInput.getText().toString().equals( getCharacteristicValue( "Calibration PIN" ) ) ) {
                        calibrationUnlocked = true;
                        lowValueField.requestFocus();
                        Objects.requireNonNull( (InputMethodManager)Objects.requireNonNull( getContext() ).getSystemService( Context.INPUT_METHOD_SERVICE ) )
                                .hideSoftInputFromWindow( v.getWindowToken(), 0 );
                        authLayout.setVisibility( View.VISIBLE );
                        notAuthLayout.setVisibility( View.GONE );
                    } else {
                        pinInput.setError( getString( R.string.calibration_pin_error ) );
                    }
                }
            } );

            // The Remove button appears only while Linearisation Points is present and not 0.
            String linearisationPoints = getCharacteristicValue( "Linearisation Points" );

            if ( linearisationPoints != null && !linearisationPoints.equals( "0" ) ) {
                removeButton.setVisibility( View.VISIBLE );
            } else {
                removeButton.setVisibility( View.GONE );
            }

            removeButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ( connectionFailures == 0 ) {
                       new AlertDialog.Builder( Objects.requireNonNull( getActivity() ) )
                            .setIcon( android.R.drawable.ic_dialog_alert )
                            .setTitle( getString( R.string.reset_calibration ) )
                            .setMessage( getString( R.string.confirm_reset_calibration ) )
                            .setPositiveButton( getString( R.string.reset), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirming sets Linearisation Points to 0 and requests a
                                    // single write; when it completes, onCharacteristicWrite also
                                    // resets System Zero to 0.0.
                                    int result = updateCharacteristicByName( "Linearisation Points", "0" );
                                    if ( result >= 0 ) {
                                        writeIndex = -1 - result;
                                        writingConfiguration = true;
                                    }
                                } }
                            )
                            .setNegativeButton( getString( R.string.cancel ), null ).show();
                   } else {
                       new AlertDialog.Builder( Objects.requireNonNull( getActivity() ) )
                               .setIcon( android.R.drawable.ic_dialog_alert )
                               .setTitle( getString( R.string.connection_lost_title ) )
                               .setMessage( getString( R.string.connection_lost_calibration_message ) )
                               .setPositiveButton( R.string.ok, null ).show();
                    }
                }
            } );

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(Objects.requireNonNull( getContext() ), R.array.sensitivity_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sensitivitySpinner.setAdapter(adapter);

            // The Sensitivity Range code is used directly as the spinner position, and text that
            // does not parse selects position 0. Choices are stored back as the position number,
            // which the calibration sequence maps to a signed range.
            String sensitivity = getCharacteristicValue( "Sensitivity Range" );

            try {
                sensitivitySpinner.setSelection( Integer.parseInt( sensitivity ) );
            } catch ( NumberFormatException e ) {
                Log.e( "Calibration", "Bad input sensitivity " + sensitivity );
                sensitivitySpinner.setSelection( 0 );
            }

            sensitivitySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if ( ignoreSensitivityEvent ) {
                        ignoreSensitivityEvent = false;
                    } else {
                        updateCharacteristicByName( "Sensitivity Range", String.format( Locale.UK, "%d", position ) );
                        configurationSaved = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            } );

            // Edits the stored Calibration PIN; the four-digit rule is applied by
            // validateCharacteristic when saving.
            pinUpdateInput.setText( getCharacteristicValue( "Calibration PIN" ) );
            pinUpdateInput.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if ( !suppressListeners ) {
                        Log.e("Updated", "calibrationPinUpdateView");
                        configurationSaved = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    pinUpdateInput.setError( null );

                    if ( updateCharacteristicByName( "Calibration PIN", s.toString() ) < 0 ) {
                        String value = getCharacteristicValue( "Calibration PIN" );
                        pinUpdateInput.setText( value );
                        pinUpdateInput.setSelection( value.length() );
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            } );

            unitBox = ( (LandezoApp)  Objects.requireNonNull( getActivity() ).getApplication() ).getUnitBox();

            // The current unit code seeds calibrationUnit, 0 when missing or not a number, so
            // updateMode can preselect it.
            String unitIdentifier = getCharacteristicValue( "Units" );

            calibrationUnit = 0;

            if (unitIdentifier != null) {
                try {
                    calibrationUnit = Integer.parseInt( unitIdentifier );
                } catch ( NumberFormatException e ) {
                    e.printStackTrace();
                }
            }

            // Labels starting with "- " and longer than two characters are group headers: they
            // cannot be selected and are drawn bold, light grey on dark grey, upper case and
            // without the prefix.
            unitAdapter = new ArrayAdapter<String>( getContext(), android.R.layout.simple_spinner_item, unitLabels) {
                @Override
                public boolean isEnabled( int position ) {
                    String label = unitLabels.get( position );
                    return !( label.length() > 2 && label.substring( 0, 2 ).equals( "- " ) );
                }

                @Override
                public View getDropDownView( int position, View convertView, ViewGroup parent ) {
                    TextView view = (TextView)super.getDropDownView( position, convertView, parent );

                    String label = unitLabels.get( position );

                    int backgroundColor;

                    if ( label.length() > 2 && label.substring( 0, 2 ).equals( "- " ) ) {
                        backgroundColor = Color.DKGRAY;

                        view.setText( label.substring( 2 ).toUpperCase() );
                        view.setTypeface( null, Typeface.BOLD );
                        view.setTextColor( Color.LTGRAY );
                    } else {
                        // Rows are recycled, so normal rows set font, colour and background
                        // explicitly instead of keeping a header's look.
                        view.setTypeface( null, Typeface.NORMAL );
                        view.setTextColor( Color.BLACK );
                        backgroundColor = Color.WHITE;
                    }

                    view.setBackgroundColor( backgroundColor );

                    return view;
                }
            };
            unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Builds the unit list, shows the current layout and attaches the listeners that
            // depend on it.
            updateMode();

            autoRadio.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching mode is refused while the connection is failing. updateMode runs
                    // with suppressListeners set, so the fields it empties through resetFields do
                    // not run the watchers' parse and validity updates.
                    if ( connectionFailures == 0 ) {
                        autoCalibrationMode = true;
                        suppressListeners = true;
                        updateMode();
                        suppressListeners = false;
                    } else {
                        new AlertDialog.Builder( Objects.requireNonNull( getActivity() ) )
                                .setIcon( android.R.drawable.ic_dialog_alert )
                                .setTitle( getString( R.string.connection_lost_title ) )
                                .setMessage( getString( R.string.connection_lost_calibration_message ) )
                                .setPositiveButton( R.string.ok, null ).show();
                    }
                }
            } );

            tableRadio.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the auto button, for the table layout.
                    if ( connectionFailures == 0 ) {
                        autoCalibrationMode = false;
                        suppressListeners = true;
                        updateMode();
                        suppressListeners = false;
                    } else {
                        new AlertDialog.Builder( Objects.requireNonNull( getActivity() ) )
                                .setIcon( android.R.drawable.ic_dialog_alert )
                                .setTitle( getString( R.string.connection_lost_title ) )
                                .setMessage( getString( R.string.connection_lost_calibration_message ) )
                                .setPositiveButton( R.string.ok, null ).show();
                    }
                }
            } );

            // The high point can only be acquired after the low point.
            acquireHighButton.setEnabled( false );

            // Parses the wanted low value, then takes the latest cached Raw Out as the low input.
            // A value that does not parse marks the field and disables calibrate without
            // acquiring. Any tap, even one that fails, marks the calibration dirty.
            acquireLowButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( connectionFailures == 0 ) {
                        calibrationDirty = true;

                        try {
                            lowValue = Double.parseDouble( lowValueField.getText().toString() );
                            lowValueValid = true;
                        } catch ( Exception ex ) {
                            lowValueField.setError( getString( R.string.validation_invalid_number ) );
                            lowValueValid = false;
                            autoCalibrateButton.setEnabled( false );
                            return;
                        }

                        String value = getCharacteristicValue( "Raw Out" );

                        if ( value != null ) {
                            lowInput = Double.parseDouble( value );
                            lowInputValid = true;

                            acquireLowButton.setVisibility( View.INVISIBLE );
                            acquireLowLabel.setVisibility( View.VISIBLE );
                            acquireLowValueView.setText( String.format( Locale.UK, "%6f %s", lowInput, getUnitName() ) );
                            acquireLowValueView.setVisibility( View.VISIBLE );
                            reacquireLowButton.setVisibility( View.VISIBLE );

                            acquireHighButton.setEnabled( true );
                        }

                        // Calibrate is enabled only when both wanted values and both inputs are
                        // valid.
                        if ( highInputValid && lowInputValid && highValueValid && lowValueValid ) {
                            autoCalibrateButton.setEnabled( true );
                        }

                        highValueField.requestFocus();
                    } else {
                        new AlertDialog.Builder( Objects.requireNonNull( getActivity() ) )
                                .setIcon( android.R.drawable.ic_dialog_alert )
                                .setTitle( getString( R.string.connection_lost_title ) )
                                .setMessage( getString( R.string.connection_lost_calibration_message ) )
                                .setPositiveButton( R.string.ok, null ).show();
                    }
                }
            } );

            // Replaces only the low input with the current Raw Out; the wanted low value is kept.
            reacquireLowButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( connectionFailures == 0 ) {
                        calibrationDirty = true;

                        String value = getCharacteristicValue( "Raw Out" );

                        if ( value != null ) {
                            lowInput = Double.parseDouble( value );
                            acquireLowValueView.setText( String.format( Locale.UK, "%6f %s", lowInput, getUnitName() ) );
                            lowInputValid = true;
                        }

                        if ( highInputValid && lowInputValid && highValueValid && lowValueValid ) {
                            autoCalibrateButton.setEnabled( true );
                        }
                    } else {
                        new AlertDialog.Builder( Objects.requireNonNull( getActivity() ) )
                                .setIcon( android.R.drawable.ic_dialog_alert )
                                .setTitle( getString( R.string.connection_lost_title ) )
                                .setMessage( getString( R.string.connection_lost_calibration_message ) )
                                .setPositiveButton( R.string.ok, null ).show();
                    }
                }
            } );

            // Same as acquiring the low point, for the high value and input.
            acquireHighButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( connectionFailures == 0 ) {
                        calibrationDirty = true;

                        try {
                            highValue = Double.parseDouble( highValueField.getText().toString() );
                            highValueValid = true;
                        } catch ( Exception ex ) {
                            highValueField.setError( getString( R.string.validation_invalid_number ) );
                            highValueValid = false;
                            autoCalibrateButton.setEnabled( false );
                            return;
                        }

                        String value = getCharacteristicValue( "Raw Out" );

                        if ( value != null ) {
                            highInput = Double.parseDouble( value );
                            highInputValid = true;

                            acquireHighButton.setVisibility( View.INVISIBLE );
                            acquireHighLabel.setVisibility( View.VISIBLE );
                            acquireHighValueView.setText( String.format( Locale.UK, "%6f %s", highInput, getUnitName() ) );
                            acquireHighValueView.setVisibility( View.VISIBLE );
                            reacquireHighButton.setVisibility( View.VISIBLE );
                        }

                        if ( highInputValid && lowInputValid && highValueValid && lowValueValid ) {
                            autoCalibrateButton.setEnabled( true );
                        }
                    } else {
                        new AlertDialog.Builder( Objects.requireNonNull( getActivity() ) )
                                .setIcon( android.R.drawable.ic_dialog_alert )
                                .setTitle( getString( R.string.connection_lost_title ) )
                                .setMessage( getString( R.string.connection_lost_calibration_message ) )
                                .setPositiveButton( R.string.ok, null ).show();
                    }
                }
            } );

            reacquireHighButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( connectionFailures == 0 ) {
                        calibrationDirty = true;

                        String value = getCharacteristicValue( "Raw Out" );

                        if ( value != null ) {
                            highInput = Double.parseDouble( value );
                            acquireHighValueView.setText( String.format( Locale.UK, "%6f %s", highInput, getUnitName() ) );
                            highInputValid = true;
                        }

                        if ( highInputValid && lowInputValid && highValueValid && lowValueValid ) {
                            autoCalibrateButton.setEnabled( true );
                        }
                    } else {
                        new AlertDialog.Builder( Objects.requireNonNull( getActivity() ) )
                                .setIcon( android.R.drawable.ic_dialog_alert )
                                .setTitle( getString( R.string.connection_lost_title ) )
                                .setMessage( getString( R.string.connection_lost_calibration_message ) )
                                .setPositiveButton( R.string.ok, null ).show();
                    }
                }
            } );

            // Typing an input updates the point directly; text that does not parse invalidates it
            // and disables calibrate.
            highInputField.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if ( !suppressListeners ) {
                        Log.e( "calibrationEntered", "highInputView" );
                        calibrationDirty = true;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if ( !suppressListeners ) {
                        try {
                            highInput = Double.parseDouble( highInputField.getText().toString() );
                            highInputValid = true;

                            if ( highInputValid && lowInputValid && highValueValid && lowValueValid ) {
                                autoCalibrateButton.setEnabled( true );
                            }
                        } catch ( Exception ex ) {
                            highInputValid = false;
                            autoCalibrateButton.setEnabled( false );
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    highInputField.setError( null );
                }
            } );

            lowInputField.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
                    if ( !suppressListeners ) {
                        Log.e( "calibrationEntered", "lowInputView" );
                        calibrationDirty = true;
                    }
                }

                @Override
                public void onTextChanged( CharSequence s, int start, int before, int count ) {
                    if ( !suppressListeners ) {
                        try {
                            lowInput = Double.parseDouble( lowInputField.getText().toString() );
                            lowInputValid = true;

                            if ( highInputValid && lowInputValid && highValueValid && lowValueValid ) {
                                autoCalibrateButton.setEnabled( true );
                            }
                        } catch ( Exception ex ) {
                            lowInputValid = false;
                            autoCalibrateButton.setEnabled( false );
                        }
                    }
                }

                @Override
                public void afterTextChanged( Editable s ) {
                    lowInputField.setError( null );
                }
            } );

            // Shows the engineering value every 250 ms from the cache. valueView is a field that
            // updateMode re-points, so the refresh follows the visible layout.
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        String value = getCharacteristicValue( "Data (Engineering Units)" );
                        if ( value != null ) {
                            valueView.setText( TransmitterUtils.formatTrimmed( Double.parseDouble( value ), 6 ) );
                        }
                    } catch ( Exception ex ) {
                        ex.printStackTrace();
                    } finally {
                        handler.postDelayed( refreshRunnable, 250 );
                    }
                }
            };

            refreshRunnable.run();

            return rootView;
        }

        /**
         * Empties the four entry fields, puts the acquire buttons back and clears
         * calibrationDirty, as no point is held any more.
         */
        private void resetFields() {
            lowInputField.setText( "" );
            highInputField.setText( "" );
            lowValueField.setText( "" );
            highValueField.setText( "" );

            acquireHighButton.setVisibility( View.VISIBLE );
            acquireHighLabel.setVisibility( View.INVISIBLE );
            acquireHighValueView.setVisibility( View.INVISIBLE );
            reacquireHighButton.setVisibility( View.INVISIBLE );
            acquireLowButton.setVisibility( View.VISIBLE );
            acquireLowLabel.setVisibility( View.INVISIBLE );
            acquireLowValueView.setVisibility( View.INVISIBLE );
            reacquireLowButton.setVisibility( View.INVISIBLE );

            calibrationDirty = false;
        }

        /**
         * Attaches the unit, calibrate and value listeners to the views updateMode has just
         * chosen, so it must run after every change of layout.
         */
        private void bindListeners() {
            unitSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // updateMode and the calibrate button set ignoreUnitEvent so their selection
                    // in code is not taken as a user choice.
                    if ( ignoreUnitEvent ) {
                        ignoreUnitEvent = false;
                    } else {
                        // The chosen label is looked up as a unit name and its hex value, such as
                        // 0x0a, becomes the code 10. Every selectable label must be a stored unit
                        // name, as a missing one makes requireNonNull throw.
                        calibrationUnit = Integer.parseInt(
                                Objects.requireNonNull(
                                        unitBox.query().equal(UnitProperties.nameProperty, unitLabels.get(position), QueryBuilder.StringOrder.CASE_INSENSITIVE)
                                                .build().findFirst()
                                ).getHexValue().substring(2),
                                16
                        );

                        // Only a real change marks both Units and Linearisation Units changed, so
                        // a save writes the new code to both.
                        if (Integer.parseInt( Objects.requireNonNull( getCharacteristicValue( "Units" ) ) ) != calibrationUnit) {
                            updateCharacteristicByName("Units", String.format(Locale.UK, "%d", calibrationUnit));
                            updateCharacteristicByName("Linearisation Units", String.format(Locale.UK, "%d", calibrationUnit));
                            Log.e("Updated", "calibrationUnit: " + calibrationUnit);
                            configurationSaved = false;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            } );

            autoCalibrateButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( connectionFailures == 0 ) {
                        // Two-point linear fit: gain is the change in wanted value over the change
                        // in raw input, offset is gain × low input − low value. With 4 → 0 and 20
                        // → 100, gain is 100 / 16 = 6.25 and offset is 6.25 × 4 − 0 = 25. Equal
                        // inputs divide by zero, which in double arithmetic gives infinity or NaN
                        // rather than an exception.
                        calibrationGain = ( ( highValue - lowValue ) / ( highInput - lowInput ) );
                        calibrationOffset = calibrationGain * lowInput - lowValue;

                        Log.e("Calibration", "Values: " + highValue + " (high) , " + lowValue + " (low)");
                        Log.e("Calibration", "Inputs: " + highInput + " (high) , " + lowInput + " (low)");
                        Log.e("Calibration", "Gain: " + calibrationGain + ", offset: " + calibrationOffset + ", unit: " + calibrationUnit);

                        // The fields are cleared and the unit event suppressed; the sequence
                        // itself starts with the next read completion, which writes step 0.
                        resetFields();

                        ignoreUnitEvent = true;
                        calibrating = true;
                        calibrationStep = 0;
                    } else {
                        new AlertDialog.Builder( Objects.requireNonNull( getActivity() ) )
                                .setIcon( android.R.drawable.ic_dialog_alert )
                                .setTitle( getString( R.string.connection_lost_title ) )
                                .setMessage( getString( R.string.connection_lost_calibration_message ) )
                                .setPositiveButton( R.string.ok, null ).show();
                    }
                }
            } );

            // Typing a wanted value updates the point at once; of the value fields only the low
            // one shows an error while typing.
            highValueField.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (  !suppressListeners ) {
                        Log.e( "calibrationEntered", "highValueView" );
                        calibrationDirty = true;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (  !suppressListeners ) {
                        try {
                            highValue = Double.parseDouble( highValueField.getText().toString() );
                            highValueValid = true;

                            if ( highInputValid && lowInputValid && highValueValid && lowValueValid ) {
                                autoCalibrateButton.setEnabled( true );
                            }
                        } catch ( Exception ex ) {
                            highValueValid = false;
                            autoCalibrateButton.setEnabled( false );
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    highValueField.setError( null );
                }
            } );

            lowValueField.addTextChangedListener( new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if ( !suppressListeners ) {
                        Log.e( "calibrationEntered", "lowValueView" );
                        calibrationDirty = true;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if ( !suppressListeners ) {
                        try {
                            lowValue = Double.parseDouble( lowValueField.getText().toString() );
                            lowValueValid = true;

                            if ( highInputValid && lowInputValid && highValueValid && lowValueValid ) {
                                autoCalibrateButton.setEnabled( true );
                            }
                        } catch ( Exception ex ) {
                            lowValueField.setError( getString( R.string.validation_invalid_number ) );
                            lowValueValid = false;
                            autoCalibrateButton.setEnabled( false );
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    lowValueField.setError( null );
                }
            } );
        }

        /**
         * Shows one layout, points the shared field references at that layout's views, and
         * rebuilds the unit list from the unit table in stored order. A header is added whenever a
         * unit's group differs from the previous unit's, so units of one group appear under one
         * header only if stored together. The first unit whose hex value equals calibrationUnit is
         * preselected, otherwise position 0.
         */
        private void updateMode() {
            ignoreUnitEvent = true;

            if ( autoCalibrationMode ) {
                tableRadio.setChecked( false );
                autoRadio.setChecked( true );
                autoLayout.setVisibility( View.VISIBLE );
                tableLayout.setVisibility( View.GONE );

                // Each layout has its own copies of these views; re-pointing the fields makes the
                // listeners, the refresh and resetFields act on the visible one.
                unitSpinner = rootView.findViewById( R.id.calibration_unit );
                highValueField = rootView.findViewById( R.id.calibration_high_value );
                lowValueField = rootView.findViewById( R.id.calibration_low_value );
                valueView = rootView.findViewById( R.id.calibration_value );
                autoCalibrateButton = rootView.findViewById( R.id.calibration_auto_calibrate );
            } else {
                autoRadio.setChecked( false );
                tableRadio.setChecked( true );
                tableLayout.setVisibility( View.VISIBLE );
                autoLayout.setVisibility( View.GONE );

                unitSpinner = rootView.findViewById( R.id.calibration_table_unit );
                highValueField = rootView.findViewById( R.id.calibration_table_high_value );
                lowValueField = rootView.findViewById( R.id.calibration_table_low_value );
                valueView = rootView.findViewById( R.id.calibration_table_value );
                autoCalibrateButton = rootView.findViewById( R.id.calibration_table_calibrate );
            }

            String currentGroup = "";
            unitLabels.clear();
            int selected = -1;

            for ( Unit u : unitBox.getAll() ) {
                if ( currentGroup.equals( "" ) ) {
                    currentGroup = u.getGroup();
                    unitLabels.add( "- " + currentGroup );
                } else if ( !currentGroup.equals( u.getGroup() ) ){
                    currentGroup = u.getGroup();
                    unitLabels.add( "- " + currentGroup );
                }

                unitLabels.add( u.getName() );

                // substring(2) removes the 0x prefix, so 0x0a parses to 10.
                if ( selected == -1 && Integer.parseInt( u.getHexValue().substring( 2 ), 16 ) == calibrationUnit ) {
                    selected = unitLabels.size() - 1;
                }
            }

            if ( selected == -1 ) {
                selected = 0;
            }

            unitSpinner.setAdapter( unitAdapter );

            // Set again right before setSelection so the resulting event is skipped.
            ignoreUnitEvent = true;
            unitSpinner.setSelection( selected );

            // Listeners are bound after the references change; resetFields then clears the new
            // layout's fields.
            bindListeners();
            resetFields();
        }

        /**
         * Only the Calibration PIN is checked here, with the same four-character numeric rule as
         * the other PINs; every other name passes.
         */
        public boolean validateCharacteristic( BleCharacteristicInfo ci ) {
            switch ( ci.getName() ) {
                case "Calibration PIN":
                    boolean valid = true;

                    if ( ci.getValue().length() != 4 ) {
                        pinUpdateInput.setError( getString( R.string.validation_bad_pin ) );
                        valid = false;
                    }

                    try {
                        Integer.parseInt( ci.getValue() );
                    } catch ( Exception ex ) {
                        pinUpdateInput.setError( getString( R.string.validation_bad_pin ) );
                        return false;
                    }

                    return valid;
            }

            return true;
        }

        /**
         * As in the other tabs, changed entries are validated again so their error marks return
         * when the view is rebuilt.
         */
        @Override
        public void onViewStateRestored(Bundle savedInstanceState) {
            super.onViewStateRestored(savedInstanceState);

            for ( BleCharacteristicInfo ci : characteristics ) {
                if ( ci.isChanged() ) {
                    validateCharacteristic( ci );
                }
            }

            suppressListeners = false;
        }

        /**
         * Stops the 250 ms refresh so it does not run after the view is gone.
         */
        @Override
        public void onDestroyView() {
            handler.removeCallbacks( refreshRunnable );

            super.onDestroyView();
        }
    }

    /**
     * Creates each tab's fragment once and keeps it, so startSave's getItem calls reach the same
     * instances that show the fields. Positions 0, 1 and 2 are identification, measurement and
     * calibration, and startSave casts by these positions.
     */
    public class ConfigurationPagerAdapter extends FragmentPagerAdapter {
        private IdentificationFragment identificationFragment = null;
        private MeasurementFragment measurementFragment = null;
        private CalibrationFragment calibrationFragment = null;

        public ConfigurationPagerAdapter(FragmentManager fragmentManager) {
            super( fragmentManager );
        }

        @Override
        public Fragment getItem(int i) {
            switch ( i ) {
                case 0:
                    if ( identificationFragment == null ) {
                        identificationFragment = new IdentificationFragment();
                    }
                    return identificationFragment;
                case 1:
                    if ( measurementFragment == null ) {
                        measurementFragment = new MeasurementFragment();
                    }
                    return measurementFragment;
                case 2:
                    if ( calibrationFragment == null ) {
                        calibrationFragment = new CalibrationFragment();
                    }
                    return calibrationFragment;
            }

            // Positions outside 0 to 2 give null; getCount keeps the pager within three.
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Unsaved edits ask before discarding; with everything saved, unused calibration points still
     * ask; otherwise the screen closes. Every exit goes through exitWithError(-1).
     */
    @Override
    public void onBackPressed() {
        if ( !configurationSaved ) {
            new AlertDialog.Builder( ConfigurationActivity.this )
                    .setIcon( android.R.drawable.ic_dialog_alert )
                    .setTitle( getString( R.string.discard_changes_title ) )
                    .setMessage( getString( R.string.discard_changes_message ) )
                    .setPositiveButton( R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which) {
                            exitWithError( -1 );
                        } }
                    )
                    .setNegativeButton( R.string.stay, null ).show();
        } else if ( !calibrationDirty ){
            exitWithError( -1 );
        } else {
            new AlertDialog.Builder( ConfigurationActivity.this )
                    .setIcon( android.R.drawable.ic_dialog_alert )
                    .setTitle( getString( R.string.discard_calibration_title ) )
                    .setMessage( getString( R.string.discard_calibration_message ) )
                    .setPositiveButton( R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            exitWithError( -1 );
                        }
                    }
                    )
                    .setNegativeButton( R.string.stay, null ).show();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Locks the current orientation, so turning the device does not recreate the activity
        // while it holds the connection.
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        } else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        }

        setContentView( R.layout.activity_configuration );
        setTitle( getString( R.string.configuration ) );

        deviceId = getIntent().getLongExtra( "id", -1);
        // The PIN must be numeric text, since onServicesDiscovered parses it for the unlock write.
        pin = getIntent().getStringExtra( "pin" );
        forcedConnection = getIntent().getBooleanExtra( "forced", false );
        // The device to configure is taken from the application object, not from the intent.
        device = ((LandezoApp)getApplication()).getBluetoothDevice();
        // Static state outlives the activity object, so every flag is reset before connecting;
        // servicesNeedLoad makes the first discovery reload the cache.
        connectionFailures = 0;
        calibrationUnlocked = false;
        configurationSaved = true;
        writingConfiguration = false;
        calibrating = false;
        calibrationDirty = false;
        systemZeroPending = false;
        servicesDiscovered = false;
        autoCalibrationMode = true;
        servicesNeedLoad = true;

        findViewById( R.id.appbar ).setBackground( new ColorDrawable( Color.rgb( 0x35, 0x35, 0x35 ) ) );

        Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        toolbar.setBackground( new ColorDrawable( Color.rgb( 0x35, 0x35, 0x35 ) ) );

        ActionBar actionBar = getSupportActionBar();

        if ( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setDisplayShowHomeEnabled( true );
            actionBar.setBackgroundDrawable( new ColorDrawable( Color.rgb( 0x35, 0x35, 0x35 ) ) );
        }

        notificationView = findViewById( R.id.configuration_notification );
        tabLayout = findViewById( R.id.tabs );
        tabLayout.setBackground( new ColorDrawable( Color.rgb( 0x35, 0x35, 0x35 ) ) );
        viewPager = findViewById( R.id.tab_container );

        // Connecting starts the whole callback chain; the tabs appear only when the first read
        // pass completes.
        connect();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.menu_save, menu );
        return true;
    }

    /**
     * Closes the connection with closing set, so the callbacks do not reconnect after the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        if ( gatt != null ) {
            closing = true;
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            // Home asks exactly as onBackPressed does before leaving.
            case android.R.id.home:
                if ( !configurationSaved ) {
                    new AlertDialog.Builder( ConfigurationActivity.this )
                            .setIcon( android.R.drawable.ic_dialog_alert )
                            .setTitle( getString( R.string.discard_changes_title ) )
                            .setMessage( getString( R.string.discard_changes_message ) )
                            .setPositiveButton( R.string.discard, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    exitWithError( -1 );
                                }
                            }
                            )
                            .setNegativeButton( R.string.stay, null ).show();
                } else if ( !calibrationDirty ) {
                    exitWithError( -1 );
                } else {
                    new AlertDialog.Builder( ConfigurationActivity.this )
                            .setIcon( android.R.drawable.ic_dialog_alert )
                            .setTitle( getString( R.string.discard_calibration_title ) )
                            .setMessage( getString( R.string.discard_calibration_message ) )
                            .setPositiveButton( R.string.discard, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick( DialogInterface dialog, int which ) {
                                    exitWithError( -1 );
                                }
                            }
                            )
                            .setNegativeButton( R.string.stay, null ).show();
                }
                break;
            case R.id.action_save:
                // Save acts only when something is unsaved; with a failing connection it offers to
                // discard and leave instead.
                if ( !configurationSaved ) {
                    if ( connectionFailures == 0 ) {
                        startSave();
                    } else {
                        new AlertDialog.Builder( ConfigurationActivity.this )
                                .setIcon( android.R.drawable.ic_dialog_alert )
                                .setTitle( getString( R.string.connection_lost_title ) )
                                .setMessage( getString( R.string.connection_lost_message ) )
                                .setPositiveButton( R.string.discard, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                        exitWithError( -1 );
                                    }
                                }
                                )
                                .setNegativeButton( R.string.stay, null ).show();
                    }
                }
                break;
        }

        // The base implementation is called for every item, including the two handled above.
        return super.onOptionsItemSelected( item );
    }
}
