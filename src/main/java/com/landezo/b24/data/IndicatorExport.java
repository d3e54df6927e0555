/*
 * Flat copy of an Indicator's title, expression, dashboard position, three colours and two
 * thresholds, shaped for JSON with Gson. It is filled either from an Indicator through the
 * constructor or by Gson through the no-argument constructor.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.Indicator;
import com.google.gson.annotations.SerializedName;

public class IndicatorExport {
    @SerializedName(value = "title")private String title;
    @SerializedName(value = "expression")private String expression;
    @SerializedName(value = "dashboardPosition")private int dashboardPosition;
    @SerializedName(value = "lowIndicatorColour")private int lowIndicatorColour;
    @SerializedName(value = "middleIndicatorColour")private int middleIndicatorColour;
    @SerializedName(value = "highIndicatorColour")private int highIndicatorColour;
    @SerializedName(value = "lowToMiddleThreshold")private double lowToMiddleThreshold;
    @SerializedName(value = "middleToHighThreshold")private double middleToHighThreshold;

    /**
     * Only the three colours have setters; every other field is set by the Indicator constructor
     * or by Gson.
     */
    public void setLowIndicatorColour(int lowIndicatorColour) {
        this.lowIndicatorColour = lowIndicatorColour;
    }

    public void setMiddleIndicatorColour(int middleIndicatorColour) {
        this.middleIndicatorColour = middleIndicatorColour;
    }

    public void setHighIndicatorColour(int highIndicatorColour) {
        this.highIndicatorColour = highIndicatorColour;
    }

    public String getTitle() {
        return title;
    }

    public String getExpression() {
        return expression;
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

    /**
     * Gson can instantiate through this constructor; all fields keep Java defaults until filled
     * from JSON.
     */
    public IndicatorExport(){};

    /**
     * Copies the indicator's values rather than keeping the Indicator, so later edits to it do not
     * change this export.
     */
    public IndicatorExport(Indicator indicator) {
        title = indicator.getTitle();
        expression = indicator.getExpression();
        dashboardPosition = indicator.getDashboardPosition();
        lowIndicatorColour = indicator.getLowIndicatorColour();
        middleIndicatorColour = indicator.getMiddleIndicatorColour();
        highIndicatorColour = indicator.getHighIndicatorColour();
        lowToMiddleThreshold = indicator.getLowToMiddleThreshold();
        middleToHighThreshold = indicator.getMiddleToHighThreshold();
    }
}
