/*
 * Flat copy of a Tank's title, expression, dashboard position, indicator colours, thresholds and
 * configured min and max, laid out for JSON with Gson. It mirrors IndicatorExport, with the min
 * and max range added.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.Tank;
import com.google.gson.annotations.SerializedName;

public class TankExport {
    @SerializedName(value = "title")private String title;
    @SerializedName(value = "expression")private String expression;
    @SerializedName(value = "dashboardPosition")private int dashboardPosition;
    @SerializedName(value = "lowIndicatorColour")private int lowIndicatorColour;
    @SerializedName(value = "middleIndicatorColour")private int middleIndicatorColour;
    @SerializedName(value = "highIndicatorColour")private int highIndicatorColour;
    @SerializedName(value = "lowToMiddleThreshold")private double lowToMiddleThreshold;
    @SerializedName(value = "middleToHighThreshold")private double middleToHighThreshold;
    /**
     * The tank's configured bounds, the same values DashboardTank reads, not a running range of
     * seen values.
     */
    @SerializedName(value = "min")private double min;
    @SerializedName(value = "max")private double max;

    /**
     * Only the colours can change after construction; the remaining fields come from the Tank
     * constructor or from Gson.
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

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    /**
     * Used by Gson when reading JSON; for keys the JSON lacks, numbers stay zero and strings stay
     * null.
     */
    public TankExport() {
    }

    /**
     * Reads every exported field from the tank, including min and max.
     */
    public TankExport(Tank tank) {
        title = tank.getTitle();
        expression = tank.getExpression();
        dashboardPosition = tank.getDashboardPosition();
        lowIndicatorColour = tank.getLowIndicatorColour();
        middleIndicatorColour = tank.getMiddleIndicatorColour();
        highIndicatorColour = tank.getHighIndicatorColour();
        lowToMiddleThreshold = tank.getLowToMiddleThreshold();
        middleToHighThreshold = tank.getMiddleToHighThreshold();
        min = tank.getMin();
        max = tank.getMax();
    }
}
