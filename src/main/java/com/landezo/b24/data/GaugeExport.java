/*
 * Holds a Gauge's settings for writing to and reading from JSON with Gson, under the keys given by
 * @SerializedName. The Gauge constructor copies the title, expression, units, position, colours,
 * thresholds and range. The no-argument constructor leaves defaults for Gson to fill. The three
 * colour setters are the only mutators, so after construction only the colours can change, and the
 * export code uses them to replace the stored values.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.Gauge;
import com.landezo.b24.entities.Unit;
import com.google.gson.annotations.SerializedName;

public class GaugeExport
{
    @SerializedName("title")
    private String title;
    @SerializedName("expression")
    private String expression;
    @SerializedName("sourceUnit")
    private Unit sourceUnit;
    @SerializedName("displayUnit")
    private Unit displayUnit;
    /**
     * Held as unitName in code but written under the key "unknownDisplayUnitName".
     */
    @SerializedName("unknownDisplayUnitName")
    private String unitName;
    @SerializedName("dashboardPosition")
    private int dashboardPosition;
    /**
     * The three colour fields hold colour indexes once ProjectExport has converted them, not
     * colour ints.
     */
    @SerializedName("lowIndicatorColour")
    private int lowIndicatorColour;
    @SerializedName("middleIndicatorColour")
    private int middleIndicatorColour;
    @SerializedName("highIndicatorColour")
    private int highIndicatorColour;
    /**
     * Both thresholds are copied without any check against each other or against min and max. For
     * thresholds of 30 and 70, the file simply holds 30.0 and 70.0.
     */
    @SerializedName("lowToMiddleThreshold")
    private double lowToMiddleThreshold;
    @SerializedName("middleToHighThreshold")
    private double middleToHighThreshold;
    /**
     * min and max are copied as stored, with no ordering enforced between them.
     */
    @SerializedName("min")
    private double min;
    @SerializedName("max")
    private double max;

    /**
     * Leaves every field at its default so Gson can fill it on read.
     */
    public GaugeExport() {
    }

    public GaugeExport(Gauge gauge)
    {
        this.unitName = gauge.getUnknownDisplayUnitName();
        this.title = gauge.getTitle();
        this.expression = gauge.getExpression();
        // Unit relations are resolved with getTarget() and embedded whole as Unit objects, not as ids.
        this.sourceUnit = gauge.getSourceUnit().getTarget();
        this.displayUnit = gauge.getDisplayUnit().getTarget();
        this.dashboardPosition = gauge.getDashboardPosition();
        // Stored colour values are copied here and converted only later through the setters. A
        // GaugeExport built outside ProjectExport therefore keeps the raw colours.
        this.lowIndicatorColour = gauge.getLowIndicatorColour();
        this.middleIndicatorColour = gauge.getMiddleIndicatorColour();
        this.highIndicatorColour = gauge.getHighIndicatorColour();
        this.lowToMiddleThreshold = gauge.getLowToMiddleThreshold();
        this.middleToHighThreshold = gauge.getMiddleToHighThreshold();
        this.min = gauge.getMin();
        this.max = gauge.getMax();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each of the three colour setters overwrites only its own field; nothing here checks that the
     * value is a valid index.
     */
    public void setLowIndicatorColour(int lowIndicatorColour) {
        this.lowIndicatorColour = lowIndicatorColour;
    }

    public String getExpression() {
        return expression;
    }

    public void setMiddleIndicatorColour(int middleIndicatorColour) {
        this.middleIndicatorColour = middleIndicatorColour;
    }

    public Unit getSourceUnit() {
        return sourceUnit;
    }

    public void setHighIndicatorColour(int highIndicatorColour) {
        this.highIndicatorColour = highIndicatorColour;
    }

    public Unit getDisplayUnit() {
        return displayUnit;
    }

    public String getUnitName() {
        return unitName;
    }

    public int getDashboardPosition() {
        return dashboardPosition;
    }

    public int getLowIndicatorColour() {
        return lowIndicatorColour;
    }

    public int getMiddleIndicatorColour() {
        return middleIndicatorColour;
    }

    public int getHighIndicatorColour() {
        return highIndicatorColour;
    }

    public double getLowToMiddleThreshold() {
        return lowToMiddleThreshold;
    }

    public double getMiddleToHighThreshold() {
        return middleToHighThreshold;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
