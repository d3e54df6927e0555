/*
 * Holds a Chart's settings in a form Gson can write out and read back, with each field tied to a
 * fixed JSON key by @SerializedName. The Chart constructor copies every setting and resolves the
 * two unit relations to Unit objects. The no-argument constructor leaves everything at its default
 * for Gson to fill on read. traceColour is the only field with a setter, which lets the export
 * code rewrite it after construction.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.Chart;
import com.landezo.b24.entities.Unit;
import com.google.gson.annotations.SerializedName;

public class ChartExport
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
     * The field name and the JSON key differ: the value is written under "unknownDisplayUnitName",
     * and that is the key a reader of the file must use.
     */
    @SerializedName("unknownDisplayUnitName")
    private String unitName;
    @SerializedName("dashboardPosition")
    private int dashboardPosition;
    @SerializedName("yAxisMin")
    private double yAxisMin;
    @SerializedName("yAxisMax")
    private double yAxisMax;
    @SerializedName("update")
    private int update;
    @SerializedName("numberOfPoints")
    private int numberOfPoints;
    /**
     * After ProjectExport runs this holds a colour index from TransmitterUtils, not the raw
     * colour value.
     */
    @SerializedName("traceColour")
    private int traceColour;

    /**
     * Leaves every field at its default so Gson can fill it on read.
     */
    public ChartExport() {
    }

    public ChartExport(Chart chart)
    {
        this.unitName = chart.getUnknownDisplayUnitName();
        this.title = chart.getTitle();
        this.expression = chart.getExpression();
        // The resolved Unit is embedded whole rather than referenced by id.
        this.sourceUnit = chart.getSourceUnit().getTarget();
        this.displayUnit = chart.getDisplayUnit().getTarget();
        this.dashboardPosition = chart.getDashboardPosition();
        this.yAxisMin = chart.getYAxisMin();
        this.yAxisMax = chart.getYAxisMax();
        this.update = chart.getUpdate();
        this.numberOfPoints = chart.getNumberOfPoints();
        // Still holds the chart's stored colour at this point; ProjectExport replaces it through
        // setTraceColour.
        this.traceColour = chart.getTraceColour();
    }

    public String getTitle() {
        return title;
    }

    public void setTraceColour(int traceColour) {
        this.traceColour = traceColour;
    }

    public String getExpression() {
        return expression;
    }

    public Unit getSourceUnit() {
        return sourceUnit;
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

    public double getYAxisMin() {
        return yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public int getUpdate() {
        return update;
    }

    public int getNumberOfPoints() {
        return numberOfPoints;
    }

    public int getTraceColour() {
        return traceColour;
    }
}
