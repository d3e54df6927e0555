/*
 * Builds a dashboard item from a stored Tank, keeping its three indicator colours, the two
 * thresholds that split low, middle and high, and its own min and max range. No units are passed
 * to the base class, so getSourceUnit and getDisplayUnit return null for tanks.
 */
package com.landezo.b24.data;

import com.landezo.b24.entities.Tank;

public class DashboardTank extends DashboardItem {
    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;
    /**
     * These shadow the base class's private bounds, and the overridden getMin, getMax, setMin and
     * setMax work on these. The running range that the inherited setValue widens is therefore not
     * what this class reports.
     */
    private double min;
    private double max;

    public DashboardTank(Tank tank) {
        super(tank.getTitle(), tank.getExpression(), null, null, tank.getDashboardPosition());
        // As with metrics, the base timestamp holds the entity id.
        timestamp = tank.getId();
        min = tank.getMin();
        max = tank.getMax();
        lowIndicatorColour = tank.getLowIndicatorColour();
        middleIndicatorColour = tank.getMiddleIndicatorColour();
        highIndicatorColour = tank.getHighIndicatorColour();
        lowToMiddleThreshold = tank.getLowToMiddleThreshold();
        middleToHighThreshold = tank.getMiddleToHighThreshold();
    }

    /**
     * min and max here stay 0.0 until set, because the base constructor's sentinels go to the base
     * fields.
     */
    public DashboardTank() {
        super();
    }

    public int getLowIndicatorColour() {
        return lowIndicatorColour;
    }

    @Override
    public void setMin(double min) {
        this.min = min;
    }

    public int getMiddleIndicatorColour() {
        return middleIndicatorColour;
    }

    @Override
    public void setMax(double max) {
        this.max = max;
    }

    @Override
    public double getMin() {
        return min;
    }

    public int getHighIndicatorColour() {
        return highIndicatorColour;
    }

    @Override
    public double getMax() {
        return max;
    }

    public double getLowToMiddleThreshold() {
        return lowToMiddleThreshold;
    }

    public double getMiddleToHighThreshold() {
        return middleToHighThreshold;
    }

    @Override
    public String toString() {
        return "Tank{" +
                "title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", dashboardPosition=" + dashboardPosition +
                ", lowIndicatorColour=" + lowIndicatorColour +
                ", middleIndicatorColour=" + middleIndicatorColour +
                ", highIndicatorColour=" + highIndicatorColour +
                ", lowToMiddleThreshold=" + lowToMiddleThreshold +
                ", middleToHighThreshold=" + middleToHighThreshold +
                ", min=" + min +
                ", max=" + max +
                '}';
    }
}
