/*
 * Holds the process-wide state of the app as an Android Application. On creation it opens the
 * ObjectBox store and takes a box for each entity type. It builds one query over projects, then
 * either fills an empty unit table from JSON or patches named units in a store that already has
 * rows. Last it fills fixed lists of icon and colour resource ids. Other code reads the boxes, the
 * demo project JSON and the in-memory lists of live transmitters, tiles and expression sources
 * through getters; every box and both of those lists stay null until onCreate has run.
 */
package com.landezo.app;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.landezo.b24.data.DashboardItem;
import com.landezo.b24.data.ExpressionElementNode;
import com.landezo.b24.data.LiveTransmitter;
import com.landezo.b24.entities.Chart;
import com.landezo.b24.entities.EntitySchema;
import com.landezo.b24.entities.ExpressionElement;
import com.landezo.b24.entities.Gauge;
import com.landezo.b24.entities.Indicator;
import com.landezo.b24.entities.Metric;
import com.landezo.b24.entities.Project;
import com.landezo.b24.entities.Tank;
import com.landezo.b24.entities.Transmitter;
import com.landezo.b24.entities.TransmitterDescription;
import com.landezo.b24.entities.Unit;
import com.landezo.b24.entities.UnitProperties;
import com.google.gson.Gson;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App contains all app-wide data
 */
public class LandezoApp extends Application {

    /**
     * The one store opened in onCreate. Every Box field below is taken from it, so none of them
     * can be used before it exists.
     */
    private BoxStore boxStore;
    /**
     * Always "landezo", since nothing assigns it after this initializer; read through getAppTag.
     */
    private String appTag = "landezo";
    /**
     * Null until onCreate assigns it. getProjectBox hands out this same instance to every caller,
     * and projectQuery is built from it.
     */
    private Box<Project> projectBox;
    // Query over the Project box
    private Query<Project> projectQuery;
    /**
     * Like every box field in this group, this is null until onCreate assigns it from boxStore,
     * and its getter returns null before then.
     */
    private Box<Transmitter> transmitterBox;
    private Box<Chart> chartBox;
    private Box<Gauge> gaugeBox;
    private Box<Indicator> indicatorBox;
    private Box<Metric> metricBox;
    private Box<Tank> tankBox;
    private Box<TransmitterDescription> transmitterDescriptionBox;
    private Box<Unit> unitBox;
    /**
     * Filled by onCreate in a fixed order, so a given position always yields the same drawable
     * from one launch to the next. Inserting or reordering entries changes what every later
     * position yields.
     */
    private List<Integer> iconResIds = new ArrayList<>();
    /**
     * Filled by onCreate with 18 colour ids in a fixed order; positions 0 to 17 map to
     * colorPicker1 to colorPicker18.
     */
    private List<Integer> colorResIds = new ArrayList<>();
    /**
     * Must be assigned before the first entry of sources is built, because that entry is
     * constructed from this box.
     */
    private Box<ExpressionElement> expressionElementBox;
    /**
     * Starts empty, and onCreate appends one node built on the expression element box. setSources
     * swaps in another list, so the node added in onCreate is gone unless the new list also holds
     * it.
     */
    private List<ExpressionElementNode> sources = new ArrayList<>();


    /**
     * Set once in onCreate to a fixed JSON text describing a project named "Demonstration".
     * Nothing in this class parses or changes it afterwards.
     */
    private String demoJson;


    /**
     * Null until onCreate puts an empty list here. There is no setter, so callers change it only
     * by mutating the list that getLiveTransmitters returns.
     */
    private List<LiveTransmitter> liveTransmitters;

    /**
     * Null until onCreate puts an empty list here; setTiles can later replace it with any list,
     * null included.
     */
    private List<DashboardItem> tiles;

    /**
     * Stays null until setBluetoothDevice runs, so getBluetoothDevice returns null before that and
     * callers must check for it.
     */
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Both stay 0 until set. Nothing here keeps startTime consistent with tickCount,
     * so that is left to the callers.
     */
    private long tickCount;
    private long startTime;

    public String getAppTag() {
        // Returns the same string on every call.
        return appTag;
    }

    public void setTickCount(long tickCount) {
        // Stored exactly as given, with no check against startTime or against the count stored
        // before.
        this.tickCount = tickCount;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        // Null is accepted and puts the field back to its starting state.
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setSources(List<ExpressionElementNode> sources) {
        // Keeps the caller's list as it is rather than a copy, so later changes the caller makes
        // to it show through getSources.
        this.sources = sources;
    }

    public Box<Project> getProjectBox() {
        // Returns null if called before onCreate has run.
        return projectBox;
    }

    public void setStartTime(long startTime) {
        // Stored exactly as given; only getStartTime reads it back.
        this.startTime = startTime;
    }

    public void setTiles(List<DashboardItem> tiles) {
        // Keeps the caller's list itself; any list handed out earlier by getTiles is no longer the
        // one stored here.
        this.tiles = tiles;
    }

    public Box<Metric> getMetricBox() {
        // Like the other box getters below, this returns the box assigned in onCreate, or null
        // before onCreate.
        return metricBox;
    }

    public Box<Chart> getChartBox() {
        return chartBox;
    }

    public Box<Gauge> getGaugeBox() {
        return gaugeBox;
    }

    public Box<Indicator> getIndicatorBox() {
        return indicatorBox;
    }

    public Box<Tank> getTankBox() {
        return tankBox;
    }

    public Box<Transmitter> getTransmitterBox() {
        // Null until onCreate.
        return transmitterBox;
    }

    public Box<TransmitterDescription> getTransmitterDescriptionBox() {
        return transmitterDescriptionBox;
    }

    public Box<Unit> getUnitBox() {
        return unitBox;
    }

    public Box<ExpressionElement> getExpressionElementBox() {
        // The same box the first expression source node was built on in onCreate.
        return expressionElementBox;
    }

    public Query<Project> getProjectQuery() {
        // Returns the one query built in onCreate, shared by every caller; null before onCreate.
        return projectQuery;
    }

    public List<Integer> getIconResIds() {
        // Returns the list itself, not a copy. Any add or remove by a caller shifts the positions
        // that every other reader relies on.
        return iconResIds;
    }

    public List<Integer> getColorResIds() {
        // Returns the list itself, not a copy, so changes by one caller are seen by all.
        return colorResIds;
    }

    public List<ExpressionElementNode> getSources() {
        // Returns whatever setSources last stored, or the list onCreate seeded with one node if
        // setSources was never called.
        return sources;
    }

    @Override
    public void onCreate() {
        // Lets the framework finish its own setup before this class opens the store.
        super.onCreate();

        // Builds the store from the generated model with this Application as context. Each boxFor
        // call below needs it, so this step must come first.
        boxStore = EntitySchema.createModel().androidContext(this).build();

        // Taken before the query below, which is built from this box.
        projectBox = boxStore.boxFor(Project.class);

        // The query has no conditions, so running it returns every stored Project. It is built
        // once here and reused through getProjectQuery instead of being built per call.
        projectQuery = projectBox.query()
                .build();

        // Each boxFor call reads a box from the one store; their order does not matter, since none
        // depends on another.
        transmitterBox = boxStore.boxFor(Transmitter.class);
        chartBox = boxStore.boxFor(Chart.class);
        gaugeBox = boxStore.boxFor(Gauge.class);
        indicatorBox = boxStore.boxFor(Indicator.class);
        metricBox = boxStore.boxFor(Metric.class);
        tankBox = boxStore.boxFor(Tank.class);
        transmitterDescriptionBox = boxStore.boxFor(TransmitterDescription.class);
        // Assigned before the next step, which builds the first source node from this box.
        expressionElementBox = boxStore.boxFor(ExpressionElement.class);
        // Moving this step above the assignment before it would hand the node a null box.
        sources.add(new ExpressionElementNode(expressionElementBox));
        // The JSON lists chart, gauge, indicator, metric and tank exports, each with a
        // dashboardPosition, plus expression elements grouped by tilePosition. In each group the
        // order values run from 0 upward, and elements after the first carry parentOrder 0. For
        // tilePosition 5, orders 0 to 6 read sin( time / 3 ) + 1, which is "sin(time/3)+1", the
        // chart expression at dashboardPosition 5; tilePosition 2 reads "sin(time/3)*1000", the
        // metric at position 2. In the tilePosition 3 group, order, not elementId, gives the
        // sequence (31, 30, 33, 34, 32).
        demoJson = "{\"chartExports\":[{\"dashboardPosition\":5,\"expression\":\"sin(time/3)+1\",\"numberOfPoints\":100,\"title\":\"History\",\"traceColour\":1,\"update\":1,\"yAxisMax\":2.0,\"yAxisMin\":0.0}],\"expressionElementExports\":[{\"elementId\":1,\"order\":0,\"parentOrder\":-1,\"selectable\":true,\"selected\":true,\"tilePosition\":1,\"type\":\"constant\",\"value\":\"time\"},{\"elementId\":18,\"order\":0,\"parentOrder\":-1,\"selectable\":true,\"selected\":false,\"tilePosition\":2,\"type\":\"function\",\"value\":\"sin(\"},{\"elementId\":19,\"order\":1,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":2,\"type\":\"constant\",\"value\":\"time\"},{\"elementId\":23,\"order\":2,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":2,\"type\":\"operator\",\"value\":\"/\"},{\"elementId\":24,\"order\":3,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":2,\"type\":\"number\",\"value\":\"3\"},{\"elementId\":20,\"order\":4,\"parentOrder\":0,\"selectable\":false,\"selected\":false,\"tilePosition\":2,\"type\":\"parenthesis\",\"value\":\")\"},{\"elementId\":21,\"order\":5,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":2,\"type\":\"operator\",\"value\":\"*\"},{\"elementId\":22,\"order\":6,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":2,\"type\":\"number\",\"value\":\"1000\"},{\"elementId\":362,\"order\":0,\"parentOrder\":-1,\"selectable\":true,\"selected\":false,\"tilePosition\":5,\"type\":\"function\",\"value\":\"sin(\"},{\"elementId\":363,\"order\":1,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":5,\"type\":\"constant\",\"value\":\"time\"},{\"elementId\":364,\"order\":2,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":5,\"type\":\"operator\",\"value\":\"/\"},{\"elementId\":365,\"order\":3,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":5,\"type\":\"number\",\"value\":\"3\"},{\"elementId\":366,\"order\":4,\"parentOrder\":0,\"selectable\":false,\"selected\":false,\"tilePosition\":5,\"type\":\"parenthesis\",\"value\":\")\"},{\"elementId\":367,\"order\":5,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":5,\"type\":\"operator\",\"value\":\"+\"},{\"elementId\":368,\"order\":6,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":5,\"type\":\"number\",\"value\":\"1\"},{\"elementId\":331,\"order\":0,\"parentOrder\":-1,\"selectable\":true,\"selected\":false,\"tilePosition\":4,\"type\":\"function\",\"value\":\"sin(\"},{\"elementId\":332,\"order\":1,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":4,\"type\":\"constant\",\"value\":\"time\"},{\"elementId\":333,\"order\":2,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":4,\"type\":\"operator\",\"value\":\"/\"},{\"elementId\":334,\"order\":3,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":4,\"type\":\"number\",\"value\":\"3\"},{\"elementId\":335,\"order\":4,\"parentOrder\":0,\"selectable\":false,\"selected\":false,\"tilePosition\":4,\"type\":\"parenthesis\",\"value\":\")\"},{\"elementId\":336,\"order\":5,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":4,\"type\":\"operator\",\"value\":\"+\"},{\"elementId\":337,\"order\":6,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":4,\"type\":\"number\",\"value\":\"1\"},{\"elementId\":343,\"order\":0,\"parentOrder\":-1,\"selectable\":true,\"selected\":false,\"tilePosition\":7,\"type\":\"function\",\"value\":\"sin(\"},{\"elementId\":344,\"order\":1,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":7,\"type\":\"constant\",\"value\":\"time\"},{\"elementId\":345,\"order\":2,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":7,\"type\":\"operator\",\"value\":\"/\"},{\"elementId\":346,\"order\":3,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":7,\"type\":\"number\",\"value\":\"3\"},{\"elementId\":347,\"order\":4,\"parentOrder\":0,\"selectable\":false,\"selected\":false,\"tilePosition\":7,\"type\":\"parenthesis\",\"value\":\")\"},{\"elementId\":338,\"order\":0,\"parentOrder\":-1,\"selectable\":true,\"selected\":false,\"tilePosition\":6,\"type\":\"function\",\"value\":\"sin(\"},{\"elementId\":339,\"order\":1,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":6,\"type\":\"constant\",\"value\":\"time\"},{\"elementId\":340,\"order\":2,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":6,\"type\":\"operator\",\"value\":\"/\"},{\"elementId\":341,\"order\":3,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":6,\"type\":\"number\",\"value\":\"3\"},{\"elementId\":342,\"order\":4,\"parentOrder\":0,\"selectable\":false,\"selected\":false,\"tilePosition\":6,\"type\":\"parenthesis\",\"value\":\")\"},{\"elementId\":31,\"order\":0,\"parentOrder\":-1,\"selectable\":true,\"selected\":false,\"tilePosition\":3,\"type\":\"function\",\"value\":\"sin(\"},{\"elementId\":30,\"order\":1,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":3,\"type\":\"constant\",\"value\":\"time\"},{\"elementId\":33,\"order\":2,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":3,\"type\":\"operator\",\"value\":\"/\"},{\"elementId\":34,\"order\":3,\"parentOrder\":0,\"selectable\":true,\"selected\":false,\"tilePosition\":3,\"type\":\"number\",\"value\":\"3\"},{\"elementId\":32,\"order\":4,\"parentOrder\":0,\"selectable\":false,\"selected\":false,\"tilePosition\":3,\"type\":\"parenthesis\",\"value\":\")\"}],\"gaugeExports\":[{\"dashboardPosition\":4,\"expression\":\"sin(time/3)+1\",\"highIndicatorColour\":3,\"lowIndicatorColour\":15,\"lowToMiddleThreshold\":1.0,\"max\":2.0,\"middleIndicatorColour\":9,\"middleToHighThreshold\":1.8,\"min\":0.0,\"title\":\"Gauge\"}],\"icon\":2,\"indicatorExports\":[{\"dashboardPosition\":7,\"expression\":\"sin(time/3)\",\"highIndicatorColour\":6,\"lowIndicatorColour\":2,\"lowToMiddleThreshold\":0.9,\"middleIndicatorColour\":7,\"middleToHighThreshold\":0.9,\"title\":\"Alarm\"},{\"dashboardPosition\":6,\"expression\":\"sin(time/3)\",\"highIndicatorColour\":13,\"lowIndicatorColour\":2,\"lowToMiddleThreshold\":0.0,\"middleIndicatorColour\":13,\"middleToHighThreshold\":0.1,\"title\":\"Warning\"}],\"metricExports\":[{\"action\":\"Zero tile only\",\"dashboardPosition\":1,\"expression\":\"time\",\"format\":\"0000\",\"metric\":\"Actual value\",\"title\":\"Timer\"},{\"action\":\"None\",\"dashboardPosition\":2,\"expression\":\"sin(time/3)*1000\",\"format\":\"000.0\",\"metric\":\"Actual value\",\"title\":\"Value\"}],\"name\":\"Demonstration\",\"tankExports\":[{\"dashboardPosition\":3,\"expression\":\"sin(time/3)\",\"highIndicatorColour\":6,\"lowIndicatorColour\":2,\"lowToMiddleThreshold\":0.7,\"max\":1.0,\"middleIndicatorColour\":7,\"middleToHighThreshold\":0.9,\"min\":-1.0,\"title\":\"Tank\"}],\"timeout\":30,\"transmitterExports\":[],\"viewPin\":\"0000\"}";
        // Live transmitters and tiles start empty on each process start and are kept only in memory.
        // Nothing here writes them to the store.
        liveTransmitters = new ArrayList<>();

        // A fresh empty list on each process start; setTiles may replace it later.
        tiles = new ArrayList<>();

        // Taken here so the count below can choose between filling the unit table and patching
        // rows already stored.
        unitBox = boxStore.boxFor(Unit.class);
        // A count of zero means nothing has been stored yet, and the whole table is written from
        // the JSON. Any count above zero skips that and runs only the patches below, so a row
        // added to the JSON later reaches existing stores only if a patch step adds it.
        if (unitBox.count() == 0) {

            // A JSON array of units, each with a group, name, symbol, ratio and a hex code. Every
            // group but Undefined has at least one entry with ratio 1: radians, meters, kilograms,
            // bar, meter/sec, newton meter, counts, mV/V, and in force both kilograms force and
            // kilograms force kp. Other entries in a group are given next to that one; for example
            // feet carries 3.28 and grams 1000, against meters and kilograms at 1.
            String json = "[{\"id\":0,\"hexValue\":\"0x00\",\"group\":\"ratio\",\"name\":\"mV/V\",\"symbol\":\"mV/V\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x03\",\"group\":\"angle\",\"name\":\"circumference\",\"symbol\":\"\",\"ratio\":0.159},\n" +
                    "{“id”:0,\"hexValue\":\"0x02\",\"group\":\"angle\",\"name\":\"degrees\",\"symbol\":\"°\",\"ratio\":57.3},\n" +
                    "{“id”:0,\"hexValue\":\"0x04\",\"group\":\"angle\",\"name\":\"grade\",\"symbol\":\"\",\"ratio\":63.7},\n" +
                    "{“id”:0,\"hexValue\":\"0x05\",\"group\":\"angle\",\"name\":\"minutes\",\"symbol\":\"'\",\"ratio\":3440},\n" +
                    "{“id”:0,\"hexValue\":\"0x01\",\"group\":\"angle\",\"name\":\"radians\",\"symbol\":\"rad\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x07\",\"group\":\"angle\",\"name\":\"revolutions\",\"symbol\":\"rev\",\"ratio\":0.159},\n" +
                    "{“id”:0,\"hexValue\":\"0x06\",\"group\":\"angle\",\"name\":\"seconds\",\"symbol\":\"''\",\"ratio\":206000},\n" +
                    "{“id”:0,\"hexValue\":\"0x10\",\"group\":\"length\",\"name\":\"angstrom\",\"symbol\":\"Å\",\"ratio\":10000000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x11\",\"group\":\"length\",\"name\":\"astronomical unit\",\"symbol\":\"AU\",\"ratio\":6.69e-12},\n" +
                    "{“id”:0,\"hexValue\":\"0x12\",\"group\":\"length\",\"name\":\"centimeters\",\"symbol\":\"cm\",\"ratio\":100},\n" +
                    "{“id”:0,\"hexValue\":\"0x13\",\"group\":\"length\",\"name\":\"chains gunters\",\"symbol\":\"ch\",\"ratio\":0.0497},\n" +
                    "{“id”:0,\"hexValue\":\"0x14\",\"group\":\"length\",\"name\":\"ell\",\"symbol\":\"ell\",\"ratio\":0.875},\n" +
                    "{“id”:0,\"hexValue\":\"0x15\",\"group\":\"length\",\"name\":\"em\",\"symbol\":\"em\",\"ratio\":236},\n" +
                    "{“id”:0,\"hexValue\":\"0x16\",\"group\":\"length\",\"name\":\"fathoms\",\"symbol\":\"fm\",\"ratio\":0.547},\n" +
                    "{“id”:0,\"hexValue\":\"0x17\",\"group\":\"length\",\"name\":\"feet\",\"symbol\":\"ft\",\"ratio\":3.28},\n" +
                    "{“id”:0,\"hexValue\":\"0x18\",\"group\":\"length\",\"name\":\"furlongs\",\"symbol\":\"fur\",\"ratio\":0.00497},\n" +
                    "{“id”:0,\"hexValue\":\"0x19\",\"group\":\"length\",\"name\":\"inches\",\"symbol\":\"in\",\"ratio\":39.4},\n" +
                    "{“id”:0,\"hexValue\":\"0x1A\",\"group\":\"length\",\"name\":\"kilometers\",\"symbol\":\"km\",\"ratio\":0.001},\n" +
                    "{“id”:0,\"hexValue\":\"0x1B\",\"group\":\"length\",\"name\":\"league\",\"symbol\":\"lea\",\"ratio\":0.000207},\n" +
                    "{“id”:0,\"hexValue\":\"0x1C\",\"group\":\"length\",\"name\":\"leagues\",\"symbol\":\"league\",\"ratio\":0.00018},\n" +
                    "{“id”:0,\"hexValue\":\"0x1D\",\"group\":\"length\",\"name\":\"light years\",\"symbol\":\"ly\",\"ratio\":1.06e-16},\n" +
                    "{“id”:0,\"hexValue\":\"0x1E\",\"group\":\"length\",\"name\":\"lines\",\"symbol\":\"ln\",\"ratio\":472},\n" +
                    "{“id”:0,\"hexValue\":\"0x0F\",\"group\":\"length\",\"name\":\"meters\",\"symbol\":\"m\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x1F\",\"group\":\"length\",\"name\":\"microns\",\"symbol\":\"μ\",\"ratio\":1000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x21\",\"group\":\"length\",\"name\":\"miles\",\"symbol\":\"mi\",\"ratio\":0.000622},\n" +
                    "{“id”:0,\"hexValue\":\"0x20\",\"group\":\"length\",\"name\":\"miles nautical\",\"symbol\":\"mi n\",\"ratio\":0.00054},\n" +
                    "{“id”:0,\"hexValue\":\"0x22\",\"group\":\"length\",\"name\":\"millimeters\",\"symbol\":\"mm\",\"ratio\":1000},\n" +
                    "{“id”:0,\"hexValue\":\"0x23\",\"group\":\"length\",\"name\":\"mils\",\"symbol\":\"mil\",\"ratio\":39400},\n" +
                    "{“id”:0,\"hexValue\":\"0x24\",\"group\":\"length\",\"name\":\"nanometers\",\"symbol\":\"nm\",\"ratio\":1000000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x25\",\"group\":\"length\",\"name\":\"parsec\",\"symbol\":\"pc\",\"ratio\":3.24e-17},\n" +
                    "{“id”:0,\"hexValue\":\"0x26\",\"group\":\"length\",\"name\":\"yards\",\"symbol\":\"yd\",\"ratio\":1.09},\n" +
                    "{“id”:0,\"hexValue\":\"0x2E\",\"group\":\"mass\",\"name\":\"drams\",\"symbol\":\"dr av\",\"ratio\":564},\n" +
                    "{“id”:0,\"hexValue\":\"0x2F\",\"group\":\"mass\",\"name\":\"grains\",\"symbol\":\"gr\",\"ratio\":15400},\n" +
                    "{“id”:0,\"hexValue\":\"0x30\",\"group\":\"mass\",\"name\":\"grams\",\"symbol\":\"g\",\"ratio\":1000},\n" +
                    "{“id”:0,\"hexValue\":\"0x2D\",\"group\":\"mass\",\"name\":\"kilograms\",\"symbol\":\"kg\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x35\",\"group\":\"mass\",\"name\":\"kilopounds\",\"symbol\":\"klb\",\"ratio\":0.0022},\n" +
                    "{“id”:0,\"hexValue\":\"0x31\",\"group\":\"mass\",\"name\":\"milligrams\",\"symbol\":\"mg\",\"ratio\":1000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x32\",\"group\":\"mass\",\"name\":\"ounces\",\"symbol\":\"oz\",\"ratio\":35.3},\n" +
                    "{“id”:0,\"hexValue\":\"0x33\",\"group\":\"mass\",\"name\":\"pennyweights\",\"symbol\":\"pwt\",\"ratio\":643},\n" +
                    "{“id”:0,\"hexValue\":\"0x34\",\"group\":\"mass\",\"name\":\"pounds\",\"symbol\":\"lb\",\"ratio\":2.2},\n" +
                    "{“id”:0,\"hexValue\":\"0x36\",\"group\":\"mass\",\"name\":\"scruples\",\"symbol\":\"s ap\",\"ratio\":772},\n" +
                    "{“id”:0,\"hexValue\":\"0x37\",\"group\":\"mass\",\"name\":\"slug\",\"symbol\":\"slug\",\"ratio\":0.0685},\n" +
                    "{“id”:0,\"hexValue\":\"0x3A\",\"group\":\"mass\",\"name\":\"tonnes\",\"symbol\":\"tonne\",\"ratio\":0.001},\n" +
                    "{“id”:0,\"hexValue\":\"0x38\",\"group\":\"mass\",\"name\":\"tons long\",\"symbol\":\"ton\",\"ratio\":0.000984},\n" +
                    "{“id”:0,\"hexValue\":\"0x39\",\"group\":\"mass\",\"name\":\"tons metric\",\"symbol\":\"T\",\"ratio\":0.001},\n" +
                    "{“id”:0,\"hexValue\":\"0x3B\",\"group\":\"mass\",\"name\":\"tons short\",\"symbol\":\"sh tn\",\"ratio\":0.0011},\n" +
                    "{“id”:0,\"hexValue\":\"0x45\",\"group\":\"force\",\"name\":\"crinals\",\"symbol\":\"crinal\",\"ratio\":98.1},\n" +
                    "{“id”:0,\"hexValue\":\"0x46\",\"group\":\"force\",\"name\":\"dynes\",\"symbol\":\"dyn\",\"ratio\":981000},\n" +
                    "{“id”:0,\"hexValue\":\"0x47\",\"group\":\"force\",\"name\":\"grams force\",\"symbol\":\"gf\",\"ratio\":1000},\n" +
                    "{“id”:0,\"hexValue\":\"0x48\",\"group\":\"force\",\"name\":\"joules per cm\",\"symbol\":\"J/cm\",\"ratio\":0.0981},\n" +
                    "{“id”:0,\"hexValue\":\"0x49\",\"group\":\"force\",\"name\":\"kilograms force\",\"symbol\":\"kgf\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x4A\",\"group\":\"force\",\"name\":\"kilograms force kp\",\"symbol\":\"kp\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x4B\",\"group\":\"force\",\"name\":\"kilograms meter/second²\",\"symbol\":\"kg ms²\",\"ratio\":9.81},\n" +
                    "{“id”:0,\"hexValue\":\"0x42\",\"group\":\"force\",\"name\":\"kilonewtons\",\"symbol\":\"kN\",\"ratio\":0.00981},\n" +
                    "{“id”:0,\"hexValue\":\"0x44\",\"group\":\"force\",\"name\":\"meganewtons\",\"symbol\":\"MN \",\"ratio\":9.81e-06},\n" +
                    "{“id”:0,\"hexValue\":\"0x43\",\"group\":\"force\",\"name\":\"millinewtons\",\"symbol\":\"mN\",\"ratio\":9810},\n" +
                    "{“id”:0,\"hexValue\":\"0x41\",\"group\":\"force\",\"name\":\"newtons\",\"symbol\":\"N\",\"ratio\":9.81},\n" +
                    "{“id”:0,\"hexValue\":\"0x4C\",\"group\":\"force\",\"name\":\"ounces force\",\"symbol\":\"ozf\",\"ratio\":35.3},\n" +
                    "{“id”:0,\"hexValue\":\"0x4E\",\"group\":\"force\",\"name\":\"poundals\",\"symbol\":\"pdl\",\"ratio\":70.9},\n" +
                    "{“id”:0,\"hexValue\":\"0x4D\",\"group\":\"force\",\"name\":\"pounds force\",\"symbol\":\"lbf\",\"ratio\":2.2},\n" +
                    "{“id”:0,\"hexValue\":\"0x4F\",\"group\":\"force\",\"name\":\"tons force long\",\"symbol\":\"tonfl\",\"ratio\":0.000984},\n" +
                    "{“id”:0,\"hexValue\":\"0x51\",\"group\":\"force\",\"name\":\"tons force metric\",\"symbol\":\"tonfm\",\"ratio\":0.001},\n" +
                    "{“id”:0,\"hexValue\":\"0x50\",\"group\":\"force\",\"name\":\"tons force short\",\"symbol\":\"tonfs\",\"ratio\":0.0011},\n" +
                    "{“id”:0,\"hexValue\":\"0x61\",\"group\":\"pressure\",\"name\":\"atmosphere phys\",\"symbol\":\"atm\",\"ratio\":0.987},\n" +
                    "{“id”:0,\"hexValue\":\"0x60\",\"group\":\"pressure\",\"name\":\"atmosphere techn\",\"symbol\":\"at\",\"ratio\":1.02},\n" +
                    "{“id”:0,\"hexValue\":\"0x5F\",\"group\":\"pressure\",\"name\":\"bar\",\"symbol\":\"bar\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x62\",\"group\":\"pressure\",\"name\":\"dyne/cm²\",\"symbol\":\"dyncm²\",\"ratio\":1000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x63\",\"group\":\"pressure\",\"name\":\"foot of water (39°F)\",\"symbol\":\"ftH20\",\"ratio\":33.5},\n" +
                    "{“id”:0,\"hexValue\":\"0x65\",\"group\":\"pressure\",\"name\":\"gigapascal\",\"symbol\":\"GPa\",\"ratio\":0.0001},\n" +
                    "{“id”:0,\"hexValue\":\"0x66\",\"group\":\"pressure\",\"name\":\"hectopascal\",\"symbol\":\"hP\",\"ratio\":1000},\n" +
                    "{“id”:0,\"hexValue\":\"0x64\",\"group\":\"pressure\",\"name\":\"inch of water (39°F)\",\"symbol\":\"inH2O\",\"ratio\":401},\n" +
                    "{“id”:0,\"hexValue\":\"0x67\",\"group\":\"pressure\",\"name\":\"kg force / cm²\",\"symbol\":\"kgfcm²\",\"ratio\":1.02},\n" +
                    "{“id”:0,\"hexValue\":\"0x68\",\"group\":\"pressure\",\"name\":\"kg force / m²\",\"symbol\":\"kgf/m²\",\"ratio\":10200},\n" +
                    "{“id”:0,\"hexValue\":\"0x69\",\"group\":\"pressure\",\"name\":\"microbar \",\"symbol\":\"μbar\",\"ratio\":1000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x6B\",\"group\":\"pressure\",\"name\":\"newton/m²\",\"symbol\":\"N/m²\",\"ratio\":100000},\n" +
                    "{“id”:0,\"hexValue\":\"0x6C\",\"group\":\"pressure\",\"name\":\"ounce(avdp)/square inch\",\"symbol\":\"oz/in²\",\"ratio\":232},\n" +
                    "{“id”:0,\"hexValue\":\"0x6A\",\"group\":\"pressure\",\"name\":\"pascal\",\"symbol\":\"Pa\",\"ratio\":100000},\n" +
                    "{“id”:0,\"hexValue\":\"0x6F\",\"group\":\"pressure\",\"name\":\"tonne per square cm\",\"symbol\":\"T/cm²\",\"ratio\":0.00102},\n" +
                    "{“id”:0,\"hexValue\":\"0x6D\",\"group\":\"pressure\",\"name\":\"pounds per square foot\",\"symbol\":\"lb/ft²\",\"ratio\":2090},\n" +
                    "{“id”:0,\"hexValue\":\"0x6E\",\"group\":\"pressure\",\"name\":\"pounds per square inch\",\"symbol\":\"psi\",\"ratio\":14.5},\n" +
                    "{“id”:0,\"hexValue\":\"0x79\",\"group\":\"speed\",\"name\":\"centimeters/sec\",\"symbol\":\"cm/s\",\"ratio\":100},\n" +
                    "{“id”:0,\"hexValue\":\"0x7A\",\"group\":\"speed\",\"name\":\"feet/min\",\"symbol\":\"ft/min\",\"ratio\":197},\n" +
                    "{“id”:0,\"hexValue\":\"0x7B\",\"group\":\"speed\",\"name\":\"feet/sec\",\"symbol\":\"ft/s\",\"ratio\":3.28},\n" +
                    "{“id”:0,\"hexValue\":\"0x7C\",\"group\":\"speed\",\"name\":\"kilometers/hr\",\"symbol\":\"km/h\",\"ratio\":3.6},\n" +
                    "{“id”:0,\"hexValue\":\"0x7D\",\"group\":\"speed\",\"name\":\"kilometers/min\",\"symbol\":\"km/min\",\"ratio\":0.06},\n" +
                    "{“id”:0,\"hexValue\":\"0x7E\",\"group\":\"speed\",\"name\":\"kilometers/sec\",\"symbol\":\"km/s\",\"ratio\":0.001},\n" +
                    "{“id”:0,\"hexValue\":\"0x7F\",\"group\":\"speed\",\"name\":\"knots\",\"symbol\":\"kn\",\"ratio\":1.94},\n" +
                    "{“id”:0,\"hexValue\":\"0x80\",\"group\":\"speed\",\"name\":\"meters/hr\",\"symbol\":\"m/h\",\"ratio\":3600},\n" +
                    "{“id”:0,\"hexValue\":\"0x81\",\"group\":\"speed\",\"name\":\"meters/min\",\"symbol\":\"m/min\",\"ratio\":60},\n" +
                    "{“id”:0,\"hexValue\":\"0x78\",\"group\":\"speed\",\"name\":\"meter/sec\",\"symbol\":\"m/s\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x82\",\"group\":\"speed\",\"name\":\"miles/hr\",\"symbol\":\"mph\",\"ratio\":2.24},\n" +
                    "{“id”:0,\"hexValue\":\"0x83\",\"group\":\"speed\",\"name\":\"miles/min\",\"symbol\":\"mpm\",\"ratio\":0.0373},\n" +
                    "{“id”:0,\"hexValue\":\"0x84\",\"group\":\"speed\",\"name\":\"miles/sec\",\"symbol\":\"mps\",\"ratio\":0.000621},\n" +
                    "{“id”:0,\"hexValue\":\"0x85\",\"group\":\"speed\",\"name\":\"nautical miles/hr\",\"symbol\":\"n mph\",\"ratio\":1.94},\n" +
                    "{“id”:0,\"hexValue\":\"0x86\",\"group\":\"speed\",\"name\":\"nautical miles/min\",\"symbol\":\"n mpm\",\"ratio\":0.0324},\n" +
                    "{“id”:0,\"hexValue\":\"0x87\",\"group\":\"speed\",\"name\":\"nautical miles/sec\",\"symbol\":\"n mps\",\"ratio\":0.00054},\n" +
                    "{“id”:0,\"hexValue\":\"0x98\",\"group\":\"torque\",\"name\":\"foot pound\",\"symbol\":\"ft lbf\",\"ratio\":0.737562149277266},\n" +
                    "{“id”:0,\"hexValue\":\"0x99\",\"group\":\"torque\",\"name\":\"foot poundal\",\"symbol\":\"ft pdl\",\"ratio\":23.7303604042319},\n" +
                    "{“id”:0,\"hexValue\":\"0x9A\",\"group\":\"torque\",\"name\":\"inch pound\",\"symbol\":\"in lbf\",\"ratio\":8.85074579132716},\n" +
                    "{“id”:0,\"hexValue\":\"0x97\",\"group\":\"torque\",\"name\":\"meter kilogram\",\"symbol\":\"m kg\",\"ratio\":0.101971621},\n" +
                    "{“id”:0,\"hexValue\":\"0x96\",\"group\":\"torque\",\"name\":\"newton meter\",\"symbol\":\"N m\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0xC8\",\"group\":\"arbitrary\",\"name\":\"counts\",\"symbol\":\"counts\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0xFF\",\"group\":\"Undefined\",\"name\":\"Undefined\",\"symbol\":\"\",\"ratio\":0}]\n";
            // Gson maps each JSON object onto a Unit by field name and keeps the array order. If
            // parsing fails, Gson throws and onCreate stops before any unit is stored, so the next
            // launch sees a count of zero again.
            Unit[] units = new Gson().fromJson(json, Unit[].class);
            // Writes the whole list in one put, which ObjectBox runs as a single transaction, so
            // either all units are stored or none are.
            unitBox.put(Arrays.asList(units));
        } else {
            // Migrate units that already exist in the store
            Unit unit = unitBox.query()
                    .equal(UnitProperties.nameProperty, "foot pound", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build()
                    .findFirst();
            // findFirst returns null when no stored unit has this name, matched without regard to
            // case; the step is then skipped. If more than one row has the name, only the first
            // one found is changed.
            if (unit != null) {
                // Sets the same ratio that the seed JSON gives foot pound, so old and freshly
                // seeded stores hold the same value.
                unit.setRatio(0.737562149277266);
                // The unit came from the box, so put updates that row instead of adding a new one.
                unitBox.put(unit);
            }
            // Each step builds a new query. All of them run on every launch against a non-empty
            // store and write the same values each time, so repeating them changes nothing
            // further.
            unit = unitBox.query()
                    .equal(UnitProperties.nameProperty, "foot poundal", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build()
                    .findFirst();
            if (unit != null) {
                // Same value as the seed JSON's foot poundal entry.
                unit.setRatio(23.7303604042319);
                unitBox.put(unit);
            }
            unit = unitBox.query()
                    .equal(UnitProperties.nameProperty, "inch pound", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build()
                    .findFirst();
            if (unit != null) {
                // Same value as the seed JSON's inch pound entry.
                unit.setRatio(8.85074579132716);
                unitBox.put(unit);
            }
            // Once this unit has been renamed, the query finds nothing on later launches, so the
            // rename happens at most once per row.
            unit = unitBox.query()
                    .equal(UnitProperties.nameProperty, "parcec", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build()
                    .findFirst();
            if (unit != null) {
                // The new name matches the seed JSON's entry for the same symbol, pc.
                unit.setName("parsec");
                unitBox.put(unit);
            }
            // Matches only the name without the superscript. The seed JSON names this unit
            // "kilograms meter/second²" with symbol "kg ms²", so a freshly seeded store has no row
            // matching here and its symbol is untouched.
            unit = unitBox.query()
                    .equal(UnitProperties.nameProperty, "kilograms meter/second", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build()
                    .findFirst();
            if (unit != null) {
                // Only rows with the name as queried above get this symbol.
                unit.setSymbol("kg ms");
                unitBox.put(unit);
            }
            //GPa
            unit = unitBox.query()
                    .equal(UnitProperties.nameProperty, "gigapascal", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build()
                    .findFirst();
            // equal matches the whole name, so this changes only gigapascal; the pascal step below
            // cannot hit it, and this one cannot hit pascal.
            if (unit != null) {
                // Same symbol the seed JSON gives gigapascal.
                unit.setSymbol("GPa");
                unitBox.put(unit);
            }
            //Pa
            unit = unitBox.query()
                    .equal(UnitProperties.nameProperty, "pascal", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build()
                    .findFirst();
            if (unit != null) {
                // Same symbol the seed JSON gives pascal; a stored "Pascal" would match too, since
                // case is ignored.
                unit.setSymbol("Pa");
                unitBox.put(unit);
            }
            //km/h
            unit = unitBox.query()
                    .equal(UnitProperties.nameProperty, "kilometers/hr", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build()
                    .findFirst();
            if (unit != null) {
                // Same symbol the seed JSON gives kilometers/hr.
                unit.setSymbol("km/h");
                unitBox.put(unit);
            }
            //kn
            unit = unitBox.query()
                    .equal(UnitProperties.nameProperty, "knots", QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build()
                    .findFirst();
            if (unit != null) {
                // Same symbol the seed JSON gives knots.
                unit.setSymbol("kn");
                unitBox.put(unit);
            }
            // Ratios corrected in the seed JSON above, so that older stores convert the same way.
            String[] names = {"kilopounds", "crinals", "dynes", "joules per cm", "kilograms meter/second²", "ounce(avdp)/square inch"};
            // Paired with names by position: names[0] gets ratios[0], so kilopounds gets 0.0022
            // and crinals, at index 1, gets 98.1. The loop runs to names.length, so a shorter
            // ratios array throws ArrayIndexOutOfBoundsException and extra ratios are never read.
            double[] ratios = {0.0022, 98.1, 981000, 0.0981, 9.81, 232};
            for (int i = 0; i < names.length; i++) {
                // A fresh query for each name, with case ignored and the whole name compared.
                unit = unitBox.query()
                        .equal(UnitProperties.nameProperty, names[i], QueryBuilder.StringOrder.CASE_INSENSITIVE)
                        .build()
                        .findFirst();
                // A name with no stored row is skipped and the loop moves on to the next one.
                if (unit != null) {
                    unit.setRatio(ratios[i]);
                    // Updates the row read above; as in the steps before, only the first match per
                    // name is changed.
                    unitBox.put(unit);
                }
            }

        }

        // Position 0 holds this drawable and each later add takes the next position, giving 72
        // entries at positions 0 to 71. onCreate runs once per process, so the list is never
        // filled twice.
        iconResIds.add(R.drawable.ic_do_not_disturb_red_24dp);
        iconResIds.add(R.drawable.ic_ac_unit_black_24dp);
        iconResIds.add(R.drawable.ic_accessibility_black_24dp);
        iconResIds.add(R.drawable.ic_account_box_black_24dp);
        iconResIds.add(R.drawable.ic_alarm_black_24dp);
        iconResIds.add(R.drawable.ic_assessment_black_24dp);
        iconResIds.add(R.drawable.ic_av_timer_black_24dp);
        iconResIds.add(R.drawable.ic_backup_black_24dp);
        iconResIds.add(R.drawable.baseline_bar_chart_black_24dp);
        iconResIds.add(R.drawable.ic_battery_full_black_24dp);
        iconResIds.add(R.drawable.ic_border_all_black_24dp);
        iconResIds.add(R.drawable.ic_brightness_5_black_24dp);
        iconResIds.add(R.drawable.ic_build_black_24dp);
        iconResIds.add(R.drawable.ic_camera_alt_black_24dp);
        iconResIds.add(R.drawable.ic_card_travel_black_24dp);
        iconResIds.add(R.drawable.ic_color_lens_black_24dp);
        iconResIds.add(R.drawable.baseline_commute_black_24dp);
        iconResIds.add(R.drawable.ic_compare_arrows_black_24dp);
        iconResIds.add(R.drawable.ic_crop_3_2_black_24dp);
        iconResIds.add(R.drawable.ic_dashboard_black_24dp);
        iconResIds.add(R.drawable.ic_details_black_24dp);
        iconResIds.add(R.drawable.ic_directions_bike_black_24dp);
        iconResIds.add(R.drawable.ic_directions_boat_black_24dp);
        iconResIds.add(R.drawable.ic_explore_black_24dp);
        iconResIds.add(R.drawable.ic_extension_black_24dp);
        iconResIds.add(R.drawable.ic_fingerprint_black_24dp);
        iconResIds.add(R.drawable.ic_fitness_center_black_24dp);
        iconResIds.add(R.drawable.ic_flag_black_24dp);
        iconResIds.add(R.drawable.ic_flight_black_24dp);
        iconResIds.add(R.drawable.ic_grade_black_24dp);
        iconResIds.add(R.drawable.ic_highlight_black_24dp);
        iconResIds.add(R.drawable.ic_home_black_24dp);
        iconResIds.add(R.drawable.ic_keyboard_black_24dp);
        iconResIds.add(R.drawable.ic_language_black_24dp);
        iconResIds.add(R.drawable.ic_layers_black_24dp);
        iconResIds.add(R.drawable.ic_lens_black_24dp);
        iconResIds.add(R.drawable.ic_local_florist_black_24dp);
        iconResIds.add(R.drawable.ic_local_gas_station_black_24dp);
        iconResIds.add(R.drawable.ic_local_shipping_black_24dp);
        iconResIds.add(R.drawable.ic_location_city_black_24dp);
        iconResIds.add(R.drawable.ic_location_on_black_24dp);
        iconResIds.add(R.drawable.ic_map_black_24dp);
        iconResIds.add(R.drawable.ic_memory_black_24dp);
        iconResIds.add(R.drawable.ic_movie_black_24dp);
        iconResIds.add(R.drawable.ic_near_me_black_24dp);
        iconResIds.add(R.drawable.baseline_notification_important_black_24dp);
        iconResIds.add(R.drawable.ic_open_with_black_24dp);
        iconResIds.add(R.drawable.ic_pan_tool_black_24dp);
        iconResIds.add(R.drawable.ic_pets_black_24dp);
        iconResIds.add(R.drawable.ic_present_to_all_black_24dp);
        iconResIds.add(R.drawable.ic_publish_black_24dp);
        iconResIds.add(R.drawable.ic_receipt_black_24dp);
        iconResIds.add(R.drawable.ic_rss_feed_black_24dp);
        iconResIds.add(R.drawable.ic_screen_rotation_black_24dp);
        iconResIds.add(R.drawable.ic_security_black_24dp);
        iconResIds.add(R.drawable.ic_sentiment_satisfied_black_24dp);
        iconResIds.add(R.drawable.ic_settings_black_24dp);
        iconResIds.add(R.drawable.ic_speaker_black_24dp);
        iconResIds.add(R.drawable.ic_star_black_24dp);
        iconResIds.add(R.drawable.ic_storage_black_24dp);
        iconResIds.add(R.drawable.ic_straighten_black_24dp);
        iconResIds.add(R.drawable.ic_timeline_black_24dp);
        iconResIds.add(R.drawable.ic_toys_black_24dp);
        iconResIds.add(R.drawable.ic_traffic_black_24dp);
        iconResIds.add(R.drawable.ic_tune_black_24dp);
        iconResIds.add(R.drawable.ic_vertical_align_center_black_24dp);
        iconResIds.add(R.drawable.ic_vibration_black_24dp);
        iconResIds.add(R.drawable.ic_view_comfy_black_24dp);
        iconResIds.add(R.drawable.ic_visibility_black_24dp);
        iconResIds.add(R.drawable.ic_vpn_key_black_24dp);
        iconResIds.add(R.drawable.baseline_waves_black_24dp);
        iconResIds.add(R.drawable.ic_wb_sunny_black_24dp);

        // colorPicker1 lands at position 0 and each later add takes the next position, so
        // colorPickerN sits at position N minus 1.
        colorResIds.add(R.color.colorPicker1);
        colorResIds.add(R.color.colorPicker2);
        colorResIds.add(R.color.colorPicker3);
        colorResIds.add(R.color.colorPicker4);
        colorResIds.add(R.color.colorPicker5);
        colorResIds.add(R.color.colorPicker6);
        colorResIds.add(R.color.colorPicker7);
        colorResIds.add(R.color.colorPicker8);
        colorResIds.add(R.color.colorPicker9);
        colorResIds.add(R.color.colorPicker10);
        colorResIds.add(R.color.colorPicker11);
        colorResIds.add(R.color.colorPicker12);
        colorResIds.add(R.color.colorPicker13);
        colorResIds.add(R.color.colorPicker14);
        colorResIds.add(R.color.colorPicker15);
        colorResIds.add(R.color.colorPicker16);
        colorResIds.add(R.color.colorPicker17);
        // The last of 18 entries, at position 17.
        colorResIds.add(R.color.colorPicker18);
    }

    /**
     * @return the bluetooth device
     */
    public BluetoothDevice getBluetoothDevice() {
        // Null until setBluetoothDevice has stored a device.
        return bluetoothDevice;
    }


    /**
     * @return demo json
     */
    public String getDemoJson() {
        // Null before onCreate; afterwards always the same fixed text, returned unparsed.
        return demoJson;
    }

    /**
     * @return all live transmitters
     */
    public List<LiveTransmitter> getLiveTransmitters() {
        // Returns the shared list itself; there is no setter, so every caller sees the same list
        // for the whole process.
        return liveTransmitters;
    }

    /**
     * @return the dashboard tiles
     */
    public List<DashboardItem> getTiles() {
        // Like getLiveTransmitters, this returns the shared list itself. setTiles replaces the list,
        // and callers already holding the old list do not see that change.
        return tiles;
    }

    /**
     * @return the dashboard tick count
     */
    public long getTickCount() {
        // Returns 0 until setTickCount is called.
        return tickCount;
    }

    /**
     * @return the dashboard start time
     */
    public long getStartTime() {
        // Returns 0 until setStartTime is called.
        return startTime;
    }
}
